/*
 * Describes one line of a claim being submitted: who and what was claimed, amounts, service codes,
 * coordination-of-benefits and HSA choices, the chosen provider and the attached receipt Uris. The
 * fields marked transient (claimant, expense type, name, provider and receipts) are skipped by any
 * serializer that honors the modifier, so they live only in memory while the other fields make up
 * the serialized form. PBCClaimSubmission aggregates these objects and counts their receipts, and
 * PBCDrugClaimSubmissionExpense extends the class with drug data.
 */
package com.gallador.caresnet.model.claim;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class PBCClaimExpense {
    private transient String mClaimant;
    /**
     * Amounts, dates, visit length and sub-quantity are kept as strings, with no parsing or format
     * check here, so whatever the caller sets is stored verbatim.
     */
    private String mClaimedAmount;
    private String mCoveredLifeID;
    private String mDateOfService;
    private String mEClaimProviderID;
    private transient String mExpenseType;
    private String mExternalCobType;
    /**
     * Stores the numeric value of a PBCHSAOption rather than the enum; the int default 0 equals
     * PBCHSAOption.No until setHSAOption runs.
     */
    private int mHSAOption;
    private String mLengthOfVisitInMinutes;
    private transient String mName;
    private String mNatureOfIllnessOrInjury;
    private int mOtherPlanOption;
    private String mOtherPlanPaidAmount;
    /**
     * Unlike the other amounts this one is a double, defaulting to 0.0.
     */
    private double mProvPlanAmount;
    private transient PBCClaimSubmissionProvider mProvider;
    /**
     * Starts as an empty list, so getReceipts returns null only if setReceipts was given null.
     */
    private transient List<Uri> mReceipts = new ArrayList<>();
    private String mServiceCode;
    private String mServiceCodeGroup;
    private String mSubQuant;
    private boolean mApplyHSA;

    public String getClaimant() {
        return mClaimant;
    }

    public String getClaimedAmount() {
        return mClaimedAmount;
    }

    public String getCoveredLifeID() {
        return mCoveredLifeID;
    }

    public String getDateOfService() {
        return mDateOfService;
    }

    public String getEClaimProviderID() {
        return mEClaimProviderID;
    }

    public String getExpenseType() {
        return mExpenseType;
    }

    public String getExternalCobType() {
        return mExternalCobType;
    }

    public int getHSAOption() {
        return mHSAOption;
    }

    public String getLengthOfVisitInMinutes() {
        return mLengthOfVisitInMinutes;
    }

    public String getName() {
        return mName;
    }

    public String getNatureOfIllnessOrInjury() {
        return mNatureOfIllnessOrInjury;
    }

    public int getOtherPlanOption() {
        return mOtherPlanOption;
    }

    public String getOtherPlanPaidAmount() {
        return mOtherPlanPaidAmount;
    }

    public double getProvPlanAmount() {
        return mProvPlanAmount;
    }

    public PBCClaimSubmissionProvider getProvider() {
        return mProvider;
    }

    /**
     * Returns the live list, not a copy, so adding a Uri here changes this expense and the total
     * from PBCClaimSubmission.getNumberOfReceiptImages.
     */
    public List<Uri> getReceipts() {
        return mReceipts;
    }

    public String getServiceCode() {
        return mServiceCode;
    }

    public String getServiceCodeGroup() {
        return mServiceCodeGroup;
    }

    public String getSubQuant() {
        return mSubQuant;
    }

    public boolean isApplyHSA() {
        return mApplyHSA;
    }

    public void setApplyHSA(boolean applyHSA) {
        mApplyHSA = applyHSA;
    }

    public void setClaimant(String claimant) {
        this.mClaimant = claimant;
    }

    public void setClaimedAmount(String claimedAmount) {
        this.mClaimedAmount = claimedAmount;
    }

    public void setCoveredLifeID(String coveredLifeID) {
        this.mCoveredLifeID = coveredLifeID;
    }

    public void setDateOfService(String dateOfService) {
        this.mDateOfService = dateOfService;
    }

    public void setEClaimProviderID(String EClaimProviderID) {
        this.mEClaimProviderID = EClaimProviderID;
    }

    public void setExpenseType(String expenseType) {
        this.mExpenseType = expenseType;
    }

    public void setExternalCobType(String externalCobType) {
        this.mExternalCobType = externalCobType;
    }

    /**
     * Converts the enum to its int through getValue, so HSAOnly stores 2 and None stores -1; a
     * null argument throws NullPointerException. The matching getter returns that int, not the
     * enum.
     */
    public void setHSAOption(PBCHSAOption HSAOption) {
        this.mHSAOption = HSAOption.getValue();
    }

    public void setLengthOfVisitInMinutes(String lengthOfVisitInMinutes) {
        this.mLengthOfVisitInMinutes = lengthOfVisitInMinutes;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setNatureOfIllnessOrInjury(String natureOfIllnessOrInjury) {
        this.mNatureOfIllnessOrInjury = natureOfIllnessOrInjury;
    }

    public void setOtherPlanOption(int otherPlanOption) {
        this.mOtherPlanOption = otherPlanOption;
    }

    public void setOtherPlanPaidAmount(String otherPlanPaidAmount) {
        this.mOtherPlanPaidAmount = otherPlanPaidAmount;
    }

    public void setProvPlanAmount(double provPlanAmount) {
        this.mProvPlanAmount = provPlanAmount;
    }

    public void setProvider(PBCClaimSubmissionProvider provider) {
        this.mProvider = provider;
    }

    /**
     * Replaces the list reference outright, so later changes to the caller's list show through
     * getReceipts.
     */
    public void setReceipts(List<Uri> receipts) {
        this.mReceipts = receipts;
    }

    public void setServiceCode(String serviceCode) {
        this.mServiceCode = serviceCode;
    }

    public void setServiceCodeGroup(String serviceCodeGroup) {
        this.mServiceCodeGroup = serviceCodeGroup;
    }

    public void setSubQuant(String subQuant) {
        this.mSubQuant = subQuant;
    }
}
