package com.gallador.caresnet.travel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallador.caresnet.travel.data.PBCError;
import com.gallador.caresnet.travel.data.PBCPlan;
import com.gallador.caresnet.travel.data.PBCPlanCategory;
import com.gallador.caresnet.travel.data.PBCPlanManager;
import com.gallador.caresnet.travel.data.TravelDetails;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.view.ContactUsFragment;

import java.util.List;

/**
 * Shows one package's details and a quote button. Each setter re-renders, and nothing is drawn
 * until a plan is set.
 */
public class PackageDetailView extends FrameLayout {

    private FragmentManager fragmentManager;
    private Integer position;
    private PBCError error;
    private PBCPlan plan;
    private PackageSelectedListener packageSelectedListener;

    @BindView(2131296787)
    Button mGetQuoteButton;

    @BindView(2131296870)
    TextView mIntro;

    @BindView(2131297094)
    TextView mPoints;

    @BindView(2131297272)
    TextView mSubtitle;

    @BindView(2131297314)
    TextView mTitle;

    public PackageDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, 2131493137, this);
        ButterKnife.bind(this, this);
    }

    /**
     * Returns null when no entry matches, including any position other than 0 or 1 in the switched
     * categories. The caller then leaves the views as they were.
     */
    private TravelDetails resolveTravelDetails(Context context, PBCPlan plan, int position) {
        PBCPlanCategory category = PBCPlanManager.INSTANCE._currentCategory;
        String categoryTitle = category.getTitle(context);
        String planTitle = plan.getFullName();

        // The Canada plan is matched by its full name before the category is looked at, so it wins
        // in any category.
        if (planTitle.equals(context.getResources().getString(2131887230))) {
            return TravelDetails.CANADA_PACKAGE;
        }
        if (categoryTitle.equals(context.getResources().getString(2131887225))) {
            switch (position) {
                case 0:
                    return TravelDetails.SINGLE_BASIC;
                case 1:
                    return TravelDetails.SINGLE_PLUS;
            }
        } else if (categoryTitle.equals(context.getResources().getString(2131887226))) {
            switch (position) {
                case 0:
                    return TravelDetails.MULTI_BASIC;
                case 1:
                    return TravelDetails.MULTI_PLUS;
            }
        } else if (categoryTitle.equals(context.getResources().getString(2131887227))) {
            if ((planTitle.equals(context.getResources().getString(2131887338))) || (planTitle.equals(context.getResources().getString(2131886984)))) {
                return TravelDetails.VISITORS_BASIC;
            } else if (planTitle.equals("Visitors - Foreign Students")) {
                switch (position) {
                    case 0:
                        return TravelDetails.VISITORS_BASIC;
                    case 1:
                        return TravelDetails.VISITORS_STUDENT;
                }
            } else if (planTitle.equals("Visitors - Immigrants and Foreign Workers")) {
                switch (position) {
                    case 0:
                        return TravelDetails.VISITORS_BASIC;
                    case 1:
                        return TravelDetails.VISITORS_IMMIGRANTS;
                }
            }
        }
        return null;
    }

    private void refreshView() {
        if (plan == null) {
            return;
        }
        // A position that was never set counts as the first one.
        int position = (this.position == null) ? 0 : this.position;
        // Only a plan-constraint error passed in takes priority. Any other error passed in is
        // ignored, and availability is checked again against the current profile.
        PBCError validationError = ((error != null) && (error.isPlanConstraint())) ? error : plan.isAvailable(PBCPlanManager.INSTANCE.getProfile());
        TravelDetails details = resolveTravelDetails(getContext(), plan, position);
        if (details == null) {
            return;
        }
        mTitle.setText(details.getTitle(getContext()));
        mSubtitle.setText(details.getSubtitle(getContext()));
        // When there is an error, the intro shows its message and the button leads to contact-us
        // instead of the quote flow. Each refresh replaces the previous click listener.
        if (validationError != null) {
            mIntro.setText(validationError.getMessage(getContext()));
            mPoints.setText(2131887126);
            mGetQuoteButton.setText(2131886314);
            mGetQuoteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fragmentManager != null) {
                        ContactUsFragment.newInstance().show(fragmentManager, "contact-us-fragment");
                    }
                }
            });
        } else {
            mIntro.setText(details.getIntro(getContext()));
            StringBuilder points = new StringBuilder();
            List<String> bullets = details.getPoints(getContext());
            // Joins bullets with a blank line between them and none at the end, e.g. ["A","B"]
            // gives "A\n\nB".
            for (int index = 0; index < bullets.size(); index++) {
                if (index > 0) {
                    points.append("\n\n");
                }
                points.append(bullets.get(index));
            }
            mPoints.setText(points.toString());
            mGetQuoteButton.setText(AppUtils.createIconTextFromResource(getContext(), 2131887130, 2131231094));
            mGetQuoteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (packageSelectedListener != null) {
                        packageSelectedListener.onPackageSelected(plan);
                    }
                }
            });
        }

        invalidate();
    }

    public void setError(PBCError error) {
        this.error = error;
        refreshView();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setPackageSelectedListener(PackageSelectedListener listener) {
        packageSelectedListener = listener;
    }

    public void setPlan(PBCPlan plan) {
        this.plan = plan;
        refreshView();
    }

    public void setPosition(int position) {
        this.position = position;
        refreshView();
    }

    public interface PackageSelectedListener {
        void onPackageSelected(PBCPlan plan);
    }
}
