/*
 * Lets the user turn direct deposit on, edit it or turn it off, and sends the result to the server
 * through AccountManager. When the view is created, the province list (cached on ClaimManager's
 * Canada entry or fetched) and the bank list are loaded in parallel, and applySavedDeposit fills
 * the form once both have arrived. Bank and branch pickers, help dialogs and the terms screen open
 * from click handlers. Each handler except the toggle ignores taps while isBusy() is true. Saving
 * either builds and uploads a new PBCDirectDepositInformation or deletes the stored one, then
 * calls putEEOB, notifies the host activity through DepositChangeListener and closes itself.
 */
package com.gallador.caresnet.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.model.address.PBCProvince;
import com.gallador.caresnet.model.directdeposit.PBCBank;
import com.gallador.caresnet.model.directdeposit.PBCBranch;
import com.gallador.caresnet.model.directdeposit.PBCDirectDepositInformation;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;

import app.claims.AccountManager;
import app.claims.ClaimManager;
import app.dialog.BankPickerDialogFragment;
import app.dialog.BranchPickerDialogFragment;
import app.lockscreen.SecureBaseActivity;

import java.util.List;

import adapter.ProvinceAdapter;

/**
 * Text changes are watched through the TextWatcher interface, but its callbacks do nothing.
 * Screen-level behaviour lives in BasePBCFragment: progress, errors, isBusy and dialog handling.
 */
public class PBCChangeDirectDepositFragment extends BasePBCFragment implements TextWatcher {
    @BindView(R.id.account_number) EditText mAccountNumber;
    @BindView(R.id.branch_panel) LinearLayout mBranchPanel;
    @BindView(R.id.change_direct_deposit_panel) LinearLayout mChangeDirectDepositPanel;
    @BindView(R.id.confirm_account) EditText mConfirmAccountNumber;
    @BindView(R.id.enable_direct_deposit) SwitchCompat mEnableDirectDeposit;
    @BindView(R.id.province_filter) Spinner mProvinceFilter;
    @BindView(R.id.save_direct_deposit) Button mSaveDirectDeposit;
    @BindView(R.id.selected_bank) TextView mSelectedBankField;
    @BindView(R.id.selected_branch) TextView mSelectedBranchField;
    @BindView(R.id.terms_and_conditions) TextView mTermsAndConditions;
    /**
     * Set in onAttach from the host activity and called after a successful save or delete.
     */
    private DepositChangeListener listener;
    /**
     * The saved record read from ClaimManager in onCreateView; null means the user has no direct
     * deposit yet.
     */
    private PBCDirectDepositInformation directDepositInformation;
    /**
     * Null until AccountManager has banks; applySavedDeposit and onBankPanelClicked both check for
     * null before using it.
     */
    private List banks;
    /**
     * Starts false so that the first onItemSelected after the listener is attached only sets this
     * flag.
     */
    private boolean provinceSelectionPending;
    private List provinces;
    /**
     * Province the bank picker filters by. The branch picker and the saved record read the
     * spinner's current item instead.
     */
    private PBCProvince selectedProvince;
    /**
     * Only changed through setTermsAccepted; saving is refused while it is false.
     */
    private boolean termsAccepted;
    private PBCBank selectedBank;
    private PBCBranch selectedBranch;
    /**
     * Built in the constructor because it is final. It is attached to the spinner only at the end
     * of applySavedDeposit.
     */
    private final AdapterView.OnItemSelectedListener onItemSelectedListener;

