/*
 * A compound view that shows one travel package: its title, subtitle, intro, bullet points and an
 * action button. Each of setPlan, setPosition and setError re-renders through refreshView.
 * refreshView chooses a TravelDetails constant from the plan manager's current category, the
 * plan's full name and the list position, and draws nothing while there is no plan or no matching
 * constant. When the plan is unavailable, or a plan-constraint error was set, the intro shows the
 * error and the button opens the contact-us dialog. Otherwise the button reports the plan to the
 * PackageSelectedListener. Both the listener and the fragment manager are read at click time, so
 * they can be set after rendering.
 */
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

import com.gallador.caresnet.R;
import com.gallador.caresnet.travel.data.PBCError;
import com.gallador.caresnet.travel.data.PBCPlan;
import com.gallador.caresnet.travel.data.PBCPlanCategory;
import com.gallador.caresnet.travel.data.PBCPlanManager;
import com.gallador.caresnet.travel.data.TravelDetails;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.view.ContactUsFragment;

import java.util.List;

public class PackageDetailView extends FrameLayout {

    private FragmentManager fragmentManager;
    /**
     * Boxed so that a position never set reads as 0 in refreshView.
     */
    private Integer position;
    private PBCError error;
    private PBCPlan plan;
    private PackageSelectedListener packageSelectedListener;

    @BindView(R.id.package_get_quote_button)
    Button mGetQuoteButton;

    @BindView(R.id.package_intro)
    TextView mIntro;

    @BindView(R.id.package_points)
    TextView mPoints;

    @BindView(R.id.content_subtitle)
    TextView mSubtitle;

    @BindView(R.id.content_title)
    TextView mTitle;

    public PackageDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_package_detail, this);
        // Fills the @BindView fields from the children just inflated, so it must come after
        // inflate.
        ButterKnife.bind(this, this);
    }

    /**
     * A plan named as the Canada package wins in any category. Single-trip and multi-trip plans
     * choose basic for position 0 and plus for position 1. In the visitors category, the to-Canada
     * and alternative basic names always give VISITORS_BASIC, while the students and immigrants
     * names depend on position. Any other combination, such as a multi-trip plan at position 2,
     * returns null.
     */
    private TravelDetails resolveTravelDetails(Context context, PBCPlan plan, int position) {
        // The category comes from the shared manager singleton rather than from the plan, so the
        // manager's current category must be set before this view renders.
        PBCPlanCategory category = PBCPlanManager.INSTANCE._currentCategory;
        String categoryTitle = category.getTitle(context);
        String planTitle = plan.getFullName();

        if (planTitle.equals(context.getResources().getString(R.string.travel_plan_canada_package))) {
            return TravelDetails.CANADA_PACKAGE;
        }
        if (categoryTitle.equals(context.getResources().getString(R.string.travel_category_single_trip))) {
            switch (position) {
                case 0:
                    return TravelDetails.SINGLE_BASIC;
                case 1:
                    return TravelDetails.SINGLE_PLUS;
            }
        } else if (categoryTitle.equals(context.getResources().getString(R.string.travel_category_multi_trip))) {
            switch (position) {
                case 0:
                    return TravelDetails.MULTI_BASIC;
                case 1:
                    return TravelDetails.MULTI_PLUS;
            }
        } else if (categoryTitle.equals(context.getResources().getString(R.string.travel_category_visitors))) {
            if ((planTitle.equals(context.getResources().getString(R.string.travel_plan_visitors_to_canada))) || (planTitle.equals(context.getResources().getString(R.string.travel_plan_visitors_basic_alt)))) {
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
        int position = (this.position == null) ? 0 : this.position;
        // An error passed through setError is used only if it is a plan constraint. Otherwise
        // availability is checked again against the current profile, and any non-null result
        // switches the view to the unavailable layout below.
        PBCError validationError = ((error != null) && (error.isPlanConstraint())) ? error : plan.isAvailable(PBCPlanManager.INSTANCE.getProfile());
        TravelDetails details = resolveTravelDetails(getContext(), plan, position);
        if (details == null) {
            return;
        }
        mTitle.setText(details.getTitle(getContext()));
        mSubtitle.setText(details.getSubtitle(getContext()));
        // Unavailable mode replaces the intro and bullets with the error message and fixed text,
        // and points the button to the contact-us dialog.
        if (validationError != null) {
            mIntro.setText(validationError.getMessage(getContext()));
            mPoints.setText(R.string.package_unavailable_points);
            mGetQuoteButton.setText(R.string.package_contact_us_button);
            mGetQuoteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fragmentManager != null) {
                        // Nothing happens on click until setFragmentManager has supplied a
                        // manager.
                        ContactUsFragment.newInstance().show(fragmentManager, "contact-us-fragment");
                    }
                }
            });
        } else {
            mIntro.setText(details.getIntro(getContext()));
            // Bullets are joined with a blank line between them, so three points A, B and C become
            // "A\n\nB\n\nC".
            StringBuilder points = new StringBuilder();
            List<String> bullets = details.getPoints(getContext());
            for (int index = 0; index < bullets.size(); index++) {
                if (index > 0) {
                    points.append("\n\n");
                }
                points.append(bullets.get(index));
            }
            mPoints.setText(points.toString());
            mGetQuoteButton.setText(AppUtils.createIconTextFromResource(getContext(), R.string.package_get_quote_button, R.drawable.ic_get_quote_arrow));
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

    /**
     * While no plan is set, the refresh returns early. A caller can therefore set position and
     * error first and let setPlan draw everything once.
     */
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
