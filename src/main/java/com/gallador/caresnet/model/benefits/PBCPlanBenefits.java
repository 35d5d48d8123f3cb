/*
 * Holds a plan's benefit summary: a code, title and description, a list of benefit sections, two
 * coverage flags and the date the data was resolved as of. Each getter returns exactly the
 * reference or value its setter stored, with no validation or copying.
 */
package com.gallador.caresnet.model.benefits;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PBCPlanBenefits implements Serializable
{
    private List<PBCBenefitSection> mBenefitSections;
    private String                  mCode;
    private String                  mDescription;
    /**
     * Both flags start false until setCovered or setHsaCovered runs, so an unset object reads as
     * not covered and not HSA covered.
     */
    private boolean                 mIsCovered;
    private boolean                 mIsHsaCovered;
    /**
     * The Date passed in is kept as is, so later changes to that object show through the getter.
     */
    private Date                    mResolvedAsOfDate;
    private String                  mTitle;

    public List<PBCBenefitSection> getBenefitSections()
    {
        return mBenefitSections;
    }

    public String getCode()
    {
        return mCode;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public Date getResolvedAsOfDate()
    {
        return mResolvedAsOfDate;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public boolean isCovered()
    {
        return mIsCovered;
    }

    public boolean isHsaCovered()
    {
        return mIsHsaCovered;
    }

    public void setBenefitSections(List<PBCBenefitSection> benefitSections)
    {
        mBenefitSections = benefitSections;
    }

    public void setCode(String code)
    {
        mCode = code;
    }

    public void setCovered(boolean covered)
    {
        mIsCovered = covered;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public void setHsaCovered(boolean hsaCovered)
    {
        mIsHsaCovered = hsaCovered;
    }

    public void setResolvedAsOfDate(Date resolvedAsOfDate)
    {
        mResolvedAsOfDate = resolvedAsOfDate;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }
}
