/*
 * Describes one benefit a claim can be filed under: its name, exclusion message, service code
 * group, provider category, practitioner-registration requirement, and the expense types it
 * offers. The provider list is transient, so serializers that honor the modifier leave it out; it
 * must be set in memory through setProviders, and until then getProviders returns null.
 */
package com.gallador.caresnet.model.claim;

import java.util.List;

public class PBCClaimSubmissionBenefit {

    private String mExclusionMessage;
    /**
     * Has no initializer, so getExpenseTypes returns null until setExpenseTypes runs, unlike the
     * lists in PBCClaimExpense that start empty.
     */
    private List<PBCClaimSubmissionExpenseType> mExpenseTypes;
    private String mName;
    private int mPracReqName;
    private int mProviderCategoryId;
    private String mServiceCodeGroup;
    /**
     * The setter for this flag is setPractRegistrationRequired and the getter is
     * isPractRegistrationRequired, both without the field's Is prefix.
     */
    private boolean mIsPractRegistrationRequired;
    private transient List<PBCClaimSubmissionProvider> mProviders;

    public String getExclusionMessage() {
        return mExclusionMessage;
    }

    public List<PBCClaimSubmissionExpenseType> getExpenseTypes() {
        return mExpenseTypes;
    }

    public String getName() {
        return mName;
    }

    public int getPracReqName() {
        return mPracReqName;
    }

    public int getProviderCategoryId() {
        return mProviderCategoryId;
    }

    public List<PBCClaimSubmissionProvider> getProviders() {
        return mProviders;
    }

    public String getServiceCodeGroup() {
        return mServiceCodeGroup;
    }

    public boolean isPractRegistrationRequired() {
        return mIsPractRegistrationRequired;
    }

    public void setExclusionMessage(String exclusionMessage) {
        this.mExclusionMessage = exclusionMessage;
    }

    public void setExpenseTypes(List<PBCClaimSubmissionExpenseType> expenseTypes) {
        this.mExpenseTypes = expenseTypes;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setPracReqName(int pracReqName) {
        this.mPracReqName = pracReqName;
    }

    public void setPractRegistrationRequired(boolean practRegistrationRequired) {
        this.mIsPractRegistrationRequired = practRegistrationRequired;
    }

    public void setProviderCategoryId(int providerCategoryId) {
        this.mProviderCategoryId = providerCategoryId;
    }

    public void setProviders(List<PBCClaimSubmissionProvider> providers) {
        this.mProviders = providers;
    }

    public void setServiceCodeGroup(String serviceCodeGroup) {
        this.mServiceCodeGroup = serviceCodeGroup;
    }
}
