package com.gallador.caresnet.quote;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import j0.b_2;
import j0.c_2;

/**
 * Binds QuoteFragment's views and its two click handlers. Every field is assigned directly, so
 * those fields must stay non-private and this class must stay in the same package.
 */
public class QuoteFragment_ViewBinding implements Unbinder {
    private QuoteFragment target;
    private View healthyBlueLivingInfoView;
    private View buyNowView;

    public QuoteFragment_ViewBinding(final QuoteFragment target, View source) {
        this.target = target;
        target.mPlanBanner = c_2.c(source, R.id.plan_banner, "field 'mPlanBanner'", ImageView.class);
        target.mPlanName = c_2.c(source, R.id.plan_name, "field 'mPlanName'", TextView.class);
        target.mFamilyStatus = c_2.c(source, R.id.family_status, "field 'mFamilyStatus'", TextView.class);
        target.mAgeGroup = c_2.c(source, R.id.age_group, "field 'mAgeGroup'", TextView.class);
        target.mMonthlyPrice = c_2.c(source, R.id.monthly_price, "field 'mMonthlyPrice'", TextView.class);
        target.mAnnualPrice = c_2.c(source, R.id.annual_price, "field 'mAnnualPrice'", TextView.class);
        target.mTravelCostContainer = c_2.c(source, R.id.travel_cost_container, "field 'mTravelCostContainer'", LinearLayout.class);
        target.mTravelCostAmount = c_2.c(source, R.id.travel_cost_amount, "field 'mTravelCostAmount'", TextView.class);
        target.mTravelCostLabel = c_2.c(source, R.id.travel_cost_label, "field 'mTravelCostLabel'", TextView.class);
        target.mRationale = c_2.c(source, R.id.rationale, "field 'mRationale'", TextView.class);
        // Bound as a plain View rather than a subtype, so the layout may change this element's
        // type.
        target.mAgeGroupContainer = c_2.b(source, R.id.age_group_container, "field 'mAgeGroupContainer'");
        target.mPlanOptionsContainer = c_2.c(source, R.id.plan_options_container, "field 'mPlanOptionsContainer'", LinearLayout.class);
        target.mAdditionalPlanOptionsContainer = c_2.c(source, R.id.additional_plan_options_container, "field 'mAdditionalPlanOptionsContainer'", LinearLayout.class);
        target.mAddMoreCoverageView = c_2.b(source, R.id.add_more_coverage_view, "field 'mAddMoreCoverageView'");
        target.mAddMoreCoverageTextView = c_2.c(source, R.id.add_more_coverage_label, "field 'mAddMoreCoverageTextView'", TextView.class);
        target.mAddMoreCoverageButton = c_2.c(source, R.id.add_more_coverage_button, "field 'mAddMoreCoverageButton'", Button.class);
        View view;
        // buy_now_button serves twice: the same view backs the mBuyNowButton field, typed as a
        // Button, and is the click source for onBuyNowClicked.
        view = c_2.b(source, R.id.buy_now_button, "field 'mBuyNowButton' and method 'onBuyNowClicked'");
        target.mBuyNowButton = c_2.a(view, R.id.buy_now_button, "field 'mBuyNowButton'", Button.class);
        buyNowView = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View clickedView) {
                target.onBuyNowClicked();
            }
        });
        target.mSecondaryPlanRationale = c_2.c(source, R.id.secondary_plan_rationale, "field 'mSecondaryPlanRationale'", TextView.class);
        target.mSecondaryPlanRationaleDental = c_2.c(source, R.id.secondary_plan_rationale_dental, "field 'mSecondaryPlanRationaleDental'", TextView.class);
        target.mSecondaryPlanButton = c_2.c(source, R.id.secondary_plan_button, "field 'mSecondaryPlanButton'", Button.class);
        target.mSecondaryPlanButtonDental = c_2.c(source, R.id.secondary_plan_button_dental, "field 'mSecondaryPlanButtonDental'", Button.class);
        target.mSecondaryPlanContainer = c_2.c(source, R.id.secondary_plan_container, "field 'mSecondaryPlanContainer'", LinearLayout.class);
        target.mSecondaryPlanContainerDental = c_2.c(source, R.id.secondary_plan_container_dental, "field 'mSecondaryPlanContainerDental'", LinearLayout.class);
        // Bound as a plain View, like the age group container.
        target.mHealthyBlueLivingSection = c_2.b(source, R.id.healthy_blue_living_section, "field 'mHealthyBlueLivingSection'");
        target.mNonDentalUpsellPlanIcon = c_2.c(source, R.id.non_dental_upsell_plan_icon, "field 'mNonDentalUpsellPlanIcon'", ImageView.class);
        target.mDentalUpsellPlanIcon = c_2.c(source, R.id.dental_upsell_plan_icon, "field 'mDentalUpsellPlanIcon'", ImageView.class);
        // The info button has no field in QuoteFragment. Only its listener is bound, and the view
        // is kept here.
        view = c_2.b(source, R.id.healthy_blue_living_info_button, "method 'onHealthyBlueLivingInfoButtonClicked'");
        healthyBlueLivingInfoView = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View clickedView) {
                target.onHealthyBlueLivingInfoButtonClicked();
            }
        });
    }

}
