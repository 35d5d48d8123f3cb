/*
 * Fills a quote summary layout from the current plan and profile held by PBCPlanManager.INSTANCE,
 * for subclasses to call once their view exists. bindPlanDetails writes the plan name and amounts,
 * destination, trip dates and traveller counts, then adds a row per selected benefit.
 * setTextIfPresent lets layouts that lack some of these views still be bound.
 */
package app.travel.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import travel.BaseTravelFragment;
import com.gallador.caresnet.R;
import com.gallador.caresnet.travel.data.PBCBenefit;
import com.gallador.caresnet.travel.data.PBCPlan;
import com.gallador.caresnet.travel.data.PBCPlanManager;
import com.gallador.caresnet.travel.data.PBCPlan_6_7_8_9_10;
import com.gallador.caresnet.travel.data.PBCProfile;
import com.gallador.caresnet.travel.data.TravelDetails;
import com.gallador.caresnet.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class QuoteSummaryFragment extends BaseTravelFragment
{
	/**
	 * Appends one summary_table_row per selected benefit to the benefit table; rows are added, not
	 * replaced, so binding twice on one view duplicates them. With no benefits, the divider and
	 * the table are hidden.
	 */
	private void addBenefitRows(PBCPlan currentPlan)
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		ArrayList<PBCBenefit> benefits = currentPlan.getSelectedBenefits(true);

		LinearLayout benefitTable = (LinearLayout) rootView.findViewById(R.id.benefitTableLayout);
		View benefitsDiv = rootView.findViewById(R.id.benefitsDiv);
		if (benefits.size() == 0)
		{
			benefitsDiv.setVisibility(View.GONE);
			benefitTable.setVisibility(View.GONE);
		}

		for (int idx = 0; idx < benefits.size(); idx++)
		{
			View r = inflater.inflate(R.layout.summary_table_row, null);
			TextView titleTextView = (TextView) r.findViewById(R.id.nameTextView);
			PBCBenefit benefit = benefits.get(idx);
			titleTextView.setText(benefit.getResource(getActivity()));
			TextView valueTextView = (TextView) r.findViewById(R.id.valueTextView);
			valueTextView.setText(benefit.getSelectedValue());

			benefitTable.addView(r);
		}
	}

	protected void bindPlanDetails()
	{
		PBCPlanManager planManager = PBCPlanManager.INSTANCE;
		PBCPlan currentPlan = planManager._currentPlan;

		// Plans of class PBCPlan_6_7_8_9_10 show their name followed by a space and the
		// SINGLE_PLUS subtitle; other plans show the name alone.
		if (currentPlan instanceof PBCPlan_6_7_8_9_10)
		{
			String name = String.format("%s %s", new Object[] {currentPlan._name,
					TravelDetails.SINGLE_PLUS.getSubtitle(getContext())});
			setTextIfPresent(R.id.plantitle, name);
		}
		else
		{
			setTextIfPresent(R.id.plantitle, currentPlan._name);
		}
		setTextIfPresent(R.id.total, currentPlan._quoteTotal);
		setTextIfPresent(R.id.discounts, currentPlan._quoteDiscount);
		setTextIfPresent(R.id.premium, currentPlan._quotePremium);

		PBCProfile profile = planManager.getProfile();

		// A null or empty destination hides the whole destination row instead of showing blank
		// text.
		if ((profile._tripInfo._destination == null) ||
				(profile._tripInfo._destination.length() == 0))
		{
			rootView.findViewById(R.id.destinationRow).setVisibility(View.GONE);
		}
		else
		{
			setTextIfPresent(R.id.destination, profile._tripInfo._destination);
		}

		// The cutoff is now plus three calendar days at the current time of day. Example: with now
		// at day D 10:00, a group trip starting at D+2 or at exactly D+3 10:00 shows D+3, since
		// after() is false for equal times; one starting at D+4 shows its own date.
		Calendar within3Days = Calendar.getInstance();
		within3Days.add(Calendar.DATE, 3);
		Date threeDaysLater = within3Days.getTime();

		// Group trips that start no later than three days from now show that date instead
		String tripStartDate =
				(planManager._currentCategory.getType() == 2)
						&& (!profile._tripInfo._startDate.after(threeDaysLater))
						? AppUtils.toDisplayDate(threeDaysLater)
						: profile._tripInfo.getStartDate();
		setTextIfPresent(R.id.tripStartDate, tripStartDate);

		setTextIfPresent(R.id.tripEndDate, profile._tripInfo.getEndDate());

		setTextIfPresent(R.id.traveller, String.valueOf(profile.getApplicantNumber(true)));

		// getApplicantNumber(true) gives the traveller count and false gives the dependant count;
		// zero dependants hides the dependant view when the layout has one.
		int dependantNumber = profile.getApplicantNumber(false);
		if (dependantNumber == 0)
		{
			if (rootView.findViewById(R.id.travellerDependant) != null)
			{
				rootView.findViewById(R.id.travellerDependant).setVisibility(View.GONE);
			}
		}
		else
		{
			setTextIfPresent(R.id.dependant, String.valueOf(dependantNumber));
		}

		addBenefitRows(currentPlan);
	}

	/**
	 * The int is a view id looked up in rootView; a missing view is skipped instead of failing.
	 */
	private void setTextIfPresent(int layout, String text)
	{
		TextView tv = (TextView) rootView.findViewById(layout);
		if (tv != null)
		{
			tv.setText(text);
		}
	}

	@Override
	protected String getTitleText()
	{
		return getString(R.string.FORM_TITLE_REVIEW_PLAN);
	}
}
