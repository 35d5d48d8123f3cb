/*
 * Lists the expenses of the current claim submission, lets the user add or edit them through
 * dialogs, and controls the move to the final-details step. onResume calls refreshExpenses. That
 * method rebuilds the list adapter from ClaimManager's current submission and recomputes
 * totalAmount and hasReceipts. The final button compares that total with the cached claim limits
 * and requires at least one receipt. It then calls loadDetailsThenProceed, which fetches whichever
 * of direct deposit and address is not cached before showing FinalDetailsFragment. The header's
 * add icon opens a dialog for a new expense, and tapping a row opens one for that row's position;
 * the claim type decides which dialog class is used.
 */
package com.gallador.caresnet.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.gallador.caresnet.PBCCaresnetApplication;
import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.model.address.PBCAddress;
import com.gallador.caresnet.model.claim.PBCClaimExpense;
import com.gallador.caresnet.model.claim.PBCClaimLimits;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionProvider;
import com.gallador.caresnet.model.claim.PBCDrugClaimSubmissionExpense;
import com.gallador.caresnet.model.directdeposit.PBCDirectDepositInformation;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;

import app.claims.AccountManager;
import app.claims.ClaimManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExpenseFragment extends ActionFragment {

    @Override
    public boolean isActionEnabled() {
        return true;
    }

    /**
     * Bundle key under which newInstance stores the claim type and onCreateView reads it back.
     */
    private static final String CLAIM_TYPE = "CLAIM_TYPE";
    /**
     * Read from the arguments in onCreateView, then used to pick the add-expense dialog and passed
     * on to FinalDetailsFragment.
     */
    private String claimType;
    private ListView expenseList;
    private Button addButton;
    /**
     * Recomputed by refreshExpenses: true when at least one expense has a non-empty receipt list.
     * The final button refuses to proceed while it is false.
     */
    private boolean hasReceipts;
    /**
     * Recomputed by refreshExpenses from every expense and compared against the cached claim
     * maximum before proceeding.
     */
    private double totalAmount = 0.0d;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ExpenseFragment.
     */
    public static ExpenseFragment newInstance(String claimType) {
        ExpenseFragment fragment = new ExpenseFragment();
        // Passing the claim type in the arguments Bundle lets Android restore it when it recreates
        // the fragment with the empty constructor.
        Bundle args = new Bundle();
        args.putString(CLAIM_TYPE, claimType);
        fragment.setArguments(args);
        return fragment;
    }

    public ExpenseFragment() {
        // Required empty public constructor
    }

    /**
     * Chooses among four cases from the cached deposit and address and fetches only what is
     * missing. When both are missing, the deposit is fetched first and the address only after it
     * succeeds. The progress dialog stays up until the last callback finishes or the first error
     * arrives.
     */
    private void loadDetailsThenProceed() {
        ClaimManager manager = ClaimManager.INSTANCE;
        PBCDirectDepositInformation directDeposit = manager.getDirectDepositInformation();
        PBCAddress address = manager.getAddress();

        if (directDeposit != null) {
            if (address != null) { // have both so proceed
                // Both pieces are already cached, so no request is made.
                showFragment(FinalDetailsFragment.newInstance(this.claimType), true, "submit-final-details-fragment");
            } else if (address == null) { // need or want address
                showAlert(getString(R.string.lbl_please_wait));
                // A null error array means the fetch succeeded. The claim type is read again
                // through the static accessor because the callback runs later.
                manager.getAddress(getContext(), new ClaimManager.ErrorCallback() {
                    @Override
                    public void onComplete(PBCError[] errors) {
                        dismissProgress();
                        if (errors == null) {
                            showFragment(FinalDetailsFragment.newInstance(getClaimType(ExpenseFragment.this)), true, "submit-final-details-fragment");
                        } else {
                            showErrors(errors, null);
                        }
                    }
                });
            }
        } else {
            if (address != null) { // need or want deposit
                showAlert(getString(R.string.lbl_please_wait));
                manager.getDirectDepositInformation(getContext(), new ClaimManager.ErrorCallback() {
                    @Override
                    public void onComplete(PBCError[] errors) {
                        dismissProgress();
                        if (errors == null) {
                            showFragment(FinalDetailsFragment.newInstance(getClaimType(ExpenseFragment.this)), true, "submit-final-details-fragment");
                        } else {
                            showErrors(errors, null);
                        }
                    }
                });
            } else { // need or want both
                showAlert(getString(R.string.lbl_please_wait));
                // The two requests are chained rather than run in parallel, so the progress dialog
                // is deliberately not dismissed until the inner address callback completes.
                manager.getDirectDepositInformation(getContext(), new ClaimManager.ErrorCallback() {
                    @Override
                    public void onComplete(PBCError[] errors) {
                        if (errors == null) {
                            manager.getAddress(getContext(), new ClaimManager.ErrorCallback() {
                                @Override
                                public void onComplete(PBCError[] errors) {
                                    dismissProgress();
                                    if (errors == null) {
                                        showFragment(FinalDetailsFragment.newInstance(getClaimType(ExpenseFragment.this)), true, "submit-final-details-fragment");
                                    } else {
                                        showErrors(errors, null);
                                    }
                                }
                            });
                        } else {
                            // Dismissed here because the nested address callback, which would
                            // normally dismiss it, never runs on this branch.
                            dismissProgress();
                            showErrors(errors, null);
                        }
                    }
                });
            }
        }
    }

    private void postHideProgress(){
        // The no-argument Handler uses the looper of the calling thread, here the UI thread of the
        // dialog listener. dismissProgress therefore runs on that thread one second later.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        }, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.claimType = getArguments().getString(CLAIM_TYPE);

        setHasOptionsMenu(true);

        View contentView = inflater.inflate(R.layout.fragment_expenses, container, false);
        this.expenseList = contentView.findViewById(R.id.expense_list);
        // The header is inflated from the list-item layout because that layout holds the
        // add_expense_button. It is then attached as a non-data header row.
        View headerView = inflater.inflate(R.layout.element_expense_list_item, expenseList, false);
        ImageView addHeaderButton = headerView.findViewById(R.id.add_expense_button);
        this.addButton = contentView.findViewById(R.id.final_button);

        expenseList.addHeaderView(headerView);
        // Starts empty; onResume's refreshExpenses swaps in an adapter over the submission's real
        // list.
        expenseList.setAdapter(new ExpenseAdapter(getActivity(), new ArrayList<PBCClaimExpense>()));

        addButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while isViewBusy reports true, which keeps a second tap
                    // from starting another check.
                    if (isViewBusy()) {
                        return;
                    }
                    // The limit and receipt checks run once the please-wait dialog is shown, and
                    // each branch dismisses it.
                    showAlertWithListener(getString(R.string.lbl_please_wait), new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            PBCClaimLimits claimLimits = AccountManager.INSTANCE.getCachedClaimLimits();
                            // The limit is inclusive. With a maximum of 500, a total of 500
                            // proceeds, while 500.01 shows the exceeded dialog with the maximum
                            // appended.
                            if (claimLimits.getClaimMaxAmt() >= getTotalAmount(ExpenseFragment.this)){
                                if (getHasReceipts(ExpenseFragment.this)){
                                    dismissProgress();
                                    proceedToFinalDetails(ExpenseFragment.this);
                                } else {
                                    dismissProgress();
                                    DialogHelper.showMessageDialog(getActivity(), R.string.text_no_receipt_title, R.string.text_no_receipt_message).show();
                                }
                            } else {
                                // On this branch the progress dialog is hidden one second later,
                                // not immediately.
                                hideProgressAfterDelay(ExpenseFragment.this);
                                DialogHelper.showInfoDialog(getActivity(),
                                        getString(R.string.text_exceeds_claim_max_amt) + " ($" + claimLimits.getClaimMaxAmt() + ")",
                                        getString(R.string.text_exceeds_claim_max_msg)).show();
                            }
                        }
                    });
                }
            }
        );

        addHeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isViewBusy()) {
                    return;
                }
                // Compares against the literal "Drug". Each dialog class is shown under its own
                // tag, and the row click handler looks up both tags.
                if (claimType.equals("Drug")) {
                    // -1 with false is the pair used from the header; row taps pass the row's
                    // adapter position and true.
                    DialogFragment dialog = PBCAddDrugExpenseDialogFragment.newInstance(-1, false);
                    dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.addExpenseDialog);
                    dialog.show(getFragmentManager(), getString(R.string.title_add_expense));
                } else {
                    DialogFragment dialog = PBCAddExpenseDialogFragment.newInstance(-1, false, getClaimType(ExpenseFragment.this));
                    dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.addExpenseDialog);
                    dialog.show(getFragmentManager(), getString(R.string.lbl_add_new_expense));
                }
            }
        });

        return contentView;
    }

    /**
     * Builds a fresh adapter over the submission's expense list each time, so rows reflect any
     * change made in the dialogs.
     */
    public void refreshExpenses() {
        List<PBCClaimExpense> expenses = ClaimManager.INSTANCE.getCurrentSubmission().getExpenses();
        ExpenseAdapter expenseAdapter = new ExpenseAdapter(getActivity(), expenses);
        this.expenseList.setAdapter(expenseAdapter);

        // The button gets the same label either way and is enabled only when there is at least one
        // expense.
        if(expenses.size() != 0){
            addButton.setEnabled(true);
            addButton.setText(AppUtils.createIconTextFromResource(getActivity(), getTitleResId(), R.drawable.ic_arrow_right));
        } else {
            addButton.setText(AppUtils.createIconTextFromResource(getActivity(), getTitleResId(), R.drawable.ic_arrow_right));
            addButton.setEnabled(false);
        }

        // Both values are reset before the loop so that removed expenses no longer count.
        hasReceipts = false;
        totalAmount = 0.0d;

        for (PBCClaimExpense e : expenses) {
            if (e instanceof PBCDrugClaimSubmissionExpense) {
                // For a drug expense the total adds drug cost plus professional fee, for example
                // 40.0 + 10.0 adds 50.0.
                totalAmount = totalAmount + (((PBCDrugClaimSubmissionExpense)e).getDrugCost() + ((PBCDrugClaimSubmissionExpense)e).getProfessionalFee());
            } else {
                // The claimed amount is stored as text. For example, "12.50" and "7.50" give 20.0,
                // and a non-numeric string throws NumberFormatException here.
                totalAmount = totalAmount + Double.parseDouble(e.getClaimedAmount());
            }
            // One expense with any receipt is enough; the other expenses may have none.
            if(!e.getReceipts().isEmpty()) {
                hasReceipts = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshExpenses();
        // On large screens the host must be PBCMainActivity, whose progress indicator is set to
        // step 2 here; any other host would fail the cast.
        if(AppUtils.isLargeScreen(getActivity())) {
            ((PBCMainActivity)getActivity()).updateSubmissionProgress(2);
        }
    }

    /**
     * Static accessors through which the anonymous listeners read this instance's private state.
     */
    static String getClaimType(ExpenseFragment fragment) {
        return fragment.claimType;
    }

    static boolean getHasReceipts(ExpenseFragment fragment) {
        return fragment.hasReceipts;
    }
    static double getTotalAmount(ExpenseFragment fragment) {
        return fragment.totalAmount;
    }

    static void proceedToFinalDetails(ExpenseFragment fragment) {
        fragment.loadDetailsThenProceed();
    }

    static void hideProgressAfterDelay(ExpenseFragment fragment) {
        fragment.postHideProgress();
    }

    @Override
    protected String getScreenName() {
        return "Expenses";
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.title_expenses);
    }

    /**
     * Binds each PBCClaimExpense to a row of element_expense_item. The raw List is cast to
     * PBCClaimExpense per position.
     */
    class ExpenseAdapter extends ArrayAdapter {
        final List expenses;
        final int layoutResId;
        /**
         * One holder field is shared by all rows; getView reassigns it before each use, so it only
         * holds the row currently being bound.
         */
        ExpenseViewHolder holder;

        public ExpenseAdapter(Context context, List expenses) {
            super(context, R.layout.element_expense_item, expenses);
            this.layoutResId = R.layout.element_expense_item;
            this.expenses = expenses;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final PBCClaimExpense expense = (PBCClaimExpense) expenses.get(position);
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            // A new row is inflated and its views looked up once. A recycled row gets its holder
            // back from the view tag.
            if (view == null) {
                view = inflater.inflate(layoutResId, parent, false);

                holder = new ExpenseViewHolder();
                holder.titleView = view.findViewById(R.id.title_text);
                holder.claimantView = view.findViewById(R.id.claimant_text);
                holder.providerView = view.findViewById(R.id.provider_text);
                holder.dateView = view.findViewById(R.id.date_text);
                holder.amountView = view.findViewById(R.id.amount_text);

                view.setTag(holder);
            } else {
                holder = (ExpenseViewHolder) view.getTag();
            }

            // The listener is reattached on every bind so it captures the position of the expense
            // now shown, not the one the recycled view held before.
            view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isViewBusy()) {
                            return;
                        }
                        if (getFragmentManager() == null) {
                            return;
                        }
                        // The row looks up both dialog tags, and a dialog of either kind already
                        // present blocks another from opening.
                        Fragment f = getFragmentManager().findFragmentByTag(getString(R.string.title_add_expense));
                        if (f == null) {
                            f = getFragmentManager().findFragmentByTag(getString(R.string.lbl_add_new_expense));
                        }
                        if (f != null) {
                            // don't allow another dialog to launch if the dialog lifecycle is already running
                            return;
                        }
                        // The covered-lives list must be cached before an edit dialog opens. When
                        // the cache is null or empty, it is fetched first and the dialog opens
                        // from the callback.
                        List lives = AccountManager.INSTANCE.getCachedCoveredLives();
                        if (lives == null || lives.isEmpty()) {
                            showAlert(getString(R.string.lbl_please_wait));
                            AccountManager.INSTANCE.getCoveredLives(getContext(), new AccountManager.ResultCallback() {
                                @Override
                                public void onResult(Object object, PBCError[] errors) {
                                    onLivesLoaded((List)object, errors);
                                }
                                public void onLivesLoaded(List lives, PBCError[] errors) {
                                    dismissProgress();
                                    // The fragment may have been detached while the request ran,
                                    // and without an attached fragment the dialog cannot be shown.
                                    if (!ExpenseFragment.this.isAdded()) {
                                        return;
                                    }
                                    if (errors == null) {
                                        // Unlike the header button, this check compares against
                                        // the lbl_claim_type_drug string resource.
                                        if (getClaimType(ExpenseFragment.this).equals(getString(R.string.lbl_claim_type_drug))) {
                                            DialogFragment dialog = PBCAddDrugExpenseDialogFragment.newInstance(position, true);
                                            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.addExpenseDialog);
                                            dialog.show(getFragmentManager(), getString(R.string.title_add_expense));
                                        } else {
                                            DialogFragment dialog = PBCAddExpenseDialogFragment.newInstance(position, true, getClaimType(ExpenseFragment.this));
                                            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.addExpenseDialog);
                                            dialog.show(getFragmentManager(), getString(R.string.lbl_add_new_expense));
                                        }
                                    } else {
                                        showErrors(errors, null);
                                    }
                                }
                            });
                            return;
                        }
                        if (getClaimType(ExpenseFragment.this).equals(getString(R.string.lbl_claim_type_drug))) {
                            DialogFragment dialog = PBCAddDrugExpenseDialogFragment.newInstance(position, true);
                            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.addExpenseDialog);
                            dialog.show(getFragmentManager(), getString(R.string.title_add_expense));
                        } else {
                            DialogFragment dialog = PBCAddExpenseDialogFragment.newInstance(position, true, getClaimType(ExpenseFragment.this));
                            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.addExpenseDialog);
                            dialog.show(getFragmentManager(), getString(R.string.lbl_add_new_expense));
                        }
                    }
                }
            );

            // Falls back to the current time when the stored date of service cannot be parsed, so
            // the row still shows a date.
            Date date = Calendar.getInstance().getTime();
            try {
                date = PBCCaresnetApplication.createDateFormat(getContext()).parse(expense.getDateOfService());
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            if (expense instanceof PBCDrugClaimSubmissionExpense) {
                holder.titleView.setText(((PBCDrugClaimSubmissionExpense)expense).getDrugCoverage().getDrugBrandName());
                holder.providerView.setText(expense.getProvider().getCompanyName());
                // Shows the same drug cost plus professional fee that refreshExpenses adds to the
                // total. The drug branch calls getProvider without a null check.
                holder.amountView.setText(AppUtils.formatCurrency(((PBCDrugClaimSubmissionExpense)expense).getDrugCost() + ((PBCDrugClaimSubmissionExpense)expense).getProfessionalFee()));
            } else {
                holder.titleView.setText(expense.getExpenseType());
                PBCClaimSubmissionProvider p = expense.getProvider();
                // A null provider shows text_no_provider. A full name that is blank after
                // trimming, such as "  ", falls back to the company name; otherwise the full name
                // is shown.
                String name = p == null ? getResources().getString(R.string.text_no_provider) : p.getFullName().trim().isEmpty() ? p.getCompanyName() : p.getFullName();
                holder.providerView.setText(name);
                holder.amountView.setText(AppUtils.formatCurrencyText(expense.getClaimedAmount()));
            }
            holder.claimantView.setText(expense.getClaimant());
            holder.dateView.setText(AppUtils.formatFullDate(date));
            return view;
        }
    }

    /**
     * Row views found once per inflated row and kept in the view's tag, so recycled rows skip
     * findViewById.
     */
    static class ExpenseViewHolder {
        TextView titleView;
        TextView claimantView;
        TextView providerView;
        TextView dateView;
        TextView amountView;
    }
}
