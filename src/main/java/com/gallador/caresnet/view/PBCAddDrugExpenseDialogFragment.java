/*
 * Collects one drug expense for ClaimManager's current claim submission in a dialog, either as a
 * new entry or as a replacement for an existing one. onCreateView binds the views and loads
 * covered lives, the SA code cut-off date and the address, from cache or over the network. It then
 * registers the drug benefit and, in edit mode, refills every field from the stored expense. The
 * DIN must be verified through AccountManager before saving; showDrugCoverage then enables saving
 * and builds the package-type list, which is filtered by the receipt date text. Amount fields
 * drive updateTotals, and onCreateExpenseClicked validates the form, copies it into expense,
 * stores it in the submission, notifies the host and dismisses.
 */
package com.gallador.caresnet.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import app.claims.AccountManager;
import app.claims.ClaimManager;
import app.lockscreen.SecureBaseActivity;

import com.gallador.caresnet.PBCCaresnetApplication;
import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.model.address.PBCAddress;
import com.gallador.caresnet.model.benefits.PBCDrugCoverage;
import com.gallador.caresnet.model.certificate.PBCCoveredLife;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionBenefit;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionProvider;
import com.gallador.caresnet.model.claim.PBCDrugClaimSubmissionExpense;
import com.gallador.caresnet.model.claim.PBCHSAOption;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.quote.DatePickerFragment;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.CameraUtils;
import com.gallador.caresnet.util.CobTypeResolver;
import com.gallador.caresnet.util.DecimalInputFilter;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.util.PhoneCallHelper;
import com.gallador.caresnet.util.TravelRange;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import adapter.ClaimantSpinnerAdapter;
import adapter.DaysSupplyReasonAdapter;
import adapter.PackageTypeSpinnerAdapter;
import adapter.ReceiptAdapter;

import org.joda.time.DateTime;

/**
 * Implements ReceiptRemoveListener so the receipt strip can report a removal back into
 * receiptUris. onAttach requires the host context to implement ExpenseListener.
 */
public class PBCAddDrugExpenseDialogFragment extends BasePBCFragment implements ReceiptAdapter.ReceiptRemoveListener {

