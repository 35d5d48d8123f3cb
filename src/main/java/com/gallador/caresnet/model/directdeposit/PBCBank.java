/*
 * Bank institution record with an ID, a number, a name and the provinces where it is offered, plus
 * a label for pick lists. Unlike the credential models, it is not Serializable.
 */
package com.gallador.caresnet.model.directdeposit;

import java.util.List;

public class PBCBank {

    private String mInstitutionID;
    private String mInstitutionNumber;
    private String mName;
    private List<String> mProvincesAvailable;

    public String getInstitutionID() {
        return mInstitutionID;
    }

    public String getInstitutionNumber() {
        return mInstitutionNumber;
    }

    public String getName() {
        return mName;
    }

    public List<String> getProvincesAvailable() {
        return mProvincesAvailable;
    }

    /**
     * The label is the institution number, a space, a dash and a space, then the name: number 003
     * and name X give 003 - X. An unset part shows as null.
     */
    public String getSpinnerName() {
        return mInstitutionNumber + " - " + mName;
    }

    public void setInstitutionID(String institutionID) {
        this.mInstitutionID = institutionID;
    }

    public void setInstitutionNumber(String institutionNumber) {
        this.mInstitutionNumber = institutionNumber;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setProvincesAvailable(List<String> provincesAvailable) {
        this.mProvincesAvailable = provincesAvailable;
    }
}