    /**
     * The showLater flag is stored under "ENABLE_TOGGLE" and read back in onCreateView to decide
     * whether the on/off switch can be used.
     */
    public static PBCChangeDirectDepositFragment newInstance(boolean showLater) {
        PBCChangeDirectDepositFragment fragment = new PBCChangeDirectDepositFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ENABLE_TOGGLE", showLater);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Rebuilt every time the provinces list is replaced, so the spinner positions match the
     * indices in provinces.
     */
    private void setProvinceAdapter(Context context) {
        this.mProvinceFilter.setAdapter(new ProvinceAdapter(context, R.layout.spinner_item_province, this.provinces));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Fills the form from the saved record, or hides the edit panel when there is none, and only
     * then starts reacting to province changes.
     */
    private void applySavedDeposit() {
        // Applied once both lists are set; whichever arrives last calls this again.
        if (this.provinces == null || this.provinces.isEmpty() || this.banks == null) {
            return;
        }
        // With a saved record the switch is turned on. This also fires
        // onDirectDepositEnabledChanged, which shows the edit panel.
        if (this.directDepositInformation != null) {
            this.mEnableDirectDeposit.setChecked(true);
            // Looks up the bank by the saved institution number turned into a string; the branch
            // is not looked up, only its transit number is shown.
            this.selectedBank = AccountManager.INSTANCE.getBank(String.valueOf(this.directDepositInformation.getInstitutionNumber()));
            this.selectedProvince = findProvinceByName(this.directDepositInformation.getProvince());
            int provinceIndex = indexOfProvince(this.directDepositInformation.getProvince());
            // Tints the spinner's underline so the restored province looks like a filled field.
            this.mProvinceFilter.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.spinner_underline_tint), PorterDuff.Mode.SRC_ATOP);
            // provinceIndex is -1 when the saved province name matches no entry in provinces.
            this.mProvinceFilter.setSelection(provinceIndex);
            this.mSelectedBankField.setText(this.directDepositInformation.getInstitutionNumber());
            this.mSelectedBranchField.setText(this.directDepositInformation.getTransitNumber());
            this.mAccountNumber.setText(this.directDepositInformation.getAccountNumber());
        } else {
            // Without a saved record the first province becomes the bank picker's filter, and the
            // edit panel stays hidden until the switch is turned on.
            this.selectedProvince = (PBCProvince) this.provinces.get(0);
            this.mChangeDirectDepositPanel.setVisibility(View.GONE);
        }
        // Attached last so that setSelection above does not clear the bank and branch just
        // restored.
        this.mProvinceFilter.setOnItemSelectedListener(this.onItemSelectedListener);
    }

    /**
     * Converts the stored value to a display name with AppUtils.getProvinceName, then scans
     * provinces in order and returns the first match by name, or null.
     */
    private PBCProvince findProvinceByName(String provinceName) {
        String actualName = AppUtils.getProvinceName(provinceName);
        int i2 = 0;
        while (i2 < this.provinces.size()) {
            if (((PBCProvince) this.provinces.get(i2)).getName().equals(actualName)) {
                return (PBCProvince) this.provinces.get(i2);
            }
            i2++;
        }
        return null;
    }

    /**
     * Uses the same name matching as findProvinceByName but returns the position, for
     * setSelection; -1 when nothing matches.
     */
    private int indexOfProvince(String provinceName) {
        String actualName = AppUtils.getProvinceName(provinceName);
        for (int i2 = 0; i2 < this.provinces.size(); i2++) {
            if (((PBCProvince) this.provinces.get(i2)).getName().equals(actualName)) {
                return i2;
            }
        }
        return -1;
    }

