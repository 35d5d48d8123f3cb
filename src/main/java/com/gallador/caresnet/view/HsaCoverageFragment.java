/*
 * Shows an HSA account's balance, allocation, claims and credit figures for a plan year chosen
 * from a spinner. onCreateView loads the plan year list into the spinner. Each selection goes
 * through PlanYearSelectionListener and BalanceCallback, which store the balance here and call the
 * four build methods. Each build method clears its layout and adds rows for whichever of three
 * balance types the balance holds. The row helpers inflate item layouts, and a separate button
 * fetches plan benefits to open a summary dialog.
 */
package com.gallador.caresnet.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.claims.AccountManager;
import app.dialog.HsaSummaryDialogFragment;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.benefits.PBCPlanBenefits;
import com.gallador.caresnet.model.hsa.PBCHsaBalance;
import com.gallador.caresnet.model.hsa.PBCHsaCarryForwardBalance;
import com.gallador.caresnet.model.hsa.PBCHsaCarryForwardExpense;
import com.gallador.caresnet.model.hsa.PBCHsaPlanYear;
import com.gallador.caresnet.model.hsa.PBCHsaUseOrLose;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;

import java.util.List;

/**
 * Fragment for HSA plan coverage
 */

public class HsaCoverageFragment extends BaseCaresnetFragment {

	/**
	 * Parent passed to onCreateView, kept only as the parent for inflating rows so their layout
	 * parameters resolve; no row is ever attached to it directly.
	 */
	private ViewGroup container;
	private ProgressBar progressBar;
	/**
	 * Plan years from the last successful load, in the same order as the spinner's adapter, so a
	 * spinner position indexes straight into it.
	 */
	private List planYears;
	/**
	 * Balance for the selected plan year, set by BalanceCallback; every build method reads it, so
	 * it must be set before any of them runs.
	 */
	private PBCHsaBalance balance;
	private PlanYearAdapter adapter;
	private TextView statusText;
	/**
	 * Both come from the arguments written by newInstance and are passed on to the plan benefits
	 * request.
	 */
	private int coveredId;
	private String planType;

	ProgressBar getProgressBar() {
		return progressBar;
	}

	TextView getStatusText() {
		return statusText;
	}

	List getPlanYears() {
		return planYears;
	}

	void setBalance(PBCHsaBalance balance) {
		this.balance = balance;
	}

	/**
	 * Adds a label and value row as plain text, used for values that are already formatted, such
	 * as the currencies and dates in the balance section.
	 */
	private void addRow(LinearLayout container, String textLeft, String textRight) {
		LayoutInflater inflater;
		LinearLayout rowContainer;
		TextView left, right;
		// No row is added when getActivity() returns null.
		if (getActivity() == null)
			return;
		inflater = getActivity().getLayoutInflater();
		// Inflating against the fragment's container with attach false gives the row matching
		// layout parameters; the row is then added to the section layout passed in.
		rowContainer = (LinearLayout) inflater.inflate(R.layout.fragment_hsa_item, this.container, false);
		left = (TextView) rowContainer.findViewById(R.id.left);
		right = (TextView) rowContainer.findViewById(R.id.row_value);
		left.setText(textLeft);
		right.setText(textRight);
		container.addView(rowContainer);
	}


	/**
	 * Adds a three-cell row: a label and two currency columns. Passing Double.NaN leaves a column
	 * blank, so callers choose the columns per value; for example, column1 NaN and column2 12.5
	 * sets only the right cell. heavyWeight bolds all three cells, as used for totals.
	 */
	private void addAmountRow(LinearLayout container, boolean heavyWeight, String text, double column1, double column2) {
		LayoutInflater inflater;
		LinearLayout rowContainer;
		TextView left, center, right;
		if (getActivity() == null)
			return;
		inflater = getActivity().getLayoutInflater();
		rowContainer = (LinearLayout) inflater.inflate(R.layout.fragment_hsa_row, this.container, false);
		left = (TextView) rowContainer.findViewById(R.id.left);
		center = (TextView) rowContainer.findViewById(R.id.center);
		right = (TextView) rowContainer.findViewById(R.id.right);
		if (heavyWeight) {
			left.setTypeface(null, Typeface.BOLD);
			center.setTypeface(null, Typeface.BOLD);
			right.setTypeface(null, Typeface.BOLD);
		}
		left.setText(text);
		if (!Double.isNaN(column1))
			center.setText(AppUtils.formatCurrency(column1));
		if (!Double.isNaN(column2))
			right.setText(AppUtils.formatCurrency(column2));
		container.addView(rowContainer);
	}

