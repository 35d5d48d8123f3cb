/*
 * Extra figures for the carry-forward-balance HSA kind, added on top of the fields inherited from
 * PBCHsaBase, so an instance holds eighteen doubles in all. PBCHsaBalance keeps it as its credits
 * detail, and getHsaType returns it when it is set and no claims detail is set. Several figures
 * come in pairs, one for an open plan year and one for a closed one. This class stores both and
 * never chooses between them; the open flags that could drive that choice are in PBCHsaBalance.
 * Like its parent, it only stores values and does no arithmetic between them.
 */
package com.gallador.caresnet.model.hsa;

/**
 * Information about the HSA account.
 */
public class PBCHsaCarryForwardBalance extends PBCHsaBase {

    /**
     * Balance prefix: the current credits balance, and the previous-period amounts split into a
     * carried-forward part for an open year and a forfeited part for a closed year.
     */
    private double mBalanceCurrentPeriodCreditsBalance;
    private double mBalancePreviousPeriodCreditsCarriedForwardBalanceIfPlanYearOpen;
    private double mBalancePreviousPeriodCreditsForfeitedIfPlanYearClosed;
    /**
     * Set only by the caller. Nothing here checks it against any closed flag, so a value may be
     * present even when the year is open.
     */
    private double mClaimsClaimsInExcessOfCreditsIfPlanYearClosed;
    private double mCreditsPreviousPeriodCreditsCarriedForward;
    /**
     * Two amounts are carried to the next period, one for each plan year state. Reading the one
     * that does not match the open flag gives the figure for the other case, so pair it with the
     * matching flag in PBCHsaBalance.
     */
    private double mNextCreditsCarriedForwardToNextPeriodIfPlanYearClosed;
    private double mNextCreditsCarriedForwardToNextPeriodIfPlanYearOpen;
    /**
     * Total prefix: combined carried-forward and forfeited amounts, stored as given rather than
     * summed from the Balance and Credits fields.
     */
    private double mTotalCreditsCarriedForwardFromPreviousPeriod;
    private double mTotalPreviousPeriodCreditsForfeitedIfPlanYearClosed;

    public double getBalanceCurrentPeriodCreditsBalance() {
        return mBalanceCurrentPeriodCreditsBalance;
    }

    public double getBalancePreviousPeriodCreditsCarriedForwardBalanceIfPlanYearOpen() {
        return mBalancePreviousPeriodCreditsCarriedForwardBalanceIfPlanYearOpen;
    }

    public double getBalancePreviousPeriodCreditsForfeitedIfPlanYearClosed() {
        return mBalancePreviousPeriodCreditsForfeitedIfPlanYearClosed;
    }

    public double getClaimsClaimsInExcessOfCreditsIfPlanYearClosed() {
        return mClaimsClaimsInExcessOfCreditsIfPlanYearClosed;
    }

    public double getCreditsPreviousPeriodCreditsCarriedForward() {
        return mCreditsPreviousPeriodCreditsCarriedForward;
    }

    public double getNextCreditsCarriedForwardToNextPeriodIfPlanYearClosed() {
        return mNextCreditsCarriedForwardToNextPeriodIfPlanYearClosed;
    }

    public double getNextCreditsCarriedForwardToNextPeriodIfPlanYearOpen() {
        return mNextCreditsCarriedForwardToNextPeriodIfPlanYearOpen;
    }

    public double getTotalCreditsCarriedForwardFromPreviousPeriod() {
        return mTotalCreditsCarriedForwardFromPreviousPeriod;
    }

    public double getTotalPreviousPeriodCreditsForfeitedIfPlanYearClosed() {
        return mTotalPreviousPeriodCreditsForfeitedIfPlanYearClosed;
    }

    /**
     * As in the parent, setters take any double without range checks, and an unset field reads as
     * 0.0.
     */
    public void setBalanceCurrentPeriodCreditsBalance(double balanceCurrentPeriodCreditsBalance) {
        this.mBalanceCurrentPeriodCreditsBalance = balanceCurrentPeriodCreditsBalance;
    }

    public void setBalancePreviousPeriodCreditsCarriedForwardBalanceIfPlanYearOpen(
            double balancePreviousPeriodCreditsCarriedForwardBalanceIfPlanYearOpen) {
        this.mBalancePreviousPeriodCreditsCarriedForwardBalanceIfPlanYearOpen = balancePreviousPeriodCreditsCarriedForwardBalanceIfPlanYearOpen;
    }

    public void setBalancePreviousPeriodCreditsForfeitedIfPlanYearClosed(
            double balancePreviousPeriodCreditsForfeitedIfPlanYearClosed) {
        this.mBalancePreviousPeriodCreditsForfeitedIfPlanYearClosed = balancePreviousPeriodCreditsForfeitedIfPlanYearClosed;
    }

    public void setClaimsClaimsInExcessOfCreditsIfPlanYearClosed(
            double claimsClaimsInExcessOfCreditsIfPlanYearClosed) {
        this.mClaimsClaimsInExcessOfCreditsIfPlanYearClosed = claimsClaimsInExcessOfCreditsIfPlanYearClosed;
    }

    public void setCreditsPreviousPeriodCreditsCarriedForward(
            double creditsPreviousPeriodCreditsCarriedForward) {
        this.mCreditsPreviousPeriodCreditsCarriedForward = creditsPreviousPeriodCreditsCarriedForward;
    }

    public void setNextCreditsCarriedForwardToNextPeriodIfPlanYearClosed(
            double nextCreditsCarriedForwardToNextPeriodIfPlanYearClosed) {
        this.mNextCreditsCarriedForwardToNextPeriodIfPlanYearClosed = nextCreditsCarriedForwardToNextPeriodIfPlanYearClosed;
    }

    public void setNextCreditsCarriedForwardToNextPeriodIfPlanYearOpen(
            double nextCreditsCarriedForwardToNextPeriodIfPlanYearOpen) {
        this.mNextCreditsCarriedForwardToNextPeriodIfPlanYearOpen = nextCreditsCarriedForwardToNextPeriodIfPlanYearOpen;
    }

    public void setTotalCreditsCarriedForwardFromPreviousPeriod(
            double totalCreditsCarriedForwardFromPreviousPeriod) {
        this.mTotalCreditsCarriedForwardFromPreviousPeriod = totalCreditsCarriedForwardFromPreviousPeriod;
    }

    public void setTotalPreviousPeriodCreditsForfeitedIfPlanYearClosed(
            double totalPreviousPeriodCreditsForfeitedIfPlanYearClosed) {
        this.mTotalPreviousPeriodCreditsForfeitedIfPlanYearClosed = totalPreviousPeriodCreditsForfeitedIfPlanYearClosed;
    }
}
