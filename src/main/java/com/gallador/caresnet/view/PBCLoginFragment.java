/*
 * Runs a sign-in dialog in which the user enters a policy, a certificate and a password, or a
 * health number in FNHA mode, where the policy field is hidden and prefilled. onLoginButtonClicked
 * checks the fields, and then checkVersionAndLogin asks AccountManager for the server version
 * before calling login with loginCallback. On success the callback saves the identifiers, starts
 * several prefetches and loads covered lives. It then either offers fingerprint enrolment or tells
 * the activity's LoginListener and dismisses. When fingerprint login is enabled for the typed
 * identifiers, updateBiometricPrompt shows the icons and starts a scan. A good scan puts the
 * decrypted password into the password field and follows the same version-then-login path, with
 * loginPending marking that the login came from a scan.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;

import app.claims.AccountManager;
import app.claims.ClaimManager;
import app.claims.ServerManager;
import app.lockscreen.SecureBaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gallador.caresnet.PBCCaresnetApplication;
import com.gallador.caresnet.R;
import com.gallador.caresnet.model.certificate.PBCCertificate;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.util.PreferencesStore;
import com.gallador.caresnet.util.RelationshipType;

import java.util.List;

/**
 * Login dialog that takes policy, certificate and password, and can fill the password from a
 * biometric-protected store. Whatever getActivity() returns must implement LoginListener, or onAttach throws
 * ClassCastException.
 */
