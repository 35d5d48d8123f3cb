/*
 * Holds one claim line as a mutable, serializable bean of amounts, dates, names and codes, and
 * supplies the orderings used to sort claim lists. Natural order compares date of service
 * ascending. The three static comparators build on it: DateSorter reverses it to put the newest
 * claim first, while ServiceSorter and NameSorter sort by a text key and fall back to that same
 * newest-first date order when the keys tie. Every ordering therefore needs a non-null date of
 * service on both claims. All getters but two return stored values as-is; the service description
 * and special auth code getters replace null with an empty string.
 */
package com.gallador.caresnet.model.certificate;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PBCClaim implements Serializable, Comparable<PBCClaim> {

    private double mAmountInExcessOfCredits;
    private int mClaimCOBOrder;
    private String mClaimId;
    private int mClaimLineId;
    private int mClaimLineOrder;
    private double mClaimedAmount;
    private String mCoveredLifeFirstName;
    private String mCoveredLifeLastName;
    /**
     * Ordering key for compareTo and all three sorters. compareTo dereferences this field, so a
     * claim left with null here throws NullPointerException as soon as it is sorted.
     */
    private Date mDateOfService;
    private Date mDateReceived;
    private double mDeductible;
    private String mDocumentReferenceNumber;
    private double mEligibleAmount;
    /**
     * The setter stores the caller's list and the getter returns that same list, so a change made
     * through either reference shows up in the claim.
     */
    private List<String> mExplanatoryMessages;
    private double mHsaPaidAmount;
    private double mOtherCarriersPaidAmount;
    private double mOtherPbcPlansPaidAmount;
    private double mOtherPlansPaidAmount;
    private double mPaidAmount;
    private int mPayablePercentage;
    private String mPayee;
    private double mPlanPaidAmount;
    private String mPlanType;
    private Date mRemittanceDate;
    private String mServiceDescription;
    private String mSpecialAuthCode;
    private String mStatus;

    public double getAmountInExcessOfCredits() { return mAmountInExcessOfCredits; }

    public int getClaimCOBOrder() {
        return mClaimCOBOrder;
    }

    public String getClaimId() {
        return mClaimId;
    }

    public int getClaimLineId() { return mClaimLineId; }

    public int getClaimLineOrder() {
        return mClaimLineOrder;
    }

    public double getClaimedAmount() {
        return mClaimedAmount;
    }

    public String getCoveredLifeFirstName() {
        return mCoveredLifeFirstName;
    }

    public String getCoveredLifeLastName() {
        return mCoveredLifeLastName;
    }

    public Date getDateOfService() {
        return mDateOfService;
    }

    public Date getDateReceived() {
        return mDateReceived;
    }

    public double getDeductible() {
        return mDeductible;
    }

    public String getDocumentReferenceNumber() {
        return mDocumentReferenceNumber;
    }

    public double getEligibleAmount() { return mEligibleAmount; }

    public List<String> getExplanatoryMessages() { return mExplanatoryMessages; }

    public double getHsaPaidAmount() {
        return mHsaPaidAmount;
    }

    public double getOtherCarriersPaidAmount() {
        return mOtherCarriersPaidAmount;
    }

    public double getOtherPbcPlansPaidAmount() {
        return mOtherPbcPlansPaidAmount;
    }

    public double getOtherPlansPaidAmount() {
        return mOtherPlansPaidAmount;
    }

    public double getPaidAmount() {
        return mPaidAmount;
    }

    public int getPayablePercentage() {
        return mPayablePercentage;
    }

    public String getPayee() {
        return mPayee;
    }

    public double getPlanPaidAmount() {
        return mPlanPaidAmount;
    }

    public String getPlanType() {
        return mPlanType;
    }

    public Date getRemittanceDate() {
        return mRemittanceDate;
    }

    public String getServiceDescription() {
        // A null description reads as an empty string, which keeps ServiceSorter free of
        // NullPointerException and places undescribed claims ahead of any described one.
        return mServiceDescription != null ? mServiceDescription : "";
    }

    public String getSpecialAuthCode() {
        // Uses the same null-to-empty rule as the service description; the field itself stays
        // null.
        return mSpecialAuthCode != null ? mSpecialAuthCode : "";
    }

    public String getStatus() {
        return mStatus;
    }

    public void setAmountInExcessOfCredits(double amountInExcessOfCredits) { mAmountInExcessOfCredits = amountInExcessOfCredits; }

    public void setClaimCOBOrder(int claimCOBOrder) {
        mClaimCOBOrder = claimCOBOrder;
    }

    public void setClaimId(String claimId) {
        mClaimId = claimId;
    }

    public void setClaimLineId(int claimLineId) { mClaimLineId = claimLineId; }

    public void setClaimLineOrder(int claimLineOrder) {
        mClaimLineOrder = claimLineOrder;
    }

    public void setClaimedAmount(double claimedAmount) {
        mClaimedAmount = claimedAmount;
    }

    public void setCoveredLifeFirstName(String coveredLifeFirstName) {
        mCoveredLifeFirstName = coveredLifeFirstName;
    }

    public void setCoveredLifeLastName(String coveredLifeLastName) {
        mCoveredLifeLastName = coveredLifeLastName;
    }

    public void setDateOfService(Date dateOfService) {
        mDateOfService = dateOfService;
    }

    public void setDateReceived(Date dateReceived) {
        mDateReceived = dateReceived;
    }

    public void setDeductible(double deductible) {
        mDeductible = deductible;
    }

    public void setDocumentReferenceNumber(String documentReferenceNumber) {
        mDocumentReferenceNumber = documentReferenceNumber;
    }

    public void setEligibleAmount(double eligibleAmount) { mEligibleAmount = eligibleAmount; }

    public void setExplanatoryMessages(List<String> explanatoryMessages) {
        mExplanatoryMessages = explanatoryMessages;
    }

    public void setHsaPaidAmount(double hsaPaidAmount) {
        mHsaPaidAmount = hsaPaidAmount;
    }

    public void setOtherCarriersPaidAmount(double otherCarriersPaidAmount) {
        mOtherCarriersPaidAmount = otherCarriersPaidAmount;
    }

    public void setOtherPbcPlansPaidAmount(double otherPbcPlansPaidAmount) {
        mOtherPbcPlansPaidAmount = otherPbcPlansPaidAmount;
    }

    public void setOtherPlansPaidAmount(double otherPlansPaidAmount) {
        mOtherPlansPaidAmount = otherPlansPaidAmount;
    }

    public void setPaidAmount(double paidAmount) {
        mPaidAmount = paidAmount;
    }

    public void setPayablePercentage(int payablePercentage) {
        mPayablePercentage = payablePercentage;
    }

    public void setPayee(String payee) {
        mPayee = payee;
    }

    public void setPlanPaidAmount(double planPaidAmount) {
        mPlanPaidAmount = planPaidAmount;
    }

    public void setPlanType(String planType) {
        mPlanType = planType;
    }

    public void setRemittanceDate(Date remittanceDate) {
        mRemittanceDate = remittanceDate;
    }

    public void setServiceDescription(String serviceDescription) {
        mServiceDescription = serviceDescription;
    }

    public void setSpecialAuthCode(String specialAuthCode) {
        mSpecialAuthCode = specialAuthCode;
    }

    public void setStatus(String status) {
        mStatus = status;
    }


    /*---------------*
     * Sort Utilities
     *---------------*/

    /**
     * Claims can be compared by their Date of Service.
     */
    @Override
    public int compareTo(PBCClaim claim) {
        // Sorts ascending by date of service, so a January claim compared with a March claim gives
        // a negative result. Date.compareTo throws NullPointerException for a null argument, so
        // both dates must be set.
        return this.mDateOfService.compareTo(claim.getDateOfService());
    }

    /**
     * Sorter utilities to sort a claim list.
     */
    public static final Comparator<PBCClaim> DateSorter = new Comparator<PBCClaim>() {
        @Override
        public int compare(PBCClaim c1, PBCClaim c2) {
            // The arguments are swapped so later dates come first: for a January c1 and a March c2
            // this returns a positive value, placing the March claim ahead.
            return c2.compareTo(c1);
        }
    };
    public static final Comparator<PBCClaim> ServiceSorter = new Comparator<PBCClaim>() {
        @Override
        public int compare(PBCClaim c1, PBCClaim c2) {
            // Equal descriptions, compared case-sensitively, fall back to date with the arguments
            // swapped, so two "Dental" lines from January and March list March first.
            if (c2.getServiceDescription().compareTo(c1.getServiceDescription()) == 0) {
                return c2.compareTo(c1);
            }
            // Otherwise descriptions sort ascending by String.compareTo, which compares UTF-16
            // code units, so uppercase sorts before lowercase: "Vision" comes before "dental".
            return c1.getServiceDescription().compareTo(c2.getServiceDescription());
        }
    };
    public static final Comparator<PBCClaim> NameSorter = new Comparator<PBCClaim>() {
        @Override
        public int compare(PBCClaim c1, PBCClaim c2) {
            // The key is first name, a space, then last name. A null part concatenates as the text
            // "null", so a missing first name with last name Smith keys as "null Smith" instead of
            // throwing.
            String name1 = c1.getCoveredLifeFirstName() + " " + c1.getCoveredLifeLastName();
            String name2 = c2.getCoveredLifeFirstName() + " " + c2.getCoveredLifeLastName();
            // Identical full names break the tie newest date first, the same reversed order
            // DateSorter uses.
            if (name1.compareTo(name2) == 0) {
                return c2.compareTo(c1);
            }
            // Different names sort ascending by the combined string, so the first name dominates:
            // "Ann Zed" precedes "Bob Abe".
            return name1.compareTo(name2);
        }
    };
}
