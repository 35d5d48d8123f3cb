/*
 * Carries one plan year as a year number plus start and end dates, and can be serialized because
 * it implements Serializable.
 */
package com.gallador.caresnet.model.hsa;

import java.io.Serializable;
import java.util.Date;

public class PBCHsaPlanYear implements Serializable {
    private int mPlanYear;
    /**
     * Neither setter checks that the start comes before the end, and null dates are accepted and
     * returned as is.
     */
    private Date mPlanYearEndDate;
    private Date mPlanYearStartDate;

    public PBCHsaPlanYear() {
    }

    public int getPlanYear() {
        return mPlanYear;
    }

    public Date getPlanYearEndDate() {
        return mPlanYearEndDate;
    }

    public Date getPlanYearStartDate() {
        return mPlanYearStartDate;
    }

    public void setPlanYear(int planYear) {
        mPlanYear = planYear;
    }

    public void setPlanYearEndDate(Date planYearEndDate) {
        mPlanYearEndDate = planYearEndDate;
    }

    public void setPlanYearStartDate(Date planYearStartDate) {
        mPlanYearStartDate = planYearStartDate;
    }
}
