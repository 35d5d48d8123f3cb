/*
 * Describes a document type attached to an expense type: a code, a description, extra information
 * and a URL. It is held in PBCClaimSubmissionExpenseType lists, is Serializable and has no logic.
 */
package com.gallador.caresnet.model.claim;

import java.io.Serializable;

public class PBCClaimSubmissionExpenseServiceDocType implements Serializable {
    /**
     * All four strings are null until set, and none of them is validated.
     */
    private String mAdditionalInformation;
    private String mDescription;
    private String mDocumentCode;
    private String mUrl;
    private Short mBenefit;

    public String getAdditionalInformation() {
        return mAdditionalInformation;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDocumentCode() {
        return mDocumentCode;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.mAdditionalInformation = additionalInformation;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setDocumentCode(String documentCode) {
        this.mDocumentCode = documentCode;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }
}
