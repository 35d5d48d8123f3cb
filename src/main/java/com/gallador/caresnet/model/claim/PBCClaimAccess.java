/*
 * Holds flags and a count that describe whether claims can be submitted: address and bank account
 * on file, eClaim access and offline state, terms agreement, EEOB, and a receipt verification
 * count. It is a plain mutable holder with one getter and one setter for each field, and it has no
 * logic or validation.
 */
package com.gallador.caresnet.model.claim;

public class PBCClaimAccess {
    /**
     * Every flag reads false and the count reads 0 until a setter runs.
     */
    private boolean mHasAddress;
    private boolean mHasBankAccount;

    private boolean mHasEClaimAccess;
    private boolean mIsEClaimOffline;
    private boolean mTermsAndConditionAgreed;
    private boolean mIsEEOB;

    private int mReceiptVerificationCount;

    public int getReceiptVerificationCount() {
        return mReceiptVerificationCount;
    }

    public boolean hasAddress() {
        return mHasAddress;
    }

    public boolean hasBankAccount() {
        return mHasBankAccount;
    }

    public boolean hasEClaimAccess() {
        return mHasEClaimAccess;
    }

    public boolean isEClaimOffline() {
        return mIsEClaimOffline;
    }

    public boolean isEEOB() {
        return mIsEEOB;
    }

    public boolean isTermsAndConditionAgreed() {
        return mTermsAndConditionAgreed;
    }

    public void setEClaimOffline(boolean EClaimOffline) {
        this.mIsEClaimOffline = EClaimOffline;
    }

    public void setEEOB(boolean EEOB) {
        mIsEEOB = EEOB;
    }

    public void setHasAddress(boolean hasAddress) {
        this.mHasAddress = hasAddress;
    }

    public void setHasBankAccount(boolean hasBankAccount) {
        this.mHasBankAccount = hasBankAccount;
    }

    public void setHasEClaimAccess(boolean hasEClaimAccess) {
        this.mHasEClaimAccess = hasEClaimAccess;
    }

    public void setReceiptVerificationCount(int receiptVerificationCount) {
        this.mReceiptVerificationCount = receiptVerificationCount;
    }

    public void setTermsAndConditionAgreed(boolean termsAndConditionAgreed) {
        this.mTermsAndConditionAgreed = termsAndConditionAgreed;
    }
}
