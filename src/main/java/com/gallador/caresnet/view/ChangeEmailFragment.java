/*
 * Lets a signed-in user change the account e-mail address after re-entering the current password.
 * onCreateView shows the current address. When AccountManager has no registration info, it loads
 * the profile first. A single text watcher on both inputs keeps the submit button in step with
 * them. A submit click checks the password against the stored credential, then the address format,
 * and only then calls sendEmailUpdate. That method sends the change and, on success, notifies the
 * host through EmailUpdateListener and closes the screen. When the screen is shown as a dialog,
 * onViewCreated sends the Back key and the title-bar back button to the session-expired dialog.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.credential.PBCRegistrationInfo;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.travel.data.PBCPlanManager;
import com.gallador.caresnet.travel.data.PBCProfile;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;

import app.claims.AccountManager;
import app.claims.ClaimManager;
import app.claims.ServerManager;
import app.lockscreen.SecureBaseActivity;

public class ChangeEmailFragment extends BasePBCFragment {

    private EditText passwordInput;
    private EditText emailInput;
    private Button submitButton;
    /**
     * Host activity, cast in onAttach; onUpdated is called once per successful update, before the
     * toast and the screen closing.
     */
    private EmailUpdateListener listener;

    /**
     * Enables the button only when both inputs hold at least one character; for example, a
     * password of "x" with an empty e-mail leaves it disabled.
     */
    private void updateSubmitButton() {

        boolean enabled = (passwordInput.getText().toString().length() > 0) && (emailInput.getText().toString().length() > 0);

        if (enabled)
            submitButton.setEnabled(true);
        else
            submitButton.setEnabled(false);
    }

    private void sendEmailUpdate() {

        // The registration info returned here has its e-mail and relationship type set directly,
        // and that same object is passed to updateEmailAddress.
        AccountManager manager = AccountManager.INSTANCE;
        PBCRegistrationInfo registrationInfo = manager.getRegistrationInfo();

        registrationInfo.setEmailAddress(emailInput.getText().toString());
        // The relationship type sent is the description of the current certificate holder's type,
        // read at the moment of submission.
        registrationInfo.setRelationshipType(manager.getCurrentCertificate().getHolder().getRelationshipType().getDescription());

        // The progress indicator is hidden first thing in the callback, on both success and error.
        showProgress(getString(R.string.progress_msg_saving));

        manager.updateEmailAddress(getContext(), registrationInfo, new ClaimManager.ErrorCallback() {
            @Override
            public void onComplete(PBCError[] errors) {

                hideProgress();
                // Only a null errors array means success; any non-null array, even an empty one,
                // goes to showErrors and the screen stays open.
                if (null == errors) {
                    listener.onUpdated();

                    Toast.makeText(getActivity(), getString(R.string.msg_email_updated), Toast.LENGTH_SHORT).show();

                    // Large screens close the screen with dismiss(); other screens pop the
                    // fragment back stack.
                    if (AppUtils.isLargeScreen(getActivity()))
                        dismiss();
                    else
                        getFragmentManager().popBackStack();
                } else
                    showErrors(errors, null);
            }
        });
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // The host context must implement EmailUpdateListener; otherwise attaching fails with a
        // ClassCastException whose message joins the context's toString, the err_must_implement
        // string and the interface's simple name.
        try {
            listener = (EmailUpdateListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + getString(R.string.err_must_implement) + EmailUpdateListener.class.getSimpleName());
        }
    }

    @Override
    protected String getScreenName() {
        // A fixed string, unlike the title, which comes from resources.
        return "Change E-mail Address";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_change_email);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.change_email, container, false);
        final TextView emailLabel = view.findViewById(R.id.email_label);

        passwordInput = view.findViewById(R.id.password_input);
        emailInput = view.findViewById(R.id.email_input);
        submitButton = view.findViewById(R.id.submit_button);

        passwordInput.addTextChangedListener(textWatcher);
        emailInput.addTextChangedListener(textWatcher);

        PBCRegistrationInfo registrationInfo = AccountManager.INSTANCE.getRegistrationInfo();

        // With no registration info cached, the label is filled only after fetchProfile returns;
        // the profile is stored in PBCPlanManager and the e-mail is then read again from
        // AccountManager.
        if (null == registrationInfo) {

            AppUtils.fetchProfile(getActivity(), new AppUtils.ProfileCallback() {
                @Override
                public void onProfileLoaded(PBCProfile profile) {

                    PBCPlanManager.INSTANCE.setProfile(profile);
                    emailLabel.setText(getString(R.string.info_current_email, AccountManager.INSTANCE.getRegistrationInfo().getEmailAddress()));
                }
            });
        } else
            emailLabel.setText(getString(R.string.info_current_email, registrationInfo.getEmailAddress()));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks are ignored while isBusy() reports true.
                if (isBusy())
                    return;

                ((SecureBaseActivity) getActivity()).hideKeyboard(view);

                String passwordValue = passwordInput.getText().toString();
                String expectedPassword = ServerManager.INSTANCE.getCredential().getPassword();

                // The password is checked first, so with a wrong password and a malformed address
                // only the password dialog appears and no request is sent.
                if (passwordValue.equals(expectedPassword)) {

                    if (Patterns.EMAIL_ADDRESS.matcher(emailInput.getText()).matches()) {

                        sendEmailUpdate();
                    } else {

                        DialogHelper.showMessageDialog(getActivity(), R.string.dialog_title_email_invalid, R.string.dialog_msg_email_invalid).show();
                    }
                } else {

                    DialogHelper.showMessageDialog(getActivity(), R.string.dialog_title_email_update_password, R.string.dialog_msg_email_update_password).show();
                }
            }
        });


        return view;
    }

    /**
     * Goal: Capture back-button press.
     *
     * @param view               View returned from onCreateView.
     * @param savedInstanceState Bundled data.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Only when getDialog() returns a dialog is this screen made non-cancelable and given its own
        // title bar.
        final Dialog dialog = getDialog();

        if (null != dialog) {

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getTitleText());
            // Widens the dialog window to full width, with height fitted to its content.
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            dialog.setOnKeyListener( new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey( DialogInterface arg0, int keyCode, KeyEvent event ) {

                    // Only the key-up of Back is consumed, and it shows the session-expired
                    // dialog; the key-down and all other keys return false and pass through.
                    boolean backPressed = false;

                    if (( keyCode == KeyEvent.KEYCODE_BACK ) && ( event.getAction() == KeyEvent.ACTION_UP )) {

                        backPressed = true;
                        showSessionExpiredDialog();
                    }

                    return backPressed;
                }

            } );

            view.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
            ( (TextView) view.findViewById( R.id.title_text_view ) ).setText(getTitleText());

            // The in-layout back button acts like the Back key, but does nothing while busy.
            view.findViewById( R.id.title_back_button ).setOnClickListener( new View.OnClickListener() {

                public void onClick( View view ) {

                    if (!isBusy())
                        showSessionExpiredDialog();
                }
            } );
        }
    }

    /**
     * Implemented by the host activity; onUpdated runs after a successful e-mail update.
     */
    public interface EmailUpdateListener {
        void onUpdated();
    }

    private final TextWatcher textWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            // Shared by both inputs; re-checks the submit button only while text is present
            if (s.length() > 0)
                updateSubmitButton();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
}
