package com.gallador.caresnet.util;

import com.gallador.caresnet.model.claim.PBCClaimExpense;
import com.gallador.caresnet.model.claim.PBCDrugClaimSubmissionExpense;

/**
 * Resolves the external COB type of a claim expense
 * (either "NotUsed", "OtherCarrier" or "Province")
 *
 */
public abstract class CobTypeResolver {
    /**
     * Sets the external COB type from three amounts; null, empty or unparsable other-plan amounts
     * count as 0.
     */
    public static void resolveExternalCobType(PBCClaimExpense claimExpense) {
        double otherPlanPaid = 0.0;
        if (claimExpense.getOtherPlanPaidAmount() != null && claimExpense.getOtherPlanPaidAmount().length() > 0) {
            try {
                otherPlanPaid = Double.parseDouble(claimExpense.getOtherPlanPaidAmount());
            } catch (Exception ex) {
                // an unparsable amount counts as zero
            }
        }

        double couponPaid = 0.0;
        // Only drug expenses carry a coupon; every other expense counts it as 0.
        if (claimExpense instanceof PBCDrugClaimSubmissionExpense) {
            couponPaid = ((PBCDrugClaimSubmissionExpense) claimExpense).getCoupon();
        }
        double provPlanAmount = claimExpense.getProvPlanAmount();
        // With other-plan "0.00" parsing to 0.0, no coupon and a provincial amount of 12.5, the
        // type is Province. Any non-zero other-plan or coupon amount gives OtherCarrier.
        if (otherPlanPaid == 0.0 && couponPaid == 0.0 && provPlanAmount > 0.0) {
            // only the provincial plan paid
            claimExpense.setExternalCobType("Province");
        } else if (otherPlanPaid == 0.0 && couponPaid == 0.0 && provPlanAmount == 0.0) {
            // no external COB
            claimExpense.setExternalCobType("NotUsed");
        } else {
            // another plan or a coupon paid
            claimExpense.setExternalCobType("OtherCarrier");
        }
    }
}
