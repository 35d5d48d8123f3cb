/*
 * Shows a dialog that asks whether to turn on biometric login for the current certificate. When a
 * biometric check succeeds, it records the choice and passes the password from its arguments to
 * encryptAndStore, keyed by policy number, certificate number and relationship description.
 * newInstance packs the password and call type into the arguments, and onAttach binds the host
 * activity as the callback. onCreateView loads the certificate from AccountManager, marks the
 * prompt as seen and builds the BiometricPrompt, then starts authentication at once or waits for
 * the use button. Success and decline each report the call type to the activity and then dismiss.
 */
package com.gallador.caresnet.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.certificate.PBCCertificate;
import com.gallador.caresnet.util.PreferencesStore;

import app.claims.AccountManager;

public class PBCFingerprintDialogFragment extends BaseBiometricLoginFragment {

    /**
     * The call type decides in onCreateView whether authentication starts immediately or waits for
     * a tap. It is returned unchanged to the activity through the callback.
     */
    public enum FingerprintCallType {
        FIRST_AUTHENTICATION,
        ENABLE_FINGERPRINT_LOGIN,
        CHANGE_PASSWORD,
        TRAVEL_BUY_FLOW
    }

    /**
     * onFingerprintDialogDismissed follows a decline. onFingerprintDialogAction follows a
     * successful biometric check, after biometric login has been enabled and the password stored.
     */
    public interface FingerprintAuthenticationCallback {
        void onFingerprintDialogDismissed(FingerprintCallType type);
        void onFingerprintDialogAction(FingerprintCallType type);
    }

    @BindView(R.id.fullscreen_login_container)
    LinearLayout mAuthenticationContainer;

    @BindView(R.id.btn_use_fingerprint)
    Button mUseFingerprintButton;

    @BindView(R.id.btn_do_not_use_fingerprint)
    Button mDoNotUseFingerprintButton;

    //--------------------------------------
    // Members
    //--------------------------------------
    private FingerprintCallType callType;
    /**
     * This is the host activity, cast in onAttach, so it is available before onCreateView builds
     * the prompt.
     */
    private FingerprintAuthenticationCallback callback;
    /**
     * The certificate is set in onCreateView. The decline handler and the success callback both
     * read it, so neither can run before the view exists.
     */
    private PBCCertificate certificate;

    /**
     * The "PASSWORD" and "CALL_TYPE" keys must match the reads in onCreateView and the success
     * callback. A fragment built without this factory has no arguments, and onCreateView would
     * fail.
     */
    public static PBCFingerprintDialogFragment newInstance(String password, FingerprintCallType type) {
        Bundle args = new Bundle();
        args.putString("PASSWORD", password);
        args.putSerializable("CALL_TYPE", type);
        PBCFingerprintDialogFragment fragment = new PBCFingerprintDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the callback fails here, with a message naming the
            // activity, instead of failing later on a null callback.
            this.callback = (FingerprintAuthenticationCallback) getActivity();
        } catch(ClassCastException ex) {
            throw new ClassCastException(getActivity().toString()+" must implement FingerPrintAuthenticationCallback");
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.fingerprint_login);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pbc_fingerprint_dialog, container, false);
        ButterKnife.bind(this, view);
        certificate = AccountManager.INSTANCE.getCurrentCertificate();
        callType = (FingerprintCallType) getArguments().getSerializable("CALL_TYPE");

        // The prompt is marked as seen as soon as the view is built, before the user chooses, so
        // declining also counts as having seen it.
        PreferencesStore.setHasSeenFingerprintPrompt(getActivity(), certificate.getPolicy(), certificate.getNumber(), certificate.getHolder().getRelationshipType().getDescription(), true);

        Dialog dialog = getDialog();
        // The dialog cannot be closed with back or an outside tap, so it ends only through one of
        // the two outcomes. This applies only when it is shown as a dialog and getDialog is
        // non-null.
        if(dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        biometricPrompt = new BiometricPrompt(PBCFingerprintDialogFragment.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Cancellations produce no toast; any other error shows the message supplied by
                // BiometricPrompt.
                if(errorCode != BiometricPrompt.ERROR_CANCELED) {
                    Toast.makeText(getActivity(), "Authentication Error: " + errString, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // A failed attempt is an unrecognised biometric. Only a toast is shown, and
                // nothing is stored.
                Toast.makeText(getActivity(), "Authentication Failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                String policyNumber = certificate.getPolicy();
                String certNumber = certificate.getNumber();
                String relationshipType = certificate.getHolder().getRelationshipType().getDescription();

                // The flag and the stored password use the same policy, certificate and
                // relationship key, taken from the current certificate.
                PreferencesStore.setFingerprintLoginEnabled(getActivity(), policyNumber, certNumber, relationshipType, true);
                encryptAndStore(policyNumber, certNumber, relationshipType, getArguments().getString("PASSWORD"));

                // The activity is notified before the dialog dismisses itself.
                callback.onFingerprintDialogAction(callType);
                dismiss();
            }
        });

        // ENABLE_FINGERPRINT_LOGIN and CHANGE_PASSWORD hide the use button, relabel decline as
        // cancel and authenticate immediately. FIRST_AUTHENTICATION and TRAVEL_BUY_FLOW reach the
        // default branch and wait for the use button.
        switch(callType) {
            case ENABLE_FINGERPRINT_LOGIN:
            case CHANGE_PASSWORD:
                // Start authentication right away
                mUseFingerprintButton.setVisibility(View.GONE);
                mDoNotUseFingerprintButton.setText(R.string.cancel_button);
                mAuthenticationContainer.setVisibility(View.VISIBLE);
                // The CryptoObject wraps encryptCipher, which matches the encrypting step that
                // runs on success.
                biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(encryptCipher));
                break;

            default:
                mAuthenticationContainer.setVisibility(View.GONE);
                mUseFingerprintButton.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //--------------------------------------
    // OnClick Methods
    //--------------------------------------
    @OnClick(R.id.btn_do_not_use_fingerprint)
    public void onDoNoUseFingerprintClicked() {
        // Declining writes false for this certificate's key, cancels the prompt whether or not it
        // was started, reports the dismissal and closes the dialog.
        PreferencesStore.setFingerprintLoginEnabled(getActivity(),
                certificate.getPolicy(),
                certificate.getNumber(),
                certificate.getHolder().getRelationshipType().getDescription(),
                false);
        biometricPrompt.cancelAuthentication();
        callback.onFingerprintDialogDismissed(callType);
        dismiss();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @OnClick(R.id.btn_use_fingerprint)
    public void onUseFingerPrintClicked() {
        mAuthenticationContainer.setVisibility(View.VISIBLE);
        mUseFingerprintButton.setVisibility(View.GONE);
        biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(encryptCipher));
    }
}
