/*
 * Wires the direct-deposit fragment's layout to that fragment. The constructor looks up each
 * required view in the source hierarchy and assigns the widget fields on the target. It also
 * attaches listeners that forward switch changes and clicks to the target's handler methods. Every
 * view that carries a listener is also kept in a field here, so that unbind can detach those
 * listeners later. unbind may run only once per binding, and a second call throws.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.gallador.caresnet.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PBCChangeDirectDepositFragment_ViewBinding implements Unbinder {
  private PBCChangeDirectDepositFragment target;

  /**
   * Kept only so unbind can clear the checked-change listener. The target holds its own reference
   * in mEnableDirectDeposit, which unbind nulls separately.
   */
  private View enableDirectDepositView;

  private View branchPanelView;

  private View saveDirectDepositView;

  /**
   * The three help icons, the terms panel and the bank panel have no field on the target, so these
   * references are the only handle unbind has on them.
   */
  private View institutionHelpView;

  private View transitHelpView;

  private View accountHelpView;

  private View termsPanelView;

  private View bankPanelView;

  public PBCChangeDirectDepositFragment_ViewBinding(final PBCChangeDirectDepositFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, and the description string names
    // the field and method so the error shows which binding failed. castView then checks that the
    // view really is a SwitchCompat.
    view = Utils.findRequiredView(source, R.id.enable_direct_deposit, "field 'mEnableDirectDeposit' and method 'onDirectDepositEnabledChanged'");
    target.mEnableDirectDeposit = Utils.castView(view, R.id.enable_direct_deposit, "field 'mEnableDirectDeposit'", SwitchCompat.class);
    enableDirectDepositView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forwards only the new checked state. CompoundButton also fires this when code calls
        // setChecked, not just when the user taps.
        target.onDirectDepositEnabledChanged(isChecked);
      }
    });
    target.mSelectedBankField = Utils.findRequiredViewAsType(source, R.id.selected_bank, "field 'mSelectedBankField'", TextView.class);
    target.mSelectedBranchField = Utils.findRequiredViewAsType(source, R.id.selected_branch, "field 'mSelectedBranchField'", TextView.class);
    target.mTermsAndConditions = Utils.findRequiredViewAsType(source, R.id.terms_and_conditions, "field 'mTermsAndConditions'", TextView.class);
    target.mAccountNumber = Utils.findRequiredViewAsType(source, R.id.account_number, "field 'mAccountNumber'", EditText.class);
    target.mConfirmAccountNumber = Utils.findRequiredViewAsType(source, R.id.confirm_account, "field 'mConfirmAccountNumber'", EditText.class);
    target.mProvinceFilter = Utils.findRequiredViewAsType(source, R.id.province_filter, "field 'mProvinceFilter'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.branch_panel, "field 'mBranchPanel' and method 'onBranchPanelClicked'");
    target.mBranchPanel = Utils.castView(view, R.id.branch_panel, "field 'mBranchPanel'", LinearLayout.class);
    branchPanelView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls onBranchPanelClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBranchPanelClicked();
      }
    });
    target.mChangeDirectDepositPanel = Utils.findRequiredViewAsType(source, R.id.change_direct_deposit_panel, "field 'mChangeDirectDepositPanel'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.save_direct_deposit, "field 'mSaveDirectDeposit' and method 'onSaveDirectDepositButtonClicked'");
    target.mSaveDirectDeposit = Utils.castView(view, R.id.save_direct_deposit, "field 'mSaveDirectDeposit'", Button.class);
    saveDirectDepositView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveDirectDepositButtonClicked();
      }
    });
    // A method-only binding: the view is found but not cast, because no target field receives it.
    view = Utils.findRequiredView(source, R.id.institution_number_info, "method 'onInstitutionHelpClicked'");
    institutionHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInstitutionHelpClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.transit_info, "method 'onTransitHelpClicked'");
    transitHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTransitHelpClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_number_info, "method 'onAccountHelpClicked'");
    accountHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAccountHelpClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.terms_panel, "method 'onTermsPanelClicked'");
    termsPanelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTermsPanelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.bank_panel, "method 'onBankPanelClicked'");
    bankPanelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBankPanelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PBCChangeDirectDepositFragment target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that any later unbind call fails the check above.
    this.target = null;

    // Nulling the widget fields leaves the target holding no references to views of the layout it
    // was bound to.
    target.mEnableDirectDeposit = null;
    target.mSelectedBankField = null;
    target.mSelectedBranchField = null;
    target.mTermsAndConditions = null;
    target.mAccountNumber = null;
    target.mConfirmAccountNumber = null;
    target.mProvinceFilter = null;
    target.mBranchPanel = null;
    target.mChangeDirectDepositPanel = null;
    target.mSaveDirectDeposit = null;

    ((CompoundButton) enableDirectDepositView).setOnCheckedChangeListener(null);
    // Each listener is removed before its view field is dropped, so these views can no longer call
    // back into the old target.
    enableDirectDepositView = null;
    branchPanelView.setOnClickListener(null);
    branchPanelView = null;
    saveDirectDepositView.setOnClickListener(null);
    saveDirectDepositView = null;
    institutionHelpView.setOnClickListener(null);
    institutionHelpView = null;
    transitHelpView.setOnClickListener(null);
    transitHelpView = null;
    accountHelpView.setOnClickListener(null);
    accountHelpView = null;
    termsPanelView.setOnClickListener(null);
    termsPanelView = null;
    bankPanelView.setOnClickListener(null);
    bankPanelView = null;
  }
}