    /**
     * There are three paths. With no Canada entry, countries are fetched and then provinces. With
     * cached provinces, only the adapter is set. With a Canada entry but no provinces, only
     * provinces are fetched.
     */
    private void loadProvinces() {
        // getCountries must run first because its result is what makes getCanada() non-null before
        // setProvinces is called on it below.
        if (ClaimManager.INSTANCE.getCanada() == null) {
            showProgress(getString(R.string.loading_progress));
            ClaimManager.INSTANCE.getCountries(getContext(), new ClaimManager.ErrorCallback() {
                @Override
                public void onComplete(PBCError[] errors) {
                    if (errors == null) {
                        // The argument 1 is passed unchanged to ClaimManager.getProvinces, the
                        // same as in the cached-Canada branch.
                        ClaimManager.INSTANCE.getProvinces(PBCChangeDirectDepositFragment.this.getContext(), 1, new ClaimManager.ProvincesCallback() {
                            @Override
                            public void onProvinces(List provinces, PBCError[] errors2) {
                                PBCChangeDirectDepositFragment.this.hideProgress();
                                if (errors2 == null) {
                                    // When the server returns neither errors nor provinces, the
                                    // progress is hidden and the form stays unfilled.
                                    if (provinces != null) {
                                        // Stores the list on the shared Canada entry so later
                                        // openings of this screen take the cached branch.
                                        ClaimManager.INSTANCE.getCanada().setProvinces(provinces);
                                        PBCChangeDirectDepositFragment.this.provinces = provinces;
                                        PBCChangeDirectDepositFragment.this.setProvinceAdapter(PBCChangeDirectDepositFragment.this.getActivity());
                                        PBCChangeDirectDepositFragment.this.applySavedDeposit();
                                        return;
                                    }
                                    return;
                                }
                                PBCChangeDirectDepositFragment.this.showErrors(errors2, null);
                            }
                        });
                        return;
                    }
                    PBCChangeDirectDepositFragment.this.hideProgress();
                    PBCChangeDirectDepositFragment.this.showErrors(errors, null);
                }
            });
        } else {
            // On the cached path applySavedDeposit is not called here. onCreateView calls it after
            // the bank list is known.
            List canadaProvinces = ClaimManager.INSTANCE.getCanada().getProvinces();
            this.provinces = canadaProvinces;
            if (canadaProvinces != null && !canadaProvinces.isEmpty()) {
                setProvinceAdapter(getActivity());
                return;
            }
            // An empty or null cached list counts as not loaded.
            showProgress(getString(R.string.loading_progress));
            ClaimManager.INSTANCE.getProvinces(getContext(), 1, new ClaimManager.ProvincesCallback() {
                @Override
                public void onProvinces(List provinces, PBCError[] error) {
                    PBCChangeDirectDepositFragment.this.hideProgress();
                    if (error == null) {
                        if (provinces != null) {
                            ClaimManager.INSTANCE.getCanada().setProvinces(provinces);
                            PBCChangeDirectDepositFragment.this.provinces = provinces;
                            PBCChangeDirectDepositFragment.this.setProvinceAdapter(PBCChangeDirectDepositFragment.this.getActivity());
                            PBCChangeDirectDepositFragment.this.applySavedDeposit();
                            return;
                        }
                        return;
                    }
                    PBCChangeDirectDepositFragment.this.showErrors(error, null);
                }
            });
        }
    }

    /**
     * The host activity must implement DepositChangeListener. Otherwise attaching throws a
     * ClassCastException whose message names the activity and the interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (DepositChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + getString(R.string.deposit_listener_missing_error) + DepositChangeListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data) {
        // When false, the switch is shown but disabled, so the user cannot turn direct deposit on
        // or off here.
        boolean showLater = getArguments().getBoolean("ENABLE_TOGGLE");
        View view = inflater.inflate(R.layout.fragment_change_direct_deposit, container, false);
        ButterKnife.bind(this, view);
        // The saved record is read after loadProvinces starts. When provinces arrive
        // asynchronously, the saved deposit is applied once both the province and bank lists are set.
        loadProvinces();
        this.directDepositInformation = ClaimManager.INSTANCE.getDirectDepositInformation();
        // This runs after the saved record is read, so a restored record still sets the switch to
        // checked even when it is disabled.
        this.mEnableDirectDeposit.setEnabled(showLater);
        // Banks already held by AccountManager are used directly; otherwise they are fetched with
        // a progress indicator.
        this.banks = AccountManager.INSTANCE.getBanks();
        if (this.banks == null) {
            showProgress(getString(R.string.loading_progress));
            AccountManager.INSTANCE.getBanks(getActivity(), new AccountManager.ResultCallback() {
                @Override
                public void onResult(Object result, PBCError[] errors) {
                    // The result is cast to a raw List of banks without checking its type.
                    onBanksLoaded((List) result, errors);
                }

                public void onBanksLoaded(List banks, PBCError[] errors) {
                    PBCChangeDirectDepositFragment.this.hideProgress();
                    // On failure banks stays null, so applySavedDeposit never runs from here, and
                    // the bank panel will try to load them again.
                    if (errors == null) {
                        PBCChangeDirectDepositFragment.this.banks = banks;
                        PBCChangeDirectDepositFragment.this.applySavedDeposit();
                    } else {
                        PBCChangeDirectDepositFragment.this.showErrors(errors, null);
                    }
                }
            });
        } else {
            // On this path the provinces may still be loading, in which case applySavedDeposit
            // returns early and the provinces callback applies it later.
            applySavedDeposit();
        }
        // These two watchers are removed again in onDestroyView, so adding and removing must stay paired. All
        // three TextWatcher callbacks are empty.
        this.mAccountNumber.addTextChangedListener(this);
        this.mConfirmAccountNumber.addTextChangedListener(this);
        return view;
    }

    /**
     * Unregisters the fragment as watcher on both account fields, matching the two registrations
     * in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.mAccountNumber.removeTextChangedListener(this);
        this.mConfirmAccountNumber.removeTextChangedListener(this);
    }

    @Override
    protected String getScreenName() {
        return "Direct Deposit";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.direct_deposit_title);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Only when shown as a dialog (getDialog() non-null) it becomes non-cancellable, fills the
     * width, shows its own header bar, and routes the back key and the close button to
     * showSessionExpiredDialog.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getTitleText());
            // getWindow() is used without a null check here.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog2, int keyCode, KeyEvent event) {
                    // Acts only on the release of the back key and returns true to consume it. The
                    // key press and all other keys fall through to default handling.
                    if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                        return false;
                    }
                    PBCChangeDirectDepositFragment.this.showSessionExpiredDialog();
                    return true;
                }
            });
            view.findViewById(R.id.dialog_header_bar).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.dialog_header_title)).setText(getTitleText());
            view.findViewById(R.id.dialog_header_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close button does nothing while a request is in progress, like the other
                    // tap handlers.
                    if (PBCChangeDirectDepositFragment.this.isBusy()) {
                        return;
                    }
                    PBCChangeDirectDepositFragment.this.showSessionExpiredDialog();
                }
            });
        }
    }

    /**
     * Keeps the chosen bank for saving and branch lookups and shows its institution number; null
     * clears both.
     */
    public void setSelectedBank(PBCBank bank) {
        this.selectedBank = bank;
        if (bank != null) {
            this.mSelectedBankField.setText(bank.getInstitutionNumber());
        } else {
            this.mSelectedBankField.setText("");
        }
    }

