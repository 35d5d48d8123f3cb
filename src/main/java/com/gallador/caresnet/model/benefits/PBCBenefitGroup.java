/*
 * Serializable middle level of the benefit tree: a titled group with a section description and a
 * list of PBCBenefit. It is itself held in a PBCBenefitSection's group list. The list reference is
 * stored as given, so later changes to the caller's list show through getBenefits.
 */
package com.gallador.caresnet.model.benefits;

import java.io.Serializable;
import java.util.List;

public class PBCBenefitGroup implements Serializable {
    private String mTitle;
    private String mSectionDescription;
    private List<PBCBenefit> mBenefits;

    public List<PBCBenefit> getBenefits() {
        return mBenefits;
    }

    public String getSectionDescription() {
        return mSectionDescription;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setBenefits(List<PBCBenefit> mBenefits) {
        this.mBenefits = mBenefits;
    }

    public void setSectionDescription(String mSectionDescription) {
        this.mSectionDescription = mSectionDescription;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