	/**
	 * Adds a single text view as a sub-heading inside a section, separating groups of rows by plan
	 * year.
	 */
	private void addHeaderRow(LinearLayout container, String text) {
		LayoutInflater inflater;
		TextView rowHeader;
		if (getActivity() == null)
			return;
		inflater = getActivity().getLayoutInflater();
		rowHeader = (TextView) inflater.inflate(R.layout.fragment_hsa_section_header, this.container, false);
		rowHeader.setText(text);
		container.addView(rowHeader);
	}

	/**
	 * Creates the fragment with its covered id and plan type in the arguments bundle; the keys
	 * must match the ones onCreateView reads back.
	 */
	public static HsaCoverageFragment newInstance(int id, String type) {
		HsaCoverageFragment fragment = new HsaCoverageFragment();

		Bundle args = new Bundle();

		args.putInt("COVERED_ID", id);
		args.putString("PLAN_TYPE", type);

		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Fills the credits section. Each build method clears its layout first, so a new selection
	 * replaces rows instead of stacking them, then tests the balance type in the same order; when
	 * no type matches, the layout is left empty.
	 */
	void buildCreditsSection(LinearLayout creditsLayout) {
		creditsLayout.removeAllViews();
		if (balance.getHsaType() instanceof PBCHsaCarryForwardBalance) {
			// For the carry-forward balance type, the forfeited row fills both columns, the
			// credits balance sits in the middle column and the HSA balance in the right column.
			PBCHsaCarryForwardBalance hsaCredits = balance.getHsaCredits();

			addAmountRow(creditsLayout, false, balance.getCurrentPlanYearIdentification() + " Credits Forfeited",
				hsaCredits.getBalancePreviousPeriodCreditsForfeitedIfPlanYearClosed(),
				hsaCredits.getTotalPreviousPeriodCreditsForfeitedIfPlanYearClosed());

			addAmountRow(creditsLayout,false, balance.getCurrentPlanYearIdentification() + " Credits Balance",
				hsaCredits.getBalanceCurrentPeriodCreditsBalance(),
				Double.NaN);

			addAmountRow(creditsLayout, true, balance.getCurrentPlanYearIdentification() + " HSA Balance",
				Double.NaN,
				hsaCredits.getTotalCurrentPeriodHsaBalance());

			// Credits carrying into the next plan year appear under its header, in the right
			// column.
			addHeaderRow(creditsLayout, "Next Plan Year");
			addAmountRow(creditsLayout, false, "Carry Forward Credits",
				Double.NaN, hsaCredits.getNextCreditsCarriedForwardToNextPeriodIfPlanYearOpen());
		} else if (balance.getHsaType() instanceof PBCHsaCarryForwardExpense) {
			// Carry-forward expense accounts show only the current HSA balance and the claims that
			// may move into the next plan year.
			PBCHsaCarryForwardExpense hsaClaims = balance.getHsaClaims();

			addAmountRow(creditsLayout, true, balance.getCurrentPlanYearIdentification() + " HSA Balance",
				Double.NaN, hsaClaims.getTotalCurrentPeriodHsaBalance());

			addHeaderRow(creditsLayout, "Next Plan Year");

			addAmountRow(creditsLayout,false, "Carry Forward Claims",
				Double.NaN, hsaClaims.getNextClaimsEligibleToCarryForwardToNextPeriodIfPlanYearOpen());
		} else if (balance.getHsaType() instanceof PBCHsaUseOrLose) {
			//NEITHER
			PBCHsaUseOrLose hsaNeither = balance.getHsaNeither();

			// Use-or-lose accounts get no next-year header or carry-forward row.
			addAmountRow(creditsLayout, false, balance.getCurrentPlanYearIdentification() + " Claims Forfeited",
				hsaNeither.getBalanceCurrentPeriodCreditsOrForfeited(),
				hsaNeither.getTotalCurrentPeriodCreditsForfeitedIfPlanYearClosed());

			addAmountRow(creditsLayout, true, balance.getCurrentPlanYearIdentification() + " HSA Balance",
				Double.NaN, hsaNeither.getTotalCurrentPeriodHsaBalance());
		}
	}

	/**
	 * Fills the claims section with the submitted, paid and excess amounts for the current plan
	 * year; the middle column holds the period figure and, for paid claims, the right column holds
	 * the total.
	 */
	void buildClaimsSection(LinearLayout claimsLayout) {
		claimsLayout.removeAllViews();
		if (balance.getHsaType() instanceof PBCHsaCarryForwardBalance) {
			PBCHsaCarryForwardBalance hsaCredits = balance.getHsaCredits();

			addAmountRow(claimsLayout, false, balance.getCurrentPlanYearIdentification() + " Total Plan Year Expenses",
				hsaCredits.getClaimsCurrentPeriodEligibleClaimsSubmitted(),Double.NaN);

			addAmountRow(claimsLayout, false, balance.getCurrentPlanYearIdentification() + " Claims Paid",
				hsaCredits.getClaimsCurrentPeriodClaimsPaid(),hsaCredits.getTotalCurrentPeriodClaimsPaid());

			//CARRY FORWARD method BALANCE
			addAmountRow(claimsLayout, false, balance.getCurrentPlanYearIdentification() + " Claims in Excess of Credits",
				hsaCredits.getClaimsClaimsInExcessOfCreditsIfPlanYearClosed(),
				Double.NaN);
		} else if (balance.getHsaType() instanceof PBCHsaCarryForwardExpense) {
			// Only this type also lists the previous plan year's carried-forward, paid and
			// forfeited claims, labelled with the previous year id, ahead of the current year
			// rows.
			PBCHsaCarryForwardExpense hsaClaims = balance.getHsaClaims();

			//start PREVIOUS CLAIMS
			//pbcHsaCarryForwardExpense claims before
			addAmountRow(claimsLayout, false, balance.getPreviousPlanYearIdentification() + " Claims Carried Forward",
				hsaClaims.getClaimsPreviousPeriodClaimCarriedForward(),Double.NaN);

			//pbcHsaCarryForwardExpense claims before
			addAmountRow(claimsLayout, false, balance.getPreviousPlanYearIdentification() + " Claims Paid",
				hsaClaims.getClaimsPreviousPeriodClaimsPaid(),hsaClaims.getTotalPreviousPeriodClaimsPaid());

			//pbcHsaCarryForwardExpense claims before
			addAmountRow(claimsLayout, false, balance.getPreviousPlanYearIdentification() + " Claims Forfeited",
				hsaClaims.getClaimsPreviousPeriodClaimsForfeitedIfPlanYearClosed(),
				Double.NaN);//not applicable
			//end PREVIOUS CLAIMS

			addAmountRow(claimsLayout, false, balance.getCurrentPlanYearIdentification() + " Total Plan Year Expenses",
				hsaClaims.getClaimsCurrentPeriodEligibleClaimsSubmitted(),Double.NaN);

			addAmountRow(claimsLayout, false, balance.getCurrentPlanYearIdentification() + " Claims Paid",
				hsaClaims.getClaimsCurrentPeriodClaimsPaid(),hsaClaims.getTotalCurrentPeriodClaimsPaid());

			addAmountRow(claimsLayout, false, balance.getCurrentPlanYearIdentification() + " Claims in Excess of Credits",
				hsaClaims.getClaimsClaimsInExcessOfCredits(),
				Double.NaN);
		} else if (balance.getHsaType() instanceof PBCHsaUseOrLose) {
			//NEITHER BALANCE
			PBCHsaUseOrLose hsaNeither = balance.getHsaNeither();

			addAmountRow(claimsLayout, false, balance.getCurrentPlanYearIdentification() + " Total Plan Year Expenses",
				hsaNeither.getClaimsCurrentPeriodEligibleClaimsSubmitted(),Double.NaN);

			addAmountRow(claimsLayout, false, balance.getCurrentPlanYearIdentification() + " Claims Paid",
				hsaNeither.getClaimsCurrentPeriodClaimsPaid(),hsaNeither.getTotalCurrentPeriodClaimsPaid());

			
			addAmountRow(claimsLayout, false, balance.getCurrentPlanYearIdentification() + " Claims in Excess of Credits",
				hsaNeither.getClaimsClaimsInExcessOfCredits(),
				Double.NaN);
		}
	}

	/**
	 * Fills the allocation section with deposits to date and a bold Totals row that fills both
	 * columns. Only the carry-forward balance type adds a row for credits carried forward from the
	 * previous year.
	 */
	void buildAllocationSection(LinearLayout allocationLayout) {
		allocationLayout.removeAllViews();
		if (balance.getHsaType() instanceof PBCHsaCarryForwardBalance) {
			PBCHsaCarryForwardBalance hsaCredits = balance.getHsaCredits();

			addAmountRow(allocationLayout, false, balance.getPreviousPlanYearIdentification() + " Credits Carried Forward",
				hsaCredits.getCreditsPreviousPeriodCreditsCarriedForward(),Double.NaN);

			addAmountRow(allocationLayout, false, balance.getCurrentPlanYearIdentification() + " Annual Allocation Credits to Date",
				hsaCredits.getCreditsCurrentPeriodAnnualElectionDepositsToDate(),Double.NaN);

			addAmountRow(allocationLayout, true, "Totals",
				hsaCredits.getCreditsTotalCredits(), hsaCredits.getTotalTotalCredits());
		} else if (balance.getHsaType() instanceof PBCHsaCarryForwardExpense) {
			PBCHsaCarryForwardExpense hsaClaims = balance.getHsaClaims();

			addAmountRow(allocationLayout, false, balance.getCurrentPlanYearIdentification() + " Annual Allocation Credits to Date",
				hsaClaims.getCreditsCurrentPeriodAnnualElectionDepositsToDate(),Double.NaN);

			addAmountRow(allocationLayout, true, "Totals",
				hsaClaims.getCreditsTotalCredits(), hsaClaims.getTotalTotalCredits());
		} else if (balance.getHsaType() instanceof PBCHsaUseOrLose) {
			//neither
			PBCHsaUseOrLose hsaNeither = balance.getHsaNeither();

			addAmountRow(allocationLayout, false, balance.getCurrentPlanYearIdentification() + " Annual Allocation Credits to Date",
				hsaNeither.getCreditsCurrentPeriodAnnualElectionDepositsToDate(),Double.NaN);

			addAmountRow(allocationLayout, true, "Totals",
				hsaNeither.getCreditsTotalCredits(), hsaNeither.getTotalTotalCredits());
		}
	}

	/**
	 * Fills the summary section. Balance and deadline go through addRow as preformatted strings.
	 * Both carry-forward types add the method and a previous-year block, while use-or-lose shows
	 * the deadline without a year prefix and only the current year's allocation.
	 */
	void buildBalanceSection(LinearLayout balanceLayout) {
		balanceLayout.removeAllViews();
		if (balance.getHsaType() instanceof PBCHsaCarryForwardBalance) {
			PBCHsaCarryForwardBalance hsaCredits = balance.getHsaCredits();

			addRow(balanceLayout, balance.getCurrentPlanYearIdentification() + " Balance",
				AppUtils.formatCurrency(hsaCredits.getTotalCurrentPeriodHsaBalance()));

			addRow(balanceLayout, balance.getCurrentPlanYearIdentification() + " Claiming Deadline",
				AppUtils.formatFullDate(balance.getCurrentPeriodRunoffDate()));

			addRow(balanceLayout, "Carry Forward Method", balance.getRiskMethod());

			addHeaderRow(balanceLayout, balance.getPreviousPlanYearIdentification() + " Plan Year");

			addAmountRow(balanceLayout, false, "Credits Carried Forward", Double.NaN,
				hsaCredits.getCreditsPreviousPeriodCreditsCarriedForward());

			addHeaderRow(balanceLayout, balance.getCurrentPlanYearIdentification() + " Plan Year");

			addAmountRow(balanceLayout, false, "Annual Allocation", Double.NaN,
				hsaCredits.getCreditsCurrentPeriodElection());
		} else if (balance.getHsaType() instanceof PBCHsaCarryForwardExpense) {
			PBCHsaCarryForwardExpense hsaClaims = balance.getHsaClaims();

			addRow(balanceLayout, balance.getCurrentPlanYearIdentification() + " Balance",
				AppUtils.formatCurrency(hsaClaims.getTotalCurrentPeriodHsaBalance()));

			addRow(balanceLayout, balance.getCurrentPlanYearIdentification() + " Claiming Deadline",
				AppUtils.formatFullDate(balance.getCurrentPeriodRunoffDate()));

			addRow(balanceLayout, "Carry Forward Method", balance.getRiskMethod());

			addHeaderRow(balanceLayout, balance.getPreviousPlanYearIdentification() + " Plan Year");

			addAmountRow(balanceLayout, false, "Claims Carried Forward",
				Double.NaN,hsaClaims.getClaimsPreviousPeriodClaimCarriedForward());

			addHeaderRow(balanceLayout, balance.getCurrentPlanYearIdentification() + " Plan Year");

			addAmountRow(balanceLayout, false, "Annual Allocation",
				Double.NaN, hsaClaims.getCreditsCurrentPeriodElection());
		} else if (balance.getHsaType() instanceof PBCHsaUseOrLose) {
			PBCHsaUseOrLose hsaNeither = balance.getHsaNeither();

			// The current year id is read once here and reused for the row and header labels.
			String period = balance.getCurrentPlanYearIdentification();

			addRow(balanceLayout, period + " Balance",
				AppUtils.formatCurrency(hsaNeither.getTotalCurrentPeriodHsaBalance()));

			addRow(balanceLayout, "Claiming Deadline",
				AppUtils.formatFullDate(balance.getCurrentPeriodRunoffDate()));

			addHeaderRow(balanceLayout, period + " Plan Year");

			addAmountRow(balanceLayout, false, "Annual Allocation",
				Double.NaN, hsaNeither.getCreditsCurrentPeriodElection());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored before any row helper can run, because each helper inflates rows against it.
		this.container = container;
		LinearLayout allocationLayout, balanceLayout, claimsLayout, creditsLayout;
		// Arguments are read without a check, so the fragment has to be created through
		// newInstance.
		coveredId = getArguments().getInt("COVERED_ID");
		planType = getArguments().getString("PLAN_TYPE");
		View view = inflater.inflate(R.layout.fragment_hsa_root, container, false);
		Button learnMore = (Button) view.findViewById(R.id.hsa_learn_more_button);
		Spinner planYearSpinner = (Spinner) view.findViewById(R.id.plan_year);

		balanceLayout = (LinearLayout) view.findViewById(R.id.balance_layout);
		allocationLayout = (LinearLayout) view.findViewById(R.id.allocation_layout);
		claimsLayout = (LinearLayout) view.findViewById(R.id.claims_layout);
		creditsLayout = (LinearLayout) view.findViewById(R.id.credits_layout);

		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		statusText = (TextView) view.findViewById(R.id.status);

		// Tints the spinner background with the blue_dk color; SRC_ATOP draws the color only where
		// the drawable is opaque.
		planYearSpinner.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.blue_dk), PorterDuff.Mode.SRC_ATOP);

		// The loading dialog opened here is closed by dismissProgress in the callback, on success
		// and on error alike.
		showAlert("Loading");
		AccountManager.INSTANCE.getHSAPlanYears(getContext(), new AccountManager.ResultCallback<List>() {
			@Override
			public void onResult(List planYearList, PBCError[] errors) {
				dismissProgress();
				if (errors == null) {
					// The selection listener looks up the selected position in this list, so it is
					// stored alongside the adapter that feeds the spinner.
					planYears = planYearList;
					adapter = new PlanYearAdapter(getActivity(), planYearList);
					planYearSpinner.setAdapter(adapter);
					statusText.setVisibility(View.GONE);
				} else {
					StringBuilder errorString = new StringBuilder();
					for (PBCError error : errors) {
						// Any error with this message ends the callback silently and drops what
						// was joined so far; other messages are converted from HTML to plain text
						// and joined one per line.
						if (error.getMessage().equals("VOLLEY_PAUSE_BYPASS"))
							return;
						if (errorString.length() > 0)
							errorString.append("\n");
						errorString.append(Html.fromHtml(error.getMessage()).toString());
					}
					if (errorString.length() > 0) {
						statusText.setText(errorString.toString());
						statusText.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// The listener holds this fragment and the four section layouts, so the balance callback
		// can rebuild them for each selected year.
		planYearSpinner.setOnItemSelectedListener(new PlanYearSelectionListener(this, balanceLayout, allocationLayout, claimsLayout, creditsLayout));

		learnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps are ignored while isViewBusy returns true.
				if (isViewBusy())
					return;
				showAlert(getString(R.string.dialog_loading));

				AccountManager.INSTANCE.getPlanBenefits(getContext(), coveredId, planType, new AccountManager.ResultCallback<List<PBCPlanBenefits>>() {
					@Override
					public void onResult(List<PBCPlanBenefits> planBenefits, PBCError[] errors) {
						dismissProgress();
						// A non-null errors array goes to showErrors, and no dialog of this screen
						// opens.
						if (errors != null)
							showErrors(errors, null);
						else {
							// Only the first benefits entry is used. An empty list, a null first
							// entry, or an entry with no benefit sections shows a server error
							// dialog instead of the summary.
							if (planBenefits.isEmpty() || planBenefits.get(0) == null || planBenefits.get(0).getBenefitSections().isEmpty()) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setMessage(R.string.server_error).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.show();
							} else
								HsaSummaryDialogFragment.newInstance(planBenefits.get(0)).show(getFragmentManager(), "HSA_DETAIL");
						}
					}
				});
			}
		});

		return view;
	}

	@Override
	protected String getScreenName() {
		return "HSA Coverage";
	}

	@Override
	public String getActivityTitle() {
		return "Benefits";
	}

	@Override
	public boolean shouldUpdateActionBar() {
		return false;
	}

	/**
	 * Spinner adapter that shows each plan year as a formatted start-to-end date range, both in
	 * the closed spinner and in its drop-down.
	 */
	private class PlanYearAdapter extends ArrayAdapter {
		final int layoutResId;
		final Context context;
		final List planYears;
		/**
		 * Holder for the row being bound, reassigned on every call.
		 */
		PlanYearViewHolder holder;

		public PlanYearAdapter(Context context, List planYears) {
			super(context, R.layout.plan_year_spinner_item, planYears);
			this.context = context;
			layoutResId = R.layout.plan_year_spinner_item;
			this.planYears = planYears;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// New rows are inflated and tagged with a holder, while recycled rows reuse the holder
			// stored in their tag, so findViewById runs once per row.
			if (row == null && getActivity() != null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();

				row = inflater.inflate(layoutResId, null);
				holder = new PlanYearViewHolder();
				holder.label = (TextView) row.findViewById(android.R.id.text1);
				row.setTag(holder);
			} else
				holder = (PlanYearViewHolder) row.getTag();

			// Items are cast to PBCHsaPlanYear, so the list passed in must hold only that type.
			holder.label.setText(AppUtils.formatDateRange(((PBCHsaPlanYear) planYears.get(position)).getPlanYearStartDate(),
				((PBCHsaPlanYear) planYears.get(position)).getPlanYearEndDate()));
			return row;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Same binding as getDropDownView, used for the closed spinner's selected item.
			View row = convertView;

			if (row == null && getActivity() != null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();

				row = inflater.inflate(layoutResId, null);
				holder = new PlanYearViewHolder();
				holder.label = (TextView) row.findViewById(android.R.id.text1);
				row.setTag(holder);
			} else
				holder = (PlanYearViewHolder) row.getTag();

			holder.label.setText(AppUtils.formatDateRange(((PBCHsaPlanYear) planYears.get(position)).getPlanYearStartDate(),
				((PBCHsaPlanYear) planYears.get(position)).getPlanYearEndDate()));
			return row;
		}
	}

	/**
	 * Caches the row's label view in the row tag.
	 */
	private class PlanYearViewHolder {
		TextView label;
	}
}
