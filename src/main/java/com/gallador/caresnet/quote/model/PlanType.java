/*
 * Enumerates the plan types, each tied to a key, a name string resource, banner and upsell
 * drawables and the submission plan type used when the quote is submitted. Both dental types share
 * name, banner and the DENTAL_ONLY submission type and differ only in key; they pass -1 instead of
 * an upsell drawable id. Quote switches on these constants to decide which options a plan requires
 * or forbids.
 */
package com.gallador.caresnet.quote.model;

import android.content.Context;

import com.gallador.caresnet.R;

public enum PlanType {
    HEALTH_AND_DENTAL("health_and_dental_plan", R.string.x_blue_choice_plan, R.drawable.top_pbc_bluechoice, R.drawable.icon_pbc_bluechoice, QuoteSubmission.SubmissionPlanType.BLUE_CHOICE),
    GROUP_CONVERSION("group_conversion", R.string.group_conversion, R.drawable.top_pbc_groupconversion, R.drawable.icon_pbc_groupconversion, QuoteSubmission.SubmissionPlanType.BLUE_CONVERSION),
    GUARANTEED_ACCEPTANCE("guaranteed_acceptance", R.string.health_coverage_plan, R.drawable.top_pbc_healthcoverage, R.drawable.icon_pbc_healthcoverage, QuoteSubmission.SubmissionPlanType.PRIMARY_BLUE),
    DENTAL_STANDALONE("dental_only_standalone", R.string.x_dental_only_plan, R.drawable.top_pbc_dentalonly, -1, QuoteSubmission.SubmissionPlanType.DENTAL_ONLY),
    DENTAL_ADD_ON("dental_only_group_add_on", R.string.x_dental_only_plan, R.drawable.top_pbc_dentalonly, -1, QuoteSubmission.SubmissionPlanType.DENTAL_ONLY);

    private String mKey;
    private int mDescriptionResId;
    private int mBannerResId;
    private int mUpsellResId;
    private QuoteSubmission.SubmissionPlanType mSubmissionPlanType;

    PlanType(String key, int descriptionId, int bannerId, int upsellId, QuoteSubmission.SubmissionPlanType submissionPlanType) {
        mKey = key;
        mDescriptionResId = descriptionId;
        mBannerResId = bannerId;
        mUpsellResId = upsellId;
        mSubmissionPlanType = submissionPlanType;
    }

    /**
     * A null key, or one that matches no constant after trimming, resolves to HEALTH_AND_DENTAL,
     * so a bad key quietly selects that plan.
     */
    public static PlanType fromKey(String key) {
        if (key == null) {
            return PlanType.HEALTH_AND_DENTAL;
        }

        for (PlanType type : PlanType.values()) {
            if (type.mKey.equals(key.trim())) {
                return type;
            }
        }
        return PlanType.HEALTH_AND_DENTAL;
    }

    public int getBannerResourceId() {
        return mBannerResId;
    }

    public QuoteSubmission.SubmissionPlanType getSubmissionPlanType() {
        return mSubmissionPlanType;
    }

    public int getUpsellResourceId() {
        return mUpsellResId;
    }

    /**
     * Looks up the localized plan name; a null context yields an empty string instead of an
     * exception.
     */
    public String getPlanName(final Context context) {
        return context != null ? context.getString(this.mDescriptionResId) : "";
    }

    @Override
    public String toString() {
        return mKey;
    }
}
