/*
 * Connects the general expense dialog fragment to its layout, and later undoes that connection.
 * The constructor finds each required view under source, assigns it to the fragment's fields, and
 * attaches focus, click and item-selection listeners that call the fragment's handlers. It adds no
 * text watchers, so the amount handlers run only when focus moves, not on each keystroke. Views
 * that carry listeners are kept here so unbind can detach them; unbind nulls target first and
 * throws if called again.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.AdapterView;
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

public class PBCAddExpenseDialogFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null here as the sign that the bindings
   * are already cleared.
   */
  private PBCAddExpenseDialogFragment target;

  /**
   * Each View field below keeps a view that received a listener, so unbind can reset that listener
   * to null.
   */
  private View claimAmountView;

  private View otherAmountView;

  private View paidByProvinceAmountView;

  private View createExpenseView;

  private View chooseProviderView;

  private View receiptButtonView;

  private View dateChooserView;

  private View claimantsView;

  private View deleteButtonView;

  /**
   * Every id below must exist in source with the expected type; otherwise Butterknife's Utils
   * throws an error naming the field from the description. The anonymous listeners capture target,
   * so they keep the fragment reachable until unbind.
   */
  public PBCAddExpenseDialogFragment_ViewBinding(final PBCAddExpenseDialogFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.amount, "field 'mClaimAmount' and method 'onExpenseAmountFocusChanged'");
    target.mClaimAmount = Utils.castView(view, R.id.amount, "field 'mClaimAmount'", EditText.class);
    claimAmountView = view;
    // Passes hasFocus, which is true on gaining focus and false on losing it. The amount fields
    // have no watcher, so this is their only hook.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onExpenseAmountFocusChanged(hasFocus);
      }
    });
    // Nature of illness is bound as a field only, with no listener.
    target.mNatureOfIllness = Utils.findRequiredViewAsType(source, R.id.expense_nature_of_illness, "field 'mNatureOfIllness'", EditText.class);
    view = Utils.findRequiredView(source, R.id.expense_other_insurer_amount, "field 'mOtherAmount' and method 'onExpenseOtherInsurerAmountFocusChanged'");
    target.mOtherAmount = Utils.castView(view, R.id.expense_other_insurer_amount, "field 'mOtherAmount'", EditText.class);
    otherAmountView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onExpenseOtherInsurerAmountFocusChanged(hasFocus);
      }
    });
    // The province amount follows the same focus-only pattern as the claim amount.
    view = Utils.findRequiredView(source, R.id.expense_amount_paid_by_province, "field 'mPaidByProvinceAmount' and method 'onProvinceAmountFocusChanged'");
    target.mPaidByProvinceAmount = Utils.castView(view, R.id.expense_amount_paid_by_province, "field 'mPaidByProvinceAmount'", EditText.class);
    paidByProvinceAmountView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onProvinceAmountFocusChanged(hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.create_expense, "field 'mCreateExpense' and method 'onCreateExpenseClicked'");
    target.mCreateExpense = Utils.castView(view, R.id.create_expense, "field 'mCreateExpense'", Button.class);
    createExpenseView = view;
    // Debounced: a tap on any debounced view is ignored until the reset posted by the previous tap
    // runs, so a quick double tap creates once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCreateExpenseClicked();
      }
    });
    // Fields bound with no listener; unbind only nulls them.
    target.mDateField = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDateField'", TextView.class);
    target.mProvider = Utils.findRequiredViewAsType(source, R.id.provider, "field 'mProvider'", TextView.class);
    target.mAmountPaidByProvinceContainer = Utils.findRequiredViewAsType(source, R.id.expense_amount_paid_by_province_container, "field 'mAmountPaidByProvinceContainer'", LinearLayout.class);
    target.mOtherInsurerAmountContainer = Utils.findRequiredViewAsType(source, R.id.expense_other_insurer_amount_container, "field 'mOtherInsurerAmountContainer'", LinearLayout.class);
    target.mTypeOfExpenseContainer = Utils.findRequiredViewAsType(source, R.id.type_of_expense, "field 'mTypeOfExpenseContainer'", LinearLayout.class);
    // Android also reports the spinner's initial selection once it is laid out with an adapter, so
    // onExpenseClaimantItemSelected can run without a user choice. Only the position is passed on,
    // and onNothingSelected does nothing.
    view = Utils.findRequiredView(source, R.id.claimants, "field 'mClaimants' and method 'onExpenseClaimantItemSelected'");
    target.mClaimants = Utils.castView(view, R.id.claimants, "field 'mClaimants'", Spinner.class);
    claimantsView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
        target.onExpenseClaimantItemSelected(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    target.mBenefits = Utils.findRequiredViewAsType(source, R.id.benefits_available, "field 'mBenefits'", Spinner.class);
    // The delete control is an ImageView that still takes a debounced click listener.
    view = Utils.findRequiredView(source, R.id.expense_delete, "field 'mDeleteButton' and method 'onDeleteExpenseClicked'");
    target.mDeleteButton = Utils.castView(view, R.id.expense_delete, "field 'mDeleteButton'", ImageView.class);
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDeleteExpenseClicked();
      }
    });
    target.mHSAOption = Utils.findRequiredViewAsType(source, R.id.expense_hsa_info, "field 'mHSAOption'", Spinner.class);
    target.mOtherPlanOption = Utils.findRequiredViewAsType(source, R.id.expense_other_insurer_info, "field 'mOtherPlanOption'", Spinner.class);
    target.mReceiptMessage = Utils.findRequiredViewAsType(source, R.id.receipt_message, "field 'mReceiptMessage'", TextView.class);
    target.mNumberOfMinutesContainer = Utils.findRequiredViewAsType(source, R.id.expense_number_of_minutes_container, "field 'mNumberOfMinutesContainer'", LinearLayout.class);
    target.mNumberOfMinutes = Utils.findRequiredViewAsType(source, R.id.expense_number_of_minutes, "field 'mNumberOfMinutes'", Spinner.class);
    // Click-only views get no fragment field; the stored reference here is the only one unbind
    // uses.
    view = Utils.findRequiredView(source, R.id.provider_selector, "method 'onChooseProviderClicked'");
    chooseProviderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onChooseProviderClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.receipt_button, "method 'onReceiptButtonClicked'");
    receiptButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onReceiptButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.date_chooser_button, "method 'onDateChooserClicked'");
    dateChooserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDateChooserClicked();
      }
    });
  }

  /**
   * Nulls target before anything else, so a second call throws; it then clears the fragment's
   * fields and each listener so that neither side keeps the other reachable.
   */
  @Override
  public void unbind() {
    PBCAddExpenseDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClaimAmount = null;
    target.mNatureOfIllness = null;
    target.mOtherAmount = null;
    target.mPaidByProvinceAmount = null;
    target.mCreateExpense = null;
    target.mDateField = null;
    target.mProvider = null;
    target.mAmountPaidByProvinceContainer = null;
    target.mOtherInsurerAmountContainer = null;
    target.mTypeOfExpenseContainer = null;
    target.mClaimants = null;
    target.mBenefits = null;
    target.mDeleteButton = null;
    target.mHSAOption = null;
    target.mOtherPlanOption = null;
    target.mReceiptMessage = null;
    target.mNumberOfMinutesContainer = null;
    target.mNumberOfMinutes = null;

    // Listeners are detached through this object's stored views, which were not touched by the
    // field nulling above.
    claimAmountView.setOnFocusChangeListener(null);
    claimAmountView = null;

    otherAmountView.setOnFocusChangeListener(null);
    otherAmountView = null;

    paidByProvinceAmountView.setOnFocusChangeListener(null);
    paidByProvinceAmountView = null;

    createExpenseView.setOnClickListener(null);
    createExpenseView = null;

    chooseProviderView.setOnClickListener(null);
    chooseProviderView = null;

    receiptButtonView.setOnClickListener(null);
    receiptButtonView = null;

    dateChooserView.setOnClickListener(null);
    dateChooserView = null;

    ((AdapterView<?>) claimantsView).setOnItemSelectedListener(null);
    // The claimant spinner's selection listener was cleared by setting null on the line above,
    // cast back to AdapterView to match how it was set.
    claimantsView = null;

    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
  }
}
