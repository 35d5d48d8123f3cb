/*
 * A travel step that lists the packages in the current category. onCreateView checks the profile
 * against the category's person constraints. A blocking failure shows an error dialog instead of
 * quotes; otherwise each available plan is reset, validated and sent to PlanManager for a premium.
 * Results come back through quoteUpdated while the fragment is resumed. Once as many callbacks as
 * available plans have arrived, the RecyclerView is filled, and each row opens
 * PackageDetailsFragment. That fragment calls back onPackageSelected, which stores the plan and
 * moves on to the GET_QUOTE step.
 */
package com.gallador.caresnet.travel.view;

import com.gallador.caresnet.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallador.caresnet.travel.data.PBCError;
import com.gallador.caresnet.travel.data.PBCPlan;
import com.gallador.caresnet.travel.data.PBCPlanCategory;
import com.gallador.caresnet.travel.data.PBCPlanManager;
import com.gallador.caresnet.view.ContactUsFragment;

import java.util.ArrayList;
import java.util.List;

import app.plan.list.PlanListAdapter;
import travel.BaseTravelFragment;
import app.travel.ui.PlanStep;
import app.util.DialogUtils;

public class SelectPackageFragment extends BaseTravelFragment implements PackageDetailView.PackageSelectedListener, PBCPlanManager.QuoteListener {
    private PBCPlanCategory category;
    /**
     * True when the profile fails a constraint that is not a plan constraint. No quotes are
     * requested then, and lastError is forwarded to the detail screens.
     */
    private boolean constraintBlocked;
    /**
     * Limits server-error dialogs to one for each time the view is created.
     */
    private boolean errorShown;
    private PBCError lastError;
    /**
     * Number of quote callbacks since the last reset, compared with the count of available plans
     * to tell when every quote is in.
     */
    private int quoteCount = 0;

    @BindView(R.id.packages)
    RecyclerView mRecyclerView;

    public static SelectPackageFragment newInstance(String analyticsGoal) {
        SelectPackageFragment fragment = new SelectPackageFragment();
        Bundle args = new Bundle();
        args.putString("analytics_goal", analyticsGoal);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the neutral (contact-us) button does anything beyond closing the dialog. A non-zero
     * m_msgResID selects the resource message; otherwise the raw m_msg text is shown.
     */
    private void showError(PBCError error) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    ContactUsFragment.newInstance().show(getFragmentManager(), "contact-us-fragment");
                }
            }
        };
        if (error.m_msgResID != 0) {
            DialogUtils.showMessageWithButtons(getActivity(), error.m_msgResID, error.m_titleResID, R.string.package_error_ok_button, R.string.package_error_contact_us_button, clickListener);
        } else {
            DialogUtils.showDialog(getActivity(), error.m_msg, error.m_titleResID, R.string.package_error_ok_button, R.string.package_error_contact_us_button, clickListener);
        }
    }

    @Override
    protected String getScreenName() {
        return "Travel Choose Package";
    }

    @Override
    public String getTitleText() {
        return getString(R.string.select_package_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflateStepView(inflater, R.layout.travel_fragment_select_package, container, PlanStep.SELECT_PACKAGE);
        ButterKnife.bind(this, parentView);
        errorShown = false;
        this.category = PBCPlanManager.INSTANCE._currentCategory;
        this.lastError = this.category.validatePersonConstraints(getActivity(), PBCPlanManager.INSTANCE.getProfile());
        // A plan-constraint error does not block. Plans still load, and the detail view reports
        // unavailability for each plan.
        boolean blocked = (this.lastError == null || this.lastError.isPlanConstraint()) ? false : true;
        this.constraintBlocked = blocked;
        List<PBCPlan> plans;
        if (this.constraintBlocked) {
            // The lone null entry makes the loop below hide the progress and show the error once,
            // without sending any quote request.
            plans = new ArrayList();
            plans.add(null);
        } else {
            plans = this.category.getAvailablePlans(PBCPlanManager.INSTANCE.getProfile());
        }
        // Progress stays up until quoteUpdated has counted every plan or shown a server error.
        showProgress(getString(R.string.select_package_loading_quotes));
        for (PBCPlan plan : plans) {
            if (plan == null) {
                hideProgress();
                showError(this.lastError);
                continue;
            }
            // Each plan is reset to the current profile and validated before its premium is
            // requested; quoteUpdated receives the outcome while this fragment is registered as a
            // listener.
            plan.reset(PBCPlanManager.INSTANCE.getProfile());
            plan.validatePlan(null);
            PBCPlanManager.INSTANCE.getPremium(plan);
        }
        return parentView;
    }

    @Override
    public void onPause() {
        PBCPlanManager.INSTANCE.removeQuoteListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with removeQuoteListener in onPause. quoteUpdated reads category, which
        // onCreateView sets.
        PBCPlanManager.INSTANCE.addQuoteListener(this);
    }

    @Override
    public void onPackageSelected(PBCPlan plan) {
        // Goes ahead for any non-null plan, and for a null plan only when onCreateView recorded no
        // validation error.
        if (plan != null || this.lastError == null) {
            PBCPlanManager.INSTANCE.setCurrentPlan(plan);
            navigateToStep(PlanStep.GET_QUOTE, getArguments().getString("analytics_goal"));
        }
    }

    @Override
    public void quoteUpdated(PBCPlan plan, PBCError error) {
        this.quoteCount++;
        // The plan list is fetched again on each callback, and the plan whose _ID matches is
        // swapped in, so the adapter gets the quoted instance of that plan.
        List<PBCPlan> plans = this.category.getAvailablePlans(PBCPlanManager.INSTANCE.getProfile());
        for (int index = 0; index < plans.size(); index++) {
            if (plans.get(index)._ID.equals(plan._ID)) {
                plans.set(index, plan);
                break;
            }
        }
        // For example, with three available plans the third callback builds the list, whether or
        // not it carries an error, and resets the count to 0.
        if (this.quoteCount == plans.size()) {
            hideProgress();
            PlanListAdapter adapter = new PlanListAdapter(plans, getFragmentManager(), new PlanListAdapter.OnPlanClickListener() {
                @Override
                public void onPlanClick(PBCPlan plan, int position) {
                    // The detail screen receives lastError only when the category was blocked;
                    // otherwise it checks the plan's availability itself.
                    showPageFragment(PackageDetailsFragment.newInstance(plan, SelectPackageFragment.this.constraintBlocked ? SelectPackageFragment.this.lastError : null, position, SelectPackageFragment.this), true, "package-details-fragment");
                }
            });
            this.mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            this.mRecyclerView.setAdapter(adapter);
            // Fade the rows in one after another once they are laid out.
            this.mRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so the fade runs only on the first frame
                    // after the adapter is set; returning true lets that frame draw. Each row
                    // fades over 300 ms, and row index 2 starts after 100 ms.
                    SelectPackageFragment.this.mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    for (int index = 0; index < SelectPackageFragment.this.mRecyclerView.getChildCount(); index++) {
                        View v = SelectPackageFragment.this.mRecyclerView.getChildAt(index);
                        v.setAlpha(0.0f);
                        v.animate().alpha(1.0f).setDuration(300).setStartDelay((long) (index * 50)).start();
                    }
                    return true;
                }
            });
            this.quoteCount = 0;
        } else if (error != null && error.isServerError() && !this.errorShown) {
            hideProgress();
            showError(error);
            this.errorShown = true;
            this.quoteCount = 0;
        }
    }
}
