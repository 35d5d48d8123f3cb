/*
 * Tests the lock screen that the main activity shows after a long enough spell in the background,
 * and the three ways past it: password, biometrics and forgot password. background() drives the
 * shared Robolectric controller in current through pause, stop, restart and resume. Between stop
 * and restart it moves the stored pause timestamp back, so the resume sees the chosen gap. The
 * gaps of 151 s and 140 s sit on either side of the 150 s limit.
 */
package com.gallador.caresnet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.Fragment;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.util.PreferencesStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowBiometricPrompt;

/** Job 4: the lock after 150 s in the background, and unlocking. */
public class LockTest extends LoginTestSupport {

    /** Sends the app to the background and brings it back the given time later. */
    private static void background(PBCMainActivity main, long millis) {
        // Pause and stop run first so the app has written its own pause time before that time is
        // shifted.
        current.pause();
        current.stop();
        // The app reads the wall clock, which the test can't move: its pause time goes back instead.
        PreferencesStore.setAppLastPausedTimestamp(main, PreferencesStore.getAppLastPausedTimestamp(main) - millis);
        // Restart and then resume replay the return to the foreground, which is where the lock is
        // decided.
        current.restart();
        current.resume();
        settle();
    }

    private static Fragment lockScreen(PBCMainActivity main) {
        // Returns null when no lock is shown, which is what the under-150-second and unlock tests
        // check.
        return fragment(main, main.getString(R.string.bef_lock_screen_tag));
    }

    @Test
    public void afterMoreThan150SecondsTheLockRefusesAWrongPasswordAndTakesTheRightOne() {
        PBCMainActivity main = enterMembersArea();
        background(main, 151_000);
        Fragment lock = lockScreen(main);
        assertEquals("10001", text(lock, R.id.policy_number_field));
        assertEquals("Jordan Lee", text(lock, R.id.policy_holder_field));

        // An empty password field gets its own alert, separate from the wrong-password alert that
        // follows.
        tap(lock, R.id.lock_password_button);
        assertEquals("Password missing", dialogTitle());
        assertEquals("Enter your password.", dialogMessage());
        dismissDialog();

        type(lock, R.id.password_verify, "Wrong123!");
        tap(lock, R.id.lock_password_button);
        assertEquals("Wrong password", dialogTitle());
        assertEquals("The password does not match. Try again.", dialogMessage());
        dismissDialog();
        // A wrong password leaves the lock on screen, so the same field can be typed into again.
        assertNotNull(lockScreen(main));

        type(lock, R.id.password_verify, PASSWORD);
        tap(lock, R.id.lock_password_button);
        assertNull(lockScreen(main));
    }

    @Test
    public void under150SecondsThereIsNoLock() {
        PBCMainActivity main = enterMembersArea();
        // A 140 s gap is under the limit, so the resume shows no lock.
        background(main, 140_000);
        assertNull(lockScreen(main));
    }

    @Test
    public void biometricsUnlock() {
        // Enrolment happens at log-in; the fingerprint terms, product terms and privacy notice are
        // then cleared in that order to reach the members area.
        BiometricTest.biometricDevice();
        PBCMainActivity main = BiometricTest.enrolAtLogIn();
        tap(fragment(main, "fingerprint-terms-and-conditions"), R.id.button_accept_terms);
        tap(fragment(main, main.getString(R.string.FRAG_PRODUCT_TERMS)), R.id.button_accept_terms);
        tap(fragment(main, main.getString(R.string.fragment_privacy_title)), R.id.final_submit_button);
        background(main, 151_000);
        assertNotNull(lockScreen(main));

        // A successful biometric session alone removes the lock, with no password typed.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        settle();
        assertNull(lockScreen(main));
    }

    @Test
    public void forgotPasswordOpensFromTheLock() {
        PBCMainActivity main = enterMembersArea();
        background(main, 151_000);
        tap(lockScreen(main), R.id.forgot_password);
        assertNotNull(fragment(main, main.getString(R.string.forgot_password_tag)));
    }
}
