/*
 * Provides a full-screen lock dialog that unlocks its host activity with either a typed password
 * or a biometric check. A successful biometric decrypts a stored password, puts it into the
 * password field and runs it through the same comparison against ServerManager's credential. The
 * biometric prompt starts in onCreateView and again in each onResume, but only when biometric
 * login is enabled for the saved policy, certificate and relationship key. A match calls unlock on
 * the SecureBaseActivity host and dismisses the dialog, while cancelling the dialog finishes the
 * host.
 */
package com.gallador.caresnet.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.certificate.PBCCertificate;
import com.gallador.caresnet.travel.data.PBCPlanManager;
import com.gallador.caresnet.travel.data.PBCProfile;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.util.PreferencesStore;
import com.gallador.caresnet.util.RelationshipType;

import app.claims.AccountManager;
import app.claims.ServerManager;
import app.lockscreen.SecureBaseActivity;

public class PBCLockScreenFragment extends BaseBiometricLoginFragment{
    // ----------------------------------------
    // Bindings
    // ----------------------------------------
    @BindView(R.id.policy_holder_field)
    TextView mPolicyHolderName;

    @BindView(R.id.policy_number_field)
    TextView mPolicyNumber;

    @BindView(R.id.identification_number)
    TextView mIdentificationNumber;

    @BindView(R.id.password_verify)
    EditText mPasswordVerify;

    @BindView(R.id.fingerprint_logo)
    ImageView mFingerprintLogo;

    @BindView(R.id.face_id_logo)
    ImageView mFaceLogo;

    // ----------------------------------------
    // Life Cycle
    // ----------------------------------------

