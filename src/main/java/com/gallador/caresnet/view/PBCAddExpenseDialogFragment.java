/*
 * Runs a dialog form that adds a new claim expense or edits one already in the current submission
 * held by ClaimManager. onCreateView reads the arguments and fills the claimant list from covered
 * lives. It loads plan benefits asynchronously and chains the spinners: picking a benefit rebuilds
 * the expense-type list, and picking a type sets the provider, documents and timed-minutes fields.
 * Selections write straight into one working expense, while receipts are kept as matching lists of
 * URIs and thumbnails. The create button validates the form and amounts, adds or replaces the
 * expense in the submission, and notifies the hosting activity through ExpenseListener.
 */
package com.gallador.caresnet.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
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
import butterknife.OnItemSelected;

import app.claims.AccountManager;
import app.claims.ClaimManager;

import com.gallador.caresnet.PBCCaresnetApplication;
import com.gallador.caresnet.R;
import com.gallador.caresnet.model.certificate.PBCCoveredLife;
import com.gallador.caresnet.model.claim.PBCClaimExpense;
import com.gallador.caresnet.model.claim.PBCClaimLimits;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionBenefit;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionExpenseType;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionProvider;
import com.gallador.caresnet.model.claim.PBCHSAOption;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.quote.DatePickerFragment;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.CameraUtils;
import com.gallador.caresnet.util.CobTypeResolver;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.util.PBCSpinner;
import com.gallador.caresnet.util.PhoneCallHelper;

import adapter.ReceiptAdapter;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

