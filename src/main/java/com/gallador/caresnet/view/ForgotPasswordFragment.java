/*
 * Runs the forgot-password screen in two stages: the user first enters a policy ID and
 * identification number to fetch a challenge question, then answers it. The submit button's label
 * records the stage: it starts as next and is switched to submit by ChallengeQuestionsCallback. A
 * shared text watcher recomputes whether submit is enabled after every edit. The package-level
 * static accessors let SubmitClickListener and the two callbacks reach the private views and the
 * chosen question. The FNHA login type hides the policy field and the relation radio group.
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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.credential.PBCChallengeQuestion;

public class ForgotPasswordFragment extends BasePBCFragment {

    private Button submitButton;
    private EditText policyIdEdit;
    private EditText identificationEdit;
    private LinearLayout challengeLayout;
    private EditText responseEdit;
    private RadioGroup relationGroup;
    private RadioGroup relationGroupAlt;
    private TextView instructionText;
    /**
     * Set by ChallengeQuestionsCallback when a question is picked; SubmitClickListener writes the
     * typed answer into it before posting.
     */
    private PBCChallengeQuestion challengeQuestion;

    /**
     * Attached to all three inputs, so any edit to them reruns updateSubmitEnabled.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitEnabled();
        }
    };

    static EditText getResponseEdit(ForgotPasswordFragment fragment) {
        return fragment.responseEdit;
    }

    static LinearLayout getChallengeLayout(ForgotPasswordFragment fragment) {
        return fragment.challengeLayout;
    }

    static EditText getIdentificationEdit(ForgotPasswordFragment fragment) {
        return fragment.identificationEdit;
    }

    static Button getSubmitButton(ForgotPasswordFragment fragment) {
        return fragment.submitButton;
    }

    static EditText getPolicyIdEdit(ForgotPasswordFragment fragment) {
        return fragment.policyIdEdit;
    }

    static RadioGroup getRelationGroup(ForgotPasswordFragment fragment) {
        return fragment.relationGroup;
    }

    static PBCChallengeQuestion getChallengeQuestion(ForgotPasswordFragment fragment) {
        return fragment.challengeQuestion;
    }

    static void setChallengeQuestion(ForgotPasswordFragment fragment, PBCChallengeQuestion question) {
        fragment.challengeQuestion = question;
    }

    static void onInputChanged(ForgotPasswordFragment fragment) {
        fragment.updateSubmitEnabled();
    }

    /**
     * Example: with policy "A", ID "B" and the label still next, hasId is true and submit is
     * enabled. After the switch to submit, hasId is forced false, so the button stays disabled
     * until the answer field holds text.
     */
    private void updateSubmitEnabled() {
        boolean hasId = (policyIdEdit.getText().length() > 0 &&
                identificationEdit.getText().length() > 0);

        // Once the challenge question is shown, only the answer counts
        if (submitButton.getText().toString().equals(getString(R.string.submit)))
        {
            hasId = false;
        }

        boolean hasQuestion = responseEdit.getText().length() > 0;

        if (hasId || hasQuestion)
        {
            submitButton.setEnabled(true);
        }
        else
        {
            submitButton.setEnabled(false);
        }
    }

    /**
     * The three strings are read back in onCreateView under the same keys. typeCode must not be
     * null there, because equals is called on it.
     */
    public static ForgotPasswordFragment newInstance(String policyId, String insuredId, String typeCode) {
        Bundle args = new Bundle();
        args.putString("POLICY_ID", policyId);
        args.putString("IDENTIFICATION_NUMBER", insuredId);
        args.putString("LOGIN_TYPE", typeCode);

        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Forgot Password";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.forgot_password_label);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        String policyId = getArguments().getString("POLICY_ID");
        String insuredId = getArguments().getString("IDENTIFICATION_NUMBER");
        String typeOfLogin = getArguments().getString("LOGIN_TYPE");

        policyIdEdit = view.findViewById(R.id.idNumber);
        identificationEdit = view.findViewById(R.id.spouseIdNumber);
        final TextView questionText = view.findViewById(R.id.question);
        submitButton = view.findViewById(R.id.buttonNext);
        challengeLayout = view.findViewById(R.id.challengeLayout);
        responseEdit = view.findViewById(R.id.answerEdit);
        relationGroup = view.findViewById(R.id.relationGroup);
        instructionText = view.findViewById(R.id.instructions);
        relationGroupAlt = view.findViewById(R.id.relationGroup);

        // Prefills only non-empty values. It runs before the watchers are attached, so it does not
        // trigger updateSubmitEnabled.
        if (policyId != null && !policyId.isEmpty())
        {
            policyIdEdit.setText(policyId);
        }

        if (insuredId != null && !insuredId.isEmpty())
        {
            identificationEdit.setText(insuredId);
        }

        policyIdEdit.addTextChangedListener(textWatcher);
        identificationEdit.addTextChangedListener(textWatcher);
        responseEdit.addTextChangedListener(textWatcher);

        // The FNHA path blanks and hides the policy field, hides the relation radio group, and
        // swaps the hint and instructions. With no relation chosen, SubmitClickListener treats the
        // user as Spouse.
        if(typeOfLogin.equals("FNHA")){
            policyIdEdit.setText(getResources().getString(R.string.blank_value));
            policyIdEdit.setVisibility(View.GONE);
            identificationEdit.setHint(getResources().getString(R.string.fnha_id_hint));
            instructionText.setText(getResources().getString(R.string.fnha_forgot_instructions));
            relationGroupAlt.setVisibility(View.GONE);
        }


        // Sets the initial enabled state, which prefilled text did not trigger through the
        // watcher.
        updateSubmitEnabled();
        // questionText is not kept as a field; the listener carries it to
        // ChallengeQuestionsCallback.
        submitButton.setOnClickListener(new SubmitClickListener(this, questionText));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // getDialog is null when the fragment is embedded rather than shown as a dialog; the
        // header and key handling below apply only in the dialog case.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Same dialog setup as the other dialog fragments. Here both the Back key and the
            // header's back button call dismiss(); the header button only does so when not busy.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Stretches the dialog to full width while keeping its height to its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Acts only on key release, so one Back press dismisses once; key-down events
                    // return false.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                    {
                        dismiss();
                        return true;
                    }

                    return false;
                }
            });

            // The in-layout header stands in for a title bar in dialog mode.
            view.findViewById(R.id.fragment_header).setVisibility(View.VISIBLE);

            TextView titleText = view.findViewById(R.id.title);
            titleText.setText(getTitleText());

            View backButton = view.findViewById(R.id.back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isBusy())
                    {
                        return;
                    }

                    dismiss();
                }
            });
        }
    }
}
