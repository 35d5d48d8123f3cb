/*
 * Covers biometric log-in from start to finish under Robolectric: the offer after a password
 * log-in, its own terms, logging in by biometric, and switching it off and on in the login
 * options. biometricDevice sets up the shadows of a locked device with an enrolled strong
 * biometric and runs before each flow. enrolAtLogIn then logs in by password, accepts the offer,
 * completes the biometric prompt and returns the main activity that was started. Stored state is
 * checked through PreferencesStore for the member's policy and certificate. The password a log-in
 * sent is read back from the Basic authorization header of the coverage request.
 */
package com.gallador.caresnet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCLoginActivity;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.util.PreferencesStore;
import com.gallador.caresnet.view.PBCChangeLoginOptionsFragment;
import com.gallador.caresnet.view.TermsAndConditionsFragment.TermsType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Job 3: biometric log-in, its enrolment, and the login options. */
public class BiometricTest extends LoginTestSupport {

    /** A device with a screen lock and an enrolled strong biometric. */
    static void biometricDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        // Fingerprint hardware and an enrolled fingerprint are reported as well, so the
        // BiometricManager and FingerprintManager views of the device agree.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).setHasEnrolledFingerprints(true);
    }

    /** Logs in by password and accepts the biometric log-in offered after it. */
    static PBCMainActivity enrolAtLogIn() {
        PBCLoginActivity activity = launch();
        Fragment login = submitLogin(activity, POLICY, CERTIFICATE, PASSWORD);
        String tag = activity.getString(R.string.fingerprintPromptTitle);
        // The offer is a child fragment of the login fragment, tagged with the prompt-title
        // string.
        waitFor("the biometric offer", () -> login.getChildFragmentManager().findFragmentByTag(tag) != null);
        tap(login.getChildFragmentManager().findFragmentByTag(tag), R.id.btn_use_fingerprint);
        // Completes the system biometric prompt that accepting the offer started.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        settle();
        // Returns the main activity that the login activity started.
        return startedMain(activity);
    }

    /** The password the last coverage request sent. */
    private String coveragePassword() {
        // Takes the authorization header of the last coverage GET. substring(6) drops the six
        // characters of "Basic " ahead of the Base64 part.
        String auth = server.callsTo("GET", ".*/coverage").get(server.callsTo("GET", ".*/coverage").size() - 1).headers.get("authorization");
        String decoded = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
        // The decoded text is user:password, and everything after the first colon is the password.
        // For user:pa:ss this gives pa:ss.
        return decoded.substring(decoded.indexOf(':') + 1);
    }

    @Test
    public void enrolAfterPasswordLogInThenLogInByBiometrics() {
        biometricDevice();
        PBCMainActivity main = enrolAtLogIn();
        // A stored password exists but does not contain the plain password, so it is not stored as
        // typed.
        String stored = PreferencesStore.getEncryptedPassword(main, POLICY, CERTIFICATE, "Insured");
        assertNotNull(stored);
        assertFalse(stored.contains(PASSWORD));

        // Biometric log-in has its terms, shown before the product terms.
        Fragment terms = fragment(main, "fingerprint-terms-and-conditions");
        // The fingerprint terms URL is loaded, and accepting those terms leads on to the product
        // terms.
        assertEquals(TermsType.FINGERPRINT.getUrl(), loadedUrl(terms, R.id.web_view_terms));
        tap(terms, R.id.button_accept_terms);
        assertNotNull(fragment(main, main.getString(R.string.FRAG_PRODUCT_TERMS)));

        PBCLoginActivity again = launch();
        assertEquals(View.VISIBLE, view(openLogIn(again), R.id.ic_fingerprint).getVisibility());
        // The count is taken first so that exactly one new coverage request can be traced to the
        // biometric log-in.
        int before = server.callsTo("GET", ".*/coverage").size();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor("the main screen", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(before + 1, server.callsTo("GET", ".*/coverage").size());
        // That request carried the original password, recovered from the stored one.
        assertEquals(PASSWORD, coveragePassword());
    }

    @Test
    public void decliningTheBiometricTermsTurnsItOffAndGoesOnToTheProductTerms() {
        biometricDevice();
        PBCMainActivity main = enrolAtLogIn();
        tap(fragment(main, "fingerprint-terms-and-conditions"), R.id.button_disagree_terms);
        // Declining the biometric terms clears both the enabled flag and the stored password, yet
        // the product terms still follow.
        assertFalse(PreferencesStore.isFingerprintLoginEnabled(main, POLICY, CERTIFICATE, "Insured"));
        assertNull(PreferencesStore.getEncryptedPassword(main, POLICY, CERTIFICATE, "Insured"));
        assertNotNull(fragment(main, main.getString(R.string.FRAG_PRODUCT_TERMS)));
    }

    @Test
    public void loginOptionsTurnBiometricLogInOff() {
        biometricDevice();
        PBCMainActivity main = enrolAtLogIn();
        // The biometric terms, product terms, privacy screen and members area are passed in order
        // to reach the account screen.
        tap(fragment(main, "fingerprint-terms-and-conditions"), R.id.button_accept_terms);
        tap(fragment(main, main.getString(R.string.FRAG_PRODUCT_TERMS)), R.id.button_accept_terms);
        tap(fragment(main, main.getString(R.string.fragment_privacy_title)), R.id.final_submit_button);
        tap(fragment(main, "members-area-fragment"), R.id.account_info_button);

        Fragment options = openLoginOptions(main);
        SwitchCompat on = (SwitchCompat) view(options, R.id.fingerprint_login_switch);
        assertTrue(on.isChecked());
        // Turning the switch off needs no terms: saving alone clears the flag and the stored
        // password.
        on.setChecked(false);
        tap(options, R.id.save_button);
        assertFalse(PreferencesStore.isFingerprintLoginEnabled(main, POLICY, CERTIFICATE, "Insured"));
        assertNull(PreferencesStore.getEncryptedPassword(main, POLICY, CERTIFICATE, "Insured"));

        main.onBackPressed();
        settle();
        Fragment login = openLogIn(signOut(main));
        assertEquals(View.GONE, view(login, R.id.ic_fingerprint).getVisibility());
        // After signing out, the fingerprint icon is gone and no biometric prompt is running.
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
    }

    @Test
    public void loginOptionsTurnBiometricLogInOnAfterItsTerms() {
        biometricDevice();
        PBCLoginActivity activity = launch();
        Fragment login = submitLogin(activity, POLICY, CERTIFICATE, PASSWORD);
        String tag = activity.getString(R.string.fingerprintPromptTitle);
        waitFor("the biometric offer", () -> login.getChildFragmentManager().findFragmentByTag(tag) != null);
        // Declining the offer leaves biometric log-in off, which the options switch then reflects.
        tap(login.getChildFragmentManager().findFragmentByTag(tag), R.id.btn_do_not_use_fingerprint);
        PBCMainActivity main = startedMain(activity);
        tap(fragment(main, main.getString(R.string.FRAG_PRODUCT_TERMS)), R.id.button_accept_terms);
        tap(fragment(main, main.getString(R.string.fragment_privacy_title)), R.id.final_submit_button);
        tap(fragment(main, "members-area-fragment"), R.id.account_info_button);

        Fragment options = openLoginOptions(main);
        SwitchCompat on = (SwitchCompat) view(options, R.id.fingerprint_login_switch);
        assertFalse(on.isChecked());
        on.setChecked(true);
        // Turning the switch on keeps save disabled until the change-settings terms, opened from
        // the terms panel, are accepted.
        assertFalse(view(options, R.id.save_button).isEnabled());
        tap(options, R.id.terms_panel);
        Fragment terms = fragment(main, "fingerprint-terms-and-conditions");
        assertEquals(TermsType.FINGERPRINT_CHANGE_SETTINGS.getUrl(), loadedUrl(terms, R.id.web_view_terms));
        tap(terms, R.id.button_accept_terms);
        assertTrue(view(options, R.id.save_button).isEnabled());
        tap(options, R.id.save_button);
        // Saving opens the screen titled by pbc_cfa_title along with a biometric prompt. Only
        // after the prompt succeeds is the flag on and the options screen closed.
        assertNotNull(fragment(main, main.getString(R.string.pbc_cfa_title)));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        settle();
        assertTrue(PreferencesStore.isFingerprintLoginEnabled(main, POLICY, CERTIFICATE, "Insured"));
        assertNull(fragment(main, PBCChangeLoginOptionsFragment.TAG));

        main.onBackPressed();
        settle();
        // After signing out, the fingerprint icon is shown on the login screen again.
        assertEquals(View.VISIBLE, view(openLogIn(signOut(main)), R.id.ic_fingerprint).getVisibility());
    }

    /**
     * Opens login options from the account screen and fails the test when no fragment is found
     * under the options tag.
     */
    private static Fragment openLoginOptions(PBCMainActivity main) {
        tap(fragment(main, "account-fragment"), R.id.account_option_login_options);
        Fragment options = fragment(main, PBCChangeLoginOptionsFragment.TAG);
        assertNotNull(options);
        return options;
    }
}