public class PBCAddExpenseDialogFragment extends BasePBCFragment implements ReceiptAdapter.ReceiptRemoveListener {
    /**
     * Benefits whose service code group is one of these skip the provider picker and are filled as
     * quick claims; see needsProviderChoice.
     */
    private static final String[] errorMessageCodes = {"ECLMSG0063", "ECLMSG0064", "ECLMSG0065"};
    /**
     * Service codes that need a visit length; for these the minutes spinner is shown and must hold
     * a non-blank choice before the form validates.
     */
    private static final String[] timedServiceCodes = {"80803", "80802", "80804", "80806", "80807", "80808", "80811", "80861", "80862", "89807", "89808", "89811", "89861", "89862", "13301", "13302", "13303", "13304", "13305", "13306"};
    /**
     * Canadian currency format shared by every amount field, so a typed 12.5 is shown as $12.50
     * once formatted.
     */
    private static final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.CANADA);
    /**
     * Both launchers are registered at the end of onCreateView; cameraLauncher opens the
     * image-only media picker and permissionLauncher asks for a single permission.
     */
    private ActivityResultLauncher cameraLauncher;
    private ActivityResultLauncher permissionLauncher;
    /**
     * Set when the receipt dialog's capture path starts, and read in onRequestPermissionsResult so
     * that a permission answer starts a capture only when one was asked for.
     */
    private boolean cameraPermissionPending = false;
    private boolean galleryPickPending = false;

    /**
     * The hosting activity, cast in onAttach; told after an expense is saved or deleted.
     */
    private ExpenseListener expenseListener;

    /**
     * Covered lives after status 4 entries are filtered out; positions match the claimant spinner
     * because the adapter is filled from this list in the same order.
     */
    private List<PBCCoveredLife> coveredLives;
    /**
     * Once benefits load, index 0 holds a blank benefit, so spinner positions and list indices
     * line up.
     */
    private List<PBCClaimSubmissionBenefit> benefitList;

    /**
     * Document types of the chosen expense type; the receipt link reuses them to reopen the
     * documents dialog.
     */
    private List serviceDocumentTypes;
    /**
     * Expense types of the selected benefit with a blank entry at index 0, mirroring the
     * expense-type spinner's adapter.
     */
    private List<PBCClaimSubmissionExpenseType> expenseTypes;
    /**
     * Read from the current certificate in onCreateView; decides whether the HSA section is shown
     * and whether its spinner is validated.
     */
    private boolean hasHealthSpendingAccount = false;

    private ReceiptAdapter receiptAdapter;
    private String exclusionMessage = "";
    /**
     * isEditMode and claimType come from the fragment arguments through applyClaimType.
     */
    private boolean isEditMode;
    private String claimType;
    /**
     * The submission entry at expenseIndex; on save it is removed and the working expense is
     * inserted at the same index.
     */
    private PBCClaimExpense editedExpense;
    /**
     * Guards the one-time restoring of the edited expense's provider and type when a benefit is
     * first selected in edit mode.
     */
    private boolean expenseTypesLoaded;
    /**
     * Becomes true once a non-blank expense type is chosen; in edit mode the documents dialog only
     * pops up after this.
     */
    private boolean serviceCodeChosen;
    /**
     * Lets the saved expense-type position apply only on the first benefit selection after
     * recreation.
     */
    private boolean expenseTypeRestored;

    /**
     * Service codes that, under policy 40000, do not open the documents dialog.
     */
    private final List<String> specialServiceCodes = Arrays.asList("14020", "14021", "14022");
    /**
     * The working expense that the listeners fill in as the user picks values; it is stored in the
     * submission on save.
     */
    private final PBCClaimExpense newExpense = new PBCClaimExpense();
    private Date expenseDate;
    /**
     * Destination returned by the capture helper; read when a result with request code 0 arrives.
     */
    private Uri photoUri;
    /**
     * Position of the edited expense in the submission's list, -1 when adding.
     */
    private int expenseIndex = -1;
    /**
     * Receipt URIs kept in the same order as receiptThumbnails, so a position in the receipt
     * adapter refers to the same entry in both.
     */
    private List<Uri> receiptUris = new ArrayList<>();
    private final List<Bitmap> receiptThumbnails = new ArrayList<>();
    @BindView(R.id.claimants)
    Spinner mClaimants;
    @BindView(R.id.benefits_available)
    Spinner mBenefits;
    @BindView(R.id.provider)
    TextView mProvider;
    /**
     * Not bound by ButterKnife; looked up by id in onCreateView before its adapter and listener
     * are attached.
     */
    PBCSpinner expenseTypeSpinner;
    @BindView(R.id.amount)
    EditText mClaimAmount;
    @BindView(R.id.expense_number_of_minutes)
    Spinner mNumberOfMinutes;
    @BindView(R.id.date)
    TextView mDateField;
    @BindView(R.id.expense_nature_of_illness)
    EditText mNatureOfIllness;
    @BindView(R.id.expense_other_insurer_info)
    Spinner mOtherPlanOption;
    @BindView(R.id.expense_other_insurer_amount)
    EditText mOtherAmount;
    @BindView(R.id.expense_amount_paid_by_province)
    EditText mPaidByProvinceAmount;
    @BindView(R.id.expense_hsa_info)
    Spinner mHSAOption;
    @BindView(R.id.expense_other_insurer_amount_container)
    LinearLayout mOtherInsurerAmountContainer;
    @BindView(R.id.create_expense)
    Button mCreateExpense;
    @BindView(R.id.expense_amount_paid_by_province_container)
    LinearLayout mAmountPaidByProvinceContainer;
    @BindView(R.id.expense_number_of_minutes_container)
    LinearLayout mNumberOfMinutesContainer;
    @BindView(R.id.type_of_expense)
    LinearLayout mTypeOfExpenseContainer;
    @BindView(R.id.expense_delete)
    ImageView mDeleteButton;
    @BindView(R.id.receipt_message)
    TextView mReceiptMessage;

    /**
     * Packs the expense position, edit flag and claim type into arguments that onCreateView hands
     * to applyClaimType, so they survive recreation.
     */
    public static PBCAddExpenseDialogFragment newInstance(int expenseNumber, boolean isEditMode, String claimType) {
        PBCAddExpenseDialogFragment frag = new PBCAddExpenseDialogFragment();
        Bundle args = new Bundle();
        args.putInt("EXPENSE_NUMBER", expenseNumber);
        args.putBoolean("IS_EDIT", isEditMode);
        args.putString("CLAIM_TYPE", claimType);

        frag.setArguments(args);

        return frag;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.add_expense_title);
    }

    /**
     * Empty text stays empty; any other text is parsed as currency and rewritten, so 12.5 becomes
     * $12.50.
     */
    private void formatAmountField(EditText amount) {
        amount.setText(amount.getText().length() > 0 ? currencyFormat.format(AppUtils.parseCurrency(amount.getText().toString())) : "");
    }

    /**
     * Formats an amount field on the keyboard's next or done action or the enter key. Returning
     * false lets the default action, such as moving focus, still happen.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                formatAmountField((EditText) v);
            }
            return false;
        }
    };

    /**
     * Shown when the expense-type area is touched before a benefit is picked. Android calls a
     * touch listener only on an enabled view, and setExpenseTypeVisible disables the container
     * once the spinner shows, which stops the message.
     */
    private final View.OnTouchListener typeOfExpenseTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.ecl_please_select_service).show();
            return false;
        }
    };

    /**
     * True when a benefit is chosen and its service code group is outside errorMessageCodes; the
     * listed groups use a quick claim with provider id 0 instead of the provider picker.
     */
    private boolean needsProviderChoice() {
        return selectedBenefit != null && !Arrays.asList(errorMessageCodes).contains(selectedBenefit.getServiceCodeGroup());
    }

    /**
     * Needs both a benefit and an expense type selected; with either one null the minutes field
     * stays hidden.
     */
    private boolean isTimedService(String serviceCode) {
        return selectedBenefit != null && selectedExpenseType != null && Arrays.asList(timedServiceCodes).contains(serviceCode);
    }

    /**
     * Handles the media picker's result. The full bitmap is scaled to a 100 by 100 thumbnail and
     * recycled, and the URI and thumbnail are added together to keep both lists aligned; a null
     * URI or an image that fails to load adds nothing.
     */
    private void addReceiptFromUri(Uri uri) {
        if (uri != null) {
            final Bitmap bmp = AppUtils.loadBitmapFromUri(uri, getActivity());
            // If bmp is null, then don't add it
            if (bmp != null) {
                receiptUris.add(uri);
                final Bitmap thm = Bitmap.createScaledBitmap(bmp, 100, 100, false);
                bmp.recycle();
                receiptThumbnails.add(thm);
                receiptAdapter.notifyDataSetChanged();
                // Keeps the working expense's receipts in step, so onReceiptButtonClicked counts
                // the new receipt when adding.
                newExpense.setReceipts(receiptUris);
            }
        }
    }

    /**
     * Result of permissionLauncher: when granted, the capture starts and photoUri holds where the
     * photo goes; otherwise a denied-permission dialog is shown.
     */
    private void onCameraPermissionResult(Boolean granted) {
        if (granted) {
            photoUri = PhoneCallHelper.startReceiptCapture(this);
        } else {
            // 750 is one of the request codes handled in onRequestPermissionsResult.
            PhoneCallHelper.showPermissionDeniedDialog(getContext(), 750);
        }
    }

    /**
     * Offers the two receipt sources. The listener named cameraListener opens the image picker;
     * galleryListener asks the helper to capture a receipt through permissionLauncher, keeps the
     * returned photoUri and marks a capture as pending.
     */
    private void showReceiptSourceDialog() {
        // Launches cameraLauncher with a visual media request when isAdded() holds. The pending flags
        // tell the permission-result handler that no capture is waiting.
        DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cameraPermissionPending = false;
                galleryPickPending = true;
                if (isAdded()) {
                    cameraLauncher.launch(
                            new PickVisualMediaRequest.Builder()
                                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                    .build());
                }
            }
        };
        DialogInterface.OnClickListener galleryListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isAdded()) {
                    photoUri = PhoneCallHelper.captureReceipt(PBCAddExpenseDialogFragment.this, permissionLauncher);
                }
                // Set whether or not the fragment is added, so a later answer with code 650 or 750
                // can still start the capture in onRequestPermissionsResult.
                cameraPermissionPending = true;
                galleryPickPending = false;
            }
        };

        // With at least one camera, the dialog pairs cameraListener with the cancel string and
        // galleryListener with the OK string. With no camera only the cancel-string choice is
        // offered, so only the image picker can be reached.
        int numberOfCameras = CameraUtils.INSTANCE.getNumberOfCamerasLollipop(requireActivity());
        if (numberOfCameras > 0) {
            DialogHelper.showTwoButtonDialog(
                    getActivity(),
                    R.string.ecl_dialog_capture_receipt_txt,
                    R.string.ecl_dialog_capture_receipt_msg,
                    R.string.ecl_cancel,
                    cameraListener,
                    R.string.ecl_ok,
                    galleryListener).show();
        } else {
            DialogHelper.showNegativeDialog(
                    getActivity(),
                    R.string.ecl_dialog_capture_receipt_txt,
                    R.string.ecl_dialog_capture_receipt_msg,
                    R.string.ecl_cancel,
                    cameraListener).show();
        }
    }

    /**
     * Rebuilds thumbnails for URIs held elsewhere, such as an edited expense or saved state,
     * without adding to receiptUris; an image that fails to load is skipped.
     */
    private void addExistingReceipts(List<Uri> receiptUris) {
        for (Uri uri : receiptUris) {
            final Bitmap bmp = AppUtils.loadBitmapFromUri(uri, getActivity());
            // If bmp is null, then don't add it
            if (bmp != null) {
                final Bitmap thm = Bitmap.createScaledBitmap(bmp, 100, 100, false);
                bmp.recycle();
                receiptThumbnails.add(thm);
            }
        }
        receiptAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the arguments and adjusts the form. VisionCare gets its own hint for the nature
     * field, and edit mode loads the expense at the given index from the current submission and
     * shows the delete button. The province-paid amount is hidden for Dental or when no claim type
     * was given.
     */
    private void applyClaimType(String currentClaimType, boolean isEdit, int editExpenseIndex) {
        claimType = currentClaimType;
        isEditMode = isEdit;
        expenseIndex = editExpenseIndex;

        if (claimType != null && claimType.equals("VisionCare")) {
            mNatureOfIllness.setHint(R.string.expense_vision_reason_hint);
        }
        // The submission's list is read only when both the flag and a non-negative index are
        // present.
        if (isEditMode && expenseIndex > -1) {
            editedExpense = ClaimManager.INSTANCE.getCurrentSubmission().getExpenses().get(expenseIndex);
            mDeleteButton.setVisibility(View.VISIBLE);
        }
        if (claimType == null || claimType.equals("Dental")) {
            mAmountPaidByProvinceContainer.setVisibility(View.GONE);
        } else {
            mAmountPaidByProvinceContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the expense-type spinner and disables its container at the same time, so the touch
     * listener's please-select-service message stops once a benefit is chosen.
     */
    private void setExpenseTypeVisible(boolean visible) {
        expenseTypeSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTypeOfExpenseContainer.setEnabled(!visible);
    }

    /**
     * Returns true only when every check passes. Otherwise it shows the message for the first
     * failing check, in the order of the if chain, and returns false. All checks are computed up
     * front from the current widgets.
     */
    private boolean validateExpenseForm() {
        boolean claimantSelectionOK = mClaimants.getSelectedItem() != null;
        // Position 0 is the blank benefit inserted when benefits load.
        boolean serviceSelectionOK = mBenefits.getSelectedItemPosition() != 0;
        boolean providerSelectionOK = mProvider.getText().length() > 0;
        boolean expenseTypeSelectionOK = selectedExpenseType != null && !selectedExpenseType.getName().isEmpty();
        boolean expenseAmountEnteredOK = mClaimAmount.getText().length() > 0;
        boolean dateOfServiceEnteredOK = mDateField.getText() != null && mDateField.getText().length() > 0;
        boolean natureEnteredOK = mNatureOfIllness.getText().length() > 0;
        // Always true without an HSA; with one, position 0 of the HSA spinner counts as no choice.
        boolean hsaSelectedOK = (!hasHealthSpendingAccount) || ((hasHealthSpendingAccount) && (mHSAOption.getSelectedItemPosition() > 0));
        // Position 0 of the other-plan and minutes spinners counts as no choice.
        boolean otherInsurerSelectedOK = mOtherPlanOption.getSelectedItemPosition() > 0;
        boolean otherInsurerAmountOK = mOtherAmount.getText().length() > 0;
        boolean timedServiceMinutesOK = mNumberOfMinutes.getSelectedItemPosition() > 0;

        // The HSA flag is settled before any message is shown, so it holds even when validation
        // fails: with an HSA it is true for the Yes or HSAOnly options, and without one the option
        // is forced to No.
        newExpense.setApplyHSA(false);
        if (hasHealthSpendingAccount) {
            newExpense.setApplyHSA(newExpense.getHSAOption() == PBCHSAOption.Yes.getValue() || newExpense.getHSAOption() == PBCHSAOption.HSAOnly.getValue());
        } else {
            newExpense.setHSAOption(PBCHSAOption.No);
        }

        if (!claimantSelectionOK) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.ecl_please_select_a_claimant).show();
            return false;
        } else if (!serviceSelectionOK) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.ecl_validate_service_choice).show();
            return false;
        } else if (!providerSelectionOK) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.ecl_plz_select_provider).show();
            return false;
        } else if (Arrays.asList(timedServiceCodes).contains(selectedExpenseType.getServiceCode()) && !timedServiceMinutesOK) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.ecl_please_enter_time_amount).show();
            return false;
        } else if (!expenseAmountEnteredOK) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.ecl_please_enter_exp_amount).show();
            return false;
        } else if (!dateOfServiceEnteredOK) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.ecl_today_date_alert).show();
            return false;
        } else if (!expenseTypeSelectionOK) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.ecl_please_select_exp_type).show();
            return false;
        } else if (!otherInsurerSelectedOK) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.ecl_alert_other_planOption_selected).show();
            return false;
        } else if (mOtherPlanOption.getSelectedItemPosition() == 2 && !otherInsurerAmountOK) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.ecl_please_enter_other_plan_amount).show();
            return false;
        } else if (!claimType.equals("VisionCare") && !natureEnteredOK) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.ecl_please_enter_nature).show();
            return false;
        } else if (!hsaSelectedOK) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.ecl_please_choose_hsa_option).show();
            return false;
        }
        return true;
    }

    /**
     * Set by the benefit and expense-type spinner listeners; read by needsProviderChoice,
     * isTimedService, validation and the save path.
     */
    private PBCClaimSubmissionBenefit selectedBenefit;
    private PBCClaimSubmissionExpenseType selectedExpenseType;

    @Override
    protected String getScreenName() {
        return "Add Expense";
    }

    /**
     * Builds and wires the whole form. Edit-mode values are copied into the widgets only after
     * every adapter and listener is in place. With saved state, the date and receipt thumbnails
     * are restored here, while spinner positions are reapplied once benefits finish loading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_fragment_add_expense, container, false);
        ButterKnife.bind(this, rootView);
        // Reset on every view creation, so the saved expense-type position is applied once per
        // recreation.
        expenseTypeRestored = false;
        RecyclerView receiptsList = (RecyclerView) rootView.findViewById(R.id.expenseReceiptsList);
        receiptsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        final ArrayAdapter<String> claimantAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_dark);
        final ArrayAdapter<String> benefitAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_dark);
        final ArrayAdapter<String> expenseTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_dark);
        expenseTypeAdapter.setDropDownViewResource(R.layout.claim_spinner_dropdown_item);

        final ArrayAdapter<String> minutesAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_dark);
        // Minute choices come from a resource array; on save, position p is stored as p times
        // 0.25.
        minutesAdapter.addAll(getResources().getStringArray(R.array.visit_time));
        mNumberOfMinutes.setAdapter(minutesAdapter);

        receiptAdapter = new ReceiptAdapter(getActivity(), receiptThumbnails, this);

        // Read the dialog arguments
        final Bundle args = getArguments();
        // Must run before the edit-mode code below, which reads editedExpense.
        applyClaimType(args.getString("CLAIM_TYPE"), args.getBoolean("IS_EDIT"), args.getInt("EXPENSE_NUMBER"));

        // Populate the list of claimants from the covered lives, leaving out those with status 4
        final AccountManager accountManager = AccountManager.INSTANCE;

        // The cached list is used when present; otherwise it is fetched and the claimant adapter
        // is filled in the callback. Either way status 4 entries are dropped; on error no
        // claimants are added and the errors are shown.
        coveredLives = accountManager.getCachedCoveredLives();
        if (coveredLives == null) {
            accountManager.getCoveredLives(getContext(), new AccountManager.ResultCallback<List<PBCCoveredLife>>() {
                @Override
                public void onResult(List<PBCCoveredLife> result, PBCError[] errors) {
                    if (errors == null) {
                        // A null result is treated as an empty list.
                        coveredLives = result == null ? new ArrayList<>() : result;
                        coveredLives = coveredLives.stream().filter(x -> x.getStatus() != 4).collect(Collectors.toList());
                        for (PBCCoveredLife cl : coveredLives) {
                            claimantAdapter.add(cl.getDependantName());
                        }
                    } else {
                        showErrors(errors, null);
                    }
                }
            });
        } else {
            coveredLives = coveredLives.stream().filter(x -> x.getStatus() != 4).collect(Collectors.toList());
            for (PBCCoveredLife cl : coveredLives) {
                claimantAdapter.add(cl.getDependantName());
            }
        }

        // Get the list of available service codes and populate the spinner
        final ClaimManager claimManager = ClaimManager.INSTANCE;
        // The cached benefits are kept only until the fetch below replaces them; the spinner
        // adapter stays empty until that callback fills it.
        benefitList = claimManager.getBenefitList();

        // Attempt to get the latest benefits
        showProgress(getString(R.string.ecl_loading));
        // The progress indicator stays until the callback, which hides it on both success and
        // error.
        claimManager.getSubmissionPlanBenefits(getContext(), new ClaimManager.ErrorCallback() {
            @Override
            public void onComplete(PBCError[] errors) {
                if (errors == null) {
                    benefitList = ClaimManager.INSTANCE.getBenefitList();
                    // A blank first benefit makes the spinner start on an empty choice; validation
                    // rejects position 0 and onChooseProviderClicked checks for the blank name.
                    PBCClaimSubmissionBenefit defaultBenefit = new PBCClaimSubmissionBenefit();
                    defaultBenefit.setName("");
                    benefitList.add(0, defaultBenefit);
                    for (PBCClaimSubmissionBenefit serviceCode : benefitList) {
                        benefitAdapter.add(serviceCode.getName());
                    }
                    hideProgress();
                    // On a fresh edit, the benefit whose service code group matches the edited
                    // expense is selected. The search starts at 1 to skip the blank entry, and no
                    // match leaves the blank selected.
                    if(isEditMode && savedInstanceState==null) {
                        for (int i = 1; i < benefitList.size(); i++) {
                            if(benefitList.get(i).getServiceCodeGroup().equals(editedExpense.getServiceCodeGroup())) {
                                mBenefits.setSelection(i);
                                break;
                            }
                        }
                    }

                    // After recreation, the saved claimant and benefit positions are reapplied
                    // here because the benefit adapter only has items once this load completes.
                    if (savedInstanceState != null) {
                        mClaimants.setSelection(savedInstanceState.getInt("CLAIMANT_POSITION"));
                        mBenefits.setSelection(savedInstanceState.getInt("BENEFIT_POSITION"));
                    }
                } else {
                    hideProgress();
                    showErrors(errors, null);
                }
            }
        });

        mClaimants.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        mBenefits.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        expenseTypeSpinner = (PBCSpinner) rootView.findViewById(R.id.typeOfExpenseValue);
        expenseTypeSpinner.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);

        mClaimants.setAdapter(claimantAdapter);

        mBenefits.setAdapter(benefitAdapter);
        // Benefit selection drives most of the form. It resets the provider and receipt message,
        // copies the group to the working expense, rebuilds the expense-type list and shows any
        // exclusion message. It also finishes edit-mode and saved-state restoring.
        mBenefits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedBenefit = benefitList.get(position);

                // The provider is cleared on every benefit change; groups that need no provider
                // choice show the quick-claim text instead.
                mProvider.setText("");
                if (!needsProviderChoice()) {
                    mProvider.setText(R.string.ecl_txt_quick_claim);
                }

                // Whenever the benefit changes, reset the support document text field to original message.
                mReceiptMessage.setText(R.string.expense_receipt_message);
                mReceiptMessage.setOnClickListener(null);
                mReceiptMessage.setTextColor(Color.parseColor("#000000"));

                newExpense.setServiceCodeGroup(selectedBenefit.getServiceCodeGroup());

                // A non-blank benefit becomes the shared selected benefit, and its expense types
                // are copied with a blank at index 0, so positions in expenseTypes match the
                // adapter.
                if (!selectedBenefit.getName().isEmpty()) {
                    ClaimManager.INSTANCE.setSelectedBenefit(selectedBenefit);
                    setExpenseTypeVisible(true);
                    expenseTypes = new ArrayList<PBCClaimSubmissionExpenseType>(selectedBenefit.getExpenseTypes());
                    PBCClaimSubmissionExpenseType defaultExpenseType = new PBCClaimSubmissionExpenseType();
                    defaultExpenseType.setName("");
                    if (!expenseTypes.contains(defaultExpenseType))
                        expenseTypes.add(0, defaultExpenseType);
                    // Clearing and moving to position 0 drops the previous benefit's types before
                    // the new ones are added.
                    expenseTypeAdapter.clear();
                    expenseTypeSpinner.setSelection(0);
                    for (int i = 0; i < expenseTypes.size(); i++) {
                        expenseTypeAdapter.add(expenseTypes.get(i).getName());
                        expenseTypeAdapter.notifyDataSetChanged();
                    }
                    exclusionMessage = selectedBenefit.getExclusionMessage();
                    // Links in the exclusion message are made clickable, and the TextView, padded
                    // by 50 on each side, becomes the dialog's content.
                    if (!exclusionMessage.isEmpty()) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                        final TextView tvMessage = new TextView(getContext());
                        final SpannableString s = new SpannableString(exclusionMessage);
                        Linkify.addLinks(s, Linkify.WEB_URLS);
                        tvMessage.setText(s);
                        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
                        alertDialogBuilder.setNegativeButton("OK", null);
                        final AlertDialog dialog = alertDialogBuilder.create();
                        // Pad the message inside the dialog
                        dialog.setView(tvMessage, 50, 50, 50, 50);
                        dialog.show();
                    }
                } else {
                    // The blank benefit hides the expense-type spinner and empties its list.
                    setExpenseTypeVisible(false);
                    expenseTypeAdapter.clear();
                }

                // On the first selection in edit mode, the edited expense's provider name is shown
                // and its type is looked up by name among the adapter's items; expenseTypesLoaded
                // then blocks this from running again. If no name matches, the index stays -1.
                if (isEditMode && !expenseTypesLoaded) {
                    mProvider.setText(editedExpense.getProvider().getFullName());
                    int expenseTypeIndex = -1;
                    for (int i = 0; i < expenseTypeSpinner.getCount(); i++) {
                        if (expenseTypeSpinner.getItemAtPosition(i).equals(editedExpense.getExpenseType())) {
                            expenseTypeIndex = i;
                            break;
                        }
                    }
                    expenseTypeSpinner.setSelection(expenseTypeIndex);
                    expenseTypesLoaded = true;
                } else if (savedInstanceState == null || expenseTypeRestored) {
                    ClaimManager.INSTANCE.setSelectedProvider(null);
                }

                // Runs once after recreation: the shared provider is shown again and the saved
                // expense-type position is applied, then the flag stops further restoring.
                if (savedInstanceState != null && !expenseTypeRestored) {
                    showSelectedProvider();
                    expenseTypeSpinner.setSelection(savedInstanceState.getInt("TYPE_OF_EXPENSE_POSITION"));
                    expenseTypeRestored = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        expenseTypeSpinner.setAdapter(expenseTypeAdapter);
        // Expense-type selection sets the service code and type name on the working expense. It
        // also decides the provider reset, the documents dialog, the receipt message and the
        // minutes field.
        expenseTypeSpinner.setonItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                selectedExpenseType = expenseTypes.get(position);
                // When adding, a change to a different service code clears the provider id, or
                // sets it to 0 with the quick-claim text for groups that need no provider choice.
                // Edit mode keeps the existing provider.
                if (!Objects.equals(newExpense.getServiceCode(), selectedExpenseType.getServiceCode())) {
                    if(!isEditMode) {
                        mProvider.setText("");
                        newExpense.setEClaimProviderID("");
                        if (!needsProviderChoice()) {
                            mProvider.setText(R.string.ecl_txt_quick_claim);
                            newExpense.setEClaimProviderID("0");
                        }

                    }
                }
                // The document list is not shown for the special service codes under policy 40000
                String currentPolicy = AccountManager.INSTANCE.getCurrentCertificate().getPolicy();
                boolean isSpecialPremierPolicy = currentPolicy.equals("40000");
                boolean isSpecialServiceCode = specialServiceCodes.contains(selectedExpenseType.getServiceCode());
                if (!(isSpecialPremierPolicy && isSpecialServiceCode)) {
                    serviceDocumentTypes = selectedExpenseType.getServiceDocumentTypes();
                    // The documents dialog opens for any type with document types, but in edit
                    // mode only after a type has already been chosen, so restoring the edited type
                    // does not show it.
                    if (serviceDocumentTypes != null && !serviceDocumentTypes.isEmpty()) {
                        if (!isEditMode || serviceCodeChosen) {
                            final DialogFragment newDialog = new ClaimDocumentsDialogFragment(serviceDocumentTypes, false);
                            newDialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PBCDefaultDialog);
                            newDialog.show(getActivity().getSupportFragmentManager(), getString(R.string.ecl_view_docs_txt));
                        }
                    }
                }

                // The blank entry at index 0 leaves the working expense's code and name as they
                // were.
                if (!selectedExpenseType.getName().isEmpty()) {
                    newExpense.setServiceCode(selectedExpenseType.getServiceCode());
                    newExpense.setExpenseType(selectedExpenseType.getName());
                    serviceCodeChosen = true;
                }

                // In edit mode, a type with documents shows a clickable link that reopens the
                // documents list; otherwise the plain receipt message in black is restored.
                if (isEditMode && serviceDocumentTypes != null && !serviceDocumentTypes.isEmpty()) {
                    showReceiptLink();
                } else {
                    mReceiptMessage.setText(R.string.expense_receipt_message);
                    mReceiptMessage.setOnClickListener(null);
                    mReceiptMessage.setTextColor(Color.parseColor("#000000"));
                }

                // Timed codes show the minutes spinner and move focus to it; other codes hide it.
                if (isTimedService(selectedExpenseType.getServiceCode())) {
                    mNumberOfMinutesContainer.setVisibility(View.VISIBLE);
                    mNumberOfMinutes.requestFocus();
                } else {
                    mNumberOfMinutesContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // When adding, the spinner stays hidden until a benefit is picked; when editing, it shows
        // at once.
        expenseTypeSpinner.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        mTypeOfExpenseContainer.setOnTouchListener(typeOfExpenseTouchListener);
        receiptsList.setAdapter(receiptAdapter);
        mClaimAmount.setOnEditorActionListener(editorActionListener);

        mOtherAmount.setOnEditorActionListener(editorActionListener);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.other_plan_options, R.layout.spinner_item_dark);

        mOtherPlanOption.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);

        // Apply the adapter to the spinner
        mOtherPlanOption.setAdapter(adapter);
        // The stored option is the position minus 1, so the first, blank choice is saved as -1,
        // the second as 0 and the third as 1. Only position 2 shows the amount field. Positions 0
        // and 1 clear the amount so it does not count in the save-time sum check.
        mOtherPlanOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                newExpense.setOtherPlanOption(position - 1);
                mOtherInsurerAmountContainer.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                if (position < 2) {
                    mOtherAmount.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Starts on the blank option; edit mode reselects the saved option further down.
        mOtherPlanOption.setSelection(0);

        // See if the current user has a health spending account or not. If they do, then present
        // the option to select yes or no. Otherwise hide the entire control
        final LinearLayout hsaSection = (LinearLayout) rootView.findViewById(R.id.healthSpendingSection);
        // Without an HSA the section is hidden, and validation forces the option to No.
        hasHealthSpendingAccount = accountManager.getCurrentCertificate().getPolicyBenefits().hasHealthSpendingAccount();
        if (hasHealthSpendingAccount) {
            hsaSection.setVisibility(View.VISIBLE);
            final Spinner hsaField = mHSAOption;

            // Create an ArrayAdapter using the string array and a default spinner layout
            final ArrayAdapter<CharSequence> hsaAdapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.hsa_options, R.layout.spinner_item_dark);
            hsaField.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);

            // Apply the adapter to the spinner
            hsaField.setAdapter(hsaAdapter);
            hsaField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                    // The spinner position indexes the PBCHSAOption constants directly, so the
                    // resource array's order must match the enum's order.
                    newExpense.setHSAOption(PBCHSAOption.values()[position]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            hsaField.setSelection(0);
        } else {
            hsaSection.setVisibility(View.GONE);
        }

        // Hidden by default; the other-plan listener or the edit-mode restore shows it.
        mOtherInsurerAmountContainer.setVisibility(View.GONE);

        // Fresh edit only: the widgets are filled from the edited expense. After recreation the
        // values come from saved state instead.
        if (isEditMode && savedInstanceState == null) {
            int claimantSelection = -1;
            // The claimant is matched by name among the adapter's items; while covered lives are
            // still loading the adapter is empty and the position stays -1.
            for (int i = 0; i < claimantAdapter.getCount(); i++) {
                if (mClaimants.getItemAtPosition(i).equals(editedExpense.getClaimant())) {
                    claimantSelection = i;
                    break;
                }
            }
            mClaimants.setSelection(claimantSelection);
            ClaimManager.INSTANCE.setSelectedProvider(editedExpense.getProvider());
            // Today is the fallback when the stored date of service does not parse with the app's
            // date format.
            Date date = Calendar.getInstance().getTime();
            try {
                date = PBCCaresnetApplication.createDateFormat(getContext()).parse(editedExpense.getDateOfService());
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
            mDateField.setText(AppUtils.formatFullDate(date));
            expenseDate = date;
            // The stored quantity is in quarter units, so dividing by 0.25 gives back the minutes
            // position; 1.5 selects position 6.
            if (editedExpense.getSubQuant() != null && !editedExpense.getSubQuant().isEmpty()) {
                float time = Float.parseFloat(editedExpense.getSubQuant());
                mNumberOfMinutes.setSelection((int) (time / 0.25f));
            }
            mNumberOfMinutesContainer.setVisibility(isTimedService(editedExpense.getServiceCode()) ? View.VISIBLE : View.GONE);
            final String claimedAmount = currencyFormat.format(AppUtils.parseCurrency(editedExpense.getClaimedAmount()));
            mClaimAmount.setText(claimedAmount);
            final String otherPlanPaidAmount = currencyFormat.format(AppUtils.parseCurrency(editedExpense.getOtherPlanPaidAmount()));
            mOtherAmount.setText(otherPlanPaidAmount);
            final String provPlanAmount = currencyFormat.format(editedExpense.getProvPlanAmount());
            mPaidByProvinceAmount.setText(provPlanAmount);
            mNatureOfIllness.setText(editedExpense.getNatureOfIllnessOrInjury());
            // Adds 1 to undo the minus-1 mapping in the other-plan listener, so a stored 1 selects
            // position 2.
            mOtherPlanOption.setSelection(editedExpense.getOtherPlanOption() + 1);
            if (!editedExpense.getOtherPlanPaidAmount().isEmpty()) {
                mOtherInsurerAmountContainer.setVisibility(View.VISIBLE);
                mOtherAmount.setText(currencyFormat.format(AppUtils.parseCurrency(editedExpense.getOtherPlanPaidAmount())));
            }
            if (hasHealthSpendingAccount) {
                mHSAOption.setSelection(editedExpense.getHSAOption() + 1);
            }
            mCreateExpense.setText(getString(R.string.ecl_btn_edit_expense));

            // A copy of the edited expense's receipts becomes the working list, so additions and
            // removals leave the edited expense unchanged until save.
            receiptUris = new ArrayList<>(editedExpense.getReceipts());
            addExistingReceipts(editedExpense.getReceipts());
        }

        // After recreation, the date and the receipt thumbnails are rebuilt from the bundle;
        // receiptUris itself is replaced later in onViewStateRestored.
        if (savedInstanceState != null) {
            expenseDate = (Date) savedInstanceState.getSerializable("DATE");
            if (expenseDate != null) {
                mDateField.setText(AppUtils.formatFullDate(expenseDate));
            }
            ArrayList<Parcelable> receipts = savedInstanceState.getParcelableArrayList("RECEIPT_URIS");
            List<Uri> uris = new ArrayList<>();
            for (Parcelable receipt : receipts) {
                uris.add((Uri) receipt);
            }
            addExistingReceipts(uris);
        }

        // Picker results go to addReceiptFromUri and permission answers go to
        // onCameraPermissionResult.
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> addReceiptFromUri(uri));

        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                granted -> onCameraPermissionResult(granted));

        return rootView;
    }

    // Camera and gallery activity results
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are read. Request code 0 uses photoUri, prepared before the
        // capture started, and code 1 takes the URI returned in the intent; other codes add
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            Uri selectedImage = null;
            switch (requestCode) {
                case 0:
                    selectedImage = photoUri;
                    break;
                case 1:
                    selectedImage = data.getData();
                    break;
            }

            // As in addReceiptFromUri, a 100 by 100 thumbnail is kept, the full bitmap is
            // recycled, and the URI and thumbnail are added together.
            if (selectedImage != null) {
                final Bitmap bmp = AppUtils.loadBitmapFromUri(selectedImage, getActivity());

                // If bmp is null, then don't add it
                if (bmp != null) {
                    receiptUris.add(selectedImage);
                    final Bitmap thm = Bitmap.createScaledBitmap(bmp, 100, 100, false);
                    bmp.recycle();
                    receiptThumbnails.add(thm);
                    receiptAdapter.notifyDataSetChanged();
                }
            }
        }
        // Runs for every result, including cancelled ones, so the working expense always points at
        // the current list.
        newExpense.setReceipts(receiptUris);
    }

    // The hosting activity has to implement ExpenseListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement ExpenseListener fails here with a ClassCastException
        // naming the interface, instead of later when an expense is saved.
        try {
            expenseListener = (ExpenseListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + getString(R.string.ecl_error_not_implement) + ExpenseListener.class.getSimpleName());
        }
    }

    /**
     * Also called while restoring after recreation. It does nothing while the view is unbound or
     * no provider is selected; a provider id of 0 also shows the quick-claim alert.
     */
    public void showSelectedProvider() {
        final PBCClaimSubmissionProvider provider = ClaimManager.INSTANCE.getSelectedProvider();
        if (provider != null && mProvider != null) {
            mProvider.setText(provider.getFullName());
            if (provider.getEClaimProviderID().equals("0")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.ecl_alert_quick_claim);
                builder.setNegativeButton("OK", null);
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 650 and 750 are acted on only while a capture is pending from the receipt dialog.
        // The flag is cleared first, so one answer starts at most one capture, and storage
        // permission is checked before the capture begins.
        if (requestCode == 650 || requestCode == 750) {
            if (cameraPermissionPending) {
                cameraPermissionPending = false;
                PhoneCallHelper.ensureStoragePermission(getActivity(), new PhoneCallHelper.PermissionGrantedCallback() {
                    @Override
                    public void onPermissionGranted() {
                        photoUri = PhoneCallHelper.startReceiptCapture(PBCAddExpenseDialogFragment.this);
                    }
                });
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast below holds because every list assigned to receiptUris in this class is an
        // ArrayList.
        outState.putInt("CLAIMANT_POSITION", mClaimants.getSelectedItemPosition());
        outState.putInt("BENEFIT_POSITION", mBenefits.getSelectedItemPosition());
        outState.putInt("TYPE_OF_EXPENSE_POSITION", expenseTypeSpinner.getSelectedItemPosition());
        outState.putParcelableArrayList("RECEIPT_URIS", (ArrayList<? extends Parcelable>) receiptUris);
        outState.putSerializable("DATE", expenseDate);
        // photoUri is kept so a capture result that arrives after recreation can still be read in
        // onActivityResult.
        if (photoUri != null) {
            outState.putString("PHOTO_PATH", photoUri.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        final android.app.Dialog dialog = getDialog();
        if (dialog != null) {
            // Only phones get a full-size, bottom-anchored window. The curved background
            // applies everywhere.
            if (!AppUtils.isLargeScreen(getActivity())) {
                android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.BOTTOM;
                dialog.getWindow().setAttributes(params);
            }
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.coverage_dialog_shape_curved);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog cannot be cancelled by an outside tap or by the default back handling; back
        // is intercepted below instead.
        final android.app.Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (isEditMode) {
                ((TextView) view.findViewById(R.id.title)).setText(R.string.ecl_txt_btn_edit_expense);
            } else {
                ((TextView) view.findViewById(R.id.title)).setText(getTitleText());
            }
            // A fixed 500 by 500 window; on phones, onStart runs later and replaces the width and
            // height with full-screen values.
            dialog.getWindow().setLayout(500, 500);
            dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(android.content.DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    // Only the key-up of back is consumed, and it shows the session-expired dialog
                    // from the base class.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        showSessionExpiredDialog();
                        return true;
                    }
                    return false;
                }
            });
            view.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            view.findViewById(R.id.imgHome).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming the exit clears the shared selected benefit and provider so the
                    // next dialog starts without them, then dismisses; the null check covers a
                    // dialog that is already gone.
                    if (isBusy()) return;
                    DialogHelper.showPositiveDialog(
                            getActivity(),
                            0,
                            R.string.ecl_exit_session_msg,
                            R.string.ecl_btn_ok_title,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ClaimManager.INSTANCE.setSelectedBenefit(null);
                                    ClaimManager.INSTANCE.setSelectedProvider(null);
                                    if (getDialog() == null) return;
                                    getDialog().dismiss();

                                }
                            }).show();
                }
            });
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // photoUri is restored so a capture result that arrives after recreation reads the
            // right destination.
            if (savedInstanceState.containsKey("PHOTO_PATH")) {
                photoUri = Uri.parse(savedInstanceState.getString("PHOTO_PATH"));
            }
            if (savedInstanceState.containsKey("RECEIPT_URIS")) {
                // Replaces the working list with the saved one; its thumbnails are rebuilt from
                // the same key in onCreateView.
                receiptUris = savedInstanceState.getParcelableArrayList("RECEIPT_URIS");
            }
        }
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * The covered life at the same position supplies both the id, stored as text, and the claimant
     * name.
     */
    @OnItemSelected({R.id.benefitValueClaimant})
    protected void onExpenseClaimantItemSelected(final int position) {
        final PBCCoveredLife coveredLife = coveredLives.get(position);
        newExpense.setCoveredLifeID(String.valueOf(coveredLife.getCoveredLifeID()));
        newExpense.setClaimant(coveredLife.getDependantName());
    }

    /**
     * Leaving an amount field reformats it as currency, just as the editor actions do.
     */
    @OnFocusChange(R.id.claimValue)
    protected void onExpenseAmountFocusChanged(final boolean hasFocus) {
        if (!hasFocus) {
            formatAmountField(mClaimAmount);
        }
    }

    @OnFocusChange(R.id.paidByProvAmount)
    protected void onProvinceAmountFocusChanged(final boolean hasFocus) {
        if (!hasFocus) {
            formatAmountField(mPaidByProvinceAmount);
        }
    }

    @OnFocusChange(R.id.otherInsurerAmount)
    protected void onExpenseOtherInsurerAmountFocusChanged(final boolean hasFocus) {
        if (!hasFocus) {
            formatAmountField(mOtherAmount);
        }
    }

    @Override
    public void onReceiptRemoved(int position) {
        // Positions past the end of the URI list are ignored.
        if (receiptUris.size() > position) {
            receiptUris.remove(position);
        }
    }

    /**
     * A blank benefit blocks the picker with a message. Groups outside errorMessageCodes also need
     * a non-blank expense type and then open the provider picker for it; other groups do nothing
     * here because the quick-claim provider is already set.
     */
    @OnClick({R.id.providerValue})
    protected void onChooseProviderClicked() {
        if (isBusy()) return;
        if (mBenefits.getSelectedItem() != null) {
            if (mBenefits.getSelectedItem().equals("")) {
                DialogHelper.showMessageDialog(getActivity(), 0, R.string.ecl_please_select_service).show();
                return;
            }
        }
        if(needsProviderChoice()){
            if (expenseTypeSpinner.getSelectedItem() != null) {
                if (expenseTypeSpinner.getSelectedItem().equals("")) {
                    DialogHelper.showMessageDialog(getActivity(), 0, R.string.ecl_please_select_expense).show();
                    return;
                }
            }
            final DialogFragment newDialog = new ProviderChoiceFragment(selectedExpenseType);
            newDialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PBCDefaultDialog);
            newDialog.show(getActivity().getSupportFragmentManager(), getString(R.string.ecl_provider_choice_title));
        }
    }

    @OnClick({R.id.createExpense})
    protected void onCreateExpenseClicked() {
        // Nothing happens unless the fragment is active, the screen is idle and every form check
        // passes.
        if (!AppUtils.isFragmentActive(this) || isBusy() || !validateExpenseForm())
            return;

        final ClaimManager claimManager = ClaimManager.INSTANCE;
        final PBCClaimSubmissionProvider provider = claimManager.getSelectedProvider();
        // && binds tighter than ||, so this reads as a provider with an id, or a benefit that
        // needs no provider choice; otherwise a no-provider dialog is shown and nothing is saved.
        if (provider != null && provider.getEClaimProviderID() != null
                || !needsProviderChoice()) {
            final PBCClaimLimits claimLimits = AccountManager.INSTANCE.getCachedClaimLimits();
            final double totalClaim = AppUtils.parseCurrency(mClaimAmount.getText().toString());
            final double alternativePayorPaid = AppUtils.parseCurrency(mOtherAmount.getText().toString());
            final double provincePayorPaid = AppUtils.parseCurrency(mPaidByProvinceAmount.getText().toString());
            // A total of zero stops here before the other amount checks.
            if (totalClaim == 0) {
                DialogHelper.showMessageDialog(
                        getActivity(),
                        R.string.ecl_dialog_invalid_values,
                        R.string.ecl_dialog_claim_amount_msg).show();
                return;
            }
            // The other-plan and province amounts together must stay below the total: a total of
            // 100 with 60 and 40 paid elsewhere is rejected, while 60 and 39.99 passes.
            if (alternativePayorPaid + provincePayorPaid >= totalClaim) {
                DialogHelper.showMessageDialog(
                        getActivity(),
                        R.string.ecl_dialog_invalid_alt_amount_suming_up,
                        R.string.ecl_dialog_invalid_alt_amount_suming_up_msg).show();
                return;
            }
            // The total may equal the cached per-line maximum but not exceed it.
            Double maxClaimLineAmt = claimLimits.getClaimLineMaxAmt();
            if (!(maxClaimLineAmt >= totalClaim)) {
                DialogHelper.showMessageDialog(
                        getActivity(),
                        R.string.ecl_dialog_error_claiming,
                        R.string.ecl_dialog_error_claiming_msg).show();
                return;
            }
            // expenseDate comes from the date picker or the edit restore; validation has already
            // required the date field to have text.
            newExpense.setDateOfService(PBCCaresnetApplication.createDateFormat(getContext()).format(expenseDate));
            // A null provider reaches here only for benefits that need no provider choice, so the
            // id falls back to 0.
            if (provider != null) {
                newExpense.setEClaimProviderID(provider.getEClaimProviderID());
                newExpense.setProvider(provider);
            } else {
                newExpense.setEClaimProviderID("0");
            }
            if(isTimedService(selectedExpenseType.getServiceCode())) {
                // Each minutes position is a quarter unit, so position 3 is saved as 0.75, along
                // with the spinner's text.
                float subQuant = mNumberOfMinutes.getSelectedItemPosition() * 0.25f;
                newExpense.setSubQuant(String.valueOf(subQuant));
                newExpense.setLengthOfVisitInMinutes(mNumberOfMinutes.getSelectedItem().toString());
            }
            newExpense.setClaimedAmount(String.valueOf(totalClaim));
            newExpense.setNatureOfIllnessOrInjury(mNatureOfIllness.getText().toString());
            newExpense.setOtherPlanPaidAmount(AppUtils.removeDollarSign(mOtherAmount.getText().toString()));
            newExpense.setProvPlanAmount(provincePayorPaid);
            newExpense.setReceipts(receiptUris);
            // Runs on the fully populated expense, just before it is stored.
            CobTypeResolver.resolveExternalCobType(newExpense);
            // Editing removes the old entry and inserts the new one at the same index, so the list
            // keeps its order.
            if (isEditMode) {
                claimManager.getCurrentSubmission().getExpenses().remove(editedExpense);
                claimManager.getCurrentSubmission().getExpenses().add(expenseIndex, newExpense);
            } else {
                claimManager.getCurrentSubmission().getExpenses().add(newExpense);
            }
            expenseListener.onExpenseChanged();
            // The shared provider is cleared so the next dialog does not start with it.
            claimManager.setSelectedProvider(null);
            dismiss();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.ecl_no_provider_selected);
            builder.setMessage(R.string.ecl_defaulting_to_quick_claim);
            builder.setNeutralButton(R.string.ecl_btn_ok_title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    @OnClick({R.id.dateField})
    protected void onDateChooserClicked() {
        // Opens a picker at the current expense date, or today. A picked date is accepted only
        // from the minimum date through today, both inclusive; otherwise a message is shown and
        // the date is left unchanged.
        if (isBusy()) return;
        final Calendar selectionDate = Calendar.getInstance();
        final Calendar today = Calendar.getInstance();
        final Calendar minimumDate = Calendar.getInstance();
        // The earliest accepted date is two years and one month back
        minimumDate.set(Calendar.YEAR, minimumDate.get(Calendar.YEAR) - 2);
        minimumDate.set(Calendar.MONTH, minimumDate.get(Calendar.MONTH) - 1);

        if (expenseDate != null) {
            selectionDate.setTime(expenseDate);
        }
        // this will show up the datePicker dialog fragment
        DatePickerFragment.newInstance(selectionDate.getTime(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only year, month and day are replaced, so the stored date keeps the current time
                // of day.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Compares year, then month, then day against today, so any day up to and
                // including today passes and tomorrow fails.
                boolean isValidDate = year < today.get(Calendar.YEAR)
                        || year == today.get(Calendar.YEAR) && month < today.get(Calendar.MONTH)
                        || year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH)
                        && dayOfMonth <= today.get(Calendar.DAY_OF_MONTH);
                // Same ordering against the minimum, which is itself allowed.
                boolean isValidMinimumDate = year > minimumDate.get(Calendar.YEAR)
                        || year == minimumDate.get(Calendar.YEAR) && month > minimumDate.get(Calendar.MONTH)
                        || year == minimumDate.get(Calendar.YEAR) && month == minimumDate.get(Calendar.MONTH)
                        && dayOfMonth >= minimumDate.get(Calendar.DAY_OF_MONTH);

                if (!isValidMinimumDate) {
                    DialogHelper.showMessageDialog(
                            getActivity(),
                            R.string.ecl_invalid_treatment_date,
                            R.string.ecl_enter_treatment_date).show();
                } else if (!isValidDate) {
                    DialogHelper.showMessageDialog(
                            getActivity(),
                            R.string.ecl_invalid_treatment_date,
                            R.string.ecl_enter_valid_treatment_date).show();
                } else {
                    mDateField.setText(AppUtils.formatFullDate(calendar.getTime()));
                    expenseDate = calendar.getTime();
                }
            }
        }).show(getActivity().getSupportFragmentManager(), "date-picker-dialog-fragment");

    }

    @OnClick({R.id.deleteExpense})
    protected void onDeleteExpenseClicked() {
        if (isBusy()) return;
        // After confirmation, the edited expense is removed from the submission, the host is told,
        // and both the confirmation and this dialog close.
        DialogHelper.showPositiveDialog(
                getActivity(),
                0,
                R.string.ecl_delete_expense_confirm_title,
                R.string.ecl_delete_expense_confirm_msg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClaimManager.INSTANCE.getCurrentSubmission().getExpenses().remove(editedExpense);
                        expenseListener.onExpenseChanged();
                        dialog.dismiss();
                        dismiss();
                    }
                }).show();
    }

    @OnClick({R.id.expenseReceipt})
    protected void onReceiptButtonClicked() {
        if (isBusy()) return;
        // Receipt images are capped at 10 across the submission. When editing, the edited
        // expense's own receipts leave the submission count and the working list is counted
        // instead: 8 in the submission, 3 of them this expense's, and 4 now in the list gives 9,
        // so another may be added.
        int usedReceipts = ClaimManager.INSTANCE.getCurrentSubmission().getNumberOfReceiptImages();
        int newReceipts = 0;
        if (isEditMode) {
            usedReceipts -= editedExpense.getReceipts().size();
            newReceipts = receiptUris.size();
        } else {
            newReceipts = newExpense.getReceipts().size();
        }
        if ((usedReceipts + newReceipts) >= 10) {
            DialogHelper.showMessageDialog(
                    getContext(),
                    R.string.ecl_dialog_receipts_exceeded,
                    R.string.ecl_dialog_receipts_exceeded_msg).show();
        } else {
            showReceiptSourceDialog(); // Shows a dialog window that asks the user to choose a receipt image or take photo.
        }
    }

    /**
     * Turns the receipt message into a blue link that reopens the documents dialog for the current
     * type's document types, passing true where the selection listener passes false.
     */
    public void showReceiptLink() {
        mReceiptMessage.setVisibility(View.VISIBLE);
        mReceiptMessage.setMovementMethod(LinkMovementMethod.getInstance());

        mReceiptMessage.setText(R.string.ecl_submit_doc_later);
        mReceiptMessage.setTextColor(Color.parseColor("#007bff"));
        mReceiptMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isBusy()) return;
                final DialogFragment newDialog = new ClaimDocumentsDialogFragment(serviceDocumentTypes, true);
                newDialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PBCDefaultDialog);
                newDialog.show(getActivity().getSupportFragmentManager(), getString(R.string.ecl_view_docs_txt));
            }
        });
    }

    /**
     * Implemented by the hosting activity, as checked in onAttach.
     */
    public interface ExpenseListener {
        void onExpenseChanged();
    }
}
