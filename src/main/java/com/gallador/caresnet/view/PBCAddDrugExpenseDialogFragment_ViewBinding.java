/*
 * Connects the drug-expense dialog fragment to its inflated layout, and later undoes that
 * connection. The constructor finds each required view under the given source view and stores it
 * in the fragment's fields. It also attaches text, focus and click listeners that pass events on
 * to the fragment's handler methods. Each view that gets a listener is also kept in this object's
 * own fields, so unbind can detach exactly those listeners. The expected order is one construction
 * after the layout exists, then one unbind when the views are discarded; a second unbind throws.
 */
package com.gallador.caresnet.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallador.caresnet.R;

/**
 * Implements Butterknife's Unbinder for PBCAddDrugExpenseDialogFragment, and holds on to the
 * fragment until unbind so that a repeated unbind can be detected.
 */
public class PBCAddDrugExpenseDialogFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null here as the sign that the bindings
   * were already cleared.
   */
  private PBCAddDrugExpenseDialogFragment target;

  /**
   * Each View field below keeps a view that received a listener, and each TextWatcher field keeps
   * the exact watcher added to it. removeTextChangedListener needs that same instance, so the
   * watchers are stored rather than recreated.
   */
  private View drugCodeFieldView;

  private TextWatcher drugCodeWatcher;

  private View verifyButtonView;

  private View receiptDateView;

  private TextWatcher receiptDateWatcher;

  private View daysSupplyView;

  private TextWatcher daysSupplyWatcher;

  /**
   * Cost, fee and the three paid-by fields each carry both a focus listener and a text watcher, so
   * unbind has to clear both hooks on each of them.
   */
  private View costView;

  private TextWatcher costWatcher;

  private View feeView;

  private TextWatcher feeWatcher;

  private View paidByProvinceView;

  private TextWatcher paidByProvinceWatcher;

  private View paidByManufacturerView;

  private TextWatcher paidByManufacturerWatcher;

  private View paidByOtherInsurerView;

  private TextWatcher paidByOtherInsurerWatcher;

  /**
   * These remaining views have only a click listener, so unbind just sets their click listener
   * back to null.
   */
  private View createExpenseView;

  private View deleteExpenseView;

  private View sampleReceiptLinkView;

  private View datePickerView;

  private View pharmacyChooserView;

  private View addReceiptImageView;

  /**
   * Expects source to contain every id referenced below. If an id is missing or a view has the
   * wrong type, Butterknife's Utils throws an error that uses the description string to name the
   * field or method, and the fragment is left only partly bound. The anonymous listeners capture
   * target, so the views keep the fragment reachable until unbind removes them.
   */
  public PBCAddDrugExpenseDialogFragment_ViewBinding(final PBCAddDrugExpenseDialogFragment target,
      View source) {
    this.target = target;

    // Reused for each view that needs both a fragment field and a listener: the same reference is
    // cast for the field and then given the listener.
    View view;
    target.mDrugClaimClaimantSpinner = Utils.findRequiredViewAsType(source, R.id.drug_claim_claimant, "field 'mDrugClaimClaimantSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.drug_code_input_card, "field 'mDrugCodeField' and method 'onDrugCodeTextFieldChanged'");
    target.mDrugCodeField = Utils.castView(view, R.id.drug_code_input_card, "field 'mDrugCodeField'", EditText.class);
    drugCodeFieldView = view;
    // Passes the current text on every change, whether the user typed it or code set it; the
    // before and after callbacks do nothing.
    drugCodeWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onDrugCodeTextFieldChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(drugCodeWatcher);
    view = Utils.findRequiredView(source, R.id.drug_claim_verify_code_button, "field 'mDrugCodeVerifyButton' and method 'onDrugCodeVerifyButtonClicked'");
    target.mDrugCodeVerifyButton = Utils.castView(view, R.id.drug_claim_verify_code_button, "field 'mDrugCodeVerifyButton'", Button.class);
    verifyButtonView = view;
    // Butterknife's DebouncingOnClickListener ignores a tap on any debounced view until the reset
    // posted by the previous tap has run. Quick repeated taps therefore call the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDrugCodeVerifyButtonClicked();
      }
    });
    // Views bound only as fields have no listener and no bookkeeping entry in this class; unbind
    // just nulls them on the fragment.
    target.mDrugClaimDrugVerificationPanel = Utils.findRequiredView(source, R.id.drug_code_response, "field 'mDrugClaimDrugVerificationPanel'");
    target.mDrugClaimDrugVerificationFeedback = Utils.findRequiredViewAsType(source, R.id.drug_code_response_feedback, "field 'mDrugClaimDrugVerificationFeedback'", TextView.class);
    target.mDrugClaimDinVerifiedPanel = Utils.findRequiredView(source, R.id.drug_code_verified_panel, "field 'mDrugClaimDinVerifiedPanel'");
    target.mSaCodePlaceholderField = Utils.findRequiredViewAsType(source, R.id.drug_claim_sa_code_placeholl_text, "field 'mSaCodePlaceholderField'", EditText.class);
    target.mSaCodeField = Utils.findRequiredViewAsType(source, R.id.drug_claim_sa_code_text, "field 'mSaCodeField'", EditText.class);
    view = Utils.findRequiredView(source, R.id.drug_claim_receipt_date, "field 'mDrugClaimReceiptDate' and method 'onReceiptDateChanged'");
    target.mDrugClaimReceiptDate = Utils.castView(view, R.id.drug_claim_receipt_date, "field 'mDrugClaimReceiptDate'", TextView.class);
    receiptDateView = view;
    // The receipt-date handler receives no arguments. It learns only that the text changed and
    // must read mDrugClaimReceiptDate itself.
    receiptDateWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onReceiptDateChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(receiptDateWatcher);
    target.mDrugClaimQuantity = Utils.findRequiredViewAsType(source, R.id.drug_quantity, "field 'mDrugClaimQuantity'", EditText.class);
    target.mPackageTypeContainer = Utils.findRequiredViewAsType(source, R.id.drug_package_type_container, "field 'mPackageTypeContainer'", LinearLayout.class);
    target.mDrugPackageTypeSpinner = Utils.findRequiredViewAsType(source, R.id.drug_claim_package_type, "field 'mDrugPackageTypeSpinner'", Spinner.class);
    // The days-supply watcher passes its text to onDrugCodeTextChanged, the method named in the
    // description. That is a different method from onDrugCodeTextFieldChanged, which the drug code
    // field uses.
    view = Utils.findRequiredView(source, R.id.drug_claim_days_supply, "field 'mDrugClaimDaysSupply' and method 'onDrugCodeTextChanged'");
    target.mDrugClaimDaysSupply = Utils.castView(view, R.id.drug_claim_days_supply, "field 'mDrugClaimDaysSupply'", EditText.class);
    daysSupplyView = view;
    daysSupplyWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onDrugCodeTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(daysSupplyWatcher);
    target.mDrugClaimDaysSupplyReasonSpinner = Utils.findRequiredViewAsType(source, R.id.drug_claim_reason_for_days_supply, "field 'mDrugClaimDaysSupplyReasonSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.drug_total_cost_field, "field 'mDrugClaimCost', method 'onDrugClaimCostFocusChanged', and method 'onDrugClaimCostUpdated'");
    target.mDrugClaimCost = Utils.castView(view, R.id.drug_total_cost_field, "field 'mDrugClaimCost'", EditText.class);
    costView = view;
    // The focus listener passes true when the cost field gains focus and false when it loses it.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onDrugClaimCostFocusChanged(hasFocus);
      }
    });
    // onTextChanged also fires for text set from code, so a handler that rewrites this field will
    // call onDrugClaimCostUpdated again.
    costWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onDrugClaimCostUpdated();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(costWatcher);
    // Follows the same focus-plus-watcher pattern as cost, calling the fee handlers; the watcher
    // again passes no text.
    view = Utils.findRequiredView(source, R.id.drug_claim_dispensing_fee_amount, "field 'mDrugClaimFee', method 'onDrugClaimFeeFocusChanged', and method 'onDrugClaimFeeUpdated'");
    target.mDrugClaimFee = Utils.castView(view, R.id.drug_claim_dispensing_fee_amount, "field 'mDrugClaimFee'", EditText.class);
    feeView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onDrugClaimFeeFocusChanged(hasFocus);
      }
    });
    feeWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onDrugClaimFeeUpdated();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(feeWatcher);
    // The total, and below it the patient-paid amount, are bound as plain TextViews with no
    // listener.
    target.mDrugClaimTotal = Utils.findRequiredViewAsType(source, R.id.drug_claim_amount_total, "field 'mDrugClaimTotal'", TextView.class);
    // Province amount: the focus handler receives hasFocus, and the text handler fires on every
    // edit, including edits made from code.
    view = Utils.findRequiredView(source, R.id.drug_claim_amount_paid_by_province, "field 'mDrugClaimAmountPaidByProvince', method 'onDrugClaimAmountPaidByProvinceFocusChanged', and method 'onDrugClaimAmountPaidByProvinceUpdated'");
    target.mDrugClaimAmountPaidByProvince = Utils.castView(view, R.id.drug_claim_amount_paid_by_province, "field 'mDrugClaimAmountPaidByProvince'", EditText.class);
    paidByProvinceView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onDrugClaimAmountPaidByProvinceFocusChanged(hasFocus);
      }
    });
    paidByProvinceWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onDrugClaimAmountPaidByProvinceUpdated();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(paidByProvinceWatcher);
    // Manufacturer amount, wired the same way as the province amount.
    view = Utils.findRequiredView(source, R.id.drug_claim_amount_paid_by_manufacturer, "field 'mDrugClaimAmountPaidByManufacturer', method 'onDrugClaimAmountPaidByManufacturerFocusChanged', and method 'onDrugClaimAmountPaidByManufacturerUpdated'");
    target.mDrugClaimAmountPaidByManufacturer = Utils.castView(view, R.id.drug_claim_amount_paid_by_manufacturer, "field 'mDrugClaimAmountPaidByManufacturer'", EditText.class);
    paidByManufacturerView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onDrugClaimAmountPaidByManufacturerFocusChanged(hasFocus);
      }
    });
    paidByManufacturerWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onDrugClaimAmountPaidByManufacturerUpdated();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(paidByManufacturerWatcher);
    // The text handler here is onDrugClaimAmountPaidByOtherInsurer, without the Updated suffix the
    // other amount fields use; the focus handler follows the usual pattern.
    view = Utils.findRequiredView(source, R.id.drug_claim_amount_paid_by_other_insurer, "field 'mDrugClaimAmountPaidByOtherInsurer', method 'onDrugClaimAmountPaidByOtherInsurerFocusChanged', and method 'onDrugClaimAmountPaidByOtherInsurer'");
    target.mDrugClaimAmountPaidByOtherInsurer = Utils.castView(view, R.id.drug_claim_amount_paid_by_other_insurer, "field 'mDrugClaimAmountPaidByOtherInsurer'", EditText.class);
    paidByOtherInsurerView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onDrugClaimAmountPaidByOtherInsurerFocusChanged(hasFocus);
      }
    });
    paidByOtherInsurerWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onDrugClaimAmountPaidByOtherInsurer();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(paidByOtherInsurerWatcher);
    target.mDrugClaimPatientPaid = Utils.findRequiredViewAsType(source, R.id.drug_claim_amount_paid_by_patient, "field 'mDrugClaimPatientPaid'", TextView.class);
    target.mDrugClaimDescription = Utils.findRequiredViewAsType(source, R.id.drug_claim_description, "field 'mDrugClaimDescription'", EditText.class);
    target.mDrugClaimPharmacySelected = Utils.findRequiredViewAsType(source, R.id.drug_claim_expense_provider_selected, "field 'mDrugClaimPharmacySelected'", TextView.class);
    view = Utils.findRequiredView(source, R.id.create_expense, "field 'mDrugClaimCreateExpenseButton' and method 'onCreateExpenseClicked'");
    target.mDrugClaimCreateExpenseButton = Utils.castView(view, R.id.create_expense, "field 'mDrugClaimCreateExpenseButton'", Button.class);
    createExpenseView = view;
    // Debounced, as are all click handlers here, so a double tap on create runs
    // onCreateExpenseClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCreateExpenseClicked();
      }
    });
    // The delete control is an ImageView, but it takes a debounced click listener just like the
    // buttons.
    view = Utils.findRequiredView(source, R.id.expense_delete, "field 'mDrugExpenseDeleteButton' and method 'onDeleteExpenseClicked'");
    target.mDrugExpenseDeleteButton = Utils.castView(view, R.id.expense_delete, "field 'mDrugExpenseDeleteButton'", ImageView.class);
    deleteExpenseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDeleteExpenseClicked();
      }
    });
    // These spinners and containers are bound with no item-selection listener here.
    target.mHSAOption = Utils.findRequiredViewAsType(source, R.id.expense_hsa_info, "field 'mHSAOption'", Spinner.class);
    target.mOtherPlanOption = Utils.findRequiredViewAsType(source, R.id.expense_other_insurer_info, "field 'mOtherPlanOption'", Spinner.class);
    target.mOtherInsurerAmountContainer = Utils.findRequiredViewAsType(source, R.id.expense_other_insurer_amount_container, "field 'mOtherInsurerAmountContainer'", LinearLayout.class);
    target.mBCPharmacySpinner = Utils.findRequiredViewAsType(source, R.id.pharmacy_to_be_paid_by_bc, "field 'mBCPharmacySpinner'", Spinner.class);
    target.mSACodeConainter = Utils.findRequiredViewAsType(source, R.id.drug_claim_sa_code_container, "field 'mSACodeConainter'", LinearLayout.class);
    // Views bound only for a click handler get no fragment field. This binding holds the only
    // reference to them that unbind uses to detach the listener.
    view = Utils.findRequiredView(source, R.id.link_to_sample_receipt, "method 'onPharmacyReceiptSampleLinkClicked'");
    sampleReceiptLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPharmacyReceiptSampleLinkClicked();
      }
    });
    // The date picker's click handler takes no arguments; the fragment decides what to show.
    view = Utils.findRequiredView(source, R.id.drug_claim_receipt_date_picker, "method 'onDatePickerClicked'");
    datePickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDatePickerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.drug_claim_expense_provider_selector, "method 'onPharmacyChooserSelected'");
    pharmacyChooserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPharmacyChooserSelected();
      }
    });
    // The receipt button works the same way: no fragment field, just a stored view for unbind.
    view = Utils.findRequiredView(source, R.id.receipt_button, "method 'onAddReceiptImageClicked'");
    addReceiptImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddReceiptImageClicked();
      }
    });
  }

  /**
   * Must run exactly once after construction; a second call throws because target is nulled first.
   * Nulling the fragment's fields drops its references to the views, and removing each listener
   * drops the views' references to the fragment through the captured target.
   */
  @Override
  public void unbind() {
    PBCAddDrugExpenseDialogFragment target = this.target;
    // Reading target into a local before clearing it keeps the fragment available for the field
    // nulling below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled before listeners are removed. This order works because the listener views
    // are read from this object's own fields, not from the fragment.
    target.mDrugClaimClaimantSpinner = null;
    target.mDrugCodeField = null;
    target.mDrugCodeVerifyButton = null;
    target.mDrugClaimDrugVerificationPanel = null;
    target.mDrugClaimDrugVerificationFeedback = null;
    target.mDrugClaimDinVerifiedPanel = null;
    target.mSaCodePlaceholderField = null;
    target.mSaCodeField = null;
    target.mDrugClaimReceiptDate = null;
    target.mDrugClaimQuantity = null;
    target.mPackageTypeContainer = null;
    target.mDrugPackageTypeSpinner = null;
    target.mDrugClaimDaysSupply = null;
    target.mDrugClaimDaysSupplyReasonSpinner = null;
    target.mDrugClaimCost = null;
    target.mDrugClaimFee = null;
    target.mDrugClaimTotal = null;
    target.mDrugClaimAmountPaidByProvince = null;
    target.mDrugClaimAmountPaidByManufacturer = null;
    target.mDrugClaimAmountPaidByOtherInsurer = null;
    target.mDrugClaimPatientPaid = null;
    target.mDrugClaimDescription = null;
    target.mDrugClaimPharmacySelected = null;
    target.mDrugClaimCreateExpenseButton = null;
    target.mDrugExpenseDeleteButton = null;
    target.mHSAOption = null;
    target.mOtherPlanOption = null;
    target.mOtherInsurerAmountContainer = null;
    target.mBCPharmacySpinner = null;
    target.mSACodeConainter = null;

    ((TextView) drugCodeFieldView).removeTextChangedListener(drugCodeWatcher);
    // The watcher is removed above using the same instance that was added; only then are both
    // references dropped.
    drugCodeWatcher = null;
    drugCodeFieldView = null;

    // Clearing the click listener releases the debounced listener and, through it, the fragment.
    verifyButtonView.setOnClickListener(null);
    verifyButtonView = null;

    ((TextView) receiptDateView).removeTextChangedListener(receiptDateWatcher);
    receiptDateWatcher = null;
    receiptDateView = null;

    ((TextView) daysSupplyView).removeTextChangedListener(daysSupplyWatcher);
    daysSupplyWatcher = null;
    daysSupplyView = null;

    // Cost has two hooks. The focus listener is cleared by setting null, and the watcher is
    // cleared by removing the stored instance.
    costView.setOnFocusChangeListener(null);
    ((TextView) costView).removeTextChangedListener(costWatcher);
    costWatcher = null;
    costView = null;

    // The fee and the three paid-by fields repeat the two-step teardown used for cost.
    feeView.setOnFocusChangeListener(null);
    ((TextView) feeView).removeTextChangedListener(feeWatcher);
    feeWatcher = null;
    feeView = null;

    paidByProvinceView.setOnFocusChangeListener(null);
    ((TextView) paidByProvinceView).removeTextChangedListener(paidByProvinceWatcher);
    paidByProvinceWatcher = null;
    paidByProvinceView = null;

    paidByManufacturerView.setOnFocusChangeListener(null);
    ((TextView) paidByManufacturerView).removeTextChangedListener(paidByManufacturerWatcher);
    paidByManufacturerWatcher = null;
    paidByManufacturerView = null;

    paidByOtherInsurerView.setOnFocusChangeListener(null);
    ((TextView) paidByOtherInsurerView).removeTextChangedListener(paidByOtherInsurerWatcher);
    paidByOtherInsurerWatcher = null;
    paidByOtherInsurerView = null;

    // The click-only views just have their listener set to null and are then forgotten.
    createExpenseView.setOnClickListener(null);
    createExpenseView = null;

    deleteExpenseView.setOnClickListener(null);
    deleteExpenseView = null;

    sampleReceiptLinkView.setOnClickListener(null);
    sampleReceiptLinkView = null;

    datePickerView.setOnClickListener(null);
    datePickerView = null;

    pharmacyChooserView.setOnClickListener(null);
    pharmacyChooserView = null;

    addReceiptImageView.setOnClickListener(null);
    addReceiptImageView = null;
  }
}
