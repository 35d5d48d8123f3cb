/*
 * Tests signing out from the members area, which clears the credential and the current certificate
 * but keeps the last policy and certificate numbers for the next log-in, and tests the
 * rate-the-app prompt that appears five seconds after launch until it is answered.
 */
package com.gallador.caresnet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCLoginActivity;
import com.gallador.caresnet.login.WelcomeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.claims.AccountManager;
import app.claims.ServerManager;

/** Job 5: sign out, and the rate-the-app prompt. */
public class SessionTest extends LoginTestSupport {

    @Test
    public void signOutEndsTheSessionOnTheWelcomeScreen() {
        PBCLoginActivity welcome = signOut(enterMembersArea());
        assertTrue(fragment(welcome, "welcome-fragment") instanceof WelcomeFragment);
        assertNull(ServerManager.INSTANCE.getCredential());
        assertNull(AccountManager.INSTANCE.getCurrentCertificate());
        // The log-in remembers who was signed in last.
        Fragment login = openLogIn(welcome);
        assertEquals(POLICY, text(login, R.id.policy_id));
        assertEquals(CERTIFICATE, text(login, R.id.certificate_id));
    }

    @Test
    public void rateTheAppPromptComesAfterFiveSecondsUntilAnswered() {
        // Clearing the rating_notifier preferences first makes the prompt's saved state start
        // empty, whatever earlier tests stored.
        RuntimeEnvironment.getApplication().getSharedPreferences("rating_notifier", 0).edit().clear().commit();
        PBCLoginActivity activity = launch();
        pause(5000);
        assertEquals("Rate Example Mobile", dialogTitle());
        assertEquals(activity.getString(R.string.text_rate), dialogMessage());
        // A negative answer still counts as answered: after the same five-second wait on the next
        // launch, no prompt appears.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);

        launch();
        pause(5000);
        assertNull(dialogMessage());
    }
}
