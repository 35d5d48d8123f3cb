/*
 * Extends a claim expense with drug details: drug code and description with a verified flag, cost,
 * professional fee, coupon, quantity, days of supply, a unit conversion id, an intervention code
 * and a special authorization code. Inherited fields, receipts and HSA handling work as in
 * PBCClaimExpense. The class adds only plain accessors and does no calculation among the amounts.
 */
package com.gallador.caresnet.model.claim;

import com.gallador.caresnet.model.benefits.PBCDrugCoverage;

public class PBCDrugClaimSubmissionExpense extends PBCClaimExpense {
    /**
     * Money amounts and quantity are doubles defaulting to 0.0, and days supply and intervention
     * code are ints defaulting to 0, so an unset value cannot be told apart from a real zero.
     */
    private double mCoupon;
    private int mDaysSupply;
    private String mDrgConvertUomId;
    private String mDrugCode;
    private String mDrugCodeDescription;
    private double mDrugCost;
    /**
     * Transient like the provider and receipts in PBCClaimExpense, so serializers that honor the
     * modifier leave the coverage out.
     */
    private transient PBCDrugCoverage mDrugCoverage;
    private double mDrugQuantity;
    private int mIntervCode;
    private boolean mIsDrugCodeVerified;
    private double mProfessionalFee;
    private String mSpecialAuthCode;

    public double getCoupon() {
        return mCoupon;
    }

    public int getDaysSupply() {
        return mDaysSupply;
    }

    public String getDrgConvertUomId() {
        return mDrgConvertUomId;
    }

    public String getDrugCode() {
        return mDrugCode;
    }

    public String getDrugCodeDescription() {
        return mDrugCodeDescription;
    }

    public double getDrugCost() {
        return mDrugCost;
    }

    public PBCDrugCoverage getDrugCoverage() {
        return mDrugCoverage;
    }

    public double getDrugQuantity() {
        return mDrugQuantity;
    }

    public int getIntervCode() {
        return mIntervCode;
    }

    public double getProfessionalFee() {
        return mProfessionalFee;
    }

    public String getSpecialAuthCode() {
        return mSpecialAuthCode;
    }

    public boolean isDrugCodeVerified() {
        return mIsDrugCodeVerified;
    }

    public void setCoupon(double coupon) {
        mCoupon = coupon;
    }

    public void setDaysSupply(int daysSupply) {
        mDaysSupply = daysSupply;
    }

    public void setDrgConvertUomId(String drgConvertUomId) {
        mDrgConvertUomId = drgConvertUomId;
    }

    public void setDrugCode(String drugCode) {
        mDrugCode = drugCode;
    }

    public void setDrugCodeDescription(String drugCodeDescription) {
        mDrugCodeDescription = drugCodeDescription;
    }

    public void setDrugCost(double drugCost) {
        mDrugCost = drugCost;
    }

    public void setDrugCoverage(PBCDrugCoverage drugCoverage) {
        mDrugCoverage = drugCoverage;
    }

    public void setDrugQuantity(double drugQuantity) {
        mDrugQuantity = drugQuantity;
    }

    public void setIntervCode(int intervCode) {
        mIntervCode = intervCode;
    }

    /**
     * Named setIsDrugCodeVerified while the getter is isDrugCodeVerified; the flag reads false
     * until this runs.
     */
    public void setIsDrugCodeVerified(boolean isDrugCodeVerified) {
        this.mIsDrugCodeVerified = isDrugCodeVerified;
    }

    public void setProfessionalFee(double professionalFee) {
        mProfessionalFee = professionalFee;
    }

    public void setSpecialAuthCode(String specialAuthCode) {
        mSpecialAuthCode = specialAuthCode;
    }
}
