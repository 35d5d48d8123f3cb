/*
 * Tests the path from the login activity into the main activity: the version check that must come
 * before the coverage request, the product terms and privacy notice on first entry, log-in with a
 * health number, and each refusal (empty fields, wrong password, pending or unknown coverage, a
 * newer server version, declined terms). The fake server's recorded calls prove the order and
 * status of requests, and ServerManager's credential shows whether a session was kept. Product
 * terms accepted once are not asked for again, while declined ones are.
 */
package com.gallador.caresnet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCLoginActivity;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.view.TermsAndConditionsFragment.TermsType;

import org.junit.Test;

import app.claims.ServerManager;

/** Job 2: log in, its refusals, and the main screen's start screens. */
public class LoginTest extends LoginTestSupport {

    @Test
    public void logInShowsTheProductTermsThenThePrivacyNoticeThenTheMembersArea() {
        PBCMainActivity main = logIn(POLICY, CERTIFICATE, PASSWORD);
        // The version is checked before the coverage is asked for.
        assertTrue(server.calls.indexOf(server.callsTo("GET", ".*/config/NightingaleVersion").get(0))
                < server.calls.indexOf(server.callsTo("GET", ".*/policy/10001/certificate/200001/coverage").get(0)));

        Fragment terms = fragment(main, main.getString(R.string.FRAG_PRODUCT_TERMS));
        assertEquals(TermsType.PRODUCT.getUrl(), loadedUrl(terms, R.id.web_view_terms));
        tap(terms, R.id.button_accept_terms);

        Fragment privacy = fragment(main, main.getString(R.string.fragment_privacy_title));
        // A phone keeps to portrait, and the notice fills its screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        // The short pause comes before the notice window's size is read, so it is compared with
        // the activity window after layout.
        pause(100);
        View notice = ((DialogFragment) privacy).requireDialog().getWindow().getDecorView();
        assertEquals(main.getWindow().getDecorView().getWidth(), notice.getWidth());
        assertEquals(main.getWindow().getDecorView().getHeight(), notice.getHeight());
        assertEquals("https://www.insurer.example/privacychange?mobile=1", loadedUrl(privacy, R.id.tlf_web_view));
        tap(privacy, R.id.final_submit_button);

        // The members area fragment can exist before its coverage text is filled in, so the wait
        // also needs that summary to be non-empty.
        waitFor("the covered lives", () -> fragment(main, "members-area-fragment") != null
                && !text(fragment(main, "members-area-fragment"), R.id.covered_lives_summary_text).isEmpty());
        assertEquals("Coverage for Jordan Lee and family", text(fragment(main, "members-area-fragment"), R.id.covered_lives_summary_text));
        // No alert is left behind on the way into the members area.
        assertNull(dialogMessage());
    }

