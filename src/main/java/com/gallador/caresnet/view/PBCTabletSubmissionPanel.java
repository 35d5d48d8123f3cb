/*
 * Shows a tablet navigation bar of three step labels for the claim submission flow. highlightStep
 * colours the labels up to the given step as active and the rest as inactive. Clicking a label
 * pops the fragment back stack to the entry named for that step. onCreateView binds the labels,
 * attaches the click handlers and starts with step 1 highlighted.
 */
package com.gallador.caresnet.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallador.caresnet.R;

/**
 * A very simple Fragment which simply displays a navigation bar for navigating through the
 * tablet version of the submission process.  Provides highlights for the different stages of the
 * process and allows the user to jump immediately to the relevant Fragment
 */
public class PBCTabletSubmissionPanel extends BaseCaresnetFragment
{
    @BindView(R.id.submission_step_1)
    TextView mSubmissionStep1;

    @BindView(R.id.submission_step_2)
    TextView mSubmissionStep2;

    @BindView(R.id.submission_step_3)
    TextView mSubmissionStep3;

    /**
     * Step 1 colours only the first label active, and step 2 colours the first two. Steps 3 and 4
     * both colour all three, and any other value leaves the colours unchanged. The labels must
     * already be bound and the fragment attached, because getContext supplies the colours.
     */
    public void highlightStep(int step)
    {
        switch(step){
            case 1:
                mSubmissionStep1.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.submission_step_active));
                mSubmissionStep2.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.submission_step_inactive));
                mSubmissionStep3.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.submission_step_inactive));
                break;
            case 2:
                mSubmissionStep1.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.submission_step_active));
                mSubmissionStep2.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.submission_step_active));
                mSubmissionStep3.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.submission_step_inactive));
                break;
            case 3:
                mSubmissionStep1.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.submission_step_active));
                mSubmissionStep2.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.submission_step_active));
                mSubmissionStep3.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.submission_step_active));
                break;
            case 4:
                mSubmissionStep1.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.submission_step_active));
                mSubmissionStep2.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.submission_step_active));
                mSubmissionStep3.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.submission_step_active));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tablet_submission_panel, container, false);
        ButterKnife.bind(this, rootView);

        this.mSubmissionStep1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Does nothing when the fragment is detached or the view is busy, so a tap cannot
                // pop the stack mid-request.
                if(getActivity() == null || isViewBusy()) {
                    return; //Cannot continue
                }
                // Flag 0 pops only the entries above the named one and leaves it on top. If no
                // entry with that name is on the stack, nothing is popped.
                getFragmentManager().popBackStack("submit-eligibility-fragment", 0);
            }
        });

        this.mSubmissionStep2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(getActivity() == null || isViewBusy()) {
                    return; //Cannot continue
                }
                // Returns to the expenses step. The name matches the tag
                // PBCSubmitEligibilityFragment uses when it opens ExpenseFragment.
                getFragmentManager().popBackStack("submit-expenses-fragment", 0);
            }
        });

        this.mSubmissionStep3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(getActivity() == null || isViewBusy()) {
                    return; //Cannot continue
                }
                // Returns to the final-details step, keeping that entry on top.
                getFragmentManager().popBackStack("submit-final-details-fragment", 0);
            }
        });

        // Starts at step 1, matching the eligibility screen that begins the flow.
        this.highlightStep(1);

        return rootView;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public String getActivityTitle()
    {
        return null;
    }
}
