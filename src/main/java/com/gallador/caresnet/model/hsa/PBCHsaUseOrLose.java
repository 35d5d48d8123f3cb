/*
 * Holds the three amounts of a use-or-lose summary as doubles on top of PBCHsaBase. Its getters
 * and setters store and return them without any calculation or checks.
 */
package com.gallador.caresnet.model.hsa;

public class PBCHsaUseOrLose extends PBCHsaBase {
    /**
     * One field whose name covers both a credit balance and a forfeited amount; the class stores a
     * single number and does not record which of the two it holds.
     */
    private double mBalanceCurrentPeriodCreditsOrForfeited;
    private double mClaimsClaimsInExcessOfCredits;
    private double mTotalCurrentPeriodCreditsForfeitedIfPlanYearClosed;

    public PBCHsaUseOrLose() {
    }

    public double getBalanceCurrentPeriodCreditsOrForfeited() {
        return mBalanceCurrentPeriodCreditsOrForfeited;
    }

    public double getClaimsClaimsInExcessOfCredits() {
        return mClaimsClaimsInExcessOfCredits;
    }

    public double getTotalCurrentPeriodCreditsForfeitedIfPlanYearClosed() {
        return mTotalCurrentPeriodCreditsForfeitedIfPlanYearClosed;
    }

    public void setBalanceCurrentPeriodCreditsOrForfeited(double balanceCurrentPeriodCreditsOrForfeited) {
        mBalanceCurrentPeriodCreditsOrForfeited = balanceCurrentPeriodCreditsOrForfeited;
    }

    public void setClaimsClaimsInExcessOfCredits(double claimsClaimsInExcessOfCredits) {
        mClaimsClaimsInExcessOfCredits = claimsClaimsInExcessOfCredits;
    }

    public void setTotalCurrentPeriodCreditsForfeitedIfPlanYearClosed(double totalCurrentPeriodCreditsForfeitedIfPlanYearClosed) {
        mTotalCurrentPeriodCreditsForfeitedIfPlanYearClosed = totalCurrentPeriodCreditsForfeitedIfPlanYearClosed;
    }
}
