/*
 * Holds one drug's coverage details for a benefits plan, with nested types for pharmacy-tier
 * amounts, package types and a unit maximum. Most members store and return values unchanged. Two
 * getters derive display text. getDINCoverageStatus turns a stored status code into a readable
 * label, and getUnitMaxDisplayText builds a multi-line summary from the nested PBCDrugUnitMax.
 * Neither checks for null, so the fields they read must be set first.
 */
package com.gallador.caresnet.model.benefits;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PBCDrugCoverage implements Serializable
{
    private Compensation            mCoInsurancePercentage;
    private Compensation            mCopayAmount;
    /**
     * Holds the unspaced status code, such as "MaybeCovered", not the label. getDINCoverageStatus
     * only recognises the codes.
     */
    private String                  mDINCoverageStatus;
    private String                  mDeductibleAmount;
    private String                  mDollarMaximumLifetime;
    private String                  mDosageForm;
    private String                  mDrugBrandName;
    private String                  mDrugCustomMessage;
    private String                  mDrugIdentificationNumber;
    private String                  mDrugName;
    private String                  mOptOutRestriction;
    private List<DrugPackageType>   mPackageTypes;
    private String                  mPageInstruction;
    private Compensation            mProfessionalFee;
    private List<String>            mResponseMessages;
    private String                  mStrength;
    /**
     * Every number and date in getUnitMaxDisplayText comes from this object, so it must be
     * non-null before that method runs.
     */
    private PBCDrugUnitMax          mUnitMax;

    public Compensation getCoInsurancePercentage()
    {
        return mCoInsurancePercentage;
    }

    public Compensation getCopayAmount()
    {
        return mCopayAmount;
    }

    /**
     * Maps the code to a label by exact, case-sensitive match: "MaybeCovered" becomes "May Be
     * Covered", "NotCovered" becomes "Not Covered", and "Covered" and "Undetermined" pass through.
     * Any other string, including an already spaced label, yields "Undefined". A null code throws
     * NullPointerException, because a switch on a null String does.
     */
    public String getDINCoverageStatus()
    {
        switch (mDINCoverageStatus) {
            case "Covered":
                return "Covered";

            case "MaybeCovered":
                return "May Be Covered";

            case "NotCovered":
                return "Not Covered";

            case "Undetermined":
                return "Undetermined";
        }

        return "Undefined";
    }

    public String getDeductibleAmount()
    {
        return mDeductibleAmount;
    }

    public String getDollarMaximumLifetime()
    {
        return mDollarMaximumLifetime;
    }

    public String getDosageForm()
    {
        return mDosageForm;
    }

    public String getDrugBrandName()
    {
        return mDrugBrandName;
    }

    public String getDrugCustomMessage()
    {
        return mDrugCustomMessage;
    }

    public String getDrugIdentificationNumber()
    {
        return mDrugIdentificationNumber;
    }

    public String getDrugName()
    {
        return mDrugName;
    }

    public String getOptOutRestriction()
    {
        return mOptOutRestriction;
    }

    public List<DrugPackageType> getPackageTypes()
    {
        return mPackageTypes;
    }

    public String getPageInstruction()
    {
        return mPageInstruction;
    }

    public Compensation getProfessionalFee()
    {
        return mProfessionalFee;
    }

    public List<String> getResponseMessages()
    {
        return mResponseMessages;
    }

    public String getStrength()
    {
        return mStrength;
    }

    public PBCDrugUnitMax getUnitMax()
    {
        return mUnitMax;
    }

    /**
     * Both the formatter and Calendar.setTime dereference mUnitMax and its start date, so both
     * must be non-null. The month abbreviation in the date follows the default locale.
     */
    public String getUnitMaxDisplayText()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        String effectiveDate = sdf.format(mUnitMax.getStartDate());
        // Calendar.getInstance uses the default time zone, so the date fields read below depend on
        // device settings.
        Calendar cal = Calendar.getInstance();
        cal.setTime(mUnitMax.getStartDate());

        // A start date of year 1, January 1 together with a period of exactly "1 year(s)" is shown
        // as a calendar-year limit with no effective date. The period is compared only after the
        // date matches, so a null period fails only in that case.
        if (cal.get(Calendar.YEAR) == 1 &&
                cal.get(Calendar.MONTH) == Calendar.JANUARY &&
                cal.get(Calendar.DAY_OF_MONTH) == 1 &&
                mUnitMax.getAccumPeriod().equals("1 year(s)")) {
            // With maximum 100, used 30 and remaining 70 this gives "100 per Calendar Year", then
            // a newline, then "Used: 30 Remaining: 70".
            return String.format("%d per Calendar Year\nUsed: %d Remaining: %d", mUnitMax.getMaximum(), mUnitMax.getUnitUsed(), mUnitMax.getUnitRemaining());
        }

        // Any other case names the period and the date. For example, maximum 4 over "6 month(s)"
        // with 1 used and 3 remaining gives "4 per 6 month(s)", then "effective" plus the
        // formatted start date, then "Used: 1 Remaining: 3", each on its own line.
        return String.format("%d per %s\neffective %s\nUsed: %d Remaining: %d", mUnitMax.getMaximum(), mUnitMax.getAccumPeriod(), effectiveDate, mUnitMax.getUnitUsed(), mUnitMax.getUnitRemaining());
    }

    public void setCoInsurancePercentage(Compensation coInsurancePercentage)
    {
        mCoInsurancePercentage = coInsurancePercentage;
    }

    public void setCopayAmount(Compensation copayAmount)
    {
        mCopayAmount = copayAmount;
    }

    public void setDINCoverageStatus(String DINCoverageStatus)
    {
        mDINCoverageStatus = DINCoverageStatus;
    }

    public void setDeductibleAmount(String deductibleAmount)
    {
        mDeductibleAmount = deductibleAmount;
    }

    public void setDollarMaximumLifetime(String dollarMaximumLifetime)
    {
        mDollarMaximumLifetime = dollarMaximumLifetime;
    }

    public void setDosageForm(String dosageForm)
    {
        mDosageForm = dosageForm;
    }

    public void setDrugBrandName(String drugBrandName)
    {
        mDrugBrandName = drugBrandName;
    }

    public void setDrugCustomMessage(String drugCustomMessage)
    {
        mDrugCustomMessage = drugCustomMessage;
    }

    public void setDrugIdentificationNumber(String drugIdentificationNumber)
    {
        mDrugIdentificationNumber = drugIdentificationNumber;
    }

    public void setDrugName(String drugName)
    {
        mDrugName = drugName;
    }

    public void setOptOutRestriction(String optOutRestriction)
    {
        mOptOutRestriction = optOutRestriction;
    }

    public void setPackageTypes(List<DrugPackageType> packageTypes)
    {
        mPackageTypes = packageTypes;
    }

    public void setPageInstruction(String pageInstruction)
    {
        mPageInstruction = pageInstruction;
    }

    public void setProfessionalFee(Compensation professionalFee)
    {
        mProfessionalFee = professionalFee;
    }

    public void setResponseMessages(List<String> responseMessages)
    {
        mResponseMessages = responseMessages;
    }

    public void setStrength(String strength)
    {
        mStrength = strength;
    }

    public void setUnitMax(PBCDrugUnitMax unitMax)
    {
        mUnitMax = unitMax;
    }


    /**
     * Holds one amount as three unparsed strings: a normal value and values for preferred and
     * non-participating pharmacies. The outer class uses it for co-insurance, copay and
     * professional fee.
     */
    public static class Compensation implements Serializable
    {
        private String mNonParticipatingPharmacy;
        private String mNormal;
        private String mPreferredPharmacy;

        public String getNonParticipatingPharmacy()
        {
            return mNonParticipatingPharmacy;
        }

        public String getNormal()
        {
            return mNormal;
        }

        public String getPreferredPharmacy()
        {
            return mPreferredPharmacy;
        }

        public void setNonParticipatingPharmacy(String nonParticipatingPharmacy)
        {
            mNonParticipatingPharmacy = nonParticipatingPharmacy;
        }

        public void setNormal(String normal)
        {
            mNormal = normal;
        }

        public void setPreferredPharmacy(String preferredPharmacy)
        {
            mPreferredPharmacy = preferredPharmacy;
        }
    }


    public static class DrugPackageType implements Serializable
    {
        private String mDrgConvertUomId;
        private String mDescription;
        private Date   mExpDate;
        private Date   mEffDate;

        /**
         * The arguments run id, description, expiry date, then effective date. Both dates share a
         * type, so swapping them still compiles.
         */
        public DrugPackageType(String uomId, String description, Date expDate, Date effDate){
            mDrgConvertUomId = uomId;
            mDescription = description;
            mExpDate = expDate;
            mEffDate = effDate;
        }

        public String getDescription()
        {
            return mDescription;
        }

        public String getDrgConvertUomId()
        {
            return mDrgConvertUomId;
        }

        public Date getEffDate()
        {
            return mEffDate;
        }

        public Date getExpDate()
        {
            return mExpDate;
        }

        public void setDescription(String description)
        {
            mDescription = description;
        }

        public void setDrgConvertUomId(String drgConvertUomId)
        {
            mDrgConvertUomId = drgConvertUomId;
        }

        public void setEffDate(Date effDate)
        {
            mEffDate = effDate;
        }

        public void setExpDate(Date expDate)
        {
            mExpDate = expDate;
        }
    }


    /**
     * Carries the limit that getUnitMaxDisplayText formats: a maximum, the period text, a start
     * date, counts used and remaining, a unit of measure and a visibility flag.
     */
    public static class PBCDrugUnitMax implements Serializable
    {
        private String  mAccumPeriod;
        private int     mMaximum;
        private Date    mStartDate;
        private String  mUnitOfMeasure;
        /**
         * Stored as given. Nothing here keeps it equal to mMaximum minus mUnitUsed.
         */
        private int     mUnitRemaining;
        private int     mUnitUsed;
        private boolean mVisible;

        public String getAccumPeriod()
        {
            return mAccumPeriod;
        }

        public int getMaximum()
        {
            return mMaximum;
        }

        public Date getStartDate()
        {
            return mStartDate;
        }

        public String getUnitOfMeasure()
        {
            return mUnitOfMeasure;
        }

        public int getUnitRemaining()
        {
            return mUnitRemaining;
        }

        public int getUnitUsed()
        {
            return mUnitUsed;
        }

        public boolean isVisible()
        {
            return mVisible;
        }

        public void setAccumPeriod(String accumPeriod)
        {
            mAccumPeriod = accumPeriod;
        }

        public void setMaximum(int maximum)
        {
            mMaximum = maximum;
        }

        public void setStartDate(Date startDate)
        {
            mStartDate = startDate;
        }

        public void setUnitOfMeasure(String unitOfMeasure)
        {
            mUnitOfMeasure = unitOfMeasure;
        }

        public void setUnitRemaining(int unitRemaining)
        {
            mUnitRemaining = unitRemaining;
        }

        public void setUnitUsed(int unitUsed)
        {
            mUnitUsed = unitUsed;
        }

        /**
         * The visibility flag is written only here, under a name that keeps the field prefix,
         * while the getter is isVisible.
         */
        public void setmVisible(boolean visible)
        {
            mVisible = visible;
        }
    }
}
