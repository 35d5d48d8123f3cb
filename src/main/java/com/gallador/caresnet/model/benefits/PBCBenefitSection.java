/*
 * Serializable top level of the benefit tree: a titled section with a description and a list of
 * PBCBenefitGroup, each holding PBCBenefit entries and their coverage descriptions. The list is
 * kept by reference and is null until setBenefitGroups is called.
 */
package com.gallador.caresnet.model.benefits;

import java.io.Serializable;
import java.util.List;

public class PBCBenefitSection implements Serializable {
    private String mTitle;
    private String mSectionDescription;
    private List<PBCBenefitGroup> mBenefitGroups;

    public List<PBCBenefitGroup> getBenefitGroups() {
        return mBenefitGroups;
    }

    public String getSectionDescription() {
        return mSectionDescription;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setBenefitGroups(List<PBCBenefitGroup> mBenefitGroups) {
        this.mBenefitGroups = mBenefitGroups;
    }

    public void setSectionDescription(String mSectionDescription) {
        this.mSectionDescription = mSectionDescription;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
