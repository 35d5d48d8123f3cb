/*
 * Describes one benefit in a certificate by its plan type string and turns that type into Android
 * resources: a label for eligibility, a label for the claims-history spinner, and an icon
 * drawable. The public constants are the exact, case-sensitive values the switches match. Every
 * lookup switches on mPlanType, so it must be set through the constructor or setPlanType first.
 * The no-argument constructor leaves it null, and a switch on null throws NullPointerException.
 */
package com.gallador.caresnet.model.certificate;

import android.content.Context;

import java.io.Serializable;
import com.gallador.caresnet.R;

public class PBCBenefits implements Serializable {
    public static final String DENTAL = "Dental";
    public static final String DRUG = "Drug";
    public static final String EXTENDED_HEALTH = "ExtendedHealth";
    public static final String HSA = "HealthSpendingAccount";
    public static final String PSYCHOLOGY = "Psychology";
    public static final String VISION = "VisionCare";
    private int mBenefitId;
    private int mClaimLineMaxCount;
    private String mPlanType;

    public PBCBenefits() {
    }

    public PBCBenefits(String planType) {
        this.mPlanType = planType;
    }

    /**
     * Any type outside the six constants, including a differently cased one, gets the generic
     * "other" eligibility string.
     */
    private String getPlanTypeNameForEligibility(Context context, String planType) {
        switch (planType) {
            case EXTENDED_HEALTH:
                return context.getString(R.string.plan_type_extended_health_eligibility);
            case DRUG:
                return context.getString(R.string.plan_type_drug_eligibility);
            case VISION:
                return context.getString(R.string.plan_type_vision_eligibility);
            case PSYCHOLOGY:
                return context.getString(R.string.plan_type_psychology_eligibility);
            case HSA:
                return context.getString(R.string.plan_type_hsa_eligibility);
            case DENTAL:
                return context.getString(R.string.plan_type_dental_eligibility);
            default:
                return context.getString(R.string.plan_type_other_eligibility);
        }
    }

    /**
     * Parallels the eligibility mapping with the spinner string set, again falling back to the
     * "other" string.
     */
    private String getPlanTypeNameForSpinner(Context context, String planType) {
        switch (planType) {
            case EXTENDED_HEALTH:
                return context.getString(R.string.plan_type_extended_health_spinner);
            case DRUG:
                return context.getString(R.string.plan_type_drug_spinner);
            case VISION:
                return context.getString(R.string.plan_type_vision_spinner);
            case PSYCHOLOGY:
                return context.getString(R.string.plan_type_psychology_spinner);
            case HSA:
                return context.getString(R.string.plan_type_hsa_spinner);
            case DENTAL:
                return context.getString(R.string.plan_type_dental_spinner);
            default:
                return context.getString(R.string.plan_type_other_spinner);
        }
    }

    public int getBenefitId() {
        return this.mBenefitId;
    }

    public int getClaimLineMaxCount() {
        return this.mClaimLineMaxCount;
    }

    /**
     * Claims history shows the spinner label, not the eligibility label.
     */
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
     * Only five types have an icon. Psychology and every unknown type return -1, which is not a
     * valid resource id, so callers must check for it before loading a drawable.
     */
    public int getPlanTypeIcon() {
        switch (this.mPlanType) {
            case EXTENDED_HEALTH:
                return R.drawable.ic_plan_extended_health;

            case DRUG:
                return R.drawable.ic_plan_drug;

            case VISION:
                return R.drawable.ic_plan_vision;

            case HSA:
                return R.drawable.ic_plan_hsa;

            case DENTAL:
                return R.drawable.ic_plan_dental;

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
