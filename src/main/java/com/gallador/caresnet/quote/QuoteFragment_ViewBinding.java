/*
 * Attaches QuoteFragment's views from its inflated layout. Each required view is looked up by id
 * and assigned to the matching field. Two buttons also get click listeners, which call
 * onBuyNowClicked and onHealthyBlueLivingInfoButtonClicked. All lookups run in the constructor, so
 * a missing id or wrong view type fails there, and every field is non-null once binding completes.
 * unbind reverses this by nulling the fields and removing both listeners, and it may run only once
 * per binding.
 */
package com.gallador.caresnet.quote;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class QuoteFragment_ViewBinding implements Unbinder {
    /**
     * Non-null between construction and unbind; it also acts as the guard that detects a repeated
     * unbind.
     */
    private QuoteFragment target;
    /**
     * These two views are kept only so unbind can remove their listeners.
     */
    private View healthyBlueLivingInfoView;
    private View buyNowView;

    public QuoteFragment_ViewBinding(final QuoteFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType both finds the view and checks its class, so a layout change to
        // another view type fails here rather than at first use.
        target.mPlanBanner = Utils.findRequiredViewAsType(source, R.id.plan_banner, "field 'mPlanBanner'", ImageView.class);
        target.mPlanName = Utils.findRequiredViewAsType(source, R.id.plan_name, "field 'mPlanName'", TextView.class);
        target.mFamilyStatus = Utils.findRequiredViewAsType(source, R.id.family_status, "field 'mFamilyStatus'", TextView.class);
        target.mAgeGroup = Utils.findRequiredViewAsType(source, R.id.age_group, "field 'mAgeGroup'", TextView.class);
        target.mMonthlyPrice = Utils.findRequiredViewAsType(source, R.id.monthly_price, "field 'mMonthlyPrice'", TextView.class);
        target.mAnnualPrice = Utils.findRequiredViewAsType(source, R.id.annual_price, "field 'mAnnualPrice'", TextView.class);
        target.mTravelCostContainer = Utils.findRequiredViewAsType(source, R.id.travel_cost_container, "field 'mTravelCostContainer'", LinearLayout.class);
        target.mTravelCostAmount = Utils.findRequiredViewAsType(source, R.id.travel_cost_amount, "field 'mTravelCostAmount'", TextView.class);
        target.mTravelCostLabel = Utils.findRequiredViewAsType(source, R.id.travel_cost_label, "field 'mTravelCostLabel'", TextView.class);
        target.mRationale = Utils.findRequiredViewAsType(source, R.id.rationale, "field 'mRationale'", TextView.class);
        // Typed as a plain View, so only the presence of this view is checked, not its class.
        target.mAgeGroupContainer = Utils.findRequiredView(source, R.id.age_group_container, "field 'mAgeGroupContainer'");
        target.mPlanOptionsContainer = Utils.findRequiredViewAsType(source, R.id.plan_options_container, "field 'mPlanOptionsContainer'", LinearLayout.class);
        target.mAdditionalPlanOptionsContainer = Utils.findRequiredViewAsType(source, R.id.additional_plan_options_container, "field 'mAdditionalPlanOptionsContainer'", LinearLayout.class);
        target.mAddMoreCoverageView = Utils.findRequiredView(source, R.id.add_more_coverage_view, "field 'mAddMoreCoverageView'");
        target.mAddMoreCoverageTextView = Utils.findRequiredViewAsType(source, R.id.add_more_coverage_label, "field 'mAddMoreCoverageTextView'", TextView.class);
        target.mAddMoreCoverageButton = Utils.findRequiredViewAsType(source, R.id.add_more_coverage_button, "field 'mAddMoreCoverageButton'", Button.class);
        View view;
        // The buy-now button is both a field and a click target, so it is found once and reused;
        // the description names both uses for the error message.
        view = Utils.findRequiredView(source, R.id.buy_now_button, "field 'mBuyNowButton' and method 'onBuyNowClicked'");
        // castView checks the type of the view already found instead of searching the layout
        // again.
        target.mBuyNowButton = Utils.castView(view, R.id.buy_now_button, "field 'mBuyNowButton'", Button.class);
        buyNowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBuyNowClicked();
            }
        });
        target.mSecondaryPlanRationale = Utils.findRequiredViewAsType(source, R.id.secondary_plan_rationale, "field 'mSecondaryPlanRationale'", TextView.class);
        target.mSecondaryPlanRationaleDental = Utils.findRequiredViewAsType(source, R.id.secondary_plan_rationale_dental, "field 'mSecondaryPlanRationaleDental'", TextView.class);
        target.mSecondaryPlanButton = Utils.findRequiredViewAsType(source, R.id.secondary_plan_button, "field 'mSecondaryPlanButton'", Button.class);
        target.mSecondaryPlanButtonDental = Utils.findRequiredViewAsType(source, R.id.secondary_plan_button_dental, "field 'mSecondaryPlanButtonDental'", Button.class);
        target.mSecondaryPlanContainer = Utils.findRequiredViewAsType(source, R.id.secondary_plan_container, "field 'mSecondaryPlanContainer'", LinearLayout.class);
        target.mSecondaryPlanContainerDental = Utils.findRequiredViewAsType(source, R.id.secondary_plan_container_dental, "field 'mSecondaryPlanContainerDental'", LinearLayout.class);
        target.mHealthyBlueLivingSection = Utils.findRequiredView(source, R.id.healthy_blue_living_section, "field 'mHealthyBlueLivingSection'");
        target.mNonDentalUpsellPlanIcon = Utils.findRequiredViewAsType(source, R.id.non_dental_upsell_plan_icon, "field 'mNonDentalUpsellPlanIcon'", ImageView.class);
        target.mDentalUpsellPlanIcon = Utils.findRequiredViewAsType(source, R.id.dental_upsell_plan_icon, "field 'mDentalUpsellPlanIcon'", ImageView.class);
        // This info button has no field on the fragment; only its listener is attached.
        view = Utils.findRequiredView(source, R.id.healthy_blue_living_info_button, "method 'onHealthyBlueLivingInfoButtonClicked'");
        healthyBlueLivingInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onHealthyBlueLivingInfoButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        QuoteFragment target = this.target;
        // target is read and cleared first, so a second call throws before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is nulled, so the fragment stops holding views from a
        // destroyed layout.
        target.mPlanBanner = null;
        target.mPlanName = null;
        target.mFamilyStatus = null;
        target.mAgeGroup = null;
        target.mMonthlyPrice = null;
        target.mAnnualPrice = null;
        target.mTravelCostContainer = null;
        target.mTravelCostAmount = null;
        target.mTravelCostLabel = null;
        target.mRationale = null;
        target.mAgeGroupContainer = null;
        target.mPlanOptionsContainer = null;
        target.mAdditionalPlanOptionsContainer = null;
        target.mAddMoreCoverageView = null;
        target.mAddMoreCoverageTextView = null;
        target.mAddMoreCoverageButton = null;
        target.mBuyNowButton = null;
        target.mSecondaryPlanRationale = null;
        target.mSecondaryPlanRationaleDental = null;
        target.mSecondaryPlanButton = null;
        target.mSecondaryPlanButtonDental = null;
        target.mSecondaryPlanContainer = null;
        target.mSecondaryPlanContainerDental = null;
        target.mHealthyBlueLivingSection = null;
        target.mNonDentalUpsellPlanIcon = null;
        target.mDentalUpsellPlanIcon = null;

        // Listeners are removed before the view references are dropped, because the anonymous
        // listeners hold the fragment.
        buyNowView.setOnClickListener(null);
        buyNowView = null;
        healthyBlueLivingInfoView.setOnClickListener(null);
        healthyBlueLivingInfoView = null;
    }
}
