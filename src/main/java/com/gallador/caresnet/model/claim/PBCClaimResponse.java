/*
 * Carries the outcome of a claim submission: a numeric claim code and id, plus message, status and
 * status-reason text, as a plain holder with no logic.
 */
package com.gallador.caresnet.model.claim;

public class PBCClaimResponse {
    /**
     * Numeric fields default to 0 and strings to null until set, so a claim id of 0 cannot be told
     * apart from one that was never filled.
     */
    private int mClaimCode;
    private int mClaimId;
    private String mMessage;
    private String mStatus;
    private String mStatusReason;

    public int getClaimCode() {
        return mClaimCode;
    }

    public int getClaimId() {
        return mClaimId;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getStatusReason() {
        return mStatusReason;
    }

    public void setClaimCode(int claimCode) {
        this.mClaimCode = claimCode;
    }

    public void setClaimId(int claimId) {
        this.mClaimId = claimId;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public void setStatusReason(String statusReason) {
        this.mStatusReason = statusReason;
    }
}
