/*
 * Summary of an HSA for a plan year: a runoff date, plan year identifiers, open flags for the
 * current and previous years, a risk method code, and up to three detail objects, one per HSA
 * kind. getHsaType and getRiskMethod are the only methods with logic. getHsaType picks one detail
 * object by a fixed precedence, and getRiskMethod turns the stored code into a label. Each detail
 * type is returned as PBCHsaBase, so each can be handled through that common type.
 */
package com.gallador.caresnet.model.hsa;

import java.io.Serializable;
import java.util.Date;

/**
 * Information about the HSA account.
 */
public class PBCHsaBalance implements Serializable {

    /**
     * The Date is stored and returned by reference, so later changes a caller makes to it also
     * change this object.
     */
    private Date mCurrentPeriodRunoffDate;
    private String mCurrentPlanYearIdentification;
    private boolean mCurrentPlanYearOpen;
    /**
     * Nothing stops more than one of these three from being set; the order in getHsaType then
     * decides which one its callers see.
     */
    private PBCHsaCarryForwardExpense mHsaClaims;
    private PBCHsaCarryForwardBalance mHsaCredits;
    private PBCHsaUseOrLose mHsaNeither;
    private String mNextPlanYearIdentification;
    /**
     * The plan year is a primitive int, so an unset value reads as 0.
     */
    private int mPlanYear;
    private String mPreviousPlanYearIdentification;
    private boolean mPreviousPlanYearOpen;
    private String mRiskMethod;

    public Date getCurrentPeriodRunoffDate() {
        return mCurrentPeriodRunoffDate;
    }

    public String getCurrentPlanYearIdentification() {
        return mCurrentPlanYearIdentification;
    }

    public PBCHsaCarryForwardExpense getHsaClaims() {
        return mHsaClaims;
    }

    public PBCHsaCarryForwardBalance getHsaCredits() {
        return mHsaCredits;
    }

    public PBCHsaUseOrLose getHsaNeither() {
        return mHsaNeither;
    }

    /**
     * Returns whichever HSA type is set, checking claims, then credits, then neither.
     */
    public PBCHsaBase getHsaType() {
        // Claims win over credits, and credits win over neither. With claims and credits both set,
        // claims is returned; with all three null, the result is null.
        if (mHsaClaims != null) {
            return mHsaClaims;
        }

        if (mHsaCredits != null) {
            return mHsaCredits;
        }

        return mHsaNeither;
    }

    public String getNextPlanYearIdentification() {
        return mNextPlanYearIdentification;
    }

    public int getPlanYear() {
        return mPlanYear;
    }

    public String getPreviousPlanYearIdentification() {
        return mPreviousPlanYearIdentification;
    }

    /**
     * The getter and setter do not round-trip: after setRiskMethod with CarryForwardBalance, this
     * returns Carry Forward Balances, and the raw code cannot be read back.
     */
    public String getRiskMethod() {
        // An unset mRiskMethod is treated as an unknown code. The three known codes map to display
        // labels, and any other code gives an empty string.
        switch (mRiskMethod == null ? "" : mRiskMethod) {
            case "CarryForwardExpense":
                return "Carry Forward Claims";
            case "CarryForwardBalance":
                return "Carry Forward Balances";
            case "UseOrLose":
                return "Use iIt or Lose It";
            default:
                return "";
        }
    }

    public boolean isCurrentPlanYearOpen() {
        return mCurrentPlanYearOpen;
    }

    public boolean isPreviousPlanYearOpen() {
        return mPreviousPlanYearOpen;
    }

    public void setCurrentPeriodRunoffDate(Date currentPeriodRunoffDate) {
        this.mCurrentPeriodRunoffDate = currentPeriodRunoffDate;
    }

    public void setCurrentPlanYearIdentification(String currentPlanYearIdentification) {
        this.mCurrentPlanYearIdentification = currentPlanYearIdentification;
    }

    public void setCurrentPlanYearOpen(boolean currentPlanYearOpen) {
        this.mCurrentPlanYearOpen = currentPlanYearOpen;
    }

    public void setHsaClaims(PBCHsaCarryForwardExpense hsaClaims) {
        this.mHsaClaims = hsaClaims;
    }

    public void setHsaCredits(PBCHsaCarryForwardBalance hsaCredits) {
        this.mHsaCredits = hsaCredits;
    }

    public void setHsaNeither(PBCHsaUseOrLose hsaNeither) {
        this.mHsaNeither = hsaNeither;
    }

    public void setNextPlanYearIdentification(String nextPlanYearIdentification) {
        this.mNextPlanYearIdentification = nextPlanYearIdentification;
    }

    public void setPlanYear(int planYear) {
        this.mPlanYear = planYear;
    }

    public void setPreviousPlanYearIdentification(String previousPlanYearIdentification) {
        this.mPreviousPlanYearIdentification = previousPlanYearIdentification;
    }

    public void setPreviousPlanYearOpen(boolean previousPlanYearOpen) {
        this.mPreviousPlanYearOpen = previousPlanYearOpen;
    }

    public void setRiskMethod(String riskMethod) {
        this.mRiskMethod = riskMethod;
    }
}
