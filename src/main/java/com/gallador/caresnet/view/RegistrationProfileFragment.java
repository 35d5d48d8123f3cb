/*
 * Collects the profile part of a registration (policy code, certificate number, names, email,
 * birth date and relationship) and then opens ChallengeQuestionsFragment with the filled
 * PBCRegistrationInfo. onCreateView reads either a REGISTRATION_INFO argument, used when coming
 * back from the questions screen, or a LOGIN_TYPE argument. For the "FNHA" type it pre-fills and
 * hides the policy code and swaps the certificate hint and the subtitle. A shared TextWatcher and
 * the date callback both call updateContinueButton, so Continue becomes usable only once every
 * required field has text. Continue copies the fields into registrationInfo and, while the
 * question count is still -1, fetches it before moving on.
 */
package com.gallador.caresnet.view;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.claims.AccountManager;
import app.claims.ClaimManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.credential.PBCRegistrationInfo;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.quote.DatePickerFragment;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.util.RelationshipType;

import java.util.Calendar;
import java.util.Date;

public class RegistrationProfileFragment extends BasePBCFragment {

    private PBCRegistrationInfo registrationInfo;
    private TextView subtitleText;
    private TextView birthDateText;
    /**
     * Chosen date of birth. birthDateText is formatted from it, and it is written to saved state
     * under BIRTH_DATE so it survives re-creation.
     */
    private Date birthDate;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText certificateNumberEdit;
    private EditText policyCodeEdit;
    private EditText emailEdit;
    private Button continueButton;
    private LinearLayout policyCodeContainer;
    /**
     * One watcher shared by all text fields, so any edit rechecks the Continue button.
     */
    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {}
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int j, int k) {}
        @Override
        public void afterTextChanged(Editable editable) {
            updateContinueButton();
        }
    };

    /**
     * Continue is enabled only if each checked field, including the birth date label, holds at
     * least one character. In FNHA mode the hidden policy code field holds the pre-filled text, so
     * it still passes.
     */
    private void updateContinueButton() {
        boolean canContinue = true;
        if (this.policyCodeEdit.getText().length() <= 0) {
            canContinue = false;
        }
        if (this.certificateNumberEdit.getText().length() <= 0) {
            canContinue = false;
        }
        if (this.firstNameEdit.getText().length() <= 0) {
            canContinue = false;
        }
        if (this.lastNameEdit.getText().length() <= 0) {
            canContinue = false;
        }
        if (this.emailEdit.getText().length() <= 0) {
            canContinue = false;
        }
        if (this.emailEdit.getText().length() <= 0) {
            canContinue = false;
        }
        if (this.birthDateText.getText().length() <= 0) {
            canContinue = false;
        }
        if (canContinue) {
            this.continueButton.setEnabled(true);
        } else {
            this.continueButton.setEnabled(false);
        }
    }

    public static RegistrationProfileFragment newInstance(PBCRegistrationInfo registrationInfo) {
        RegistrationProfileFragment registrationProfileFragment = new RegistrationProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("REGISTRATION_INFO", registrationInfo);
        registrationProfileFragment.setArguments(bundle);
        return registrationProfileFragment;
    }

    /**
     * Passes only LOGIN_TYPE. With no REGISTRATION_INFO argument, onCreateView starts from a fresh
     * PBCRegistrationInfo.
     */
    public static RegistrationProfileFragment newLoginInstance(String loginType) {
        RegistrationProfileFragment registrationProfileFragment = new RegistrationProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("LOGIN_TYPE", loginType);
        registrationProfileFragment.setArguments(bundle);
        return registrationProfileFragment;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_register_profile);
    }

    @Override
    protected String getScreenName() {
        return "Create Account - Profile";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        PBCRegistrationInfo info;
        try {
            // A null arguments bundle throws NullPointerException here and is handled as "no
            // registration info".
            info = (PBCRegistrationInfo) this.getArguments().getSerializable("REGISTRATION_INFO");
        } catch (NullPointerException e) {
            info = null;
        }
        // bundle is the saved state; a birth date saved by onSaveInstanceState is read back before
        // the fields are filled.
        if (bundle != null) {
            birthDate = (Date) bundle.getSerializable("BIRTH_DATE");
        }
        final View root = inflater.inflate(R.layout.fragment_registration_profile, container, false);
        // "Regular" stays only if reading the arguments throws. If the arguments exist without
        // LOGIN_TYPE, getString returns null and the non-FNHA branch runs.
        String loginType = "Regular";
        try {
            loginType = this.getArguments().getString("LOGIN_TYPE");
        } catch (Exception e) {
           // nothing to do
        }
        this.policyCodeEdit = (EditText) root.findViewById(R.id.policy_code_edit);
        this.certificateNumberEdit = (EditText) root.findViewById(R.id.certificate_number_edit);
        final ImageView infoImageView = (ImageView) root.findViewById(R.id.info_image);
        this.firstNameEdit = (EditText) root.findViewById(R.id.first_name_edit);
        this.lastNameEdit = (EditText) root.findViewById(R.id.last_name_edit);
        this.emailEdit = (EditText) root.findViewById(R.id.email_edit);
        final LinearLayout birthDateButton = (LinearLayout) root.findViewById(R.id.birth_date_button);
        this.birthDateText = (TextView) root.findViewById(R.id.birth_date_text);
        final RadioGroup relationshipRadioGroup = (RadioGroup) root.findViewById(R.id.relationship_radio_group);
        this.continueButton = (Button) root.findViewById(R.id.continue_button);
        this.subtitleText = (TextView) root.findViewById(R.id.profile_subtitle_text);
        this.policyCodeContainer = (LinearLayout) root.findViewById(R.id.policy_code_container);
        // In FNHA mode the policy code is set from a resource string and its views are hidden, so
        // the user never types it but it still counts as filled.
        if (loginType != null && loginType.equals("FNHA")) {
            this.policyCodeEdit.setText(getResources().getString(R.string.fnha));
            this.policyCodeEdit.setVisibility(View.GONE);
            this.certificateNumberEdit.setHint(getResources().getString(R.string.personal_health_number));
            this.subtitleText.setText(getResources().getString(R.string.fnha_create_explanation));
            this.policyCodeContainer.setVisibility(View.GONE);
            infoImageView.setVisibility(View.GONE);
        } else {
            this.policyCodeEdit.setVisibility(View.VISIBLE);
            this.certificateNumberEdit.setHint(getResources().getString(R.string.certificate_number));
            this.subtitleText.setText(getResources().getString(R.string.pbc_create_explanation));
            this.policyCodeContainer.setVisibility(View.VISIBLE);
        }
        // Coming back from the questions screen fills the fields from info. Its date of birth
        // replaces any date restored from saved state.
        if (info == null) {
            this.registrationInfo = new PBCRegistrationInfo();
        } else {
            this.registrationInfo = info;
            this.firstNameEdit.setText(info.getFirstName());
            this.lastNameEdit.setText(info.getLastName());
            this.emailEdit.setText(info.getEmailAddress());
            this.policyCodeEdit.setText(info.getPolicyCode());
            this.certificateNumberEdit.setText(info.getCertificateNumber());
            this.birthDateText.setText(AppUtils.formatFullDate(info.getDateOfBirth()));
            this.birthDate = info.getDateOfBirth();
            this.updateContinueButton();
        }
        // The info icon opens the login help dialog unless the fragment is busy.
        infoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RegistrationProfileFragment.this.isBusy()) {
                    return;
                }
                DialogFragment dialogFragment = LoginHelpDialogFragment.newInstance(false);
                dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
                dialogFragment.show(RegistrationProfileFragment.this.getFragmentManager(), RegistrationProfileFragment.this.getString(R.string.login_help));
            }
        });
        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RegistrationProfileFragment.this.isBusy()) {
                    return;
                }
                if (RegistrationProfileFragment.this.emailEdit.getText().toString()
                        .equals(RegistrationProfileFragment.this.emailEdit.getText().toString())) {
                    // Copies every field into the shared registrationInfo so that the next screen,
                    // and a later return here, see the entered values.
                    RegistrationProfileFragment.this.registrationInfo.setFirstName(RegistrationProfileFragment.this.firstNameEdit.getText().toString());
                    RegistrationProfileFragment.this.registrationInfo.setLastName(RegistrationProfileFragment.this.lastNameEdit.getText().toString());
                    RegistrationProfileFragment.this.registrationInfo.setEmailAddress(RegistrationProfileFragment.this.emailEdit.getText().toString());
                    RegistrationProfileFragment.this.registrationInfo.setPolicyCode(RegistrationProfileFragment.this.policyCodeEdit.getText().toString());
                    RegistrationProfileFragment.this.registrationInfo.setCertificateNumber(RegistrationProfileFragment.this.certificateNumberEdit.getText().toString());
                    RegistrationProfileFragment.this.registrationInfo.setDateOfBirth(RegistrationProfileFragment.this.birthDate);

                    // Only the insured and spouse buttons set a relationship. Any other checked
                    // id, or none (-1), leaves the earlier value in registrationInfo.
                    int checkedId = relationshipRadioGroup.getCheckedRadioButtonId();
                    if (checkedId == R.id.insured_radio_button) {
                        RegistrationProfileFragment.this.registrationInfo.setRelationshipType(RelationshipType.Insured.getDescription());
                    } else if (checkedId == R.id.spouse_radio_button) {
                        RegistrationProfileFragment.this.registrationInfo.setRelationshipType(RelationshipType.Spouse.getDescription());
                    }

                    // A count of -1 means it is not loaded yet, so it is fetched under a loading
                    // indicator first. ChallengeQuestionsFragment sizes its rows from
                    // getNumberOfQuestions in onCreateView, so the count must be known before it
                    // is shown. On success the questions screen opens and this one closes; errors
                    // are shown here.
                    if (AccountManager.INSTANCE.getNumberOfQuestions() == -1) {
                        RegistrationProfileFragment.this.showProgress(RegistrationProfileFragment.this.getString(R.string.loading));
                        AccountManager.INSTANCE.getChallengeQuestionCount(RegistrationProfileFragment.this.getContext(), new ClaimManager.ErrorCallback() {
                            @Override
                            public void onComplete(final PBCError[] errors) {
                                RegistrationProfileFragment.this.hideProgress();
                                if (errors == null) {
                                    ChallengeQuestionsFragment.newInstance(RegistrationProfileFragment.this.registrationInfo).show(RegistrationProfileFragment.this.getFragmentManager(), RegistrationProfileFragment.this.getString(R.string.tag_challenge_questions));
                                    RegistrationProfileFragment.this.dismiss();
                                } else {
                                    RegistrationProfileFragment.this.showErrors(errors, null);
                                }
                            }
                        });
                    } else {
                        ChallengeQuestionsFragment.newInstance(RegistrationProfileFragment.this.registrationInfo).show(RegistrationProfileFragment.this.getFragmentManager(), RegistrationProfileFragment.this.getString(R.string.tag_challenge_questions));
                        RegistrationProfileFragment.this.dismiss();
                    }
                    return;
                }
                DialogHelper.showMessageDialog(RegistrationProfileFragment.this.getActivity(), R.string.email_mismatch_title, R.string.email_mismatch_message).show();
            }
        });
        birthDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RegistrationProfileFragment.this.isBusy()) {
                    return;
                }
                // Captured once when the button is tapped. It serves as the picker's upper bound
                // and as "today" in the check below.
                final Calendar maxDate = Calendar.getInstance();
                DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(maxDate.getTime(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Keeps the current time of day and replaces only the year, month and day
                        // with the picked ones.
                        Calendar date = Calendar.getInstance();
                        date.set(Calendar.YEAR, year);
                        date.set(Calendar.MONTH, month);
                        date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Only dates up to today are accepted
                        boolean valid = false;
                        // The three tests accept any earlier year, an earlier month this year, or
                        // this month up to today's day. Months are zero-based on both sides. For
                        // example, if today is 15 March, then 10 March passes the third test and
                        // 20 March fails all three.
                        if (year < maxDate.get(Calendar.YEAR)) {
                            valid = true;
                        }
                        if (year == maxDate.get(Calendar.YEAR) && month < maxDate.get(Calendar.MONTH)) {
                            valid = true;
                        }
                        if (year == maxDate.get(Calendar.YEAR) && month == maxDate.get(Calendar.MONTH) && dayOfMonth <= maxDate.get(Calendar.DAY_OF_MONTH)) {
                            valid = true;
                        }
                        // A valid date updates both the label and the stored date, then rechecks
                        // Continue; an invalid one leaves both unchanged and shows a message.
                        if (valid) {
                            RegistrationProfileFragment.this.birthDateText.setText(AppUtils.formatFullDate(date.getTime()));
                            RegistrationProfileFragment.this.birthDate = date.getTime();
                            RegistrationProfileFragment.this.updateContinueButton();
                            return;
                        }
                        DialogHelper.showMessageDialog(RegistrationProfileFragment.this.getActivity(), R.string.invalid_date_title, R.string.invalid_date_message).show();
                    }
                });
                datePickerFragment.setMaxDate2(maxDate.getTime());
                datePickerFragment.show(RegistrationProfileFragment.this.getFragmentManager(), "date-picker-dialog-fragment");
            }
        });
        // The watchers are attached after the fields were filled from info, so the restoring
        // setText calls trigger no callbacks. The explicit call below sets the starting button
        // state.
        this.policyCodeEdit.addTextChangedListener(this.inputWatcher);
        this.certificateNumberEdit.addTextChangedListener(this.inputWatcher);
        this.firstNameEdit.addTextChangedListener(this.inputWatcher);
        this.lastNameEdit.addTextChangedListener(this.inputWatcher);
        this.emailEdit.addTextChangedListener(this.inputWatcher);
        this.emailEdit.addTextChangedListener(this.inputWatcher);
        this.updateContinueButton();
        return root;
    }

    /**
     * Re-shows the birth date label from the stored date, which covers a view rebuilt with a date
     * restored from saved state, and then rechecks Continue.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.birthDate != null) {
            this.birthDateText.setText(AppUtils.formatFullDate(this.birthDate));
        }
        this.updateContinueButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the birth date; the text fields are left to the framework's own view state.
        outState.putSerializable("BIRTH_DATE", this.birthDate);
    }

    @Override
    public void onViewCreated(View root, Bundle bundle) {
        super.onViewCreated(root, bundle);
        // The dialog setup runs only when the fragment is shown as a dialog. It blocks cancel and
        // outside touches, stretches the width and shows the title bar.
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // On this first step, releasing the back key shows the session-expired dialog
                    // instead of closing, and the key is consumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        RegistrationProfileFragment.this.showSessionExpiredDialog();
                        return true;
                    }
                    return false;
                }
            });
            root.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.dialog_title_text)).setText(getTitleText());
            root.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RegistrationProfileFragment.this.isBusy()) {
                        return;
                    }
                    RegistrationProfileFragment.this.showSessionExpiredDialog();
                }
            });
        }
    }
}
