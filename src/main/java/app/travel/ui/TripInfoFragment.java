/*
 * Shows the summary of a stored policy certificate whose filename arrives in the arguments under
 * "CertFilenameKey". onCreateView looks up every summary view, hides the action button, then
 * builds a PolicyJson from the filename and copies its coverage labels and formatted dates into
 * the views. Any exception while reading hides the scroll view and shows the error text instead.
 * An empty group number or a missing discount array hides that value and its title.
 */
package app.travel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import travel.BaseTravelFragment;
import com.gallador.caresnet.R;
import app.util.DialogUtils;
import app.util.PolicyJson;

public class TripInfoFragment extends BaseTravelFragment
{
	public TripInfoFragment()
	{
	}

	@Override
	protected String getScreenName()
	{
		return "Travel Trip Info";
	}

	@Override
	public String getTitleText()
	{
		return getString(R.string.FORM_TITLE_REVIEW_TRIP_INFO);
	}

	/**
	 * The filename is stored for onCreateView to read back; building the fragment any other way
	 * leaves getArguments null.
	 */
	public static TripInfoFragment newInstance(String argCertFilename)
	{
		TripInfoFragment fragment = new TripInfoFragment();
		Bundle args = new Bundle();
		args.putString("CertFilenameKey", argCertFilename);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		menuInflater.inflate(R.menu.menu_pdf, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// This screen passes PlanStep.NULL, order 255, rather than one of the purchase steps.
		View v = super.inflateStepView(inflater, R.layout.fragment_summary_payment, container, PlanStep.NULL);

		// Read outside the try, so missing arguments fail here instead of showing the error text.
		String certFilename = getArguments().getString("CertFilenameKey");

		View tripInfoScrollView = v.findViewById(R.id.tripInfoScrollView);
		TextView errorText = (TextView) v.findViewById(R.id.errorText);
		TextView summaryPlan = (TextView) v.findViewById(R.id.summaryPlan);
		TextView summaryPolicyNo = (TextView) v.findViewById(R.id.summaryPolicyNo);
		TextView summaryTermFrom = (TextView) v.findViewById(R.id.summaryTermFrom);
		TextView summaryTermTo = (TextView) v.findViewById(R.id.summaryTermTo);
		TextView summarytripLength = (TextView) v.findViewById(R.id.summaryTripLength);
		TextView summaryCoverageType = (TextView) v.findViewById(R.id.summaryCoverageType);
		TextView summaryBeneficiary = (TextView) v.findViewById(R.id.summaryBeneficiary);
		TextView summaryContactNo = (TextView) v.findViewById(R.id.summaryContactNo);
		TextView summaryEmail = (TextView) v.findViewById(R.id.summaryEmail);
		TextView summaryStatus = (TextView) v.findViewById(R.id.summaryStatus);
		TextView summaryPaymentType = (TextView) v.findViewById(R.id.summaryPaymentType);
		TextView summaryApplyDate = (TextView) v.findViewById(R.id.summaryApplyDate);
		TextView summaryPremium = (TextView) v.findViewById(R.id.summaryPremium);
		TextView summaryDiscountAmount = (TextView) v.findViewById(R.id.summaryDiscountAmount);
		TextView summaryAmountPaid = (TextView) v.findViewById(R.id.summaryAmountPaid);
		TextView summaryTripCost = (TextView) v.findViewById(R.id.summaryTripCost);
		TextView summaryGroupNumber = (TextView) v.findViewById(R.id.summaryGroupNumber);
		TextView summaryDiscount = (TextView) v.findViewById(R.id.summaryDiscount);
		TextView summaryAgent = (TextView) v.findViewById(R.id.summaryAgent);

		// The action button is hidden when the layout has one, leaving the screen read-only.
		View nextButton = v.findViewById(R.id.actionButton);
		if (nextButton != null)
		{
			nextButton.setVisibility(View.GONE);
		}
		// One try covers building PolicyJson and every lookup; a failure part way leaves the
		// values already set in place, but they are hidden along with the scroll view.
		try
		{
			PolicyJson policy = new PolicyJson(getActivity(), certFilename);

			summaryPlan.setText(policy.getCoverageLabel("PlanName"));
			summaryPolicyNo.setText(policy.getCoverageLabel("ContractNumber"));
			// Dates go through policy.getDate and then DialogUtils.formatDate for display.
			summaryTermFrom.setText(DialogUtils.formatDate(policy.getDate("StartDate")));
			summaryTermTo.setText(DialogUtils.formatDate(policy.getDate("EndDate")));
			summarytripLength.setText(policy.getCoverageLabel("TripLength"));
			summaryCoverageType.setText(policy.getCoverageLabel("CoverageType"));
			summaryBeneficiary.setText(policy.getCoverageLabel("Beneficiary"));

			// Fall back to the cell phone when the home phone is stored as "null"
			String homePhone = policy.getCoverageLabel("HomePhone");
			// Only the literal text "null" triggers the fallback; an empty home phone is shown as
			// it is.
			if (homePhone.equals("null"))
			{
				homePhone = policy.getCoverageLabel("CellPhone");
			}
			summaryContactNo.setText(homePhone);

			summaryEmail.setText(policy.getCoverageLabel("Email"));
			summaryStatus.setText(policy.getCoverageLabel("Status"));
			summaryPaymentType.setText(policy.getCoverageLabel("PaymentType"));
			summaryApplyDate.setText(DialogUtils.formatDate(policy.getDate("ApplyDate")));
			summaryPremium.setText(policy.getCoverageLabel("Premium"));
			summaryDiscountAmount.setText(policy.getCoverageLabel("DiscountAmount"));
			summaryAmountPaid.setText(policy.getCoverageLabel("AmountPaid"));
			summaryTripCost.setText(policy.getCoverageLabel("TripCost"));

			// An empty GroupNumber hides both its value and its title.
			if (policy.isEmpty("GroupNumber"))
			{
				summaryGroupNumber.setVisibility(View.GONE);
				v.findViewById(R.id.titleSummaryGroupNumber).setVisibility(View.GONE);
			}
			else
			{
				summaryGroupNumber.setText(policy.getCoverageLabel("GroupNumber"));
			}

			// Only the first applied discount, index 0, is shown; with no DiscountAppliedData
			// array, the value and its title are hidden.
			if (policy.getArray("DiscountAppliedData") != null)
			{
				summaryDiscount.setText(policy.getDiscountApplied(0));
			}
			else
			{
				summaryDiscount.setVisibility(View.GONE);
				v.findViewById(R.id.titleSummaryDiscount).setVisibility(View.GONE);
			}

			summaryAgent.setText(policy.getCoverageLabel("Agent"));
		}
		catch (Exception e)
		{
			// Any failure swaps the whole summary for the error text.
			tripInfoScrollView.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
		}
		return v;
	}
}
