/*
 * Runs the first step of a claim submission. The user answers a coverage question, a
 * certificate-status question and an option confirmation, and picks a plan from a spinner built
 * from the current certificate's benefits. Three flags hold those answers; the radio-group
 * listeners attached in onResume write them, and updateButtons reads them to show the warning
 * layout and enable continue. A "no", "new" or "unconfirmed" answer opens a dialog that offers the
 * printable claim form or the member website instead. Continue stores the plan type in
 * ClaimManager and asks AccountManager for claim limits, and it opens ExpenseFragment only when a
 * positive maximum remains.
 */
package com.gallador.caresnet.view;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.model.certificate.PBCBenefits;
import com.gallador.caresnet.model.claim.PBCClaimLimits;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;

import app.claims.AccountManager;
import app.claims.ClaimManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosted as an ActionFragment whose action is always enabled, so the host can act on it as soon as
 * it is shown.
 */
public class PBCSubmitEligibilityFragment extends ActionFragment
{
    @BindView(R.id.claim_type_spinner)
    Spinner claimType;

    @BindView(R.id.continue_button)
    Button continueButton;

    /**
     * Unlike the spinner and button, these views are looked up by hand in onCreateView, and their
     * listeners are attached in onResume.
     */
    private RadioGroup coverageRadioGroup;
    private RadioGroup statusRadioGroup;
    private RadioGroup optionRadioGroup;
    private RelativeLayout warningLayout;
    /**
     * The flag goes false only when "yes" is picked, and picking "no" sets it back to true, so it
     * really means "not answered yes". The status flag works the same way and is cleared only by
     * "existing".
     */
    private boolean coverageUnanswered = true;
    private boolean statusUnanswered = true;
    /**
     * Only the option_confirmed button sets this to true; until then continue stays disabled.
     */
    private boolean optionConfirmed = false;

    /**
     * The warning shows once coverage is "yes" and status is "existing". Continue also needs a
     * spinner item and a confirmed option. For example, coverage yes, status existing and option
     * unconfirmed gives a visible warning and a disabled button.
     */
    private void updateButtons() {
        if(coverageUnanswered || statusUnanswered) {
            warningLayout.setVisibility(View.GONE);
        } else {
            warningLayout.setVisibility(View.VISIBLE);
        }

        if(!coverageUnanswered && ! statusUnanswered && claimType.getSelectedItem() != null) {
            if(optionConfirmed) {
                continueButton.setEnabled(true);
            } else {
                continueButton.setEnabled(false);
            }
        } else{
            continueButton.setEnabled(false);
        }
    }