    @Override
    protected String getScreenName() {
        return "Lock Screen";
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog uses a fullscreen theme without a title bar, so it covers the whole activity.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment instance is kept across configuration changes, so its fields survive
        // rotation.
        this.setRetainInstance(true);

        final AccountManager accountManager = AccountManager.INSTANCE;
        PBCCertificate certificate = accountManager.getCurrentCertificate();

        View view = inflater.inflate(R.layout.fragment_pbc_lock_screen, container, false);
        ButterKnife.bind(this, view);

        biometricPrompt = new BiometricPrompt(PBCLockScreenFragment.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // After the negative button, authentication is cancelled and the typed-password
                // field remains the way in.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON){
                    biometricPrompt.cancelAuthentication();
                }
            }
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // These checks skip any work once the fragment is detached or being removed, where
                // getActivity could be null and getString would throw.
                if(getActivity() != null && PBCLockScreenFragment.this.isAdded() && ! PBCLockScreenFragment.this.isRemoving()) {
                    Toast.makeText(getActivity(), getString(R.string.authentication_failed), Toast.LENGTH_SHORT).show();
                    // A new authentication starts after each failed attempt, keeping the prompt
                    // active.
                    biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(decryptCipher));
                }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                if(getActivity() != null && PBCLockScreenFragment.this.isAdded() && ! PBCLockScreenFragment.this.isRemoving()) {
                    // The relationship key is Spouse when the saved certificate is a spouse and
                    // Insured otherwise. It must equal the description used when the password was
                    // stored, or decryption uses a different key.
                    final String password = decryptValue(
                            PreferencesStore.getSavedPolicyNumber(getActivity()),
                            PreferencesStore.getSavedCertificateNumber(getActivity()),
                            PreferencesStore.isSavedSpouse(getActivity()) ? RelationshipType.Spouse.getDescription() : RelationshipType.Insured.getDescription());
                    // Filling the field and calling onUnlockClicked makes the decrypted password
                    // pass the same checks as a typed one. A value that no longer matches the
                    // credential shows the mismatch dialog.
                    mPasswordVerify.setText(password);
                    onUnlockClicked();
                }
            }
        });

        // Without registration info, the profile is fetched asynchronously. The holder name is
        // filled in the callback by reading AccountManager again after the profile is handed to
        // PBCPlanManager.
        if(accountManager.getRegistrationInfo() == null) {
            AppUtils.fetchProfile(getActivity(),
                    new AppUtils.ProfileCallback() {
                        @Override
                        public void onProfileLoaded(PBCProfile profile) {
                            PBCPlanManager.INSTANCE.setProfile(profile);
                            mPolicyHolderName.setText(AccountManager.INSTANCE.getRegistrationInfo().getName());
                        }
                    });
        } else {
            mPolicyHolderName.setText(accountManager.getRegistrationInfo().getName());
        }

        mPolicyNumber.setText(certificate.getPolicy());
        mIdentificationNumber.setText(certificate.getNumber());

        // The prompt starts here only with a secure device lock and a strong biometric, and only
        // when biometric login is enabled for the saved certificate. Otherwise the flag is
        // cleared, which switches biometric login off for that certificate.
        if(isKeyguardSecureAndEnrolled() &&
                PreferencesStore.isFingerprintLoginEnabled(getActivity(),
                        PreferencesStore.getSavedPolicyNumber(getActivity()),
                        PreferencesStore.getSavedCertificateNumber(getActivity()),
                        PreferencesStore.isSavedSpouse(getActivity()) ? RelationshipType.Spouse.getDescription() : RelationshipType.Insured.getDescription())) {
            mFingerprintLogo.setVisibility(View.VISIBLE);
            mFaceLogo.setVisibility(View.VISIBLE);
            biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(decryptCipher));
        } else {
            PreferencesStore.setFingerprintLoginEnabled(getActivity(),
                    PreferencesStore.getSavedPolicyNumber(getActivity()),
                    PreferencesStore.getSavedCertificateNumber(getActivity()),
                    PreferencesStore.isSavedSpouse(getActivity()) ? RelationshipType.Spouse.getDescription() : RelationshipType.Insured.getDescription(),
                    false);
            mFingerprintLogo.setVisibility(View.GONE);
            mFaceLogo.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The null check allows this to be called before the view is bound or after unbind.
     */
    public void clearPassword() {
        if(mPasswordVerify != null) {
            mPasswordVerify.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The prompt restarts on every resume when the flag is on and the device check passes.
        // Unlike onCreateView, a failed device check here leaves the flag unchanged.
        if(PreferencesStore.isFingerprintLoginEnabled(getActivity(),
                PreferencesStore.getSavedPolicyNumber(getActivity()),
                PreferencesStore.getSavedCertificateNumber(getActivity()),
                PreferencesStore.isSavedSpouse(getActivity()) ? RelationshipType.Spouse.getDescription() : RelationshipType.Insured.getDescription())) {
            if(isKeyguardSecureAndEnrolled()) {
                biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(decryptCipher));
            }
        }
    }

    //--------------------------------------
    // DialogFragment Overrides
    //--------------------------------------
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the lock dialog finishes the host activity instead of returning to it still
        // locked.
        getActivity().finish();
    }


    // ----------------------------------------
    // Button Bindings
    // ----------------------------------------

    @OnClick(R.id.forgot_password)
    protected void onForgetPasswordClicked() {
        if (isBusy()) return;

        // For example, if the policy text equals the FNHA_medical string, the type is "FNHA"; any
        // other policy text gives "Regular".
        String policyType = mPolicyNumber.getText().toString().equals(getResources().getString(R.string.FNHA_medical)) ? "FNHA" : "Regular";
        ForgotPasswordFragment
                .newInstance(mPolicyNumber.getText().toString(), mIdentificationNumber.getText().toString(), policyType)
                .show(getFragmentManager(), getString(R.string.forgot_password_tag));
    }

    @OnClick(R.id.lock_password_button)
    protected void onUnlockClicked() {
        if (isBusy()) return;
        // Only an empty field is rejected at this step; the length is not otherwise checked.
        if (mPasswordVerify.getText().length() < 1) {
            DialogHelper.showMessageDialog(getActivity(), R.string.error_password_invalid_title, R.string.error_password_invalid_6_chars).show();
            return;
        }
        ServerManager serverManager = ServerManager.INSTANCE;
        // A missing credential and a wrong password lead to the same error dialog, so unlocking
        // needs a credential already held by ServerManager.
        if (serverManager.getCredential() == null ||
                !mPasswordVerify.getText().toString().equals(serverManager.getCredential().getPassword())) {
            DialogHelper.showMessageDialog(getActivity(), R.string.existing_business_login_error, R.string.error_text_password_does_not_match).show();
            return;
        }
        // The host is cast to SecureBaseActivity only while the fragment is active, so the host
        // must be that type for unlock to run.
        if(AppUtils.isFragmentActive(this)) {
            ((SecureBaseActivity) getActivity()).unlock();
            dismiss();
        }
    }
}
