/*
 * Lets the user review and change three consent settings held in the registration info: receiving
 * news, giving feedback and a negative opt-out. onCreateView loads the stored values into three
 * fields and switches, and each switch listener only updates its field. A click on the button with
 * id reset_button writes the fields into the registration info and sends it with
 * updateConsentOptions. On success the screen closes; on error the earlier values are put back.
 * The disclaimer text is shown as HTML with tappable links. In dialog form, Back leads to the
 * session-expired dialog.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.credential.PBCRegistrationInfo;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;

import app.claims.AccountManager;
import app.claims.ClaimManager;
import app.lockscreen.SecureBaseActivity;

public class ConsentOptionsFragment extends BasePBCFragment {

    /**
     * Current switch states; nothing reaches the registration info until the reset_button click.
     */
    private boolean receiveNews = false;
    private boolean provideFeedback = false;
    private boolean negativeOptOut = false;

    @Override
    protected String getScreenName() {
        return "Change Consent Options";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.btn_consent_options);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Cleared on each view creation, then overwritten below with the stored values.
        receiveNews = false;
        provideFeedback = false;
        negativeOptOut = false;

        View root = inflater.inflate(R.layout.consent_options, container, false);
        final SwitchCompat receiveNewsSwitch = root.findViewById(R.id.receive_news_switch);
        final SwitchCompat provideFeedbackSwitch = root.findViewById(R.id.provide_feedback_switch);
        final SwitchCompat negativeOptOutSwitch = root.findViewById(R.id.negative_opt_out_switch);
        Button resetButton = root.findViewById(R.id.reset_button);
        TextView disclaimer = root.findViewById(R.id.disclaimer);
        // The layout's disclaimer text is read as plain text and parsed with Html.fromHtml;
        // LinkMovementMethod makes its links respond to taps.
        String disclaimerText = disclaimer.getText().toString();
        disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
        disclaimer.setText(Html.fromHtml(disclaimerText));
        PBCRegistrationInfo info = AccountManager.INSTANCE.getRegistrationInfo();

        // The stored values seed the fields, and the fields then seed the switches.
        receiveNews = info.isReceiveNews();
        provideFeedback = info.isProvideFeedback();
        negativeOptOut = info.isNegativeOptOut();

        // Set starting state of the switches
        receiveNewsSwitch.setChecked(receiveNews);

        // Each listener is attached after setChecked, so the starting state does not pass through
        // it; it only copies the new state into its field.
        receiveNewsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                receiveNews = isChecked;
            }
        });


        provideFeedbackSwitch.setChecked(provideFeedback);

        provideFeedbackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                provideFeedback = isChecked;
            }
        });

        negativeOptOutSwitch.setChecked(negativeOptOut);

        negativeOptOutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                negativeOptOut = isChecked;
            }
        });


        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks are ignored while isBusy() reports true.
                if (isBusy())
                    return;

                ((SecureBaseActivity) getActivity()).hideKeyboard(root);

                // The progress indicator is hidden at the start of the callback on both outcomes.
                showProgress(getString(R.string.progress_msg_saving));

                final AccountManager manager = AccountManager.INSTANCE;
                // The info object from AccountManager is changed in place before the server
                // replies; its earlier values are put back if the update returns errors.
                final PBCRegistrationInfo info = manager.getRegistrationInfo();
                final boolean oldReceiveNews = info.isReceiveNews();
                final boolean oldProvideFeedback = info.isProvideFeedback();
                final boolean oldNegativeOptOut = info.isNegativeOptOut();

                // Setting each switch to its field normally changes nothing, since the listeners
                // keep fields and switches equal.
                receiveNewsSwitch.setChecked(receiveNews);
                info.setReceiveNews(receiveNews);

                provideFeedbackSwitch.setChecked(provideFeedback);
                info.setProvideFeedback(provideFeedback);

                negativeOptOutSwitch.setChecked(negativeOptOut);
                info.setNegativeOptOut(negativeOptOut);

                // Example: stored receiveNews is true and the user turns its switch off, then
                // clicks. The info gets false. If the server returns errors, the info goes back to
                // true while the switch and field stay off.
                manager.updateConsentOptions(getContext(), info, new ClaimManager.ErrorCallback() {

                    @Override
                    public void onComplete(PBCError[] errors) {

                        hideProgress();

                        // Only a null errors array counts as success.
                        if (null == errors) {

                            Toast.makeText(getActivity(), getString(R.string.consent_options_success), Toast.LENGTH_SHORT).show();

                            // Large screens and phones close through different calls.
                            if (AppUtils.isLargeScreen(getActivity()))
                                dismiss();
                            else
                                getFragmentManager().popBackStack();
                        } else {
                            info.setReceiveNews(oldReceiveNews);
                            info.setProvideFeedback(oldProvideFeedback);
                            info.setNegativeOptOut(oldNegativeOptOut);
                            showErrors(errors, null);
                        }
                    }
                });
            }
        });

        return root;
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
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            dialog.setOnKeyListener( new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey( DialogInterface arg0, int keyCode, KeyEvent event ) {

                    boolean backPressed = false;

                    // Consumes only the key-up of Back and shows the session-expired dialog;
                    // key-down and other keys return false.
                    if (( keyCode == KeyEvent.KEYCODE_BACK ) && ( event.getAction() == KeyEvent.ACTION_UP )) {

                        backPressed = true;
                        showSessionExpiredDialog();
                    }

                    return backPressed;
                }

            } );

            view.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
            ( (TextView) view.findViewById( R.id.title_text_view ) ).setText(getTitleText());

            // The title-bar back button does the same, except while busy.
            view.findViewById( R.id.title_back_button ).setOnClickListener( new View.OnClickListener() {

                public void onClick( View view ) {

                    if (!isBusy())
                        showSessionExpiredDialog();
                }
            } );
        }
    }

}
