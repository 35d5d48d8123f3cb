/*
 * Plain mutable holder for an account's direct deposit details: the account number and its ID,
 * institution ID and number, transit number, province and status. It has no logic and no checks.
 */
package com.gallador.caresnet.model.directdeposit;

/**
 * Represents direct deposit information.
 */
public class PBCDirectDepositInformation {

    /**
     * All seven fields are Strings, so numeric codes keep their leading zeros; a transit number of
     * 00012 stays as it is, while an int would reduce it to 12.
     */
    private String mAccountNumber;
    /**
     * The account number and its ID are separate fields, and neither is derived from the other.
     */
    private String mAccountNumberId;
    private String mInstitutionId;
    private String mInstitutionNumber;
    private String mProvince;
    /**
     * Status is stored as given, and no set of allowed values is enforced here.
     */
    private String mStatus;
    private String mTransitNumber;

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public String getAccountNumberId() {
        return mAccountNumberId;
    }

    public String getInstitutionId() {
        return mInstitutionId;
    }

    public String getInstitutionNumber() {
        return mInstitutionNumber;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getTransitNumber() {
        return mTransitNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.mAccountNumber = accountNumber;
    }

    public void setAccountNumberId(String accountNumberId) {
        this.mAccountNumberId = accountNumberId;
    }

    public void setInstitutionId(String institutionId) {
        this.mInstitutionId = institutionId;
    }

    public void setInstitutionNumber(String institutionNumber) {
        this.mInstitutionNumber = institutionNumber;
    }

    public void setProvince(String province) {
        this.mProvince = province;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public void setTransitNumber(String transitNumber) {
        this.mTransitNumber = transitNumber;
    }
}
