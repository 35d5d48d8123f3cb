/*
 * Holds ten money amounts for a carry-forward expense summary as plain doubles on top of
 * PBCHsaBase, each reachable through one getter and one setter. Nothing is calculated here: every
 * value stays 0.0 until it is set, and no field is derived from another.
 */
package com.gallador.caresnet.model.hsa;

/**
 * Shares two field names with PBCHsaUseOrLose, but neither class extends the other apart from the
 * common base, so moving values between them is done field by field.
 */
public class PBCHsaCarryForwardExpense extends PBCHsaBase {

    /**
     * Amounts are binary doubles, so sums drift from exact cents: 0.1 + 0.2 gives
     * 0.30000000000000004, and totals need rounding before display or comparison.
     */
    private double mClaimsClaimsInExcessOfCredits;
    private double mClaimsCurrentPeriodClaimsPendingIfPlanYearOpen;
    private double mClaimsPreviousPeriodClaimCarriedForward;
    private double mClaimsPreviousPeriodClaimsForfeitedIfPlanYearClosed;
    private double mClaimsPreviousPeriodClaimsPaid;
    /**
     * The IfPlanYearOpen and IfPlanYearClosed amounts are separate fields, and nothing here
     * chooses between them by plan-year state, so the reader picks which one applies.
     */
    private double mNextClaimsCarriedForwardToNextPeriodIfPlanYearClosed;
    private double mNextClaimsEligibleToCarryForwardToNextPeriodIfPlanYearOpen;
    /**
     * No Total field is recomputed from the others; each one changes only through its own setter,
     * so setting a part leaves every total as it was.
     */
    private double mTotalClaimsCarriedForwardFromPreviousPeriod;
    private double mTotalCurrentPeriodCreditsForfeitedIfPlanYearClosed;
    private double mTotalPreviousPeriodClaimsPaid;

    public PBCHsaCarryForwardExpense() {
    }

    /**
     * Getters return the stored value as is, with no rounding or formatting.
     */
    public double getClaimsClaimsInExcessOfCredits() {
        return mClaimsClaimsInExcessOfCredits;
    }

    public double getClaimsCurrentPeriodClaimsPendingIfPlanYearOpen() {
        return mClaimsCurrentPeriodClaimsPendingIfPlanYearOpen;
    }

    public double getClaimsPreviousPeriodClaimCarriedForward() {
        return mClaimsPreviousPeriodClaimCarriedForward;
    }

    public double getClaimsPreviousPeriodClaimsForfeitedIfPlanYearClosed() {
        return mClaimsPreviousPeriodClaimsForfeitedIfPlanYearClosed;
    }

    public double getClaimsPreviousPeriodClaimsPaid() {
        return mClaimsPreviousPeriodClaimsPaid;
    }

    public double getNextClaimsCarriedForwardToNextPeriodIfPlanYearClosed() {
        return mNextClaimsCarriedForwardToNextPeriodIfPlanYearClosed;
    }

    public double getNextClaimsEligibleToCarryForwardToNextPeriodIfPlanYearOpen() {
        return mNextClaimsEligibleToCarryForwardToNextPeriodIfPlanYearOpen;
    }

    public double getTotalClaimsCarriedForwardFromPreviousPeriod() {
        return mTotalClaimsCarriedForwardFromPreviousPeriod;
    }

    public double getTotalCurrentPeriodCreditsForfeitedIfPlanYearClosed() {
        return mTotalCurrentPeriodCreditsForfeitedIfPlanYearClosed;
    }

    public double getTotalPreviousPeriodClaimsPaid() {
        return mTotalPreviousPeriodClaimsPaid;
    }

    /**
     * Setters accept any double, including negatives, NaN and infinities, without checks or
     * rounding.
     */
    public void setClaimsClaimsInExcessOfCredits(double claimsClaimsInExcessOfCredits) {
        mClaimsClaimsInExcessOfCredits = claimsClaimsInExcessOfCredits;
    }

    public void setClaimsCurrentPeriodClaimsPendingIfPlanYearOpen(double claimsCurrentPeriodClaimsPendingIfPlanYearOpen) {
        mClaimsCurrentPeriodClaimsPendingIfPlanYearOpen = claimsCurrentPeriodClaimsPendingIfPlanYearOpen;
    }

    public void setClaimsPreviousPeriodClaimCarriedForward(double claimsPreviousPeriodClaimCarriedForward) {
        mClaimsPreviousPeriodClaimCarriedForward = claimsPreviousPeriodClaimCarriedForward;
    }

    public void setClaimsPreviousPeriodClaimsForfeitedIfPlanYearClosed(double claimsPreviousPeriodClaimsForfeitedIfPlanYearClosed) {
        mClaimsPreviousPeriodClaimsForfeitedIfPlanYearClosed = claimsPreviousPeriodClaimsForfeitedIfPlanYearClosed;
    }

    public void setClaimsPreviousPeriodClaimsPaid(double claimsPreviousPeriodClaimsPaid) {
        mClaimsPreviousPeriodClaimsPaid = claimsPreviousPeriodClaimsPaid;
    }

    public void setNextClaimsCarriedForwardToNextPeriodIfPlanYearClosed(double nextClaimsCarriedForwardToNextPeriodIfPlanYearClosed) {
        mNextClaimsCarriedForwardToNextPeriodIfPlanYearClosed = nextClaimsCarriedForwardToNextPeriodIfPlanYearClosed;
    }

    public void setNextClaimsEligibleToCarryForwardToNextPeriodIfPlanYearOpen(double nextClaimsEligibleToCarryForwardToNextPeriodIfPlanYearOpen) {
        mNextClaimsEligibleToCarryForwardToNextPeriodIfPlanYearOpen = nextClaimsEligibleToCarryForwardToNextPeriodIfPlanYearOpen;
    }

    public void setTotalClaimsCarriedForwardFromPreviousPeriod(double totalClaimsCarriedForwardFromPreviousPeriod) {
        mTotalClaimsCarriedForwardFromPreviousPeriod = totalClaimsCarriedForwardFromPreviousPeriod;
    }

    public void setTotalCurrentPeriodCreditsForfeitedIfPlanYearClosed(double totalCurrentPeriodCreditsForfeitedIfPlanYearClosed) {
        mTotalCurrentPeriodCreditsForfeitedIfPlanYearClosed = totalCurrentPeriodCreditsForfeitedIfPlanYearClosed;
    }

    public void setTotalPreviousPeriodClaimsPaid(double totalPreviousPeriodClaimsPaid) {
        mTotalPreviousPeriodClaimsPaid = totalPreviousPeriodClaimsPaid;
    }
}
