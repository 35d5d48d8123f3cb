/*
 * Bank branch record with a transit number, an institution ID and a province, plus a label for
 * pick lists.
 */
package com.gallador.caresnet.model.directdeposit;

public class PBCBranch {

    private String mBranchName;
    private String mInstitutionID;
    private String mProvince;
    private String mTransitNumber;

    public String getBranchName() {
        return mBranchName;
    }

    public String getInstitutionID() {
        return mInstitutionID;
    }

    public String getProvince() {
        return mProvince;
    }

    /**
     * The label puts the transit number before the branch name with a spaced dash between, as
     * PBCBank does: transit 00010 and branch Main give 00010 - Main. Unset parts show as null.
     */
    public String getSpinnerName() {
        return mTransitNumber + " - " + mBranchName;
    }

    public String getTransitNumber() {
        return mTransitNumber;
    }

    public void setBranchName(String branchName) {
        this.mBranchName = branchName;
    }

    public void setInstitutionID(String institutionID) {
        this.mInstitutionID = institutionID;
    }

    public void setProvince(String province) {
        this.mProvince = province;
    }

    public void setTransitNumber(String transitNumber) {
        this.mTransitNumber = transitNumber;
    }
}
