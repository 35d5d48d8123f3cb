/*
 * Gives subclasses an inactivity lock that works across pause and resume. onPause stores the pause
 * time in preferences, onResume compares it with the clock and sets needsUnlock, and onPostResume
 * then covers the visible content with an image overlay and shows the lock screen; unlock() clears
 * the stored time, the flag and the overlay. Fragments are swapped into the phone or tablet
 * container, and the tag of each back stack entry is also the key that onBackPressed and the
 * fingerprint callbacks use to decide what to do. One progress dialog, created in onCreate, is
 * reused for every progress message.
 */
package app.lockscreen;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gallador.caresnet.PBCCaresnetApplication;
import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCLoginActivity;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.model.certificate.PBCCertificate;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.util.PreferencesStore;
import com.gallador.caresnet.view.BaseCaresnetFragment;
import com.gallador.caresnet.view.BasePBCFragment;
import com.gallador.caresnet.view.ChangePasswordFragment;
import com.gallador.caresnet.view.PBCChangeLoginOptionsFragment;
import com.gallador.caresnet.view.PBCFingerprintDialogFragment;
import com.gallador.caresnet.view.PBCLockScreenFragment;
import com.gallador.caresnet.view.PBCTabletSubmissionPanel;

import app.claims.AccountManager;
import app.claims.ClaimManager;
import app.claims.ServerManager;

import java.util.Calendar;
import java.util.List;

import bootstrap.ApplicationBootstrap;

/**
 * Base activity that handles fragment navigation, the progress dialog, biometric checks
 * and locking the application after it has been in the background.
 */
public abstract class SecureBaseActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, PBCFingerprintDialogFragment.FingerprintAuthenticationCallback {

    /**
     * Created once in onCreate and reused by both showProgressMessage overloads, so only one
     * message can be on screen at a time.
     */
    private ProgressDialog progressDialog;

    private boolean ready = false;
    /**
     * Elapsed-realtime millis of the last click that isDebounced let through; 0 means no click has
     * been recorded, so the next click always passes.
     */
    private long lastClickTime = 0;

    /**
     * Set in onResume when the app stayed paused too long and cleared only by unlock(); while
     * true, onPause leaves the stored pause time alone.
     */
    private boolean needsUnlock = false;
    private KeyguardManager keyguardManager;
    private FingerprintManagerCompat fingerprintManager;
    private BiometricManager biometricManager;

    /**
     * Created lazily by attachBlockingOverlay and set back to null by unlock(), so each lock gets
     * a fresh view rather than reusing one that already has a parent.
     */
    private ImageView blockingOverlay;
    /**
     * Created once per activity; onPostResume checks isAdded and isVisible on it so the lock
     * screen is never shown twice.
     */
    private PBCLockScreenFragment lockScreenFragment;

    /**
     * Puts the overlay over whatever is on screen. With no fragment list or an empty back stack it
     * goes on the layout root. Otherwise the fragments are searched from the top down, and then
     * one level of their child fragments, for a visible BasePBCFragment; the overlay is added to
     * that fragment's parent view. If nothing matches, it falls back to the root.
     */
    private void attachBlockingOverlay(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();

        if (blockingOverlay == null) {
            blockingOverlay = new ImageView(this);
            blockingOverlay.setImageResource(R.drawable.overlay);
            blockingOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // A null list or an empty back stack means no pushed content fragment can be on top, so
        // the layout root is covered instead.
        if (fragments == null) {
            attachOverlayToRoot();

            return;
        }

        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            attachOverlayToRoot();

            return;
        }

        // We have to iterate in reverse because there could be multiple content fragments in the backstack
        // And the one on top (highest index) is what is currently displayed
        boolean addedOverlay = false;
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);

            if (fragment == null) {
                continue;
            }

            // A fragment that is being removed may still report visible during its exit animation,
            // so it is skipped and the one below is covered instead.
            if (fragment.isVisible() && !fragment.isRemoving() && fragment instanceof BasePBCFragment && fragment.getView() != null) {
                ((ViewGroup) fragment.getView().getParent()).addView(blockingOverlay);
                addedOverlay = true;

                break;
            }

