/*
 * Serializable snapshot of one benefit rule's use: benefit period and coverage dates, total, used
 * and remaining amounts, rule and structure identifiers, tier, status and several flags. Nearly
 * every member is a plain getter or setter with no checks. The amounts are not recomputed from one
 * another, so the remaining amount need not equal the total minus the used amount. The one piece
 * of logic is isFinalTierReached, which treats a sliding rule whose amount equals one of three
 * fixed very large values as having no higher tier.
 */
package com.gallador.caresnet.model.benefits;

import java.io.Serializable;
import java.util.Date;

public class PBCBenefitEligibilityDetail implements Serializable {
    private String mDentalTreatmentSiteCode;
    private String mDentalTreatmentSiteCodeDescription;
    /**
     * Period start and end are stored as given and are null until set; nothing checks that the
     * start comes before the end.
     */
    private Date mBenefitPeriodStart;
    private Date mBenefitPeriodEnd;
    /**
     * Amounts are doubles, so a value such as 0.10 is held approximately and equality tests
     * compare binary values, not cents.
     */
    private double mUsedAmount;
    private int mLineOfBenefit;
    private boolean mHasHistoryFlag;
    /**
     * The rule sequence number, rule type, struct id and struct type are ints here, while the
     * matching values in PBCBenefitCoverageDescription are strings.
     */
    private int mRuleSequenceNumber;
    private int mRuleType;
    /**
     * isFinalTierReached compares this exactly, so it counts as a sentinel only when it equals one
     * of the three literals there.
     */
    private double mAmount;
    private int mBenefit;
    private double mRemainingAmount;
    /**
     * The status code and mStatusDescription are set separately and are never checked against each
     * other.
     */
    private int mStatus;
    private String mStatusDescription;
    private int mStructID;
    private Date mCoverageStartDate;
    private int mStructType;
    private boolean mLifeTimeFlag;
    private Date mNextDate;
    /**
     * Stored as given; isFinalTierReached works from the rule type and amount and does not read
     * the tier.
     */
    private int mTier;
    private boolean mFamilyRuleFlag;
    /**
     * Rule type value that isFinalTierReached checks for; no other member reads it.
     */
    private static final int SLIDING_RULE = 1022;

    public double getAmount() {
        return mAmount;
    }

    public int getBenefit() {
        return mBenefit;
    }

    public Date getBenefitPeriodEnd() {
        return mBenefitPeriodEnd;
    }

    public Date getBenefitPeriodStart() {
        return mBenefitPeriodStart;
    }

    public Date getCoverageStartDate() {
        return mCoverageStartDate;
    }

    public String getDentalTreatmentSiteCode() {
        return mDentalTreatmentSiteCode;
    }

    public String getDentalTreatmentSiteCodeDescription() {
        return mDentalTreatmentSiteCodeDescription;
    }

    public int getLineOfBenefit() {
        return mLineOfBenefit;
    }

    public Date getNextDate() {
        return mNextDate;
    }

    public double getRemainingAmount() {
        return mRemainingAmount;
    }

    public int getRuleSequenceNumber() {
        return mRuleSequenceNumber;
    }

    public int getRuleType() {
        return mRuleType;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getStatusDescription() {
        return mStatusDescription;
    }

    public int getStructID() {
        return mStructID;
    }

    public int getStructType() {
        return mStructType;
    }

    public int getTier() {
        return mTier;
    }

    public double getUsedAmount() {
        return mUsedAmount;
    }

    public boolean isFamilyRuleFlag() {
        return mFamilyRuleFlag;
    }

    // A sliding rule whose amount is one of the sentinel maximums has no further tier
    public boolean isFinalTierReached() {
        // With mRuleType 1022 and mAmount 9999999.99 this returns true. With 9999999.98, or with
        // the same amount under any other rule type, it returns false. A value parsed from the
        // text "9999999.99" equals the literal because both round to the same double.
        return (mRuleType == SLIDING_RULE && (mAmount == 9999999999.99 || mAmount == 9999999999.0 || mAmount == 9999999.99));
    }

    public boolean isHasHistoryFlag() {
        return mHasHistoryFlag;
    }

    public boolean isLifeTimeFlag() {
        return mLifeTimeFlag;
    }

    public void setAmount(double mAmount) {
        this.mAmount = mAmount;
    }

    public void setBenefit(int mBenefit) {
        this.mBenefit = mBenefit;
    }

    public void setBenefitPeriodEnd(Date mBenefitPeriodEnd) {
        this.mBenefitPeriodEnd = mBenefitPeriodEnd;
    }

    public void setBenefitPeriodStart(Date mBenefitPeriodStart) {
        this.mBenefitPeriodStart = mBenefitPeriodStart;
    }

    public void setCoverageStartDate(Date mCoverageStartDate) {
        this.mCoverageStartDate = mCoverageStartDate;
    }

    public void setDentalTreatmentSiteCode(String mDentalTreatmentSiteCode) {
        this.mDentalTreatmentSiteCode = mDentalTreatmentSiteCode;
    }

    public void setDentalTreatmentSiteCodeDescription(String mDentalTreatmentSiteCodeDescription) {
        this.mDentalTreatmentSiteCodeDescription = mDentalTreatmentSiteCodeDescription;
    }

    public void setFamilyRuleFlag(boolean mFamilyRuleFlag) {
        this.mFamilyRuleFlag = mFamilyRuleFlag;
    }

    public void setHasHistoryFlag(boolean mHasHistoryFlag) {
        this.mHasHistoryFlag = mHasHistoryFlag;
    }

    public void setLifeTimeFlag(boolean mLifeTimeFlag) {
        this.mLifeTimeFlag = mLifeTimeFlag;
    }

    public void setLineOfBenefit(int mLineOfBenefit) {
        this.mLineOfBenefit = mLineOfBenefit;
    }

    public void setNextDate(Date mNextDate) {
        this.mNextDate = mNextDate;
    }

    public void setRemainingAmount(double mRemainingAmount) {
        this.mRemainingAmount = mRemainingAmount;
    }

    public void setRuleSequenceNumber(int mRuleSequenceNumber) {
        this.mRuleSequenceNumber = mRuleSequenceNumber;
    }

    public void setRuleType(int mRuleType) {
        this.mRuleType = mRuleType;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public void setStatusDescription(String mStatusDescription) {
        this.mStatusDescription = mStatusDescription;
    }

    public void setStructID(int mStructID) {
        this.mStructID = mStructID;
    }

    public void setStructType(int mStructType) {
        this.mStructType = mStructType;
    }

    public void setTier(int mTier) {
        this.mTier = mTier;
    }

    public void setUsedAmount(double mUsedAmount) {
        this.mUsedAmount = mUsedAmount;
    }
}
