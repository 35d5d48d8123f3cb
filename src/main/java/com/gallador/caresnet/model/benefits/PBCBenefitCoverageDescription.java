/*
 * Serializable coverage rule attached to a benefit: a list of key/value content items, rule and
 * structure identifiers, an optional dental treatment site with its description, a unit-based flag
 * and a list of eligibility details. Rule type, struct type, struct id and sequence number are
 * strings here, while PBCBenefitEligibilityDetail holds the same kinds of values as ints. Matching
 * a description to its details, or comparing mStructType with
 * CoverageDescriptionStructType.getValue(), therefore needs a conversion by the caller.
 */
package com.gallador.caresnet.model.benefits;

import java.io.Serializable;
import java.util.List;

/**
 * The coverage description of a benefit.
 */
public class PBCBenefitCoverageDescription implements Serializable {
    /**
     * Each item pairs a string key with a PBCItem value, and the list keeps whatever order it was
     * built in.
     */
    private List<PBCBenefitCoverageDescriptionItem> mContentItems;
    private boolean mIsUnitBased;
    private String mRuleType;
    private String mStructType;
    /**
     * Kept as text, so sorting by it as a string puts "10" before "9".
     */
    private String mRuleSequenceNumber;
    private String mStructID;
    private String mDentalTreatmentSite;
    private String mDentalTreatmentSiteDescription;

    /**
     * Public, with no getter or setter unlike the other fields, so callers read and assign it
     * directly; it is serialized with the rest and is null until assigned.
     */
    public List<PBCBenefitEligibilityDetail> mBenefitDetails;

    public List<PBCBenefitCoverageDescriptionItem> getContentItems() {
        return mContentItems;
    }

    public String getDentalTreatmentSite() {
        return mDentalTreatmentSite;
    }

    public String getDentalTreatmentSiteDescription() {
        return mDentalTreatmentSiteDescription;
    }

    public String getRuleSequenceNumber() {
        return mRuleSequenceNumber;
    }

    public String getRuleType() {
        return mRuleType;
    }

    public String getStructID() {
        return mStructID;
    }

    public String getStructType() {
        return mStructType;
    }

    public boolean isUnitBased() {
        return mIsUnitBased;
    }

    public void setContentItems(List<PBCBenefitCoverageDescriptionItem> mContentItems) {
        this.mContentItems = mContentItems;
    }

    public void setDentalTreatmentSite(String mDentalTreatmentSite) {
        this.mDentalTreatmentSite = mDentalTreatmentSite;
    }

    public void setDentalTreatmentSiteDescription(String mDentalTreatmentSiteDescription) {
        this.mDentalTreatmentSiteDescription = mDentalTreatmentSiteDescription;
    }

    public void setRuleSequenceNumber(String mRuleSequenceNumber) {
        this.mRuleSequenceNumber = mRuleSequenceNumber;
    }

    public void setRuleType(String mRuleType) {
        this.mRuleType = mRuleType;
    }

    public void setStructID(String mStructID) {
        this.mStructID = mStructID;
    }

    public void setStructType(String mStructType) {
        this.mStructType = mStructType;
    }

    public void setUnitBased(boolean mIsUnitBased) {
        this.mIsUnitBased = mIsUnitBased;
    }
}