    /**
     * With showWebLink true, the positive button opens the member website in a WebBrowserFragment;
     * otherwise it opens the printable claim form. In both cases the "later" button only
     * dismisses. Callers here call show() on the returned dialog.
     */
    private AlertDialog buildConfirmDialog(boolean showWebLink) {
        AlertDialog confirmDialog;
        DialogInterface.OnClickListener confirmNowListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                AccountManager accountManager = AccountManager.INSTANCE;
                // Registration info is loaded lazily. When it is absent it is fetched first, and
                // the form opens only if the fetch reports no errors. No progress alert is shown
                // during this fetch, unlike onPrintableClaimFormClicked.
                if(accountManager.getRegistrationInfo() == null) {
                    accountManager.getRegistrationInformation(getContext(), new AccountManager.ResultCallback()
                    {
                        @Override
                        public void onResult(Object result, PBCError[] errors)
                        {
                            if(errors != null) {
                                showErrors(errors, null);
                            } else {
                                PrintableClaimFormFragment fragment = new PrintableClaimFormFragment();
                                showFragment(fragment, true, getString(R.string.printable_claim_form_fragment_tag));
                            }
                        }
                    });
                } else {
                    PrintableClaimFormFragment fragment = new PrintableClaimFormFragment();
                    showFragment(fragment, true, getString(R.string.printable_claim_form_fragment_tag));
                }
            }
        };

        DialogInterface.OnClickListener confirmLaterListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        };

        if(showWebLink) {
            DialogInterface.OnClickListener showBrowser = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    WebBrowserFragment fragment = WebBrowserFragment.newInstance(getString(R.string.member_website_label), getString(R.string.member_website_url));
                    showDialog(fragment, true, "web-browser-fragment");
                }
            };

            confirmDialog = DialogHelper.showTwoButtonDialog(getActivity(), 0, R.string.claim_submit_on_website_message, R.string.member_website_label, showBrowser, R.string.dialog_later_button, confirmLaterListener);
        } else {
            confirmDialog = DialogHelper.showTwoButtonDialog(getActivity(), 0, R.string.claim_print_form_required_message, R.string.print_claim_form_button, confirmNowListener, R.string.dialog_later_button, confirmLaterListener);
        }

        return confirmDialog;
    }

    @Override
    public boolean isActionEnabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asks the host to include this fragment's options-menu items.
        super.setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_submit_eligibility, container, false);

        ButterKnife.bind(this, rootView);

        coverageRadioGroup = rootView.findViewById(R.id.coverage_radio_group);
        statusRadioGroup = rootView.findViewById(R.id.certificate_radio_group);
        optionRadioGroup = rootView.findViewById(R.id.option_radio_group);
        warningLayout = rootView.findViewById(R.id.warning_layout);

        // The labels are added in the same order as benefits, so a spinner position indexes
        // benefits directly.
        final List<String> benefits_list = new ArrayList<>();
        List<PBCBenefits> benefits = AccountManager.INSTANCE.getCurrentCertificate().getBenefits();

        // Holds the index of the last "ExtendedHealth" benefit, or -1 if there is none. For plan
        // types [Dental, ExtendedHealth, Vision] it ends at 1, so that plan is preselected; if two
        // match, the later one wins.
        int position = -1;
        for (int i = 0; i < benefits.size(); i++) {
            if(benefits.get(i).getPlanType().equals("ExtendedHealth")) {
                position = i;
            }
            benefits_list.add(benefits.get(i).getPlanNameForEligibility(getContext()));
        }

        ArrayAdapter<String> plansAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_claim_plan, benefits_list);

        //Change the underline color of the spinner
        claimType.getBackground().setColorFilter(androidx.core.content.ContextCompat.getColor(getContext(), R.color.spinner_underline_tint), PorterDuff.Mode.SRC_ATOP);

        claimType.setAdapter(plansAdapter);
        // Each selection records the chosen benefit's id in ClaimManager. The listener's position
        // parameter hides the outer local of the same name and indexes the same-ordered benefits
        // list.
        claimType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                ClaimManager.INSTANCE.setSelectedBenefitId(benefits.get(position).getBenefitId());
                updateButtons();
            }
            @Override
            public void onNothingSelected(AdapterView parent) {
                updateButtons();
            }
        });

        // If no ExtendedHealth plan exists, the spinner keeps its default selection.
        if(position != -1) {
            claimType.setSelection(position);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On large screens the host activity, cast to PBCMainActivity, is told that submission is
        // at step 1.
        if(AppUtils.isLargeScreen(getActivity())) {
            ((PBCMainActivity) getActivity()).updateSubmissionProgress(1);
        }
        // Listeners are attached on every resume, which replaces the earlier ones.
        coverageRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // While a claim-limits request is running, onContinueClicked has disabled this
                // group, so any change is undone by re-checking the button that matches the
                // current flag.
                if(!coverageRadioGroup.isEnabled()) {
                    //Check still in process.. restore old check result.  User will have to repeat their choice
                    coverageRadioGroup.check(coverageUnanswered ? R.id.coverage_radio_no : R.id.coverage_radio_yes);
                    return;
                }
                switch(checkedId) {
                    case R.id.coverage_radio_yes:
                        coverageUnanswered = false;
                        break;
                    // "No" keeps continue disabled and offers the printable claim form instead.
                    case R.id.coverage_radio_no:
                        coverageUnanswered = true;
                        AlertDialog confirmDialog = buildConfirmDialog(false);
                        confirmDialog.show();
                        break;
                }
                // Runs after every answer so the warning and button track the flags.
                updateButtons();
            }
        });

        // Continue can be enabled only with the confirmed option; picking unconfirmed offers the
        // printable form dialog.
        optionRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if(!optionRadioGroup.isEnabled()) {
                    optionRadioGroup.check(optionConfirmed ? R.id.coverage_radio_no : R.id.coverage_radio_yes);
                    return;
                }
                switch(checkedId) {
                    case R.id.option_confirmed:
                        optionConfirmed = true;
                        break;
                    case R.id.option_unconfirmed:
                        optionConfirmed = false;
                        AlertDialog confirmDialog = buildConfirmDialog(false);
                        confirmDialog.show();
                        break;
                }
                // Refreshes the warning and button after the option changes.
                updateButtons();
            }
        });

        // Status handling matches coverage, but a "new" answer offers the member website instead
        // of the printable form.
        statusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(!statusRadioGroup.isEnabled()) {
                    statusRadioGroup.check(statusUnanswered ? R.id.status_radio_new : R.id.status_radio_existing);
                    return;
                }
                switch (checkedId) {
                    case R.id.status_radio_existing:
                        statusUnanswered = false;
                        break;
                    case R.id.status_radio_new:
                        statusUnanswered = true;
                        // Passes true so the dialog links to the member website.
                        AlertDialog confirmDialog = buildConfirmDialog(true);
                        confirmDialog.show();
                        break;
                }
                updateButtons();
            }
        });
        // Applies the current flags to the views on every resume, before any answer changes them.
        updateButtons();
    }

    /**
     * Bound through the view binder, which invokes this on continue-button clicks.
     */
    @OnClick(R.id.continue_button)
    protected void onContinueClicked()
    {
        // Ignored while the view is busy or while coverage and status are not answered "yes" and
        // "existing".
        if(isViewBusy() || coverageUnanswered || statusUnanswered) {
            return;
        }

        // Both groups are disabled for the request so that their listeners revert changes. The
        // callback re-enables them on success and on error alike.
        coverageRadioGroup.setEnabled(false);
        statusRadioGroup.setEnabled(false);
        // Derives the plan type from the spinner label. For example, "Stand Alone Psychology"
        // becomes "StandAlonePsychology" and then "Psychology".
        String planType = ((String) claimType.getSelectedItem()).replaceAll(" ","").replaceAll("StandAlonePsychology", "Psychology");

        // Stored before the request and reset to "" if no money is left on the plan.
        ClaimManager.INSTANCE.setSelectedPlanType(planType);

        // The loading alert stays up until dismissProgress runs in the callback.
        showAlert(getString(R.string.claim_limits_loading));
        AccountManager.INSTANCE.getClaimLimits(getContext(), planType, new AccountManager.ResultCallback()
        {
            @Override
            public void onResult(Object result, PBCError[] errors)
            {
                dismissProgress();
                coverageRadioGroup.setEnabled(true);
                statusRadioGroup.setEnabled(true);

                if(errors == null) {
                    PBCClaimLimits limits = (PBCClaimLimits) result;
                    // A null result, or a maximum that is not above zero, counts as the limit
                    // reached. A maximum of 0.0 shows the limit dialog, while 150.0 opens
                    // ExpenseFragment for planType.
                    if(limits == null || !(limits.getClaimMaxAmt() > 0.0)) {
                        //They don't have any money left on this plan.
                        ClaimManager.INSTANCE.setSelectedPlanType("");
                        DialogHelper.showMessageDialog(getActivity(), R.string.claim_limit_reached_title, R.string.claim_limit_reached_message).show();
                    } else {
                        // The tag is the same string the tablet panel's step-2 label pops back to.
                        showFragment(ExpenseFragment.newInstance(planType), true, "submit-expenses-fragment");
                    }
                } else {
                    // Server errors are shown and the user stays on this step.
                    showErrors(errors, null);
                }
            }
        });
    }

    @OnClick(R.id.info_button)
    protected void onInfoButtonClicked()
    {
        // Ignored while busy; otherwise shows the claim-information dialog fragment.
        if(isViewBusy()) {
            return;
        }
        new PBCSubmitClaimInformationFragment().show(getFragmentManager(), "submit-claim-information-fragment");
    }

    @OnClick(R.id.print_button)
    protected void onPrintableClaimFormClicked()
    {
        if(isViewBusy()) {
            return;
        }
        // Works like the dialog's print action, but shows a loading alert while registration info
        // is fetched.
        AccountManager accountManager = AccountManager.INSTANCE;
        if(accountManager.getRegistrationInfo() == null) {
            showAlert(getString(R.string.loading_progress));
            accountManager.getRegistrationInformation(getContext(), new AccountManager.ResultCallback()
            {
                @Override
                public void onResult(Object result, PBCError[] errors)
                {
                    dismissProgress();
                    if(errors != null) {
                        showErrors(errors, null);
                    } else {
                        PrintableClaimFormFragment fragment = new PrintableClaimFormFragment();
                        showFragment(fragment, true, getString(R.string.printable_claim_form_fragment_tag));
                    }
                }
            });
        } else {
            PrintableClaimFormFragment fragment = new PrintableClaimFormFragment();
            showFragment(fragment, true, getString(R.string.printable_claim_form_fragment_tag));
        }
    }

    @Override
    protected String getScreenName() {
        return "Eligibility";
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.submit_eligibility_title);
    }
}
