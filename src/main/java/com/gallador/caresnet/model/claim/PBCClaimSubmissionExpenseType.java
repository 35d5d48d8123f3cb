/*
 * Describes one expense type offered under a benefit: its name, service code and code ID, provider
 * and practitioner search flags, practitioner search category, and the document types it needs. It
 * is Serializable and holds data only; PBCClaimSubmissionBenefit keeps a list of these.
 */
package com.gallador.caresnet.model.claim;

import java.io.Serializable;
import java.util.List;

public class PBCClaimSubmissionExpenseType implements Serializable {

    private String mName;
    private String mPractSearchCategory;
    /**
     * Both search flags are strings, not booleans, and are stored exactly as set with no check on
     * their values.
     */
    private String mProvSearchFlag;
    private String mPracSearchFlag;
    private String mServiceCode;
    private String mServiceCodeID;
    /**
     * Null until setServiceDocumentTypes runs, so callers that iterate it must handle that case.
     */
    private List<PBCClaimSubmissionExpenseServiceDocType> mServiceDocumentTypes;

    public String getName() {
        return mName;
    }

    public String getPracSearchFlag() {
        return mPracSearchFlag;
    }

    public String getPractSearchCategory() {
        return mPractSearchCategory;
    }

    public String getProvSearchFlag() {
        return mProvSearchFlag;
    }

    public String getServiceCode() {
        return mServiceCode;
    }

    public String getServiceCodeID() {
        return mServiceCodeID;
    }

    public List<PBCClaimSubmissionExpenseServiceDocType> getServiceDocumentTypes() {
        return mServiceDocumentTypes;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setPractSearchCategory(String practSearchCategory) {
        this.mPractSearchCategory = practSearchCategory;
    }

    public void setProvSearchFlag(String provSearchFlag) {
        this.mProvSearchFlag = provSearchFlag;
    }

    public void setServiceCode(String serviceCode) {
        this.mServiceCode = serviceCode;
    }

    public void setServiceCodeID(String serviceCodeID) {
        this.mServiceCodeID = serviceCodeID;
    }

    public void setServiceDocumentTypes(List<PBCClaimSubmissionExpenseServiceDocType> serviceDocumentTypes) {
        this.mServiceDocumentTypes = serviceDocumentTypes;
    }

    /**
     * This is the only setter for mPracSearchFlag; it is named setmPracSearchFlag, unlike its
     * getter getPracSearchFlag.
     */
    public void setmPracSearchFlag(String pracSearchFlag) {
        this.mPracSearchFlag = pracSearchFlag;
    }
}
