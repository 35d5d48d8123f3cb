/*
 * Drives the forgotten-password flow from the login dialog and checks both the screens and the
 * test server's records. askQuestion opens the reset screen for the policy and a given
 * certificate, switches to the spouse if asked, and returns once either the challenge question
 * shows or a dialog message appears. answerTo then finds the stored answer to whichever question
 * the screen picked. After a successful reset the new password is read from the server's first
 * recorded mail and compared with the stored member data, and is then used for a login.
 */
package com.gallador.caresnet.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCLoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Job 8: reset a forgotten password by answering a challenge question. */
public class ForgotPasswordTest extends AccountTestSupport {

    /** Opens the reset from the login dialog with these numbers and asks for a question (the spouse's, or the member's). */
    private Fragment askQuestion(PBCLoginActivity activity, String certificate, boolean spouse) {
        // The fixed pause gives the login dialog time to appear before its fragment is looked up
        // by tag.
        activity.findViewById(R.id.welcome_login_button).performClick();
        pause(600);
        Fragment login = fragment(activity, "login-dialog-fragment");
        type(login, R.id.policy_id, POLICY);
        type(login, R.id.certificate_id, certificate);
        tap(login, R.id.forgot_password_button);
        // The reset screen is found by using the forgot_password_help string as its fragment tag.
        Fragment reset = fragment(activity, activity.getString(R.string.forgot_password_help));
        if (spouse) {
            view(reset, R.id.spouseRadio).performClick();
        }
        tap(reset, R.id.buttonNext);
        // Waiting for either the question or a message lets the helper also serve refused numbers,
        // where a dialog shows instead of the question, so each caller must check which of the two
        // happened.
        waitFor("the challenge question", () -> view(reset, R.id.challengeLayout).isShown() || shownMessage() != null);
        return reset;
    }

    /** The stored answer to the question the screen asks, among the questions held. */
    private String answerTo(Fragment reset, JsonArray questions) {
        // The screen may ask any of the stored questions, so the answer is matched by exact
        // question text and not by position in the array.
        String question = ((TextView) view(reset, R.id.question)).getText().toString();
        for (JsonElement element : questions) {
            if (element.getAsJsonObject().get("Question").getAsString().equals(question)) {
                return element.getAsJsonObject().get("ExpectedResponse").getAsString();
            }
        }
        // Fails the test, rather than returning null, when the screen asks a question missing from
        // the given array.
        throw new AssertionError("unknown question " + question);
    }

    @Test
    public void theRightAnswerResetsThePassword() {
        PBCLoginActivity activity = launch();
        Fragment reset = askQuestion(activity, CERTIFICATE, false);
        // Once the question is shown, the test expects the ID number field to be locked.
        assertFalse(view(reset, R.id.idNumber).isEnabled());
        // Typing the stored answer in lower case checks that a difference in letter case alone
        // does not get the answer refused.
        type(reset, R.id.answerEdit, answerTo(reset, member().getAsJsonObject("registration").getAsJsonArray("ChallengeQuestions")).toLowerCase());
        tap(reset, R.id.buttonNext);
        waitFor("the reset message", () -> activity.getString(R.string.dialog_forgot_password_success_message).equals(dialogMessage()));
        // A successful reset closes the reset screen.
        assertFalse(reset.isAdded());
        // The first mail the server recorded must carry the same password now stored for the
        // member, so the mailed value is the one that was saved.
        String mailed = server.data("account").getAsJsonArray("mail").get(0).getAsJsonObject().get("password").getAsString();
        assertEquals(mailed, server.data("members").getAsJsonArray("members").get(0).getAsJsonObject().get("password").getAsString());
        dismissDialog();

        // A fresh login with the old PASSWORD must now fail, which the 401 on the first coverage
        // call confirms.
        submitLogin(launch(), POLICY, CERTIFICATE, PASSWORD);
        waitFor("the login refusal", () -> shownMessage() != null);
        assertEquals(401, server.callsTo("GET", ".*/coverage").get(0).status);
    }

    @Test
    public void aWrongAnswerOrUnknownNumbersAreRefused() {
        PBCLoginActivity activity = launch();
        Fragment reset = askQuestion(activity, CERTIFICATE, false);
        type(reset, R.id.answerEdit, "Nobody");
        tap(reset, R.id.buttonNext);
        // The refusal is compared to a literal text, not to an app string resource.
        waitFor("the refusal", () -> "The answer does not match our records.".equals(dialogMessage()));
        // After a wrong answer the reset screen stays open and the stored password is unchanged.
        assertTrue(reset.isAdded());
        assertEquals(PASSWORD, server.data("members").getAsJsonArray("members").get(0).getAsJsonObject().get("password").getAsString());
        dismissDialog();

        PBCLoginActivity other = launch();
        // The certificate 999999 draws the identification error, so askQuestion returned because
        // of the message and the challenge layout stays hidden.
        Fragment unknown = askQuestion(other, "999999", false);
        assertEquals(other.getString(R.string.error_identification), dialogMessage());
        assertFalse(view(unknown, R.id.challengeLayout).isShown());
    }

    @Test
    public void theSpouseResetsTheSpousesPasswordAndIsRefusedWhileSpouseAccessIsOff() {
        PBCLoginActivity activity = launch();
        Fragment reset = askQuestion(activity, CERTIFICATE, true);
        // The spouse's answers come from spouseChallengeQuestions, not from the member's
        // registration.
        type(reset, R.id.answerEdit, answerTo(reset, member().getAsJsonArray("spouseChallengeQuestions")));
        tap(reset, R.id.buttonNext);
        waitFor("the reset message", () -> activity.getString(R.string.dialog_forgot_password_success_message).equals(dialogMessage()));
        JsonObject mail = server.data("account").getAsJsonArray("mail").get(0).getAsJsonObject();
        assertEquals("sam.lee@example.com", mail.get("to").getAsString());
        // Only the spouse's password changes; the member's stored password is still PASSWORD.
        assertEquals(PASSWORD, member().get("password").getAsString());
        dismissDialog();

        // The member has spouse access turned off.
        PBCLoginActivity login = spouseLogIn(mail.get("password").getAsString());
        // The mailed spouse password is accepted far enough to reach the server, which answers
        // with the 403 message.
        waitFor("the refusal", () -> login.getString(R.string.response_server_error_403).equals(shownMessage()));
        // No activity is started, so the members area never opens for the spouse.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
