/*
 * Serializable description of one benefit: title, mnemonic, header and footer text, procedure
 * codes, an id and a flag for eligibility details. It owns a list of
 * PBCBenefitCoverageDescription, each holding content items and eligibility details, and it is
 * itself listed inside a PBCBenefitGroup, which sits inside a PBCBenefitSection. Every field is
 * set through a setter with no checks. Lists are stored and returned as the same reference the
 * caller passed in.
 */
package com.gallador.caresnet.model.benefits;

import java.io.Serializable;
import java.util.List;

public class PBCBenefit implements Serializable {
    /**
     * Header and footer strings are stored beside the coverage description list with no formatting
     * or checks applied here.
     */
    private String mBcdFooter;
    private String mBcdHeader;
    private String mMnemonic;
    private String mTitle;
    private List<String> mProcedureCodes;
    private List<PBCBenefitCoverageDescription> mBenefitCoverageDescriptions;
    private String mBenefitID;
    /**
     * A stored flag only: it is not derived from the coverage descriptions' mBenefitDetails lists,
     * so it can disagree with them.
     */
    private boolean mHasBenefitEligibilityDetails;

    public String getBcdFooter() {
        return mBcdFooter;
    }

    public String getBcdHeader() {
        return mBcdHeader;
    }
    public List<PBCBenefitCoverageDescription> getBenefitCoverageDescriptions() {return mBenefitCoverageDescriptions;}

    public String getBenefitID() { return mBenefitID; }

    public String getMnemonic() {
        return mMnemonic;
    }

    public List<String> getProcedureCodes() {
        return mProcedureCodes;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean hasBenefitEligibilityDetails() { return mHasBenefitEligibilityDetails; }

    public void setBcdFooter(String mBcdFooter) {
        this.mBcdFooter = mBcdFooter;
    }

    public void setBcdHeader(String mBcdHeader) {
        this.mBcdHeader = mBcdHeader;
    }

    public void setBenefitCoverageDescriptions(List<PBCBenefitCoverageDescription> mBenefitCoverageDescriptions) { this.mBenefitCoverageDescriptions = mBenefitCoverageDescriptions; }

    public void setBenefitID(String mBenefitID) { this.mBenefitID = mBenefitID; }

    public void setHasBenefitEligibilityDetails(boolean mHasBenefitEligibilityDetails) { this.mHasBenefitEligibilityDetails = mHasBenefitEligibilityDetails; }

    public void setMnemonic(String mMnemonic) {
        this.mMnemonic = mMnemonic;
    }

    public void setProcedureCodes(List<String> mProcedureCodes) {
        this.mProcedureCodes = mProcedureCodes;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
