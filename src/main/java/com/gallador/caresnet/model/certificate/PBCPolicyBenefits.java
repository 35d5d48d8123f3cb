package com.gallador.caresnet.model.certificate;

import java.io.Serializable;

/**
 * Reports which benefit lines a policy includes, plus its ID. Only getters are defined and no
 * method assigns the fields, so a freshly built instance reports false for every flag and a null
 * policy ID.
 */
public class PBCPolicyBenefits implements Serializable {

    private boolean mHasDental;
    private boolean mHasDrug;
    private boolean mHasExtendedHealth;
    private boolean mHasHealthSpendingAccount;
    private String mPolicyID;

    public String getPolicyID() {
        return mPolicyID;
    }

    public boolean hasDental() {
        return mHasDental;
    }

    public boolean hasDrug() {
        return mHasDrug;
    }

    public boolean hasExtendedHealth() {
        return mHasExtendedHealth;
    }

    public boolean hasHealthSpendingAccount() {
        return mHasHealthSpendingAccount;
    }


}
