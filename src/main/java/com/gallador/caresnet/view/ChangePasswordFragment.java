/*
 * Lets the user change the account password. inputWatcher keeps submit disabled until all three
 * fields have text, and a tap then requires the new and confirmation fields to match. If the
 * device keyguard is secure and enrolled and fingerprint login is on for the current certificate,
 * the change is handed to PBCFingerprintDialogFragment. Otherwise fingerprint login is switched
 * off for that certificate and submitPasswordChange sends the request. On success the stored
 * credential takes the new password and the screen closes.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.claims.AccountManager;
import app.claims.ClaimManager;
import app.claims.ServerManager;
import app.lockscreen.SecureBaseActivity;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.model.certificate.PBCCertificate;
import com.gallador.caresnet.model.certificate.PBCPassword;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.PreferencesStore;

/**
 * Uses the same dialog-or-back-stack handling as the address screen: dialog setup in onViewCreated
 * and a screen-size check on success.
 */
public class ChangePasswordFragment extends BasePBCFragment {

    private EditText currentPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button submitButton;

    @Override
    protected String getScreenName() {
        return "Change Password";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.label_change_password);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        currentPasswordInput = rootView.findViewById(R.id.current_password);
        newPasswordInput = rootView.findViewById(R.id.new_password);
        confirmPasswordInput = rootView.findViewById(R.id.confirm_password);
        submitButton = rootView.findViewById(R.id.buttonSubmit);

        currentPasswordInput.addTextChangedListener(inputWatcher);
        newPasswordInput.addTextChangedListener(inputWatcher);
        confirmPasswordInput.addTextChangedListener(inputWatcher);

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isBusy()) {
                    return;
                }
                ((SecureBaseActivity) getActivity()).hideKeyboard(rootView);
                // Compared only on tap, because the button enables as soon as all three fields
                // have text, whether they match or not.
                if (passwordsMatch()) {
                    // Policy, certificate number and relationship description together select the
                    // fingerprint preference for the current certificate.
                    PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
                    String policy = certificate.getPolicy();
                    String certificateNumber = certificate.getNumber();
                    String relationship = certificate.getHolder().getRelationshipType().getDescription();
                    // With fingerprint login on, the change goes through the fingerprint dialog
                    if (isKeyguardSecureAndEnrolled() && PreferencesStore.isFingerprintLoginEnabled(getActivity(), policy, certificateNumber, relationship)) {
                        // The confirmed new password goes to the fingerprint dialog with the
                        // CHANGE_PASSWORD call type; this fragment sends nothing on that path.
                        PBCFingerprintDialogFragment.newInstance(confirmPasswordInput.getText().toString(), PBCFingerprintDialogFragment.FingerprintCallType.CHANGE_PASSWORD).show(getFragmentManager(), getString(R.string.alert_tag));
                    } else {
                        // Fingerprint login for this certificate is switched off whenever the
                        // fingerprint path is not taken, before the change is sent.
                        PreferencesStore.setFingerprintLoginEnabled(getActivity(), policy, certificateNumber, relationship, false);
                        submitPasswordChange();
                    }
                } else {
                    DialogHelper.showMessageDialog(getActivity(), R.string.title_invalid_statement, R.string.message_enter_matching_password).show();
                }
            }
        });
        // Sets the starting button state, since the watcher runs only when text changes.
        updateSubmitState();
        return rootView;
    }

    /**
     * Public and takes its passwords straight from the fields, so the fields must still hold the
     * values the user entered. The confirm field is sent as the new password; passwordsMatch has
     * already made it equal to the new field.
     */
    public void submitPasswordChange() {
        ((PBCMainActivity) getActivity()).showProgressMessage(getString(R.string.loading_message));
        PBCPassword passwordData = new PBCPassword();
        passwordData.setOldPassword(currentPasswordInput.getText().toString());
        passwordData.setNewPassword(confirmPasswordInput.getText().toString());
        AccountManager.INSTANCE.updatePassword(getContext(), passwordData, new ClaimManager.ErrorCallback() {
            @Override
            public void onComplete(PBCError[] errors) {
                ((PBCMainActivity) getActivity()).dismissProgressDialog();
                if (errors == null) {
                    Toast.makeText(getActivity(), getString(R.string.message_change_password_success), Toast.LENGTH_SHORT).show();
                    // Keeps the credential held by ServerManager in step with the server once it
                    // has accepted the change.
                    ServerManager.INSTANCE.getCredential().setPassword(confirmPasswordInput.getText().toString());
                    if (AppUtils.isLargeScreen(getActivity())) {
                        dismiss();
                    } else {
                        getFragmentManager().popBackStack();
                    }
                } else {
                    showErrors(errors, null);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only dialog mode gets this setup. Back on key release and the close button, when not
        // busy, both open the session-expired dialog instead of closing.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getTitleText());
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                        return false;
                    }
                    showSessionExpiredDialog();
                    return true;
                }
            });
            view.findViewById(R.id.layoutTitle).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.textViewTitle)).setText(getTitleText());
            view.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (isBusy()) {
                        return;
                    }
                    showSessionExpiredDialog();
                }
            });
        }
    }

    /**
     * Enabled only when all three fields have at least one character; whitespace counts as
     * content.
     */
    private void updateSubmitState() {
        boolean hasCurrent = currentPasswordInput.getText().toString().length() > 0;
        boolean hasNew = newPasswordInput.getText().toString().length() > 0;
        boolean hasConfirm = confirmPasswordInput.getText().toString().length() > 0;
        if (hasCurrent && hasNew && hasConfirm) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Exact, case-sensitive comparison; two empty fields match, but the button is disabled then.
     */
    private boolean passwordsMatch() {
        return newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString());
    }

    /**
     * Shared by all three fields, so any edit re-evaluates the button.
     */
    private final TextWatcher inputWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            updateSubmitState();
        }
    };
}