            // Child fragment managers are only read while the activity is still active; otherwise
            // the search moves on to the next fragment.
            if (AppUtils.isActivityActive(this)) {
                List<Fragment> childFragments = fragment.getChildFragmentManager().getFragments();

                if (childFragments == null) {
                    continue;
                }

                for (int j = childFragments.size() - 1; j >= 0; j--) {
                    Fragment childFragment = childFragments.get(j);

                    if (childFragment == null) {
                        continue;
                    }

                    if (childFragment.isVisible() && childFragment instanceof BasePBCFragment) {
                        ((ViewGroup) childFragment.getView().getParent()).addView(blockingOverlay);
                        addedOverlay = true;

                        break;
                    }
                }

                // The overlay can only have one parent
                if (addedOverlay) {
                    break;
                }
            }
        }

        // Reached when no visible BasePBCFragment exists at either level, for example when the top
        // entry holds another fragment type.
        if (!addedOverlay) {
            attachOverlayToRoot();
        }
    }

    /**
     * The first child of android.R.id.content is the root of the activity's own layout, and it
     * must be a ViewGroup. Adding the overlay last puts it on top of the other children.
     */
    private void attachOverlayToRoot() {
        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        parent = (ViewGroup) parent.getChildAt(0);
        parent.addView(blockingOverlay);
    }

    /**
     * Unlike replaceFragment this uses no animations, and it makes the extra tablet container
     * visible first so the new fragment can be seen.
     */
    private void replaceTabletFragment(Fragment fragment, boolean addToBackStack, String tag) {
        findViewById(R.id.tablet_extra_fragment_container).setVisibility(View.VISIBLE);

        // Begin the transaction
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replace the contents of the container with the new fragment
        ft.replace(R.id.tablet_extra_fragment_container, fragment, tag);

        if (addToBackStack) {
            ft.addToBackStack(tag);
        }

        // Complete the changes added above
        ft.commit();
    }

    /**
     * The slide animations (enter, exit, pop enter, pop exit) are set only for back stack
     * transactions, so a plain replacement swaps content without motion.
     */
    private void replaceFragment(Fragment fragment, boolean addToBackStack, String tag) {
        // Begin the transaction
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (addToBackStack) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }

        // Replace the contents of the container with the new fragment
        ft.replace(R.id.fragment_container, fragment, tag);

        if (addToBackStack) {
            ft.addToBackStack(tag);
        }

        // Complete the changes added above
        ft.commit();
    }

    private void showHomeAsUp() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void hideHomeAsUp() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * The bootstrap and server manager are set up before anything else because onResume and
     * onPause use the server request queue.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationBootstrap.init(getApplicationContext());
        ServerManager.INSTANCE.initServerManager(getApplicationContext());

        // On a restore from saved state, login is started with CLEAR_TOP and this activity
        // finishes. The rest of onCreate still runs, so fields such as progressDialog and
        // lockScreenFragment are never null in later callbacks.
        if (savedInstanceState != null) {
            Intent i = new Intent(this, PBCLoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        // Large screens are fixed to landscape (either way, by sensor) and all others to portrait.
        if (AppUtils.isLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Reads the system KeyguardManager, which isKeyguardSecureAndEnrolled asks whether the
        // device has a secure screen lock.
        keyguardManager = this.getSystemService(KeyguardManager.class);

        fingerprintManager = FingerprintManagerCompat.from(this);
        biometricManager = BiometricManager.from(this);

        lockScreenFragment = new PBCLockScreenFragment();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            // Show the back arrow unless this is a top level screen
            getSupportActionBar().setDisplayHomeAsUpEnabled(!isTopLevelScreen());
            getSupportActionBar().setHomeButtonEnabled(true);
            // Use the white back chevron as the up indicator
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_chevron_white);
        }
    }

    /**
     * The lock screen is shown here rather than in onResume because onResume only decides whether
     * it is needed. DialogFragment.show commits a transaction, which is not allowed after state is
     * saved, hence the isStateSaved check.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Cover the current content and show the lock screen when the app has to be unlocked
        if (needsUnlock && !lockScreenFragment.isVisible() && getSupportFragmentManager() != null && !getSupportFragmentManager().isStateSaved() && !lockScreenFragment.isAdded()) {
            if (AppUtils.isActivityActive(SecureBaseActivity.this)) {
                attachBlockingOverlay(SecureBaseActivity.this.getSupportFragmentManager());
                lockScreenFragment.show(getSupportFragmentManager(), getString(R.string.bef_lock_screen_tag));
            }
        }
    }

    /**
     * Restarts the request queue that onPause stopped, then decides whether to lock. The check
     * runs only when a certificate is loaded, so a session without one is never locked.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ServerManager.INSTANCE.startRequestQueue();

        PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
        if (certificate != null) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Lock the app after 150 seconds in the background
            long nextUnlockTime = PreferencesStore.getAppLastPausedTimestamp(this) + 150000L;

            // Example: paused at time T and resumed at T+200000 gives 200000 > 150000, so the lock
            // is needed; resumed at T+100000, it is not.
            if (currentTime > nextUnlockTime) {
                needsUnlock = true;
            }
        }
    }

    /**
     * Pausing stops the server request queue, then records the pause time for the lock check in
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        ServerManager.INSTANCE.stopRequestQueue();

        // While a lock is pending, the first pause time is kept, so pausing and resuming again
        // cannot reset the 150 second window.
        if (!shouldLockOnPause() || needsUnlock) {
            return;
        }

        PreferencesStore.setAppLastPausedTimestamp(this, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Subclasses return false to keep their pauses from recording a timestamp.
     */
    protected boolean shouldLockOnPause() {
        return true;
    }

    /**
     * Stores -1 as the pause time. If no later pause writes a real time, the next onResume
     * computes -1 + 150000 = 149999, which the current epoch time exceeds, so the lock is
     * requested again.
     */
    public void unlock() {
        PreferencesStore.setAppLastPausedTimestamp(this, -1);

        needsUnlock = false;

        if (lockScreenFragment != null) {
            lockScreenFragment.clearPassword();
        }

        // The overlay is hidden, not removed from its parent, and the field is cleared so
        // attachBlockingOverlay builds a new one next time.
        if (blockingOverlay != null) {
            blockingOverlay.setVisibility(View.GONE);
            blockingOverlay = null;
        }
    }

    /**
     * Detaches the back stack listener registered in onCreate and closes the progress dialog if it
     * is still showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        getSupportFragmentManager().removeOnBackStackChangedListener(this);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * When the stack empties on a screen that is not top level, the arrow is left as it was;
     * onPostCreate already enabled it for such screens.
     */
    @Override
    public void onBackStackChanged() {
        // Toggle the "back" arrow visibility based on the number of fragments on the back stack
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            showHomeAsUp();
        } else {
            // They've popped all the way back to a top level screen - clear the toolbar
            if (isTopLevelScreen()) {
                hideHomeAsUp();
            }
        }
    }

    /**
     * The value is passed to setLogo(int), so it must be a drawable resource id. Any value above 0
     * replaces the title with that image, and 0 or below restores the title and clears the logo.
     */
    public void setToolbarProgress(int progress) {
        if (getSupportActionBar() == null) {
            return;
        }

        if (progress > 0) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setLogo(progress);
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setLogo(null);
        }
    }

    /**
     * Subclasses return true for root screens so that onPostCreate and onBackStackChanged hide the
     * up arrow there.
     */
    protected boolean isTopLevelScreen() {
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Once again, we are delegating to onBackPressed()
        // onSupportNavigateUp is fired for Up button, onBackPressed() is fired for Back button
        onBackPressed();
        return true;
    }

    public void showDetailFragment(BasePBCFragment fragment, boolean addToBackStack, String tag) {
        replaceFragment(fragment, addToBackStack, tag);
    }

    public void showFormFragment(Fragment fragment, boolean addToBackStack, String tag) {
        replaceFragment(fragment, addToBackStack, tag);
    }

    public void showTabletFormFragment(BaseCaresnetFragment fragment, boolean addToBackStack, String tag) {
        replaceTabletFragment(fragment, addToBackStack, tag);
    }

    /**
     * The same string is used as the fragment tag and the back stack name, so
     * updateSubmissionProgress can find the panel by tag and resetSubmissionView can pop back to
     * it by name.
     */
    public void showTabletSubmissionPanel() {
        PBCTabletSubmissionPanel panel = new PBCTabletSubmissionPanel();

        findViewById(R.id.tablet_extra_fragment_container).setVisibility(View.VISIBLE);

        // Begin the transaction
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replace the contents of the container with the new fragment
        ft.replace(R.id.tablet_extra_fragment_container, panel, getString(R.string.bef_fragment_submission_tag));
        ft.addToBackStack(getString(R.string.bef_fragment_submission_tag));
        // Complete the changes added above
        ft.commit();
    }

    /**
     * The first call only creates and shows the panel and does not highlight the given stage;
     * later calls find the panel and highlight the stage.
     */
    public void updateSubmissionProgress(int stage) {
        PBCTabletSubmissionPanel panel = (PBCTabletSubmissionPanel) getSupportFragmentManager().findFragmentByTag(getString(R.string.bef_fragment_submission_tag));
        if (panel == null) {
            showTabletSubmissionPanel();
        } else {
            panel.highlightStep(stage);
        }
    }

    /**
     * Zero makes the next isDebounced call return false, whatever the time of the previous click.
     */
    public void resetClickTimer() {
        lastClickTime = 0;
    }

    /**
     * With flag 0, popBackStack pops every entry above the submission entry but keeps that entry,
     * then the tablet container is hidden.
     */
    public void resetSubmissionView() {
        getSupportFragmentManager().popBackStack(getString(R.string.bef_fragment_submission_tag), 0);
        findViewById(R.id.tablet_extra_fragment_container).setVisibility(View.GONE);
    }

    /**
     * Pressing OK finishes only this activity; no other navigation is started.
     */
    public void showSessionExpiredDialog() {
        DialogHelper.showNegativeDialog(this, R.string.bef_error, R.string.bef_notification_session_expired, R.string.bef_notification_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SecureBaseActivity.this.finish();
            }
        }).show();
    }

    public void onSessionMessage(String message) {
    }

    public void showProgressMessage(String message) {
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * The listener stays set on the shared dialog, so it also fires on later calls to the
     * one-argument overload.
     */
    public void showProgressMessage(String message, DialogInterface.OnShowListener onShowListener) {
        progressDialog.setMessage(message);
        progressDialog.setOnShowListener(onShowListener);
        progressDialog.show();
    }

    /**
     * Skipped while the activity is finishing; onDestroy dismisses the dialog in that case.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns the name of the top back stack entry, which is the tag given to addToBackStack, or
     * null when the stack is empty.
     */
    protected String getTopFragmentTag() {
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            int count = getSupportFragmentManager().getBackStackEntryCount() - 1;
            FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(count);
            return entry.getName();
        }

        return null;
    }

    public void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A SecurityException from the platform is treated as having no enrolled fingerprints.
     */
    public boolean hasEnrolledFingerprints() {
        try {
            return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            // Some Samsung KNOX devices throw a SecurityException here; treat it as not available
            Log.e("CNM-653", "Samsung KNOX bug, where hasEnrolledFingerprints() makes a system level call without root access");
            return false;
        }
    }

    /**
     * Both a secure screen lock and BIOMETRIC_STRONG availability are required; a device with only
     * weak biometrics returns false.
     */
    public boolean isKeyguardSecureAndEnrolled() {
        return keyguardManager.isKeyguardSecure() && biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * The analytics event records the result of the no-argument canAuthenticate, while the return
     * value comes from the BIOMETRIC_STRONG check, so the two can differ.
     */
    public boolean isBiometricReady() {
        try {
            PBCCaresnetApplication application = (PBCCaresnetApplication) getApplication();
            FirebaseAnalytics analytics = application.getAnalytics();

            if (analytics != null) {
                Bundle params = new Bundle();
                params.putInt("result", biometricManager.canAuthenticate());
                analytics.logEvent("isDeviceBiometricReady", params);
            }

            return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
        } catch (SecurityException e) {
            // Some Samsung KNOX devices throw a SecurityException here; treat it as not available
            Log.e("CNM-653", "Samsung KNOX bug, where hasEnrolledFingerprints() makes a system level call without root access");
            return false;
        }
    }

    public boolean canUseFingerprintLogin() {
        PBCCertificate cert = AccountManager.INSTANCE.getCurrentCertificate();

        String policy = null,
            number = null,
            memberName = null;

        if (cert != null) {
            policy = cert.getPolicy();
            number = cert.getNumber();
            memberName = cert.getHolder().getRelationshipType().getDescription();
        }

        // The checks short-circuit from left to right: with no certificate the null fields are
        // never read, and if isKeyguardSecureAndEnrolled fails, isBiometricReady is not called and
        // no analytics event is logged. The stored setting is keyed by policy, number and the
        // holder's relationship description.
        return cert != null && isKeyguardSecureAndEnrolled() && isBiometricReady() && PreferencesStore.isFingerprintLoginEnabled(this, policy, number, memberName);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Example with a 500 ms window: a click at 1000 passes and is stored, a click at 1300 is
     * debounced and leaves the stored time at 1000, and a click at 1600 passes again.
     */
    public boolean isDebounced() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return true;
        }

        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * The three listed types leave the user where they are; any other type opens the main activity
     * and closes this one.
     */
    @Override
    public void onFingerprintDialogDismissed(PBCFingerprintDialogFragment.FingerprintCallType type) {
        switch (type) {
            case ENABLE_FINGERPRINT_LOGIN:
            case CHANGE_PASSWORD:
            case TRAVEL_BUY_FLOW:
                break;
            default:
                // Any other dialog type returns to the main screen
                Intent intent = new Intent(SecureBaseActivity.this, PBCMainActivity.class);
                startActivity(intent);
                finish();
        }
    }

    /**
     * Each case finds the requesting fragment by tag and skips silently when it is absent or of
     * another type; travel buy flow needs no action here.
     */
    @Override
    public void onFingerprintDialogAction(PBCFingerprintDialogFragment.FingerprintCallType type) {
        // Hand the result to the fragment that started the fingerprint dialog
        switch (type) {
            // The setup is completed with the current certificate's policy, number and holder
            // relationship description, the same values canUseFingerprintLogin uses as the
            // preference key.
            case ENABLE_FINGERPRINT_LOGIN:
                Fragment changeLoginOptionsFragment = getSupportFragmentManager().findFragmentByTag(PBCChangeLoginOptionsFragment.TAG);
                if (changeLoginOptionsFragment != null && changeLoginOptionsFragment instanceof PBCChangeLoginOptionsFragment) {
                    PBCCertificate cert = AccountManager.INSTANCE.getCurrentCertificate();
                    ((PBCChangeLoginOptionsFragment) changeLoginOptionsFragment).completeFingerprintSetup(cert.getPolicy(), cert.getNumber(), cert.getHolder().getRelationshipType().getDescription(), true);
                }

                break;
            case CHANGE_PASSWORD:
                Fragment changePasswordFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.bef_fragment_change_password_tag));
                if (changePasswordFragment != null && changePasswordFragment instanceof ChangePasswordFragment) {
                    ((ChangePasswordFragment) changePasswordFragment).submitPasswordChange();
                }

                break;
            case TRAVEL_BUY_FLOW:
                break;
            default:
                // Any other dialog type continues to the main screen
                Intent intent = new Intent(SecureBaseActivity.this, PBCMainActivity.class);
                startActivity(intent);
                finish();
        }
    }

    /**
     * Chooses extra work from the name of the top back stack entry before the default pop. Several
     * names reset the tablet submission view, and some finish the activity. Leaving the expenses
     * screen with unsaved expenses is held back for confirmation.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            int fragmentCount = getSupportFragmentManager().getBackStackEntryCount() - 1;
            String name = getSupportFragmentManager().getBackStackEntryAt(fragmentCount).getName();

            if (name.equals("submit-eligibility-fragment")) {
                resetSubmissionView();
            }

            if (name.equals("submit-expenses-fragment")) {
                ClaimManager claimManager = ClaimManager.INSTANCE;

                // Confirm Save Dialog
                if (claimManager.getCurrentSubmission() != null && !claimManager.getCurrentSubmission().getExpenses().isEmpty()) {
                    // Returning here leaves the stack untouched; the pop happens only if the user
                    // confirms.
                    DialogHelper.showPositiveDialog(this, 0, R.string.bef_claim_save_confirmation_dialog, R.string.bef_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ClaimManager.INSTANCE.getCurrentSubmission().getExpenses().clear();

                            dialog.dismiss();
                            ServerManager.INSTANCE.cancelAllRequests();
                            // Calls the framework back handler directly, so the tag checks in this
                            // method are not run again.
                            SecureBaseActivity.super.onBackPressed();
                        }
                    }).show();

                    return;
                }
            }

            if (name.equals(getString(R.string.bef_fragment_failure_tag))) {
                // Queues one pop fewer than the number of entries; with 4 entries, fragmentCount
                // is 3 and three pops are queued before the submission view is reset.
                for (int index = fragmentCount; index > 0; index--) {
                    getSupportFragmentManager().popBackStack();
                }

                resetSubmissionView();
            }

            if (name.equals(getString(R.string.bef_fragment_success_tag))) {
                resetSubmissionView();
            }

            // Return to the login screen after a password change
            if (name.equals(getString(R.string.bef_fragment_change_password_success_tag))) {
                Intent intent = new Intent(this, PBCLoginActivity.class);
                startActivity(intent);
                finish();
            }

            // Finishing here makes isFinishing true below, so the framework back handler is not
            // called.
            if (name.equals(getString(R.string.bef_fragment_home_tag))) {
                finish();
            }
        }

        hideKeyboard(getWindow().getDecorView().getRootView());
        ServerManager.INSTANCE.cancelAllRequests();

        // The framework pop runs only when no branch above finished the activity.
        if (!isFinishing() && !isDestroyed()) {
            super.onBackPressed();
        }
    }
}