    /**
     * Used by formatAmountField to rewrite amounts in Canadian currency form once editing ends,
     * for example 12.5 becomes $12.50.
     */
    private static final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.CANADA);
    /**
     * Created only in showDrugCoverage, so it is null until a DIN has been verified or edit mode
     * has restored a coverage.
     */
    private PackageTypeSpinnerAdapter packageTypeAdapter;
    /**
     * Holds the first coverage without a custom message from the last verification, or the stored
     * coverage in edit mode. Save and validation read its package types and DIN.
     */
    private PBCDrugCoverage currentCoverage;
    /**
     * Registered in onCreateView with the PickVisualMedia contract; the picked Uri goes to
     * addReceiptFromUri.
     */
    private ActivityResultLauncher galleryLauncher;
    /**
     * Registered with the RequestPermission contract, despite its name; the grant result goes to
     * onCameraPermissionResult, which then starts the capture.
     */
    private ActivityResultLauncher cameraLauncher;
    /**
     * Destination Uri returned by the PhoneCallHelper capture calls, read back in onActivityResult
     * for request code 0.
     */
    private Uri cameraImageUri;
    /**
     * Both flags record which receipt source was chosen last, so onRequestPermissionsResult starts
     * a capture only when the camera was picked.
     */
    private boolean pendingCameraPermission = false;
    private boolean pendingGalleryPermission = false;

    @BindView(R.id.mBCPharmacySpinner)
    Spinner mBCPharmacySpinner;

    /**
     * Display-only prefix field; onCreateView removes its key listener so it cannot be typed into.
     */
    @BindView(R.id.saCodePlaceholder)
    EditText mSaCodePlaceholderField;

    /**
     * Holds the 4-character SA code without its prefix; "BCSA" is prepended on save and stripped
     * again when editing.
     */
    @BindView(R.id.saCodeField)
    EditText mSaCodeField;

    /**
     * Visible only while the pharmacy spinner is at position 0.
     */
    @BindView(R.id.sa_code_container)
    LinearLayout mSACodeConainter;

    @BindView(R.id.drugClaimClaimantSpinner)
    Spinner mDrugClaimClaimantSpinner;

    @BindView(R.id.drugClaimReceiptDate)
    TextView mDrugClaimReceiptDate;

    @BindView(R.id.drugClaimQuantity)
    EditText mDrugClaimQuantity;

    @BindView(R.id.drugClaimDaysSupply)
    EditText mDrugClaimDaysSupply;

    /**
     * Shown only when days supply exceeds 100; its TravelRange value becomes the expense's
     * intervCode.
     */
    @BindView(R.id.drugClaimDaysSupplyReasonSpinner)
    Spinner mDrugClaimDaysSupplyReasonSpinner;

    @BindView(R.id.drugClaimCost)
    EditText mDrugClaimCost;

    @BindView(R.id.drugClaimFee)
    EditText mDrugClaimFee;

    @BindView(R.id.drugClaimAmountPaidByProvince)
    EditText mDrugClaimAmountPaidByProvince;

    /**
     * Visible only when the other-plan spinner is at position 2.
     */
    @BindView(R.id.drugClaimAmountPaidByOtherInsurerContainer)
    LinearLayout mOtherInsurerAmountContainer;

    @BindView(R.id.drugClaimAmountPaidByOtherInsurer)
    EditText mDrugClaimAmountPaidByOtherInsurer;

    @BindView(R.id.drugClaimAmountPaidByManufacturer)
    EditText mDrugClaimAmountPaidByManufacturer;

    /**
     * Position 0 means nothing chosen. The expense stores position minus one, so position 0 is
     * saved as -1.
     */
    @BindView(R.id.otherPlanOption)
    Spinner mOtherPlanOption;

    @BindView(R.id.drugClaimDrugVerificationPanel)
    View mDrugClaimDrugVerificationPanel;

    @BindView(R.id.drugClaimDescription)
    EditText mDrugClaimDescription;

    @BindView(R.id.drugBCPharmacyChooserButtonText)
    TextView mDrugClaimPharmacySelected;

    @BindView(R.id.drugClaimCreateExpenseButton)
    Button mDrugClaimCreateExpenseButton;

    @BindView(R.id.drugClaimTotal)
    TextView mDrugClaimTotal;

    @BindView(R.id.drugClaimPatientPaid)
    TextView mDrugClaimPatientPaid;

    @BindView(R.id.drugClaimDrugVerificationFeedback)
    TextView mDrugClaimDrugVerificationFeedback;

    /**
     * Despite its field name, this is bound to the pharmacy chooser button. It is shown after a
     * successful verification and hidden on failure or reset.
     */
    @BindView(R.id.pharmacyChooserButton)
    View mDrugClaimDinVerifiedPanel;

    @BindView(R.id.drugCodeField)
    EditText mDrugCodeField;

    @BindView(R.id.drugCodeVerifyButton)
    Button mDrugCodeVerifyButton;

    @BindView(R.id.deleteExpenseButton)
    ImageView mDrugExpenseDeleteButton;

    /**
     * Visible only when the verified coverage lists two or more package types.
     */
    @BindView(R.id.drugClaimQuantityUofMContainer)
    LinearLayout mPackageTypeContainer;

    @BindView(R.id.drugClaimQuantityUofMSpinner)
    Spinner mDrugPackageTypeSpinner;

    /**
     * The selected position indexes PBCHSAOption.values() directly.
     */
    @BindView(R.id.hsaOption)
    Spinner mHSAOption;

    /* List of receipts to be added */
    private List<Uri> receiptUris = new ArrayList<>();
    /**
     * Passed to ReceiptAdapter in onCreateView and never reassigned, so appending a thumbnail and
     * calling notifyDataSetChanged refreshes the strip.
     */
    private final List<Bitmap> receiptThumbnails = new ArrayList<>();
    /**
     * Host activity cast in onAttach; it is told whenever the submission's expense list changes.
     */
    private ExpenseListener listener;
    /**
     * Covered lives with status 4 removed; backs the claimant spinner.
     */
    private List<PBCCoveredLife> coveredLives;
    /**
     * Set by the date picker or by parsing the stored date of service in edit mode; on save it is
     * formatted into dateOfService.
     */
    private Date receiptDate;
    private ClaimantSpinnerAdapter claimantAdapter;
    /**
     * Taken from AccountManager's cache, or fetched asynchronously in onCreateView; it stays null
     * if the fetch reports errors.
     */
    private Date saCodeCutOffDate;
    /**
     * True when the address's province ID equals 2. It may be filled in asynchronously after
     * onCreateView returns.
     */
    private boolean isBcResident;
    /**
     * Written only by validateReceiptDate.
     */
    private boolean receiptDateValid;
    /**
     * Set by selectPharmacy or edit-mode restore, and cleared when the user changes the pharmacy
     * spinner. validateExpense requires it to be non-null.
     */
    private PBCClaimSubmissionProvider selectedProvider;
    /**
     * Read from the current certificate's policy benefits; it controls the HSA spinner, the HSA
     * validation and applyHSA.
     */
    private boolean hasHsa = false;

    /**
     * A fresh object built in onCreateView. In edit mode it replaces originalExpense on save
     * instead of modifying it.
     */
    private PBCDrugClaimSubmissionExpense expense;
    /**
     * The stored expense loaded from the submission at expenseIndex; only set in edit mode.
     */
    private PBCDrugClaimSubmissionExpense originalExpense;

    /**
     * Both values come from the fragment arguments set by newInstance and are read near the end of
     * onCreateView.
     */
    private boolean isEditMode;
    private int expenseIndex;

    private ReceiptAdapter receiptAdapter;

    /**
     * Formats the amount when the keyboard's Next or Done action fires. It returns false, so the
     * default IME handling, such as moving focus, still happens.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if ((actionId == EditorInfo.IME_ACTION_NEXT)
                    || (actionId == EditorInfo.IME_ACTION_DONE)) {
                formatAmountField((EditText) v);
            }
            return false;
        }
    };

    /**
     * Attached to the DIN field only after verification, so tapping the locked field offers a
     * reset instead of editing it.
     */
    private final View.OnClickListener resetDrugCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showResetDrugCodeDialog();
        }
    };

    @Override
    protected String getTitleText() {
        return getString(R.string.drug_claims);
    }

    /**
     * expenseNumber is an index into the submission's expense list and is used only when
     * isEditMode is true and the index is greater than -1.
     */
    public static PBCAddDrugExpenseDialogFragment newInstance(int expenseNumber, boolean isEditMode) {
        PBCAddDrugExpenseDialogFragment frag = new PBCAddDrugExpenseDialogFragment();
        Bundle args = new Bundle();
        args.putInt("EXPENSE_NUMBER", expenseNumber);
        args.putBoolean("IS_EDIT", isEditMode);

        frag.setArguments(args);

        return frag;
    }

    /**
     * The verify button is enabled for 1 to 8 characters; an empty field or a 9-character code
     * disables it.
     */
    private void updateVerifyButtonState(CharSequence s) {
        mDrugCodeVerifyButton.setEnabled(s.length() > 0 && s.length() <= 8);
    }

    /**
     * Total is cost plus fee; patient paid is that total minus the province, other-insurer and
     * manufacturer amounts. Example: cost 40, fee 10, province 20, insurer 5, manufacturer 0 gives
     * Total $50.00 and Patient paid $25.00. Every amount field's text change calls this method.
     */
    private void updateTotals() {
        double drugCost = AppUtils.parseCurrency(mDrugClaimCost.getText().toString());
        double professionalFee = AppUtils.parseCurrency(mDrugClaimFee.getText().toString());
        double amtPaidByProvince = AppUtils.parseCurrency(mDrugClaimAmountPaidByProvince.getText().toString());
        mDrugClaimTotal.setText(String.format("$%.2f", drugCost + professionalFee));
        double amtPaidByInsurer = AppUtils.parseCurrency(mDrugClaimAmountPaidByOtherInsurer.getText().toString());
        double amtPaidByManufacturer = AppUtils.parseCurrency(mDrugClaimAmountPaidByManufacturer.getText().toString());
        mDrugClaimPatientPaid.setText(String.format("$%.2f", drugCost + professionalFee - amtPaidByProvince - amtPaidByInsurer - amtPaidByManufacturer));
    }

    @Override
    protected String getScreenName() {
        return "Add Drug Expense";
    }

    /**
     * Each amount field has a text-change handler that recomputes totals, and a focus handler that
     * formats the amount when focus leaves the field.
     */
    @OnTextChanged(R.id.drugClaimCost)
    protected void onDrugClaimCostUpdated() {
        updateTotals();
    }

    @OnTextChanged(R.id.drugCodeField)
    protected void onDrugCodeTextFieldChanged(CharSequence s) {
        updateVerifyButtonState(s);
    }

    /**
     * Bound to the days-supply field, not the DIN field. Empty or non-numeric text counts as 0.
     * Above 100 the reason spinner appears and its current TravelRange value is copied into
     * intervCode; otherwise the spinner is hidden and intervCode becomes -1. Example: 90 hides it,
     * 120 shows it.
     */
    @OnTextChanged(R.id.drugClaimDaysSupply)
    protected void onDrugCodeTextChanged(CharSequence s) {
        int drugCode = 0;
        try {
            drugCode = Integer.parseInt(s.toString());
        } catch (NumberFormatException ex) {
            // Non-numeric input is treated as 0
        }

        if (drugCode > 100) {
            mDrugClaimDaysSupplyReasonSpinner.setVisibility(View.VISIBLE);
            expense.setIntervCode(((TravelRange) mDrugClaimDaysSupplyReasonSpinner.getSelectedItem()).getValue());
        } else {
            mDrugClaimDaysSupplyReasonSpinner.setVisibility(View.GONE);
            expense.setIntervCode(-1);
        }
    }

    @OnTextChanged(R.id.drugClaimFee)
    protected void onDrugClaimFeeUpdated() {
        updateTotals();
    }

    @OnTextChanged(R.id.drugClaimAmountPaidByProvince)
    protected void onDrugClaimAmountPaidByProvinceUpdated() {
        updateTotals();
    }

    @OnFocusChange(R.id.drugClaimCost)
    protected void onDrugClaimCostFocusChanged(boolean focused) {
        if (!focused) {
            formatAmountField(mDrugClaimCost);
        }
    }

    @OnFocusChange(R.id.drugClaimFee)
    protected void onDrugClaimFeeFocusChanged(boolean focused) {
        if (!focused) {
            formatAmountField(mDrugClaimFee);
        }
    }

    @OnFocusChange(R.id.drugClaimAmountPaidByProvince)
    protected void onDrugClaimAmountPaidByProvinceFocusChanged(boolean focused) {
        if (!focused) {
            formatAmountField(mDrugClaimAmountPaidByProvince);
        }
    }

    @OnFocusChange(R.id.drugClaimAmountPaidByOtherInsurer)
    protected void onDrugClaimAmountPaidByOtherInsurerFocusChanged(boolean focused) {
        if (!focused) {
            formatAmountField(mDrugClaimAmountPaidByOtherInsurer);
        }
    }

    @OnTextChanged(R.id.drugClaimAmountPaidByOtherInsurer)
    protected void onDrugClaimAmountPaidByOtherInsurer() {
        updateTotals();
    }

    @OnFocusChange(R.id.drugClaimAmountPaidByManufacturer)
    protected void onDrugClaimAmountPaidByManufacturerFocusChanged(boolean focused) {
        if (!focused) {
            formatAmountField(mDrugClaimAmountPaidByManufacturer);
        }
    }

    @OnTextChanged(R.id.drugClaimAmountPaidByManufacturer)
    protected void onDrugClaimAmountPaidByManufacturerUpdated() {
        updateTotals();
    }

    /**
     * Validate receipt date against SA code cutoff date
     */
    private void validateReceiptDate() {
        // The receipt date counts as valid when either date is missing, or when the receipt falls
        // after the cut-off and isBcResident is true. Example: a receipt after the cut-off with
        // isBcResident false is marked invalid.
        if (receiptDate == null || saCodeCutOffDate == null ||
                (receiptDate.after(saCodeCutOffDate) && isBcResident)) {
            receiptDateValid = true;
        } else {
            receiptDateValid = false;
        }
    }

    /**
     * Non-empty text is parsed with AppUtils.parseCurrency and rewritten in currency form; empty
     * text stays empty. The setText call fires the field's text-change handler, so totals are
     * recomputed.
     */
    private void formatAmountField(EditText view) {
        view.setText(view.getText().length() > 0 ?
                currencyFormat.format(AppUtils.parseCurrency(view.getText().toString())) : "");
    }

    /**
     * Switches the form into the verified state. The DIN field is locked with TYPE_NULL input and
     * now opens the reset dialog, the panel turns green, Save is enabled, and the feedback shows
     * brand, name and strength. It then rebuilds the package-type adapter and filters it by the
     * receipt date.
     */
    private void showDrugCoverage(PBCDrugCoverage coverage) {
        mDrugCodeVerifyButton.setEnabled(false);
        mDrugCodeField.setInputType(InputType.TYPE_NULL);
        mDrugCodeField.setOnClickListener(resetDrugCodeClickListener);

        mDrugClaimDrugVerificationPanel.setBackgroundResource(R.drawable.verifypanel_green);
        mDrugClaimDinVerifiedPanel.setVisibility(View.VISIBLE);
        mDrugClaimCreateExpenseButton.setEnabled(true);
        mDrugClaimDrugVerificationFeedback.setText(coverage.getDrugBrandName() + " - \n" +
                coverage.getDrugName() + " - " + coverage.getStrength());
        expense.setIsDrugCodeVerified(true);
        // Null or single-item package lists hide the container; for example, three package types
        // make it visible.
        boolean hasDrugPackage = coverage.getPackageTypes() == null || coverage.getPackageTypes().size() < 2 ? false : true;
        mPackageTypeContainer.setVisibility(hasDrugPackage ? View.VISIBLE : View.GONE);
        List<PBCDrugCoverage.DrugPackageType> packageTypes = new ArrayList<>();
        // A blank placeholder with id "0" always occupies position 0, so real package types start
        // at 1 and position 0 means none chosen.
        packageTypes.add(0, new PBCDrugCoverage.DrugPackageType("0", "", new Date(Long.MAX_VALUE), new Date(Long.MIN_VALUE)));
        if (coverage.getPackageTypes() != null) {
            packageTypes.addAll(coverage.getPackageTypes());
        }
        packageTypeAdapter = new PackageTypeSpinnerAdapter(getActivity(), packageTypes);
        mDrugPackageTypeSpinner.setAdapter(packageTypeAdapter);
        // When no receipt date has been picked yet, today's date in "MMM d, yyyy" form is used as
        // the filter text instead.
        String receiptDateText = mDrugClaimReceiptDate.getText().toString();
        if (receiptDateText == null || receiptDateText.isEmpty()) {
            receiptDateText = DateTime.now().toString("MMM d, yyyy");
        }
        packageTypeAdapter.getFilter().filter(receiptDateText);
    }

    /**
     * Receives the photo picker result, which is null when the user cancels. A Uri whose bitmap
     * cannot be loaded is ignored. Otherwise the Uri is kept, a 100x100 thumbnail is added, the
     * full bitmap is recycled to free memory, and the expense is pointed at the receipt list.
     */
    private void addReceiptFromUri(Uri uri) {
        if (uri != null) {
            Bitmap bitmap = AppUtils.loadBitmapFromUri(uri, getActivity());
            if (bitmap != null) {
                receiptUris.add(uri);
                Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
                bitmap.recycle();
                receiptThumbnails.add(thumbnail);
                receiptAdapter.notifyDataSetChanged();
                expense.setReceipts(receiptUris);
            }
        }
    }

    /**
     * When permission is granted, the capture starts and its destination Uri is kept. When it is
     * denied, a dialog is shown with request code 750.
     */
    private void onCameraPermissionResult(Boolean granted) {
        if (granted) {
            cameraImageUri = PhoneCallHelper.captureReceipt(this, cameraLauncher);
        } else {
            PhoneCallHelper.showPermissionDeniedDialog(getContext(), 750);
        }
    }

    /**
     * Offers both gallery and camera when the device reports at least one camera, and only the
     * gallery otherwise. Each choice sets the pending flags and checks isAdded first, because the
     * dialog can outlive the fragment.
     */
    private void showReceiptSourceDialog() {
        DialogInterface.OnClickListener gallerySelectedListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                pendingCameraPermission = false;
                pendingGalleryPermission = true;
                if (isAdded()) {
                    galleryLauncher.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
                }
            }
        };

        DialogInterface.OnClickListener cameraSelectedListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                pendingCameraPermission = true;
                pendingGalleryPermission = false;
                if (isAdded()) {
                    cameraImageUri = PhoneCallHelper.captureReceipt(
                            PBCAddDrugExpenseDialogFragment.this, cameraLauncher);
                }
            }
        };

        int cameraCount = CameraUtils.INSTANCE.getNumberOfCamerasLollipop(requireActivity());
        if (cameraCount > 0) {
            Dialog dlg = DialogHelper.showTwoButtonDialog(getActivity(), R.string.get_receipt_title,
                    R.string.get_receipt_details, R.string.select_from_gallery,
                    gallerySelectedListener, R.string.take_photo, cameraSelectedListener);
            dlg.show();
        }
        else {
            Dialog dlg = DialogHelper.showNegativeDialog(getActivity(), R.string.get_receipt_title,
                    R.string.get_receipt_details, R.string.select_from_gallery,
                    gallerySelectedListener);
            dlg.show();
        }
    }

    /**
     * Copies the original expense's Uri list so that edits do not touch the stored list before
     * saving. A Uri whose bitmap fails to load stays in receiptUris but gets no thumbnail.
     */
    private void loadExistingReceipts() {
        receiptUris = new ArrayList<>(originalExpense.getReceipts());
        for (Uri uri : receiptUris) {
            Bitmap bitmap = AppUtils.loadBitmapFromUri(uri, getActivity());
            if (bitmap != null) {
                Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
                bitmap.recycle();
                receiptThumbnails.add(thumbnail);
            }
        }
        receiptAdapter.notifyDataSetChanged();
    }
    

    @OnClick(R.id.addReceiptButton)
    @SuppressWarnings("unused")
    protected void onAddReceiptImageClicked() {
        // If UI busy ignore taps
        if (isBusy()) return;

        // Receipt images are capped per submission. Edit mode swaps this expense's stored count
        // for its working count; new mode adds this expense's receipts. Example: submission 9,
        // original 2, working 3 gives 9 - 2 + 3 = 10, which is refused. A new expense with 7 in
        // the submission and 2 attached gives 9 and is allowed.
        int numberOfReceiptsInThisClaim = ClaimManager.INSTANCE.getCurrentSubmission().getNumberOfReceiptImages();
        int currentExpense = isEditMode ? originalExpense.getReceipts().size() : expense.getReceipts().size();

        /* We need to remove the receipts images of the current expenses
         * so we can check for the correct number of total receipts */
        if (isEditMode) {
            numberOfReceiptsInThisClaim = numberOfReceiptsInThisClaim - currentExpense + receiptUris.size();
        }
        else {
            numberOfReceiptsInThisClaim += currentExpense;
        }

        if (numberOfReceiptsInThisClaim >= 10) {
            DialogHelper.showMessageDialog(getContext(), R.string.invalid_file_upload, R.string.invalid_file_upload_message).show();
        } else {
            showReceiptSourceDialog();
        }
    }


    /**
     * validateExpense shows its own message dialog when it fails, so this method simply returns in
     * that case.
     */
    @OnClick(R.id.saveExpenseButton)
    @SuppressWarnings("unused")
    protected void onCreateExpenseClicked() {
        // Ensure the fragment is still valid
        if (!AppUtils.isFragmentActive(this) || isBusy() || !validateExpense()) return;

        ClaimManager claimManager = ClaimManager.INSTANCE;
        PBCClaimSubmissionProvider provider = claimManager.getSelectedProvider();

        // The SA code is stored with a "BCSA" prefix, for example 1234 becomes BCSA1234; an empty
        // field leaves the code unset.
        if (mSaCodeField.getText() != null && mSaCodeField.getText().length() > 0) {
            String code = "BCSA";
            code += mSaCodeField.getText().toString();
            expense.setSpecialAuthCode(code);
        }
        // Claimant name and covered-life ID both come from the selected spinner item; validation
        // has already ensured one is selected.
        expense.setClaimant(((PBCCoveredLife) mDrugClaimClaimantSpinner.getSelectedItem()).getDependantName());
        expense.setCoveredLifeID(Integer.toString(((PBCCoveredLife) mDrugClaimClaimantSpinner.getSelectedItem()).getCoveredLifeID()));
        expense.setDrugCode(currentCoverage.getDrugIdentificationNumber());
        // Quantity and days supply are parsed directly, because validation has already rejected
        // empty values for both.
        expense.setDateOfService(PBCCaresnetApplication.createDateFormat(getContext()).format(receiptDate));
        expense.setDrugQuantity(Double.parseDouble(mDrugClaimQuantity.getText().toString()));
        expense.setDaysSupply(Integer.parseInt(mDrugClaimDaysSupply.getText().toString()));
        // intervCode is recomputed here from the saved days supply rather than relying on the last
        // text-change handler.
        expense.setIntervCode(expense.getDaysSupply() > 100 ? ((TravelRange) mDrugClaimDaysSupplyReasonSpinner.getSelectedItem()).getValue() : -1);
        expense.setReceipts(receiptUris);
        expense.setDrugCost(AppUtils.parseCurrency(mDrugClaimCost.getText().toString()));
        expense.setProfessionalFee(AppUtils.parseCurrency(mDrugClaimFee.getText().toString()));
        expense.setProvPlanAmount(AppUtils.parseCurrency(mDrugClaimAmountPaidByProvince.getText().toString()));
        expense.setDrugCoverage(currentCoverage);
        String otherInsuredPlanPaidAmount = mDrugClaimAmountPaidByOtherInsurer.getText().toString();
        expense.setOtherPlanPaidAmount(String.valueOf(AppUtils.parseCurrency(otherInsuredPlanPaidAmount)));
        expense.setCoupon(AppUtils.parseCurrency(mDrugClaimAmountPaidByManufacturer.getText().toString()));
        expense.setNatureOfIllnessOrInjury(mDrugClaimDescription.getText().toString());
        // The provider comes from ClaimManager's selected provider, not from the selectedProvider
        // field.
        expense.setProvider(provider);
        expense.setEClaimProviderID(provider.getEClaimProviderID());
        expense.setDrgConvertUomId("0");

        // With no package types the id stays "0". With one type, a spinner count of 2 means the
        // placeholder plus that type survived the date filter, so row 1's id is used. With several
        // types, the selected row's id is used unless only the placeholder remains.
        if (currentCoverage.getPackageTypes() == null || currentCoverage.getPackageTypes().isEmpty()) {
            expense.setDrgConvertUomId("0");
        } else if (currentCoverage.getPackageTypes().size() < 2) {
            if (mDrugPackageTypeSpinner.getCount() == 2) {
                expense.setDrgConvertUomId(packageTypeAdapter.getItem(1).getDrgConvertUomId());
            } else {
                expense.setDrgConvertUomId("0");
            }
        } else {
            if (mDrugPackageTypeSpinner.getCount() == 1) {
                expense.setDrgConvertUomId("0");
            } else {
                expense.setDrgConvertUomId(((PBCDrugCoverage.DrugPackageType)mDrugPackageTypeSpinner.getSelectedItem()).getDrgConvertUomId());
            }
        }

        if (hasHsa) {
            // The spinner position indexes the enum values directly, matching the HSA spinner
            // listener.
            expense.setHSAOption(PBCHSAOption.values()[mHSAOption.getSelectedItemPosition()]);
        }

        // Runs after every field is set, because it resolves the COB type from the finished
        // expense.
        CobTypeResolver.resolveExternalCobType(expense);

        // Edit mode removes the original and inserts the replacement at expenseIndex, which keeps
        // the list order. A new expense is appended.
        if (isEditMode) {
            claimManager.getCurrentSubmission().getExpenses().remove(originalExpense);
            claimManager.getCurrentSubmission().getExpenses().add(expenseIndex, expense);
        }
        else {
            claimManager.getCurrentSubmission().getExpenses().add(expense);
        }

        // The host is notified before ClaimManager's selected provider is cleared, so the next
        // expense dialog starts without a pharmacy.
        listener.notifyExpensesChanged();
        /* Reset the ClaimManager selectedProvider */
        claimManager.setSelectedProvider(null);
        dismiss();
    }

    /**
     * Every flag is computed first, then applyHSA is set, then the checks run in a fixed order.
     * Only the first failure's message is shown and false is returned; true means the form is
     * complete and consistent.
     */
    private boolean validateExpense() {
        boolean claimantSelected = mDrugClaimClaimantSpinner.getSelectedItem() != null;
        boolean drugCodeAdded = mDrugCodeField.getText().length() > 0 && mDrugCodeField.getText().length() <= 8;
        boolean saCodeAdded = mSaCodeField.getText().length() == 4;
        boolean receiptDateSelected = mDrugClaimReceiptDate.getText().length() > 0;
        boolean receiptQuantityAdded = mDrugClaimQuantity.getText().length() > 0;
        boolean drugQuantityAdded = mDrugClaimDaysSupply.getText().length() > 0;
        boolean drugCostAdded = mDrugClaimCost.getText().length() > 0;
        boolean professionalFeeAdded = mDrugClaimFee.getText().length() > 0;
        boolean providerPharmacySelected = selectedProvider != null;
        boolean receiptDescriptionAdded = mDrugClaimDescription.getText().length() > 0;
        // This passes when the plan has no HSA, or when an option past position 0 is selected.
        boolean hsaOptionAdded = !hasHsa || !hasHsa || mHSAOption.getSelectedItemPosition() > 0;
        boolean otherPlanOptionSelected = mOtherPlanOption.getSelectedItemPosition() > 0;
        boolean amountPaidByOtherInsurerAdded = mDrugClaimAmountPaidByOtherInsurer.getText().length() > 0;
        boolean drugQuantityUofmSelected = true;

        // With two or more package types, the spinner must still hold a real row after date
        // filtering, and that row must be selected rather than the placeholder.
        if (currentCoverage.getPackageTypes() != null && !currentCoverage.getPackageTypes().isEmpty()) {
            if (currentCoverage.getPackageTypes().size() == 1) {
                drugQuantityUofmSelected = true;
            } else {
                if (packageTypeAdapter.getCount() < 2) {
                    drugQuantityUofmSelected = false;
                } else {
                    if (mDrugPackageTypeSpinner.getSelectedItemPosition() == 0) {
                        drugQuantityUofmSelected = false;
                    }
                }
            }
        }

        // applyHSA is true only when the plan has an HSA and the option's value equals Yes or
        // HSAOnly. Without an HSA the option is forced to No.
        expense.setApplyHSA(false);
        if (hasHsa) {
            expense.setApplyHSA(expense.getHSAOption() == PBCHSAOption.Yes.getValue() || expense.getHSAOption() == PBCHSAOption.HSAOnly.getValue() ? true : false);
        }
        else {
            expense.setHSAOption(PBCHSAOption.No);
        }

        if (!claimantSelected) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.claim_select_benefit).show();
            return false;
        }

        if (!drugCodeAdded) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.drug_claim_din_empty).show();
            return false;
        }

        // Pharmacy spinner position 0 requires a 4-character SA code; position 1 skips this check.
        if (mBCPharmacySpinner.getSelectedItemPosition() == 0 && !saCodeAdded) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.drug_claim_sa_code_empty).show();
            return false;
        }

        if (!receiptDateSelected) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.drug_claim_receipt_date_empty).show();
            return false;
        }

        if (!receiptQuantityAdded) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.drug_claim_receipt_quantity_empty).show();
            return false;
        }

        if (!drugQuantityUofmSelected) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.drug_claim_quantity_uofm_empty).show();
            return false;
        }

        if (!drugQuantityAdded) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.drug_claim_receipt_days_supply_empty).show();
            return false;
        }

        if (!drugCostAdded) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.drug_claim_cost_empty).show();
            return false;
        }

        if (!professionalFeeAdded) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.drug_claim_fee_empty).show();
            return false;
        }

        if (!otherPlanOptionSelected) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.please_select_other_plan_option).show();
            return false;
        }

        // Other-plan position 2 requires an amount paid by the other insurer.
        if (mOtherPlanOption.getSelectedItemPosition() == 2 && !amountPaidByOtherInsurerAdded) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.other_plan_amount_empty).show();
            return false;
        }

        if (!receiptDescriptionAdded) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.drug_claim_description_empty).show();
            return false;
        }

        // These numeric checks run after the empty checks above, so the parsed text is never
        // empty.
        if (Double.parseDouble(mDrugClaimQuantity.getText().toString()) <= 0) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.invalid_drug_quantity).show();
            return false;
        }

        if (Double.parseDouble(mDrugClaimDaysSupply.getText().toString()) < 1) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.invalid_drug_days).show();
            return false;
        }

        if (AppUtils.parseCurrency(mDrugClaimCost.getText().toString()) <= 0) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.invalid_drug_cost).show();
            return false;
        }

        // Cost plus fee must not exceed 5000. Example: 4800 + 250 = 5050 triggers the warning
        // showing both numbers.
        double total = AppUtils.parseCurrency(mDrugClaimCost.getText().toString()) + AppUtils.parseCurrency(mDrugClaimFee.getText().toString());
        if (total > 5000d) {
            Dialog dialog = DialogHelper.showInfoDialog(getActivity(), "", getString(R.string.total_invalid_warning, total, 5000d));
            dialog.show();
            return false;
        }

        double amountPaidByPlan = AppUtils.parseCurrency(mDrugClaimAmountPaidByProvince.getText().toString());
        double amountPaidByManufacturer = AppUtils.parseCurrency(mDrugClaimAmountPaidByManufacturer.getText().toString());
        double amountPaidByOtherInsurer = AppUtils.parseCurrency(mDrugClaimAmountPaidByOtherInsurer.getText().toString());
        // Third-party payments must be less than the total. Example: a total of 50 with province
        // 30 and insurer 20 is rejected, because 50 <= 50.
        if (AppUtils.parseCurrency(mDrugClaimCost.getText().toString()) + AppUtils.parseCurrency(mDrugClaimFee.getText().toString()) <= amountPaidByPlan
                + amountPaidByOtherInsurer + amountPaidByManufacturer) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.expense_value_invalid).show();
            return false;
        }

        if (!hsaOptionAdded) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.drug_claim_hsa_option_empty).show();
            return false;
        }

        if (!providerPharmacySelected) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.bc_pharmacy_tap_to_select_text).show();
            return false;
        }

        return true;
    }

    @OnClick(R.id.bcPharmacyChooserButton)
    @SuppressWarnings("unused")
    protected void onPharmacyChooserSelected() {
        // Opens the provider chooser full screen. selectPharmacy later reads the choice from
        // ClaimManager's selected provider.
        ProviderChoiceFragment choiceFragment = new ProviderChoiceFragment();
        choiceFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoSwipeFullScreenDialogFragment);
        choiceFragment.show(getFragmentManager(), getString(R.string.take_action_select_provider));
    }

    @OnClick(R.id.pharmacyReceiptSampleLink)
    @SuppressWarnings("unused")
    protected void onPharmacyReceiptSampleLinkClicked() {
        // Show Receipt sample
        DialogFragment dialog = WebBrowserFragment.newInstance(getString(R.string.pharmacy_sample_title), getString(R.string.pharmacy_sample));
        dialog.show(getFragmentManager(), "web-browser-fragment");
    }

    @OnClick(R.id.receiptDatePickerButton)
    @SuppressWarnings("unused")
    protected void onDatePickerClicked() {
        if (isBusy()) return;

        // calendar seeds the picker, c holds today for the after-today check, and minDateCalendar
        // is the earliest allowed date.
        Calendar calendar = Calendar.getInstance();
        Calendar c = Calendar.getInstance();

        Calendar minDateCalendar = Calendar.getInstance();
        // The minimum is two years and one month back. In January, month -1 is normalised by the
        // lenient Calendar to December of the year before.
        minDateCalendar.set(Calendar.YEAR, minDateCalendar.get(Calendar.YEAR) - 2);
        minDateCalendar.set(Calendar.MONTH, minDateCalendar.get(Calendar.MONTH) - 1);

        if (receiptDate != null) {
            calendar.setTime(receiptDate);
        }
        DatePickerFragment fragment = DatePickerFragment.newInstanceWithRange(
                minDateCalendar.getTime(), Calendar.getInstance().getTime(), calendar.getTime(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // The chosen date is checked again by hand: it must not fall before the
                        // minimum, and the day must not be later than today. Example: with today
                        // on day 15, day 15 of this month is accepted and day 16 gets the
                        // after-today message.
                        boolean yearBeforeTodaysDate = year < c.get(Calendar.YEAR);
                        boolean monthBeforeTodaysMonth = year == c.get(Calendar.YEAR) && month < c.get(Calendar.MONTH);
                        boolean dayBeforeTodaysDay = year == c.get(Calendar.YEAR) && month == c.get(Calendar.MONTH) && dayOfMonth <= c.get(Calendar.DAY_OF_MONTH);
                        boolean withinTwoYears = year > minDateCalendar.get(Calendar.YEAR);
                        boolean withinTwoMonths = year == minDateCalendar.get(Calendar.YEAR) && month > minDateCalendar.get(Calendar.MONTH);
                        boolean withinTwoDays = year == minDateCalendar.get(Calendar.YEAR) && month == minDateCalendar.get(Calendar.MONTH) && dayOfMonth >= minDateCalendar.get(Calendar.DAY_OF_MONTH);

                        if (!withinTwoYears && !withinTwoMonths && !withinTwoDays) {
                            DialogHelper.showMessageDialog(getActivity(), R.string.date, R.string.claim_date_mismatch).show();
                            return;
                        }

                        if (!yearBeforeTodaysDate && !monthBeforeTodaysMonth && !dayBeforeTodaysDay) {
                            DialogHelper.showMessageDialog(getActivity(), R.string.date, R.string.after_today).show();
                            return ;
                        }
                        // Setting the text fires onReceiptDateChanged, which refilters the package
                        // types by the new date.
                        mDrugClaimReceiptDate.setText(AppUtils.formatFullDate(calendar.getTime()));
                        receiptDate = calendar.getTime();
                        validateReceiptDate();
                    }
                });

        fragment.show(getFragmentManager(), "date-picker-dialog-fragment");
    }

    @OnClick(R.id.drugCodeVerifyButton)
    @SuppressWarnings("unused")
    protected void onDrugCodeVerifyButtonClicked() {
        // Nothing is sent when no claimant is selected; the DIN is checked against that claimant's
        // covered-life ID.
        if (isBusy()) return;

        ((PBCMainActivity) getActivity()).hideKeyboard(getView());
        mDrugClaimDrugVerificationFeedback.setVisibility(View.GONE);

        String drugCode = mDrugCodeField.getText().toString();
        PBCCoveredLife claimant = (PBCCoveredLife) mDrugClaimClaimantSpinner.getSelectedItem();
        if (claimant != null) {
            int coveredLifeId = claimant.getCoveredLifeID();

            showProgress("Verifying DIN...");

            AccountManager.INSTANCE.getDrugCoverage(getContext(), drugCode, coveredLifeId, new AccountManager.ResultCallback() {
                @Override
                public void onResult(Object result, PBCError[] errors) {
                    onDrugCoverageLoaded((List<PBCDrugCoverage>) result, errors);
                }

                // Returns early if the fragment was detached during the request. Coverages
                // carrying a custom message are kept apart; the first one without a message is
                // accepted. Otherwise the form shows either the not-covered message for the first
                // flagged DIN and brand, or the generic no-coverage text.
                public void onDrugCoverageLoaded(List<PBCDrugCoverage> listOfCoverage, PBCError[] errors) {
                    // Check if the fragment is still added
                    if (!isAdded()) return;

                    hideProgress();

                    mDrugClaimDrugVerificationFeedback.setVisibility(View.VISIBLE);
                    List<PBCDrugCoverage> coverages = new ArrayList<PBCDrugCoverage>();
                    List<PBCDrugCoverage> coveragesWithMsg = new ArrayList<PBCDrugCoverage>();
                    if (listOfCoverage != null) {
                        for (PBCDrugCoverage drugCoverage : listOfCoverage) {
                            if (drugCoverage.getDrugCustomMessage() != null && !drugCoverage.getDrugCustomMessage().isEmpty()) {
                                coveragesWithMsg.add(drugCoverage);
                            }
                            else {
                                coverages.add(drugCoverage);
                            }
                        }
                    }

                    if (listOfCoverage != null && !coverages.isEmpty()) {
                        currentCoverage = coverages.get(0);
                        showDrugCoverage(currentCoverage);
                    } else {
                        String message = "";
                        if (!coveragesWithMsg.isEmpty()) {
                            message = String.format(getResources().getString(R.string.dim_not_covered_msg),
                                    coveragesWithMsg.get(0).getDrugIdentificationNumber(), coveragesWithMsg.get(0).getDrugBrandName());
                        }
                        else {
                            message = getResources().getString(R.string.no_drug_coverage_msg);
                        }
                        // The failed state turns the panel red, hides the chooser button, disables
                        // Save, removes the reset listener and marks the expense unverified.
                        mDrugClaimDrugVerificationPanel.setBackgroundResource(R.drawable.verifypanel_red);
                        mDrugClaimDinVerifiedPanel.setVisibility(View.GONE);
                        mDrugClaimCreateExpenseButton.setEnabled(false);
                        mDrugCodeField.setOnClickListener(null);
                        mDrugClaimDrugVerificationFeedback.setText(message);
                        expense.setIsDrugCodeVerified(false);
                    }

                    ((SecureBaseActivity) getActivity()).hideKeyboard(getView());
                }
            });
        }
    }

    private void showResetDrugCodeDialog() {
        // The verify button is enabled as soon as the dialog opens. Only confirming unlocks the
        // field for numeric input and returns the panel to blue with the feedback cleared.
        mDrugCodeVerifyButton.setEnabled(true);
        DialogHelper.showPositiveDialog(getActivity(), R.string.confirm_reset_din_title,
                R.string.confirm_reset_din_message, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mDrugCodeField.setOnClickListener(null);
                        mDrugClaimDrugVerificationPanel.setBackgroundResource(R.drawable.verifypanel_blue);
                        mDrugClaimDinVerifiedPanel.setVisibility(View.GONE);
                        mDrugClaimCreateExpenseButton.setEnabled(false);
                        mDrugClaimDrugVerificationFeedback.setText("");
                        mDrugClaimDrugVerificationFeedback.setVisibility(View.GONE);
                        mDrugCodeField.setInputType(InputType.TYPE_CLASS_NUMBER);
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup here applies only when the fragment is shown as a dialog. Both back-key release
        // and the close button call showSessionExpiredDialog instead of closing the dialog
        // directly.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            if (isEditMode) {
                ((TextView) view.findViewById(R.id.taskTitle)).setText(R.string.edit_expense);

                /* Allow users to delete this expense */
                mDrugExpenseDeleteButton.setVisibility(View.VISIBLE);
            } else {
                ((TextView) view.findViewById(R.id.taskTitle)).setText(getTitleText());
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        // Reacting only on ACTION_UP means one back press opens the dialog once,
                        // not once for the press and again for the release.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            showSessionExpiredDialog();
                            // Consume the released back key
                            return true;
                        }
                    }
                    // Let any other key event propagate
                    return false;
                }
            });
            view.findViewById(R.id.dialog_title_panel).setVisibility(View.VISIBLE);
            view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (isBusy()) return;

                    showSessionExpiredDialog();
                }
            });

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // onViewCreated runs after this method, so isEditMode, read from the arguments below, is
        // already set when it picks the title and shows the delete button.
        View rootView = inflater.inflate(R.layout.pbc_dialog_fragment_expense, container, false);

        ButterKnife.bind(this, rootView);

        RecyclerView receiptThumbRecyclerView = rootView.findViewById(R.id.receiptList);
        receiptThumbRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        receiptAdapter = new ReceiptAdapter(getActivity(), receiptThumbnails, this);
        receiptThumbRecyclerView.setAdapter(receiptAdapter);

        // A new expense object is built each time the view is created; edit mode fills the form
        // from originalExpense instead of reusing that object.
        expense = new PBCDrugClaimSubmissionExpense();

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.bcPharmacyOptions, R.layout.spinner_white_item);
        mBCPharmacySpinner.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.clearBlue), PorterDuff.Mode.SRC_ATOP);
        mBCPharmacySpinner.setAdapter(adapter);
        // One object listens for both touch and selection. Programmatic selections made before any
        // touch, such as the initial or edit-mode ones, therefore keep the provider.
        PharmacySpinnerListener pharmacySpinnerListener = new PharmacySpinnerListener();
        mBCPharmacySpinner.setOnTouchListener(pharmacySpinnerListener);
        mBCPharmacySpinner.setOnItemSelectedListener(pharmacySpinnerListener);

        AccountManager accountManager = AccountManager.INSTANCE;
        // A cached cut-off date is validated at once. Otherwise it is fetched, and validation is
        // rerun only on success; after errors the date stays null and validateReceiptDate treats
        // the receipt as valid.
        saCodeCutOffDate = accountManager.getCachedSaCodeCutOffDate();

        if (saCodeCutOffDate == null) {
            accountManager.getSaCodeCutOffDate(getContext(), new AccountManager.ResultCallback() {
                @Override
                public void onResult(Object result, PBCError[] errors) {
                    onSaCodeCutOffLoaded((Date)result, errors);
                }
                public void onSaCodeCutOffLoaded(Date saCodeCutOffDate, PBCError[] errors) {
                    if (errors == null) {
                        PBCAddDrugExpenseDialogFragment.this.saCodeCutOffDate = saCodeCutOffDate;
                        validateReceiptDate();
                    }
                }
            });
        }
        else {
            validateReceiptDate();
        }

        mSaCodePlaceholderField.setKeyListener(null);

        ClaimManager claimManager = ClaimManager.INSTANCE;
        // Residency is true when the address's province ID is 2. A failed fetch or a missing
        // address leaves it false.
        if (claimManager.getAddress() == null) {
            claimManager.getAddress(getActivity(), new ClaimManager.ErrorCallback() {
                @Override
                public void onComplete(PBCError[] errors) {
                    PBCAddress address = ClaimManager.INSTANCE.getAddress();
                    isBcResident = errors == null && address != null &&
                            address.getProvince().getID() == 2;
                }
            });
        }
        else {
            isBcResident = claimManager.getAddress().getProvince().getID() == 2;
        }

        mDrugClaimClaimantSpinner.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.clearBlue), PorterDuff.Mode.SRC_ATOP);

        // Covered lives with status 4 are dropped in both paths. A fetched null list becomes
        // empty, and fetch errors are shown instead of filling the spinner.
        coveredLives = accountManager.getCachedCoveredLives();
        // If we don't have covered lives
        if (coveredLives == null) {
            accountManager.getCoveredLives(getContext(), new AccountManager.ResultCallback() {
                @Override
                public void onResult(Object result, PBCError[] errors) {
                    onCoveredLivesLoaded((List<PBCCoveredLife>) result, errors);
                }

                public void onCoveredLivesLoaded(List<PBCCoveredLife> coveredLives, PBCError[] errors) {
                    if (errors == null) {
                        PBCAddDrugExpenseDialogFragment.this.coveredLives = coveredLives == null ? new ArrayList<>() : coveredLives;
                        PBCAddDrugExpenseDialogFragment.this.coveredLives = PBCAddDrugExpenseDialogFragment.this.coveredLives
                                .stream().filter(m -> m.getStatus() != 4).collect(Collectors.toList());
                        claimantAdapter = new ClaimantSpinnerAdapter(getActivity(), PBCAddDrugExpenseDialogFragment.this.coveredLives);
                        mDrugClaimClaimantSpinner.setAdapter(claimantAdapter);
                    }
                    else {
                        showErrors(errors, null);
                    }
                }
            });
        }
        else {
            this.coveredLives = coveredLives
                    .stream().filter(m -> m.getStatus() != 4).collect(Collectors.toList());
            claimantAdapter = new ClaimantSpinnerAdapter(getActivity(), this.coveredLives);
            mDrugClaimClaimantSpinner.setAdapter(claimantAdapter);
        }

        // Its items are TravelRange values, which the days-supply handlers and save cast and read.
        mDrugClaimDaysSupplyReasonSpinner.setAdapter(new DaysSupplyReasonAdapter(getActivity()));

        // Set the drug benefit as the selected benefit
        PBCClaimSubmissionBenefit benefit = new PBCClaimSubmissionBenefit();
        // The drug benefit, with provider category 0, becomes ClaimManager's selected benefit
        // before providers are loaded for it.
        benefit.setName(getString(R.string.drug_title));
        benefit.setProviderCategoryId(0);
        claimManager.setSelectedBenefit(benefit);

        // Load providers for the benefit
        showProgress(getString(R.string.country_loading));
        // Progress stays visible until providers finish loading; any errors are then shown.
        claimManager.updateBenefitProviders((SecureBaseActivity)getActivity(), benefit, new ClaimManager.ErrorCallback() {
            @Override
            public void onComplete(final PBCError[] errors) {
                hideProgress();
                if (errors != null) {
                    showErrors(errors, null);
                }
            }
        });

        isEditMode = getArguments().getBoolean("IS_EDIT");
        expenseIndex = getArguments().getInt("EXPENSE_NUMBER");
        mDrugClaimCost.setOnEditorActionListener(editorActionListener);
        mDrugClaimFee.setOnEditorActionListener(editorActionListener);
        mDrugClaimAmountPaidByProvince.setOnEditorActionListener(editorActionListener);
        mDrugClaimAmountPaidByOtherInsurer.setOnEditorActionListener(editorActionListener);
        mDrugClaimAmountPaidByManufacturer.setOnEditorActionListener(editorActionListener);
        ArrayAdapter<CharSequence> otherPlanOptionAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.other_insurer_options, R.layout.spinner_white_item);
        mOtherPlanOption.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.clearBlue), PorterDuff.Mode.SRC_ATOP);
        mOtherPlanOption.setAdapter(otherPlanOptionAdapter);
        // The expense stores position minus one. Only position 2 shows the amount container, and
        // positions 0 and 1 clear the amount so a stale value is not saved.
        mOtherPlanOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                expense.setOtherPlanOption(position - 1);
                mOtherInsurerAmountContainer.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                if (position < 2) {
                    mDrugClaimAmountPaidByOtherInsurer.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Starts at the unselected prompt with the amount container hidden; edit mode may override
        // this further down.
        mOtherPlanOption.setSelection(0);
        mOtherInsurerAmountContainer.setVisibility(View.GONE);

        LinearLayout hsaOptionContainer = rootView.findViewById(R.id.hsa_option_container);

        hasHsa = accountManager.getCurrentCertificate().getPolicyBenefits().hasHealthSpendingAccount();
        if (hasHsa) {
            hsaOptionContainer.setVisibility(View.VISIBLE);
            Spinner hsaSpinner = mHSAOption;
            ArrayAdapter<CharSequence> hsaOptionAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.hsa_options, R.layout.spinner_white_item);
            hsaSpinner.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.clearBlue), PorterDuff.Mode.SRC_ATOP);
            hsaSpinner.setAdapter(hsaOptionAdapter);
            hsaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Every change is copied to the expense immediately, so validateExpense can
                    // read the option before save sets it again.
                    expense.setHSAOption(PBCHSAOption.values()[position]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        else {
            hsaOptionContainer.setVisibility(View.GONE);
        }

        /* If we are in edit mode, fill the form from the expense being edited */

        if (isEditMode && expenseIndex > -1) {
            // Edit mode loads the stored expense at expenseIndex and refills each field from it.
            originalExpense = (PBCDrugClaimSubmissionExpense) claimManager.getCurrentSubmission().getExpenses().get(expenseIndex);
            mDrugCodeField.setText(originalExpense.getDrugCode());
            // The claimant is matched by dependant name; when no name matches, the index stays -1.
            int claimantIndex = -1;
            for (int index = 0; index < claimantAdapter.getCount(); index++) {
                PBCCoveredLife life = (PBCCoveredLife) mDrugClaimClaimantSpinner.getItemAtPosition(index);
                if (life.getDependantName().equals(originalExpense.getClaimant())) {
                    claimantIndex = index;
                    break;
                }
            }
            mDrugClaimClaimantSpinner.setSelection(claimantIndex);
            // A stored code such as BCSA1234 shows as 1234 with the pharmacy spinner at position
            // 0. No code selects position 1.
            if (originalExpense.getSpecialAuthCode() != null && originalExpense.getSpecialAuthCode().length() > 0) {
                String saCode = originalExpense.getSpecialAuthCode().replace("BCSA", "");
                mSaCodeField.setText(saCode);
                mBCPharmacySpinner.setSelection(0);
            }
            else {
                mBCPharmacySpinner.setSelection(1);
            }
            // Recreates the package-type adapter and the verified panel state from the stored
            // coverage.
            showDrugCoverage(originalExpense.getDrugCoverage());
            // If the stored date of service cannot be parsed, today's date is used instead.
            Date receiptDate = Calendar.getInstance().getTime();
            try {
                receiptDate = PBCCaresnetApplication.createDateFormat(getContext()).parse(originalExpense.getDateOfService());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mDrugClaimReceiptDate.setText(AppUtils.formatFullDate(receiptDate));
            this.receiptDate = receiptDate;
            mDrugClaimQuantity.setText(String.valueOf(originalExpense.getDrugQuantity()));
            mDrugClaimDaysSupply.setText(String.valueOf(originalExpense.getDaysSupply()));
            // The reason spinner is restored to the row whose TravelRange value equals the stored
            // intervCode.
            if (originalExpense.getDaysSupply() > 100) {
                mDrugClaimDaysSupplyReasonSpinner.setVisibility(View.VISIBLE);
                int reasonIndex = -1;
                for (int index = 0; index < mDrugClaimDaysSupplyReasonSpinner.getCount(); index++) {
                    TravelRange reason = (TravelRange) mDrugClaimDaysSupplyReasonSpinner.getItemAtPosition(index);
                    if (reason.getValue() == originalExpense.getIntervCode()) {
                        reasonIndex = index;
                        break;
                    }
                }
                mDrugClaimDaysSupplyReasonSpinner.setSelection(reasonIndex);
            }

            mDrugClaimCost.setText(AppUtils.formatCurrency(originalExpense.getDrugCost()));
            mDrugClaimFee.setText(AppUtils.formatCurrency(originalExpense.getProfessionalFee()));
            mDrugClaimAmountPaidByProvince.setText(AppUtils.formatCurrency(originalExpense.getProvPlanAmount()));
            mDrugClaimAmountPaidByOtherInsurer.setText(AppUtils.formatCurrencyText(originalExpense.getOtherPlanPaidAmount()));
            mDrugClaimAmountPaidByManufacturer.setText(AppUtils.formatCurrency(originalExpense.getCoupon()));
            mDrugClaimDescription.setText(originalExpense.getNatureOfIllnessOrInjury());
            // The provider is restored in both ClaimManager and selectedProvider, because save
            // reads the former and validation reads the latter.
            ClaimManager.INSTANCE.setSelectedProvider(originalExpense.getProvider());
            selectedProvider = originalExpense.getProvider();
            mDrugClaimPharmacySelected.setText(originalExpense.getProvider().getCompanyName());
            // Adding one reverses the minus-one offset applied when the option was stored.
            mOtherPlanOption.setSelection(originalExpense.getOtherPlanOption() + 1);
            loadExistingReceipts();
            mDrugClaimDinVerifiedPanel.setVisibility(originalExpense.isDrugCodeVerified() ? View.VISIBLE : View.GONE);
            mDrugClaimCreateExpenseButton.setEnabled(originalExpense.isDrugCodeVerified());
            mDrugClaimCreateExpenseButton.setText(getString(R.string.edit_drug));
            currentCoverage = originalExpense.getDrugCoverage();
            mDrugClaimDrugVerificationFeedback.setVisibility(View.VISIBLE);

            if (hasHsa) {
                // Edit mode restores the HSA spinner at the stored option plus one.
                mHSAOption.setSelection(originalExpense.getHSAOption() + 1);
            }
            // The setText on the receipt date above already refiltered the list and reset the
            // selection to 0. This second filter waits for completion, then selects the row whose
            // id matches the stored one; with no match, the placeholder stays selected.
            packageTypeAdapter.getFilter().filter(mDrugClaimReceiptDate.getText().toString(), new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    for (int index = 0; index < count; index++) {
                        if (((PBCDrugCoverage.DrugPackageType) mDrugPackageTypeSpinner.getItemAtPosition(index)).getDrgConvertUomId().equals(originalExpense.getDrgConvertUomId())) {
                            mDrugPackageTypeSpinner.setSelection(index);
                            return;
                        }
                    }
                }
            });
            // Rerun now that receiptDate holds the stored date.
            validateReceiptDate();
        }

        // Both launchers are registered during onCreateView, before the fragment is started, as
        // registerForActivityResult requires.
        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                this::addReceiptFromUri
        );

        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onCameraPermissionResult
        );

        // The quantity field is limited by a DecimalInputFilter built with the arguments 8 and 2.
        mDrugClaimQuantity.setFilters(new InputFilter[]{ new DecimalInputFilter(8, 2)});

        return rootView;
    }

    @Override
    public void onReceiptRemoved(int position) {
        // A position outside receiptUris is ignored; otherwise the Uri at the same index is
        // dropped.
        if (receiptUris.size() > position) {
            receiptUris.remove(position);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Codes 650 and 750 are handled the same way. A capture starts only if the camera was the
        // pending choice, and only after storage permission is ensured. The flag is cleared first,
        // so a repeated result does nothing.
        switch (requestCode) {
            case 650:
            case 750:
                if (pendingCameraPermission) {
                    pendingCameraPermission = false;
                    PhoneCallHelper.ensureStoragePermission(getActivity(), new PhoneCallHelper.PermissionGrantedCallback() {
                        @Override
                        public void onPermissionGranted() {
                            cameraImageUri = PhoneCallHelper.startReceiptCapture(PBCAddDrugExpenseDialogFragment.this);
                        }
                    });
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host context that does not implement ExpenseListener fails here with a
            // ClassCastException naming the missing interface.
            listener = (ExpenseListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + getString(R.string.notify_notimplemented) + ExpenseListener.class.getSimpleName());
        }
    }

    @OnClick(R.id.deleteExpenseButton)
    @SuppressWarnings("unused")
    protected void onDeleteExpenseClicked() {
        // The delete button is only made visible in edit mode. After confirmation the original
        // expense is removed, the host is notified, and both dialogs close.
        if (isBusy()) return;

        DialogInterface.OnClickListener deleteExpenseListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ClaimManager.INSTANCE.getCurrentSubmission().getExpenses().remove(originalExpense);
                PBCAddDrugExpenseDialogFragment.this.listener.notifyExpensesChanged();
                dialog.dismiss();
                PBCAddDrugExpenseDialogFragment.this.dismiss();
            }
        };
        Dialog dialog = DialogHelper.showPositiveDialog(getActivity(), 0, R.string.remove_expense, R.string.confirmation_message, deleteExpenseListener);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 takes the stored camera Uri and 1 takes the returned data Uri; any other
        // code or a non-OK result adds nothing. The expense is pointed at receiptUris in every
        // case.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            switch (requestCode) {
                case 0:
                    uri = cameraImageUri;
                    break;
                case 1:
                    uri = data.getData();
                    break;
            }
            if (uri != null) {
                Bitmap bitmap = AppUtils.loadBitmapFromUri(uri, getActivity());
                if (bitmap != null) {
                    receiptUris.add(uri);
                    Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
                    bitmap.recycle();
                    receiptThumbnails.add(thumbnail);
                    receiptAdapter.notifyDataSetChanged();
                }
            }
        }

        expense.setReceipts(receiptUris);

    }

    /**
     * Position 0 shows the SA code container, and position 1 clears the SA code. Once the spinner
     * has been touched, every later selection also clears the chosen provider, because touched is
     * never reset.
     */
    class PharmacySpinnerListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

        boolean touched = false;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            mSACodeConainter.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            if (position == 1) {
                mSaCodeField.setText("");
            }

            // When touched is true, the expense's provider is set to null, its eClaim provider id
            // becomes "0", the pharmacy text is cleared and selectedProvider is reset.
            expense.getProvider();
            if (touched) {
                expense.setProvider(null);
                expense.setEClaimProviderID("0");
                mDrugClaimPharmacySelected.setText("");
                selectedProvider = null;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            return;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touched = true;
            // Returning false lets the spinner handle the touch normally and open its dropdown.
            return false;
        }
    }


    public void selectPharmacy() {
        // A provider with country ID 1 and province ID 2 is rejected while the spinner is at
        // position 1. Any other non-null provider is rejected while it is at position 0. A null
        // provider passes and clears selectedProvider.
        PBCClaimSubmissionProvider provider = ClaimManager.INSTANCE.getSelectedProvider();

        int errorResourceId = 0;

        if (provider != null && provider.getCountry().getID() == 1 && provider.getProvince().getID() == 2) {
            if (mBCPharmacySpinner.getSelectedItemPosition() == 1) {
                errorResourceId = R.string.pharmacy_not_eligible;
            }
        }

        // The && binds tighter than ||, so this reads: provider is null, or country ID 1 with
        // province ID 2.
        if (provider == null || provider.getCountry().getID() == 1 && provider.getProvince().getID() == 2) {
            // Do nothing
        }
        else {
            if (mBCPharmacySpinner.getSelectedItemPosition() == 0) {
                errorResourceId = R.string.pharmacy_is_eligible;
            }
        }

        if (errorResourceId != 0) {
            Dialog dialog = DialogHelper.showMessageDialog(getActivity(), 0, errorResourceId);
            dialog.show();
            return;
        }

        selectedProvider = provider;

        if (provider != null) {
            // The company name is shown when the first name is blank; otherwise first and last
            // names are joined with a space.
            String providerName = selectedProvider.getFirstName().trim().isEmpty() ? selectedProvider.getCompanyName() : selectedProvider.getFirstName() + " " + selectedProvider.getLastName();
            mDrugClaimPharmacySelected.setText(providerName);
        }
    }

    @OnTextChanged(R.id.drugClaimReceiptDate)
    protected void onReceiptDateChanged() {
        // The package type adapter only exists once a drug code has been verified
        if (packageTypeAdapter != null) {
            packageTypeAdapter.getFilter().filter(mDrugClaimReceiptDate.getText());
        }
        // The selection always returns to the placeholder, so a package type must be chosen again
        // for the new date.
        mDrugPackageTypeSpinner.setSelection(0);
    }

    /**
     * Implemented by the host activity, which is told after an expense is saved or deleted.
     */
    public interface ExpenseListener {
        void notifyExpensesChanged();
    }
}