    /**
     * Keeps the chosen branch for saving and shows its transit number; null clears both, so an
     * empty field later blocks saving.
     */
    public void setSelectedBranch(PBCBranch branch) {
        this.selectedBranch = branch;
        if (branch != null) {
            this.mSelectedBranchField.setText(branch.getTransitNumber());
        } else {
            this.mSelectedBranchField.setText("");
        }
    }

    /**
     * Also swaps the terms label between its accepted and not-accepted texts.
     */
    public void setTermsAccepted(boolean termsAccepted2) {
        this.termsAccepted = termsAccepted2;
        this.mTermsAndConditions.setText(getString(termsAccepted2 ? R.string.direct_deposit_terms_accepted : R.string.direct_deposit_terms_not_accepted));
    }

    /**
     * This and the institution and transit handlers each open a HelpDialogFragment with their own
     * help text and tag.
     */
    @OnClick({R.id.account_number_info})
    protected void onAccountHelpClicked() {
        if (isBusy()) {
            return;
        }
        HelpDialogFragment.newInstance(getString(R.string.account_number_help_text)).show(getFragmentManager(), getString(R.string.account_number_help_tag));
    }

    /**
     * Opens the bank picker filtered by selectedProvince, loading banks first if they are not yet
     * known, and always clears the branch because a branch belongs to a bank.
     */
    @OnClick({R.id.bank_panel})
    protected void onBankPanelClicked() {
        if (isBusy()) {
            return;
        }
        // On a failed load no picker is shown and banks stays null, so the next tap tries again.
        if (this.banks == null) {
            showProgress(getString(R.string.loading_progress));
            AccountManager.INSTANCE.getBanks(getContext(), new AccountManager.ResultCallback() {
                @Override
                public void onResult(Object result, PBCError[] errors) {
                    onBanksLoaded((List) result, errors);
                }

                public void onBanksLoaded(List banks, PBCError[] errors) {
                    PBCChangeDirectDepositFragment.this.hideProgress();
                    if (errors == null) {
                        PBCChangeDirectDepositFragment.this.banks = banks;
                        // Same picker setup as the already-loaded path below: frameless style,
                        // shown through the fragment manager under the bank picker tag.
                        DialogFragment selectionFragment = BankPickerDialogFragment.newInstanceForProvince(PBCChangeDirectDepositFragment.this.selectedProvince);
                        selectionFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PBCDialogFragmentTheme);
                        selectionFragment.show(PBCChangeDirectDepositFragment.this.getFragmentManager(), PBCChangeDirectDepositFragment.this.getString(R.string.bank_picker_fragment_tag));
                        PBCChangeDirectDepositFragment.this.setSelectedBranch(null);
                        return;
                    }
                    PBCChangeDirectDepositFragment.this.showErrors(errors, null);
                }
            });
            return;
        }
        DialogFragment selectionFragment = BankPickerDialogFragment.newInstanceForProvince(this.selectedProvince);
        selectionFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PBCDialogFragmentTheme);
        selectionFragment.show(getFragmentManager(), getString(R.string.bank_picker_fragment_tag));
        setSelectedBranch(null);
    }

    /**
     * Branches are fetched for the selected bank's institution ID, or the saved record's when no
     * bank was picked. With neither, the tap does nothing.
     */
    @OnClick({R.id.branch_panel})
    protected void onBranchPanelClicked() {
        String id;
        if (isBusy()) {
            return;
        }
        if (this.selectedBank != null) {
            // A bank picked in this session takes priority over the saved record, so after
            // choosing a new bank its branches are listed.
            id = this.selectedBank.getInstitutionID();
        } else if (this.directDepositInformation != null) {
            id = this.directDepositInformation.getInstitutionId();
        } else {
            id = null;
        }
        // Progress is shown through the host activity here, which assumes the host is a
        // PBCMainActivity.
        if (id != null) {
            ((PBCMainActivity) getActivity()).showProgressMessage(getString(R.string.loading_progress));
            AccountManager.INSTANCE.getBranches(getContext(), id, new ClaimManager.ErrorCallback() {
                @Override
                public void onComplete(PBCError[] errors) {
                    PBCChangeDirectDepositFragment.this.hideProgress();
                    if (errors == null) {
                        ((PBCMainActivity) PBCChangeDirectDepositFragment.this.getActivity()).dismissProgressDialog();
                        // The picker is filtered by the spinner's current item, not by
                        // selectedProvince.
                        DialogFragment selectionFragment = BranchPickerDialogFragment.newInstanceForProvince((PBCProvince) PBCChangeDirectDepositFragment.this.mProvinceFilter.getSelectedItem());
                        selectionFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PBCDialogFragmentTheme);
                        // The picker is shown only if a fragment manager exists and has not saved
                        // its state; otherwise the branches are loaded but no picker appears.
                        if (PBCChangeDirectDepositFragment.this.getFragmentManager() != null && !PBCChangeDirectDepositFragment.this.getFragmentManager().isStateSaved()) {
                            selectionFragment.show(PBCChangeDirectDepositFragment.this.getFragmentManager(), PBCChangeDirectDepositFragment.this.getString(R.string.branch_picker_fragment_tag));
                        }
                        return;
                    }
                    PBCChangeDirectDepositFragment.this.showErrors(errors, null);
                }
            });
        }
    }

    /**
     * Shows the edit panel when the switch is on and hides it when off. The saved record stays
     * unchanged until the user presses save.
     */
    @OnCheckedChanged({R.id.enable_direct_deposit})
    protected void onDirectDepositEnabledChanged(boolean enable) {
        if (enable) {
            this.mChangeDirectDepositPanel.setVisibility(View.VISIBLE);
        } else {
            this.mChangeDirectDepositPanel.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.institution_number_info})
    protected void onInstitutionHelpClicked() {
        if (isBusy()) {
            return;
        }
        HelpDialogFragment.newInstance(getString(R.string.institution_number_help_text)).show(getFragmentManager(), getString(R.string.institution_number_help_tag));
    }

    /**
     * With the switch on, it validates and uploads a new record. With it off and no saved record,
     * it just closes. With it off and a saved record, it deletes that record.
     */
    @OnClick({R.id.save_direct_deposit})
    protected void onSaveDirectDepositButtonClicked() {
        if (isBusy()) {
            return;
        }
        ((SecureBaseActivity) getActivity()).hideKeyboard(getView());
        if (this.mEnableDirectDeposit.isChecked()) {
            PBCDirectDepositInformation directDepositInformation2 = new PBCDirectDepositInformation();
            // The empty-confirmation check runs before the match check, so an empty confirmation
            // field shows the missing-confirmation message rather than a mismatch.
            if (TextUtils.isEmpty(this.mConfirmAccountNumber.getText().toString())) {
                DialogHelper.showMessageDialog(getActivity(), R.string.direct_deposit_account_error_title, R.string.direct_deposit_confirm_account_missing).show();
                return;
            }
            // Only an exact string match passes. For example, account "12345" with confirmation
            // "12354" skips to the mismatch dialog at the end of this branch.
            if (this.mAccountNumber.getText().toString().equals(this.mConfirmAccountNumber.getText().toString())) {
                directDepositInformation2.setAccountNumber(this.mAccountNumber.getText().toString());
                // Each new record is sent with account number ID "0" and the active status string.
                directDepositInformation2.setAccountNumberId("0");
                // With no bank picked but a saved record present, saving is blocked. With neither
                // present, the record is built without institution fields.
                if (this.selectedBank != null) {
                    directDepositInformation2.setInstitutionNumber(this.selectedBank.getInstitutionNumber());
                    directDepositInformation2.setInstitutionId(this.selectedBank.getInstitutionID());
                } else if (this.directDepositInformation != null) {
                    DialogHelper.showMessageDialog(getActivity(), R.string.direct_deposit_bank_missing_title, R.string.direct_deposit_bank_missing_message).show();
                    return;
                }
                directDepositInformation2.setStatus(getString(R.string.direct_deposit_status_active));
                // The transit number comes from the picked branch, otherwise from the branch field
                // as restored from the saved record; an empty field blocks saving.
                if (this.selectedBranch != null) {
                    directDepositInformation2.setTransitNumber(this.selectedBranch.getTransitNumber());
                } else if (!this.mSelectedBranchField.getText().toString().isEmpty()) {
                    directDepositInformation2.setTransitNumber(this.mSelectedBranchField.getText().toString());
                } else {
                    DialogHelper.showMessageDialog(getActivity(), R.string.direct_deposit_branch_missing_title, R.string.direct_deposit_branch_missing_message).show();
                    return;
                }
                // Terms are checked after all field checks, so field errors are reported first.
                if (!this.termsAccepted) {
                    DialogHelper.showMessageDialog(getActivity(), R.string.direct_deposit_terms_title, R.string.direct_deposit_terms_required_message).show();
                    return;
                }
                // The province code is taken from the spinner's current item, which may differ
                // from selectedProvince.
                directDepositInformation2.setProvince(AppUtils.getProvinceCode((PBCProvince) this.mProvinceFilter.getSelectedItem()));
                showProgress(getString(R.string.saving_progress));
                // The two requests are chained: putEEOB(true) is sent only after the update
                // succeeds, and the progress stays up until both finish or one fails.
                AccountManager.INSTANCE.updateDirectDepositInformation(getContext(), directDepositInformation2, new ClaimManager.ErrorCallback() {
                    @Override
                    public void onComplete(PBCError[] errors) {
                        if (errors == null) {
                            AccountManager.INSTANCE.putEEOB(PBCChangeDirectDepositFragment.this.getContext(), true, new AccountManager.ResultCallback() {
                                @Override
                                public void onResult(Object result, PBCError[] errors2) {
                                    PBCChangeDirectDepositFragment.this.hideProgress();
                                    if (errors2 == null) {
                                        // Duration 0 is Toast.LENGTH_SHORT.
                                        Toast.makeText(PBCChangeDirectDepositFragment.this.getActivity(), PBCChangeDirectDepositFragment.this.getString(R.string.direct_deposit_updated_toast), 0).show();
                                        PBCChangeDirectDepositFragment.this.listener.onDirectDepositUpdated();
                                        // On large screens the fragment is a dialog and is
                                        // dismissed; otherwise it was pushed on the back stack and
                                        // is popped.
                                        if (AppUtils.isLargeScreen(PBCChangeDirectDepositFragment.this.getActivity())) {
                                            PBCChangeDirectDepositFragment.this.dismiss();
                                        } else {
                                            PBCChangeDirectDepositFragment.this.getFragmentManager().popBackStack();
                                        }
                                    } else {
                                        PBCChangeDirectDepositFragment.this.showErrors(errors2, null);
                                    }
                                }
                            });
                            return;
                        }
                        PBCChangeDirectDepositFragment.this.hideProgress();
                        PBCChangeDirectDepositFragment.this.showErrors(errors, null);
                    }
                });
                return;
            }
            DialogHelper.showMessageDialog(getActivity(), R.string.direct_deposit_account_error_title, R.string.direct_deposit_account_mismatch).show();
        } else if (this.directDepositInformation == null) {
            if (AppUtils.isLargeScreen(getActivity())) {
                dismiss();
            } else {
                getFragmentManager().popBackStack();
            }
        } else {
            ((PBCMainActivity) getActivity()).showProgressMessage(getString(R.string.saving_progress));
            // Delete and putEEOB(false) are chained like the save path. The cached record is
            // cleared only after both succeed.
            AccountManager.INSTANCE.deleteDirectDeposit(getContext(), new ClaimManager.ErrorCallback() {
                @Override
                public void onComplete(PBCError[] result) {
                    if (result == null) {
                        AccountManager.INSTANCE.putEEOB(PBCChangeDirectDepositFragment.this.getContext(), false, new AccountManager.ResultCallback() {
                            @Override
                            public void onResult(Object result2, PBCError[] errors) {
                                PBCChangeDirectDepositFragment.this.hideProgress();
                                if (errors == null) {
                                    Toast.makeText(PBCChangeDirectDepositFragment.this.getActivity(), PBCChangeDirectDepositFragment.this.getString(R.string.direct_deposit_removed_toast), 0).show();
                                    PBCChangeDirectDepositFragment.this.listener.onDirectDepositUpdated();
                                    // Clearing ClaimManager's copy means the next opening of this
                                    // screen starts with no saved record.
                                    ClaimManager.INSTANCE.setDirectDepositInformation(null);
                                    if (AppUtils.isLargeScreen(PBCChangeDirectDepositFragment.this.getActivity())) {
                                        PBCChangeDirectDepositFragment.this.dismiss();
                                        return;
                                    } else {
                                        PBCChangeDirectDepositFragment.this.getFragmentManager().popBackStack();
                                        return;
                                    }
                                }
                                PBCChangeDirectDepositFragment.this.showErrors(errors, null);
                            }
                        });
                        return;
                    }
                    PBCChangeDirectDepositFragment.this.hideProgress();
                    PBCChangeDirectDepositFragment.this.showErrors(result, null);
                }
            });
        }
    }

    /**
     * Opens the terms screen as an untitled dialog. Acceptance is reported back only through
     * setTermsAccepted.
     */
    @OnClick({R.id.terms_and_conditions})
    protected void onTermsPanelClicked() {
        if (isBusy()) {
            return;
        }
        DialogFragment fragment = DirectDepositTermsFragment.newInstance();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PBCDialogFragmentTheme);
        fragment.show(getFragmentManager(), getString(R.string.direct_deposit_terms_fragment_tag));
    }

    @OnClick({R.id.transit_info})
    protected void onTransitHelpClicked() {
        if (isBusy()) {
            return;
        }
        HelpDialogFragment.newInstance(getString(R.string.transit_number_help_text)).show(getFragmentManager(), getString(R.string.transit_number_help_tag));
    }

    /**
     * Implemented by the host activity to learn that the stored direct deposit changed, after both
     * requests in a save or delete succeed.
     */
    public interface DepositChangeListener {
        void onDirectDepositUpdated();
    }

    public PBCChangeDirectDepositFragment() {
        this.onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The first selection restores the saved province; only later ones clear the bank and branch.
                if (PBCChangeDirectDepositFragment.this.provinceSelectionPending) {
                    // A later change of province sets the new filter from the position in
                    // provinces and clears the bank and branch, which may not be in that province.
                    PBCChangeDirectDepositFragment.this.selectedProvince = (PBCProvince) PBCChangeDirectDepositFragment.this.provinces.get(position);
                    PBCChangeDirectDepositFragment.this.setSelectedBank(null);
                    PBCChangeDirectDepositFragment.this.setSelectedBranch(null);
                }
                // Set after the check, so only the first callback is skipped. For example,
                // restoring index 3 triggers one skipped call; the user then picking index 5
                // clears the bank and branch.
                PBCChangeDirectDepositFragment.this.provinceSelectionPending = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
    }
}
