/*
 * Collects three yes/no communication preferences into the PBCRegistrationInfo passed in through
 * its arguments, then creates the account through AccountManager. On success, a dialog closes this
 * screen. Errors numbered 685 get an update dialog, and any other errors go to showErrors. In
 * dialog mode the Back key returns to ChallengeQuestionsFragment with every preference turned off.
 * The header back button instead shows the session-expired dialog.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.claims.AccountManager;
import app.claims.ClaimManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.credential.PBCRegistrationInfo;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.DialogHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class RegistrationSuccessFragment extends BasePBCFragment {

    private Button continueButton;
    /**
     * Read from the arguments in onCreateView; the continue handler and the Back key handler both
     * write the preference flags into it.
     */
    private PBCRegistrationInfo registrationInfo;

    public static RegistrationSuccessFragment newInstance(PBCRegistrationInfo registrationInfo) {
        RegistrationSuccessFragment fragment = new RegistrationSuccessFragment();
        Bundle args = new Bundle();
        // onCreateView reads the info back under this key.
        args.putSerializable("REGISTRATION_INFO", registrationInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Create Account - Communications Preferences";
    }

    @Override
    public String getTitleText() {
        return getString(R.string.registration_success_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        registrationInfo = (PBCRegistrationInfo)getArguments().getSerializable("REGISTRATION_INFO");

        View view = inflater.inflate(R.layout.fragment_registration_success, container, false);
        ScrollView scrollView = view.findViewById(R.id.registration_success_scroll);
        RadioGroup receiveNews = view.findViewById(R.id.rgrpReceiveNews);
        RadioGroup provideFeedback = view.findViewById(R.id.rgrpProvideFeedback);
        RadioGroup optOut = view.findViewById(R.id.rgrpOptOut);
        TextView terms = view.findViewById(R.id.textTermsText);

        // The terms text in the layout is read as a string and re-parsed as HTML.
        // LinkMovementMethod makes the resulting links tappable.
        String termsHTML = terms.getText().toString();
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        terms.setText(Html.fromHtml(termsHTML));

        continueButton = view.findViewById(R.id.buttonContinueSuccess);
        // Ignored while the fragment is busy so a second tap cannot start another account
        // creation.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBusy())
                {
                    return;
                }

                // If no button in a group is checked, getCheckedRadioButtonId returns -1 and
                // matches neither branch. For example, an untouched news group leaves receiveNews
                // at whatever value registrationInfo already held.
                int checkedButton = receiveNews.getCheckedRadioButtonId();
                if (checkedButton == R.id.radioYesNews)
                {
                    registrationInfo.setReceiveNews(true);
                }
                else if (checkedButton == R.id.radioNoNews)
                {
                    registrationInfo.setReceiveNews(false);
                }

                checkedButton = provideFeedback.getCheckedRadioButtonId();
                if (checkedButton == R.id.radioYesFeedback)
                {
                    registrationInfo.setProvideFeedback(true);
                }
                else if (checkedButton == R.id.radioNoFeedback)
                {
                    registrationInfo.setProvideFeedback(false);
                }

                checkedButton = optOut.getCheckedRadioButtonId();
                if (checkedButton == R.id.radioOptOutYes)
                {
                    registrationInfo.setNegativeOptOut(true);
                }
                else if (checkedButton == R.id.radioOptOutNo)
                {
                    registrationInfo.setNegativeOptOut(false);
                }

                // Shown before the asynchronous call; the callback below hides it first thing.
                showProgress(getString(R.string.progress_registering));

                // Sends the policy code and certificate number separately, together with the full
                // info object that now holds the chosen preferences.
                AccountManager.INSTANCE.createAccount(getContext(),
                                                      registrationInfo.getPolicyCode(),
                                                      registrationInfo.getCertificateNumber(),
                                                      registrationInfo,
                                                      new ClaimManager.ErrorCallback() {
                    @Override
                    public void onComplete(PBCError[] errors) {
                        hideProgress();
                        if (errors == null)
                        {
                            // Tapping OK and cancelling both call dismiss(), so either way of closing
                            // the dialog ends the same way.
                            Dialog dialog = DialogHelper.showNegativeDialog(getActivity(),
                                                                            R.string.account_created_title,
                                                                            R.string.account_created_message,
                                                                            R.string.button_ok,
                                                                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dismiss();
                                }
                            });

                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dismiss();
                                }
                            });

                            dialog.show();
                        }
                        else if (errors.length > 0)
                        {
                            // Errors numbered 685 get a dialog whose button leads to the Play Store
                            List<PBCError> appUpdateErrors = Arrays.stream(errors)
                                    .filter(e -> e.getErrorNumber() != null && e.getErrorNumber().equals("685"))
                                    .collect(Collectors.toList());
                            if (appUpdateErrors.isEmpty())
                            {
                                showErrors(errors, null);
                            }
                            else
                            {
                                // The message is passed as 0 here and set below from the first 685
                                // error, rendered as compact HTML.
                                AlertDialog dialog = DialogHelper.showNegativeDialog(getActivity(),
                                        R.string.dialog_update_title,
                                        0,
                                        R.string.button_update,
                                        (dialog1, which) -> {
                                            dialog1.dismiss();
                                            String appPackageName = "com.example.mobileclaims";
                                            // A launch intent is looked up first; if none is
                                            // returned, the branch below builds a view intent for
                                            // the store page restricted to the Play Store package.
                                            Intent appStoreIntent = view.getContext().getPackageManager().getLaunchIntentForPackage("https://play.google.com/store/apps/details?id=" + appPackageName);
                                            if (appStoreIntent == null)
                                            {
                                                appStoreIntent = new Intent(Intent.ACTION_VIEW);
                                                appStoreIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                                                appStoreIntent.setPackage("com.android.vending");
                                            }
                                            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a
                                            // view's context even when that context is not an
                                            // Activity.
                                            appStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            view.getContext().startActivity(appStoreIntent);
                                        });
                                dialog.setMessage(Html.fromHtml(appUpdateErrors.get(0).getLocalizedMessage(), Html.FROM_HTML_MODE_COMPACT));
                                dialog.show();

                                // The AlertDialog creates its message view only when shown, which
                                // is why the lookup comes after show(). The movement method then
                                // makes links in the HTML message tappable.
                                TextView dialogMessage = (TextView) dialog.findViewById(android.R.id.message);
                                Objects.requireNonNull(dialogMessage).setMovementMethod(LinkMovementMethod.getInstance());
                            }
                        }
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Dialog-only setup, as in the other dialog fragments: not cancelable, full width, a
        // custom Back key and a visible header.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the key release is handled, so one Back press opens the challenge
                    // screen once.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                    {
                        // Back moves on to the challenge questions with every communication preference turned off
                        DialogFragment newFrag = ChallengeQuestionsFragment.newInstance(registrationInfo);
                        // The three flags are cleared before the next screen is shown, so that
                        // screen sees them all as false.
                        registrationInfo.setProvideFeedback(false);
                        registrationInfo.setReceiveNews(false);
                        registrationInfo.setNegativeOptOut(false);
                        // The challenge questions title string serves as the fragment tag.
                        newFrag.show(getFragmentManager(), getString(R.string.challenge_questions_title));

                        dismiss();
                        return true;
                    }

                    return false;
                }
            });

            view.findViewById(R.id.fragment_header).setVisibility(View.VISIBLE);

            TextView titleText = (TextView)view.findViewById(R.id.title);
            titleText.setText(getTitleText());

            View backButton = view.findViewById(R.id.back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isBusy())
                    {
                        return;
                    }

                    // Unlike the Back key, the header back button does not reach the challenge
                    // screen; it shows the session-expired dialog and is ignored while busy.
                    showSessionExpiredDialog();
                }
            });
        }
    }
}
