/*
 * Holds two monetary ceilings for a claim, one for each claim line and one for the whole claim.
 */
package com.gallador.caresnet.model.claim;

public class PBCClaimLimits {

    private double mClaimLineMaxAmt;
    private double mClaimMaxAmt;

    public double getClaimLineMaxAmt() {
        return mClaimLineMaxAmt;
    }

    public double getClaimMaxAmt() {
        return mClaimMaxAmt;
    }

    /**
     * The setters take int and widen it to double, so only whole amounts can be stored through
     * them.
     */
    public void setClaimLineMaxAmt(int claimLineMaxAmt) {
        this.mClaimLineMaxAmt = claimLineMaxAmt;
    }

    public void setClaimMaxAmt(int claimMaxAmt) {
        this.mClaimMaxAmt = claimMaxAmt;
    }
}
