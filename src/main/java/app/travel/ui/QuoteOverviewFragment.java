/*
 * Shows the finished quote on the shared quote summary layout and lets the user continue to the
 * personal info step. onCreateView inflates the layout for the REVIEW_PLAN step, sets the quote
 * finished message, wires the action button to nextListener and fills in the plan through the
 * inherited bindPlanDetails.
 */
package app.travel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gallador.caresnet.R;

public class QuoteOverviewFragment extends QuoteSummaryFragment
{
	/**
	 * Passes on the analytics goal stored by newInstance; a fragment created without arguments
	 * fails here because getArguments returns null.
	 */
	View.OnClickListener nextListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			QuoteOverviewFragment.this.navigateToStep(PlanStep.PERSONAL_INFO,
					QuoteOverviewFragment.this.getArguments().getString("analytics_goal"));
		}
	};

	@Override
	protected String getScreenName()
	{
		return "Travel Quote Overview";
	}

	@Override
	public String getTitleText()
	{
		return getString(R.string.FORM_TITLE_REVIEW_PLAN);
	}

	public static QuoteOverviewFragment newInstance(String analyticsGoal)
	{
		QuoteOverviewFragment fragment = new QuoteOverviewFragment();

		Bundle args = new Bundle();
		args.putString("analytics_goal", analyticsGoal);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public int getTitleRes()
	{
		return R.string.FORM_TITLE_QUOTE_OVERVIEW;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.inflateStepView(inflater, R.layout.fragment_quote_summary,
				container, PlanStep.REVIEW_PLAN);

		TextView getStartedText = (TextView) v.findViewById(R.id.getStartedText);
		applyTextGravity(getStartedText);
		getStartedText.setText(R.string.quote_finished_message);

		actionButton = (Button) v.findViewById(R.id.actionButton);
		actionButton.setOnClickListener(nextListener);

		bindPlanDetails();

		return v;
	}

}