    @Test
    public void aHealthNumberLogsInToItsMembersArea() {
        PBCLoginActivity activity = launch();
        Fragment login = openLogIn(activity);
        // This button switches the certificate field to take a health number, the same switch the
        // empty-field test makes later.
        tap(login, R.id.fnhaButton);
        type(login, R.id.certificate_id, "9698765432");
        type(login, R.id.password, "Health1!");
        tap(login, R.id.login_button);
        // Log-in ends by starting the main activity; the test waits for that intent and hands it
        // to startedMain.
        waitFor("the main screen to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
        PBCMainActivity main = enterMembersArea(startedMain(activity));
        assertEquals("Coverage for Taylor Brooks and family", text(fragment(main, "members-area-fragment"), R.id.covered_lives_summary_text));
        // The coverage call was made with the health number in the certificate position and
        // answered with 200.
        assertEquals(200, server.callsTo("GET", ".*/policy/90000/certificate/9698765432/coverage").get(0).status);
    }

    @Test
    public void emptyFieldsShowTheirDialogAndNothingIsSent() {
        PBCLoginActivity activity = launch();
        // The empty fields are caught one at a time in order (policy, certificate, password, then
        // the health-number form), each fixed before the next is emptied.
        Fragment login = submitLogin(activity, "", CERTIFICATE, PASSWORD);
        assertEquals("Enter your policy number.", dialogMessage());
        dismissDialog();

        type(login, R.id.policy_id, POLICY);
        type(login, R.id.certificate_id, "");
        tap(login, R.id.login_button);
        assertEquals("Enter your certificate number.", dialogMessage());
        dismissDialog();

        type(login, R.id.certificate_id, CERTIFICATE);
        type(login, R.id.password, "");
        tap(login, R.id.login_button);
        assertEquals("Enter your password.", dialogMessage());
        dismissDialog();

        // With a health number the certificate field asks for that number.
        tap(login, R.id.fnhaButton);
        type(login, R.id.certificate_id, "");
        tap(login, R.id.login_button);
        assertEquals("Enter your health number.", dialogMessage());

        // No version check or coverage request was sent for any of the refused attempts.
        assertTrue(server.callsTo("GET", ".*/config/NightingaleVersion").isEmpty());
        assertTrue(server.callsTo("GET", ".*/coverage").isEmpty());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheLoginStays() {
        PBCLoginActivity activity = launch();
        submitLogin(activity, POLICY, CERTIFICATE, "Wrong123!");
        String refusal = activity.getString(R.string.response_authorization_error);
        // The refusal follows the server's 401 reply, so its alert is polled for.
        waitFor("the refusal", () -> refusal.equals(dialogMessage()));

        assertEquals(401, server.callsTo("GET", ".*/policy/10001/certificate/200001/coverage").get(0).status);
        // The login dialog stays open, no activity starts, and no credential is kept.
        assertNotNull(fragment(activity, "login-dialog-fragment"));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertNull(ServerManager.INSTANCE.getCredential());
    }

    @Test
    public void expiredCoverageIsPendingAndNoCoverageIsNotFound() {
        PBCLoginActivity activity = launch();
        // The first account leads to the pending message and the second, typed into the same form,
        // leads to the not-found message; neither starts the main activity.
        Fragment login = submitLogin(activity, "10003", "400001", "Expired1!");
        String pending = activity.getString(R.string.error_message_certificate_pending);
        waitFor("the pending message", () -> pending.equals(dialogMessage()));
        dismissDialog();

        type(login, R.id.policy_id, "10050");
        type(login, R.id.certificate_id, "550001");
        type(login, R.id.password, "NoCover1!");
        tap(login, R.id.login_button);
        String notFound = activity.getString(R.string.error_message_certificate_not_found);
        waitFor("the not-found message", () -> notFound.equals(dialogMessage()));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void newerServerVersionAsksForAnUpdateAndCloses() {
        // Resets the fake server to its newer-server data before launch; the positive answer then
        // finishes the activity, and coverage is never requested.
        server.reset("newer-server");
        PBCLoginActivity activity = launch();
        submitLogin(activity, POLICY, CERTIFICATE, PASSWORD);
        String update = activity.getString(R.string.bef_notification_session_expired);
        waitFor("the update message", () -> update.equals(dialogMessage()));
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(activity.isFinishing());
        assertTrue(server.callsTo("GET", ".*/coverage").isEmpty());
    }

    @Test
    public void productTermsAcceptedOnceAreNotAskedAgain() {
        // The first log-in accepts the terms; the second one goes straight to the members area.
        enterMembersArea();
        PBCMainActivity again = logIn(POLICY, CERTIFICATE, PASSWORD);
        assertNull(fragment(again, again.getString(R.string.FRAG_PRODUCT_TERMS)));
        assertNotNull(fragment(again, "members-area-fragment"));
    }

    @Test
    public void declinedProductTermsEndTheSession() {
        PBCMainActivity main = logIn(POLICY, CERTIFICATE, PASSWORD);
        // Disagreeing finishes the main activity, starts the login activity and drops the
        // credential.
        tap(fragment(main, main.getString(R.string.FRAG_PRODUCT_TERMS)), R.id.button_disagree_terms);

        assertTrue(main.isFinishing());
        assertEquals(PBCLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(ServerManager.INSTANCE.getCredential());
        // Not agreed, so asked again at the next log-in.
        PBCMainActivity again = logIn(POLICY, CERTIFICATE, PASSWORD);
        assertNotNull(fragment(again, again.getString(R.string.FRAG_PRODUCT_TERMS)));
    }
}
