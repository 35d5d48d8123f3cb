/*
 * Shared set of HSA figures that each HSA detail type inherits: claims, credits and total amounts
 * for the current period. It is a pure data holder, so getters return what the setters stored and
 * no figure is computed from another. PBCHsaBalance.getHsaType returns its subclasses as this
 * type, so code that reads only these fields works for any HSA kind.
 */
package com.gallador.caresnet.model.hsa;

import java.io.Serializable;

/**
 * Information about the HSA account.
 */
public class PBCHsaBase implements Serializable {

    /**
     * Field prefixes group the figures: Claims for claims activity, Credits for deposits and
     * elections, and Total for combined amounts. All are primitive doubles, so a figure that was
     * never set reads as 0.0 and cannot be told apart from a real zero.
     */
    private double mClaimsCurrentPeriodClaimsPaid;
    private double mClaimsCurrentPeriodEligibleClaimsSubmitted;
    private double mCreditsCurrentPeriodAnnualElectionDepositsToDate;
    private double mCreditsCurrentPeriodElection;
    private double mCreditsCurrentPeriodOneTimeDepositsToDate;
    private double mCreditsTotalCredits;
    /**
     * Totals are stored as received and are not summed from the Claims and Credits fields. Setting
     * the credits total to 500 leaves getTotalTotalCredits at whatever was last set, or 0.0 if
     * nothing was.
     */
    private double mTotalCurrentPeriodClaimsPaid;
    private double mTotalCurrentPeriodHsaBalance;
    private double mTotalTotalCredits;

    public double getClaimsCurrentPeriodClaimsPaid() {
        return mClaimsCurrentPeriodClaimsPaid;
    }

    public double getClaimsCurrentPeriodEligibleClaimsSubmitted() {
        return mClaimsCurrentPeriodEligibleClaimsSubmitted;
    }

    public double getCreditsCurrentPeriodAnnualElectionDepositsToDate() {
        return mCreditsCurrentPeriodAnnualElectionDepositsToDate;
    }

    public double getCreditsCurrentPeriodElection() {
        return mCreditsCurrentPeriodElection;
    }

    public double getCreditsCurrentPeriodOneTimeDepositsToDate() {
        return mCreditsCurrentPeriodOneTimeDepositsToDate;
    }

    public double getCreditsTotalCredits() {
        return mCreditsTotalCredits;
    }

    public double getTotalCurrentPeriodClaimsPaid() {
        return mTotalCurrentPeriodClaimsPaid;
    }

    public double getTotalCurrentPeriodHsaBalance() {
        return mTotalCurrentPeriodHsaBalance;
    }

    public double getTotalTotalCredits() {
        return mTotalTotalCredits;
    }

    /**
     * Setters accept any double, including negative values and NaN, with no range check.
     */
    public void setClaimsCurrentPeriodClaimsPaid(double claimsCurrentPeriodClaimsPaid) {
        this.mClaimsCurrentPeriodClaimsPaid = claimsCurrentPeriodClaimsPaid;
    }

    public void setClaimsCurrentPeriodEligibleClaimsSubmitted(
            double claimsCurrentPeriodEligibleClaimsSubmitted) {
        this.mClaimsCurrentPeriodEligibleClaimsSubmitted = claimsCurrentPeriodEligibleClaimsSubmitted;
    }

    public void setCreditsCurrentPeriodAnnualElectionDepositsToDate(
            double creditsCurrentPeriodAnnualElectionDepositsToDate) {
        this.mCreditsCurrentPeriodAnnualElectionDepositsToDate = creditsCurrentPeriodAnnualElectionDepositsToDate;
    }

    public void setCreditsCurrentPeriodElection(double creditsCurrentPeriodElection) {
        this.mCreditsCurrentPeriodElection = creditsCurrentPeriodElection;
    }

    public void setCreditsCurrentPeriodOneTimeDepositsToDate(
            double creditsCurrentPeriodOneTimeDepositsToDate) {
        this.mCreditsCurrentPeriodOneTimeDepositsToDate = creditsCurrentPeriodOneTimeDepositsToDate;
    }

    public void setCreditsTotalCredits(double creditsTotalCredits) {
        this.mCreditsTotalCredits = creditsTotalCredits;
    }

    public void setTotalCurrentPeriodClaimsPaid(double totalCurrentPeriodClaimsPaid) {
        this.mTotalCurrentPeriodClaimsPaid = totalCurrentPeriodClaimsPaid;
    }

    public void setTotalCurrentPeriodHsaBalance(double totalCurrentPeriodHsaBalance) {
        this.mTotalCurrentPeriodHsaBalance = totalCurrentPeriodHsaBalance;
    }

    public void setTotalTotalCredits(double totalTotalCredits) {
        this.mTotalTotalCredits = totalTotalCredits;
    }
}
