package com.gallador.caresnet.model.certificate;

import android.content.Context;

import java.io.Serializable;

/**
 * A benefit on a certificate, identified by its plan type string.
 */
public class PBCBenefits implements Serializable {
    /**
     * Plan type values compared by exact, case-sensitive string match in the switches below.
     */
    public static final String DENTAL = "Dental";
    public static final String DRUG = "Drug";
    public static final String EXTENDED_HEALTH = "ExtendedHealth";
    public static final String HSA = "HealthSpendingAccount";
    public static final String PSYCHOLOGY = "Psychology";
    public static final String VISION = "VisionCare";
    private int mBenefitId;
    private int mClaimLineMaxCount;
    private String mPlanType;

    /**
     * Leaves the plan type null, and the switches on it then throw NullPointerException.
     */
    public PBCBenefits() {
    }

    public PBCBenefits(String planType) {
        this.mPlanType = planType;
    }

    /**
     * Eligibility screens use a different set of string resources than the spinner. Unknown types
     * fall back to a default string.
     */
    private String getPlanTypeNameForEligibility(Context context, String planType) {
        switch (planType) {
            case EXTENDED_HEALTH:
                return context.getString(2131886441);
            case DRUG:
                return context.getString(2131886401);
            case VISION:
                return context.getString(2131887332);
            case PSYCHOLOGY:
                return context.getString(2131886915);
            case HSA:
                return context.getString(2131886534);
            case DENTAL:
                return context.getString(2131886365);
            default:
                return context.getString(2131886174);
        }
    }

    /**
     * Spinner and claims-history labels. Unknown types fall back to a default string.
     */
    private String getPlanTypeNameForSpinner(Context context, String planType) {
        switch (planType) {
            case EXTENDED_HEALTH:
                return context.getString(2131886442);
            case DRUG:
                return context.getString(2131886407);
            case VISION:
                return context.getString(2131887333);
            case PSYCHOLOGY:
                return context.getString(2131886916);
            case HSA:
                return context.getString(2131886541);
            case DENTAL:
                return context.getString(2131886372);
            default:
                return context.getString(2131886176);
        }
    }

    public int getBenefitId() {
        return this.mBenefitId;
    }

    public int getClaimLineMaxCount() {
        return this.mClaimLineMaxCount;
    }

    public String getPlanNameForClaimsHistory(Context context) {
        return getPlanTypeNameForSpinner(context, this.mPlanType);
    }

    public String getPlanNameForEligibility(Context context) {
        return getPlanTypeNameForEligibility(context, this.mPlanType);
    }

    public String getPlanType() {
        return this.mPlanType;
    }

    /**
     * Psychology has no icon case, so it returns -1 just like an unknown type. Callers must handle
     * -1 before using the value as a resource id.
     */
    public int getPlanTypeIcon() {
        switch (this.mPlanType) {
            case EXTENDED_HEALTH:
                return 2131230843;

            case DRUG:
                return 2131231069;

            case VISION:
                return 2131231070;

            case HSA:
                return 2131231071;

            case DENTAL:
                return 2131231068;

            default:
                return -1;
        }
    }

    public void setBenefitId(int benefitId) {
        this.mBenefitId = benefitId;
    }

    public void setClaimLineMaxCount(int claimLineMaxCount) {
        this.mClaimLineMaxCount = claimLineMaxCount;
    }

    public void setPlanType(String planType) {
        this.mPlanType = planType;
    }
}