public class PBCLoginFragment
        extends BaseBiometricLoginFragment {
    /**
     * Implemented by the host activity. onLoginComplete is called only after both login and
     * covered-lives loading succeed and no enrolment dialog is shown, just before this dialog
     * dismisses itself.
     */
    public interface LoginListener {
        void onLoginComplete();
    }

    @BindView(R.id.policy_id)
    EditText mPolicyId;
    @BindView(R.id.certificate_id)
    EditText mCertificateId;
    @BindView(R.id.password)
    EditText mPassword;
    @BindView(R.id.ic_fingerprint)
    ImageView mFingerPrintLogo;
    @BindView(R.id.ic_face)
    ImageView mFaceLogo;
    @BindView(R.id.radio_group_relationship)
    RadioGroup mRelationshipType;
    @BindView(R.id.fnhaButton)
    TextView mFnhaButton;
    @BindView(R.id.certificate_id_label)
    TextView mCertNumberLabel;
    @BindView(R.id.policy_id_label)
    TextView mPolicyNumberLabel;

    /**
     * Both flags are static, so each dialog appears at most once per process across every instance
     * of this fragment, not once per dialog. This class never clears them.
     */
    private static boolean fingerprintWarningShown;
    /**
     * Set before the security-settings dialog is shown, so choosing Skip or leaving settings does
     * not bring it back on the next resume.
     */
    private static boolean securitySettingsPromptShown;

    private LoginListener loginListener;
    /**
     * True only for a login started by a successful biometric scan; the login button clears it. A
     * failed login with this flag set resets the stored fingerprint preferences for the typed
     * identifiers.
     */
    private boolean loginPending;
    /**
     * Holds either "Regular" or "FNHA" and is toggled by onFnhaButtonClicked. It selects the
     * missing-field and error texts, and it is passed on to the registration and forgot-password
     * screens.
     */
    private String policyType = "Regular";
    /**
     * Kept in step with the radio group by the listener set in onCreateDialog. Its description is
     * part of the key for every fingerprint preference lookup here.
     */
    private RelationshipType relationshipType = RelationshipType.Insured;

    /**
     * Receives the result of AccountManager.login. The result is cast to Void, so only the errors
     * array carries information.
     */
    private final AccountManager.ResultCallback loginCallback = new AccountManager.ResultCallback() {
        @Override
        public void onResult(Object result, PBCError[] errors) {
            handleLoginResult((Void) result, errors);
        }

        // On success the relationship is read from the server credential rather than from the
        // radio group. The identifiers of the certificate AccountManager now holds are saved, and
        // completion waits for the covered-lives call.
        public void handleLoginResult(Void result, final PBCError[] errors) {
            boolean isSpouse = false;

            if (errors == null) {
                isSpouse = ServerManager.INSTANCE.getCredential().getRelationshipType() == RelationshipType.Spouse;
                PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();

                PreferencesStore.savePolicyNumber(getActivity(), certificate.getPolicy());
                PreferencesStore.saveCertificateNumber(getActivity(), certificate.getNumber());
                PreferencesStore.saveIsSpouse(getActivity(), isSpouse);
                // Prefetches with null callbacks. Their results are not awaited before login
                // completes.
                AccountManager.INSTANCE.getRegistrationInformation(getContext(), null);
                // The address is fetched only for the insured, never for a spouse login.
                if (!isSpouse) {
                    ClaimManager.INSTANCE.getAddress(getContext(), null);
                }

                AccountManager.INSTANCE.getCoveredLives(getContext(), new AccountManager.ResultCallback() {
                    @Override
                    public void onResult(Object result, PBCError[] errors) {
                        handleCoveredLives((List) result, errors);
                    }

                    public void handleCoveredLives(List result, PBCError[] errors) {
                        // The covered-lives result may arrive after the dialog is gone. In that
                        // case nothing is shown and login completion is not signalled.
                        if (AppUtils.isFragmentActive(PBCLoginFragment.this)) {
                            hideProgress();

                            if (errors != null) {
                                showErrors(errors, null);
                            } else {
                                // Fire-and-forget prefetch, issued only after covered lives loaded
                                // without errors.
                                AccountManager.INSTANCE.getSaCodeCutOffDate(getContext(), null);
                                // Offers fingerprint enrolment once per policy, certificate and
                                // relationship combination, and only while isKeyguardSecureAndEnrolled() holds;
                                // otherwise login completes directly.
                                if (isKeyguardSecureAndEnrolled() &&
                                        !PreferencesStore.hasSeenFingerprintPrompt(getActivity(),
                                                mPolicyId.getText().toString(),
                                                mCertificateId.getText().toString(),
                                                relationshipType.getDescription())) {
                                    // The enrolment dialog receives the typed password, and its
                                    // call type comes from the is-buy-flow argument set in
                                    // newInstance. On this branch onLoginComplete is not called
                                    // and this dialog is not dismissed.
                                    PBCFingerprintDialogFragment
                                            .newInstance(mPassword.getText().toString(), getArguments().getBoolean("is-buy-flow", false) ? PBCFingerprintDialogFragment.FingerprintCallType.TRAVEL_BUY_FLOW : PBCFingerprintDialogFragment.FingerprintCallType.FIRST_AUTHENTICATION)
                                            .show(getChildFragmentManager(), getString(R.string.fingerprintPromptTitle));
                                } else if (loginListener != null) {
                                    // dismissAllowingStateLoss avoids the exception a plain
                                    // dismiss throws if the activity state was already saved when
                                    // this asynchronous result arrives.
                                    loginListener.onLoginComplete();
                                    dismissAllowingStateLoss();
                                }
                            }
                        }
                    }
                });
            } else {
                // Only a scan-started login, for identifiers with fingerprint login enabled,
                // clears the stored preferences, so the password that just failed is not offered
                // again. A failed typed-password login keeps them.
                if (loginPending && PreferencesStore.isFingerprintLoginEnabled(getActivity(), mPolicyId.getText().toString(), mCertificateId.getText().toString(), relationshipType.getDescription())) {
                    PreferencesStore.resetUserPreferences(getActivity(), mPolicyId.getText().toString(), mCertificateId.getText().toString(), relationshipType.getDescription());
                }
                hideProgress();

                // In FNHA mode an addendum string is passed along with the errors.
                if (policyType.equals("FNHA")) {
                    showErrors(errors, getString(R.string.loginErrorMessageAddendum));
                } else {
                    showErrors(errors, null);
                }

                // Passing true hides the icons and cancels any running scan after a failure.
                updateBiometricPrompt(true);
            }
        }
    };

    /**
     * Attached to both the policy and the certificate fields, so each edit re-checks whether
     * fingerprint login applies to the identifiers now typed. A change of relationship does not
     * trigger it.
     */
    private final TextWatcher policyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshBiometricPrompt();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The scan is cancelled first so it cannot start a second login while this one runs. Progress
     * is hidden on every path except a successful version check, where loginCallback hides it.
     */
    private void checkVersionAndLogin() {
        biometricPrompt.cancelAuthentication();

        showProgress(getString(R.string.login));
        AccountManager.INSTANCE.getVersion(getContext(), new AccountManager.ResultCallback() {
            @Override
            public void onResult(Object result, PBCError[] errors) {
                handleVersion((String) result, errors);
            }

            public void handleVersion(String resultString, PBCError[] errors) {
                // If getActivity() is no longer active, the result is ignored.
                if (AppUtils.isActivityActive(getActivity())) {
                    if (errors == null) {
                        // A null or non-numeric result throws NumberFormatException here.
                        int versionNumber = Integer.valueOf(resultString);

                        // The server reports a version newer than this build supports
                        if (versionNumber > 81) {
                            // The host is cast to SecureBaseActivity to show its session-expired
                            // dialog instead of logging in.
                            hideProgress();
                            ((SecureBaseActivity) getActivity()).showSessionExpiredDialog();
                        } else {
                            // All three fields and the relationship are read at this moment, so
                            // edits made while the version call was in flight are used.
                            AccountManager.INSTANCE.login(getContext(), mPolicyId.getText().toString(), mCertificateId.getText().toString(), mPassword.getText().toString(), relationshipType, loginCallback);
                        }
                    } else {
                        hideProgress();
                        showErrors(errors, null);
                    }
                }
            }
        });
    }

    /**
     * The is-buy-flow flag is read only once, to choose the fingerprint enrolment call type after
     * a successful login.
     */
    public static PBCLoginFragment newInstance(boolean isBuyFlow) {
        final PBCLoginFragment fragment = new PBCLoginFragment();
        final Bundle args = new Bundle();

        args.putBoolean("is-buy-flow", isBuyFlow);
        fragment.setArguments(args);
        return fragment;
    }

    // Shows or hides the biometric prompt for the entered policy, certificate and relationship
    private void refreshBiometricPrompt() {
        updateBiometricPrompt(false);
    }

    /**
     * Passing true always hides the icons and cancels authentication. The prompt is shown only
     * when fingerprint login is enabled for the current identifiers, isKeyguardSecureAndEnrolled() holds and
     * isReady() is false. The cipher is reinitialised before each authenticate call made here.
     */
    private void updateBiometricPrompt(boolean justShown) {
        if (getActivity() == null) {
            return;
        }

        // Example: the policy and certificate are prefilled from preferences, fingerprint login is
        // enabled for them and isReady() is false. onResume then calls this with false, so the
        // icons appear and the scan starts at once.
        if (!PreferencesStore.isFingerprintLoginEnabled(getActivity(), mPolicyId.getText().toString(), mCertificateId.getText().toString(), relationshipType.getDescription()) || !isKeyguardSecureAndEnrolled() || justShown || ((SecureBaseActivity) getActivity()).isReady()) {
            mFingerPrintLogo.setVisibility(View.GONE);
            mFaceLogo.setVisibility(View.GONE);
            biometricPrompt.cancelAuthentication();
        } else {
            mFingerPrintLogo.setVisibility(View.VISIBLE);
            mFaceLogo.setVisibility(View.VISIBLE);
            // The icon click listeners set in onCreateDialog reuse whatever decryptCipher was
            // prepared here last, without preparing it again.
            initDecryptCipher();
            biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(decryptCipher));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Uses getActivity() rather than the context argument.
            loginListener = (LoginListener) getActivity();
        } catch (ClassCastException e) {
            // The activity's toString is put in the message to identify which host lacks the
            // interface.
            throw new ClassCastException(getActivity().toString() + " must implement OnLoginCompleteListener");
        }
    }

    @Override
    protected String getScreenName() {
        return "Sign In";
    }

    @Override
    public String getTitleText() {
        return null;
    }

    /**
     * After super.onPause(), the prompt is always hidden and cancelled.
     */
    @Override
    public void onPause() {
        super.onPause();

        updateBiometricPrompt(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When isReady() is true the warning shows once per process. The same condition also keeps
        // the prompt hidden in updateBiometricPrompt.
        if (((SecureBaseActivity) getActivity()).isReady() && !fingerprintWarningShown) {
            fingerprintWarningShown = true;
            DialogHelper.showMessageDialog(getActivity(), R.string.alertTitle, R.string.fingerprintWarningPrompt).show();
        }

        // Fires when fingerprint login is enabled for the typed identifiers but
        // hasEnrolledFingerprints() is false. OK opens the system security settings in a new task,
        // and Skip only hides the prompt and cancels scanning.
        if (PreferencesStore.isFingerprintLoginEnabled(getActivity(), mPolicyId.getText().toString(), mCertificateId.getText().toString(), relationshipType.getDescription()) && !((SecureBaseActivity) getActivity()).hasEnrolledFingerprints() && !securitySettingsPromptShown) {
            securitySettingsPromptShown = true;
            DialogHelper.showTwoButtonDialog(getActivity(), R.string.alertTitle, R.string.fingerprintLoginPrompt, R.string.okButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent settingsIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(settingsIntent);
                    dialog.dismiss();
                }
            }, R.string.skipButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateBiometricPrompt(true);
                }
            }).show();
        }

        // Runs after any dialog above has been shown, so a scan may start while one of those
        // dialogs is still open.
        refreshBiometricPrompt();
    }

    @OnClick(R.id.close_button)
    void onCloseClicked() {
        dismiss();
    }

    @OnClick(R.id.create_account_button)
    protected void onCreateAccountClicked() {
        // The analytics event is logged on every tap. Registration opens only when the fragment is
        // not busy and the activity is active.
        FirebaseAnalytics firebaseAnalytics = ((PBCCaresnetApplication) getActivity().getApplication()).getAnalytics();
        Bundle analyticsEvent = new Bundle();

        analyticsEvent.putString("category", "Sign-In");
        analyticsEvent.putString("action", "Create Account");
        firebaseAnalytics.logEvent("pbc_custom_event", analyticsEvent);

        if (!isBusy() && AppUtils.isActivityActive(getActivity())) {
            // Registration opens in the current policyType mode.
            RegistrationProfileFragment.newLoginInstance(policyType).show(getFragmentManager(), getString(R.string.registerButton));
        }
    }

    @OnClick(R.id.fnhaButton)
    protected void onFnhaButtonClicked() {
        // Switching to FNHA hides the policy field, fills it with a fixed id from resources,
        // relabels the certificate as a health number and hides the relationship choice, while
        // relationshipType keeps its last value. Switching back shows the fields but leaves that
        // id in the policy field. setText fires the text watcher, so the biometric prompt is
        // re-checked.
        if (policyType.equals("Regular")) {
            mFnhaButton.setText(R.string.insuranceCaresnetButton);
            mPolicyNumberLabel.setVisibility(View.GONE);
            mPolicyId.setVisibility(View.GONE);
            mCertNumberLabel.setText(R.string.healthNumber);
            mPolicyId.setText(getResources().getString(R.string.fnhaPolicyId));
            mRelationshipType.setVisibility(View.GONE);
            policyType = "FNHA";
        } else {
            mFnhaButton.setText(R.string.fnhaCaresnetButton);
            mPolicyNumberLabel.setVisibility(View.VISIBLE);
            mPolicyId.setVisibility(View.VISIBLE);
            mCertNumberLabel.setText(R.string.certificateNumber);
            mRelationshipType.setVisibility(View.VISIBLE);
            policyType = "Regular";
        }
    }

    @OnClick(R.id.forgot_password_button)
    protected void onForgetPasswordClicked() {
        FirebaseAnalytics firebaseAnalytics = ((PBCCaresnetApplication) getActivity().getApplication()).getAnalytics();
        Bundle analyticsEvent = new Bundle();

        analyticsEvent.putString("category", "Sign-In");
        analyticsEvent.putString("action", "Forgot Password");
        firebaseAnalytics.logEvent("pbc_custom_event", analyticsEvent);

        if (!isBusy()) {
            // Receives the identifiers as typed, which may be empty.
            ForgotPasswordFragment.newInstance(mPolicyId.getText().toString(), mCertificateId.getText().toString(), policyType).show(getFragmentManager(), getString(R.string.forgot_password_help));
        }
    }

    @OnClick(R.id.login_button)
    protected void onLoginButtonClicked() {
        // Clears the scan-origin flag, so a failed typed-password login never resets stored
        // fingerprint data.
        loginPending = false;

        if (!isBusy()) {
            String lastPolicy = PreferencesStore.getSavedPolicyNumber(getActivity());
            String lastCertificate = PreferencesStore.getSavedCertificateNumber(getActivity());
            String lastRelationship = (PreferencesStore.isSavedSpouse(getActivity()) ? RelationshipType.Spouse : RelationshipType.Insured).getDescription();

            // If any typed identifier differs from the saved last-login ones, the fingerprint
            // preferences for the saved ones are reset before field checks. Example: the saved
            // values are policy A, certificate 1 and Insured, and the user types policy B. The
            // A/1/Insured fingerprint data is then reset even if a field is empty or B's login
            // fails.
            if (!mPolicyId.getText().toString().equals(lastPolicy) || !mCertificateId.getText().toString().equals(lastCertificate) || !relationshipType.getDescription().equals(lastRelationship)) {
                boolean loginEnabled = PreferencesStore.isFingerprintLoginEnabled(getActivity(), lastPolicy, lastCertificate, lastRelationship);

                if (loginEnabled) {
                    PreferencesStore.resetUserPreferences(getActivity(), PreferencesStore.getSavedPolicyNumber(getActivity()), PreferencesStore.getSavedCertificateNumber(getActivity()), (PreferencesStore.isSavedSpouse(getActivity()) ? RelationshipType.Spouse : RelationshipType.Insured).getDescription());
                }
            }

            // The checks run in the order policy, certificate, password, and the first empty field
            // shows its dialog and stops. In FNHA mode the hidden policy field was filled by the
            // toggle.
            if (mPolicyId.getText().length() < 1) {
                DialogHelper.showMessageDialog(getActivity(), R.string.missingInfoDialogTitle, R.string.missingInfoDialogPolicyNumberFragmentBody).show();
                return;
            }

            if (mCertificateId.getText().length() < 1) {
                if (policyType.equals("FNHA")) {
                    DialogHelper.showMessageDialog(getActivity(), R.string.missingInfoDialogTitle, R.string.missingInfoDialogHealthNumberFragmentBody).show();
                } else {
                    DialogHelper.showMessageDialog(getActivity(), R.string.missingInfoDialogTitle, R.string.missingInfoDialogCertNumberFragmentBody).show();
                }

                return;
            }

            if (mPassword.getText().length() < 1) {
                DialogHelper.showMessageDialog(getActivity(), R.string.missingInfoDialogTitle, R.string.missingInfoDialogPasswordFragmentBody).show();
                return;
            }

            checkVersionAndLogin();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // bind fills the @BindView fields and click handlers. Every view access below depends on
        // it.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_pbc_login, null);

        dialog.setContentView(dialogView);
        ButterKnife.bind(this, dialogView);

        // Prefills from the last successful login. policyTextWatcher is added only after
        // biometricPrompt is built, so these setText calls do not reach updateBiometricPrompt.
        String savedPolicyNumber = PreferencesStore.getSavedPolicyNumber(getActivity());
        if (!savedPolicyNumber.isEmpty()) {
            mPolicyId.setText(savedPolicyNumber);
        }

        String savedCertificateNumber = PreferencesStore.getSavedCertificateNumber(getActivity());
        if (!savedCertificateNumber.isEmpty()) {
            mCertificateId.setText(savedCertificateNumber);
        }

        // The spouse radio is checked before the change listener exists, so relationshipType is
        // set by hand here.
        if (PreferencesStore.isSavedSpouse(getActivity())) {
            mRelationshipType.check(R.id.radio_spouse);
            relationshipType = RelationshipType.Spouse;
        }

        // Any checked id other than the two radios leaves relationshipType unchanged.
        mRelationshipType
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.radio_insured) {
                            relationshipType = RelationshipType.Insured;
                        } else if (checkedId == R.id.radio_spouse) {
                            relationshipType = RelationshipType.Spouse;
                        }
                    }
                });

        // Prefetch account data; the results are not used here
        AccountManager.INSTANCE.getChallengeQuestionCount(getContext(), null);
        AccountManager.INSTANCE.getBanks(getContext(), null);
        AccountManager.INSTANCE.getAllChallengeQuestions(getContext(), null);

        // executor, promptInfo and decryptCipher are not declared here and come from
        // BaseBiometricLoginFragment.
        biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                // Only the negative button cancels explicitly. Other errors leave the icons as
                // they were.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    biometricPrompt.cancelAuthentication();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();

                // Ignored unless getActivity() is non-null, isAdded() is true and isRemoving() is
                // false. The retry reuses the same cipher.
                if (getActivity() == null || !isAdded() || isRemoving()) {
                    return;
                }

                Toast.makeText(getActivity(), getString(R.string.fingerprint_retrying), Toast.LENGTH_SHORT).show();
                biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(decryptCipher));
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                if (getActivity() == null || !isAdded() || isRemoving()) {
                    return;
                }

                // Set before decryption so that, if the resulting login fails, loginCallback
                // resets the stored fingerprint data.
                loginPending = true;
                // Keyed by the identifiers as typed now, which match those the prompt was enabled
                // for unless they were edited during the scan.
                String password = decryptValue(mPolicyId.getText().toString(), mCertificateId.getText().toString(), relationshipType.getDescription());
                // The stored password cannot be recovered. The reset uses the entered
                // identifiers, and the prompt is then hidden.
                if (password == null) {
                    DialogHelper.showMessageDialog(getActivity(), R.string.fingerprintChangeMessage, R.string.fingerprintWarningPrompt).show();
                    PreferencesStore.resetUserPreferences(getContext(), mPolicyId.getText().toString(), mCertificateId.getText().toString(), relationshipType.getDescription());
                    updateBiometricPrompt(true);
                } else {
                    // Filling the field and then calling checkVersionAndLogin reuses the
                    // typed-login path, including the version check.
                    mPassword.setText(password);
                    checkVersionAndLogin();
                }
            }
        });

        mPolicyId.addTextChangedListener(policyTextWatcher);
        mCertificateId.addTextChangedListener(policyTextWatcher);

        // Tapping either icon restarts the scan with the current decryptCipher, without preparing
        // it again.
        mFingerPrintLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(decryptCipher));
            }
        });

        mFaceLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(decryptCipher));
            }
        });

        return dialog;
    }
}
