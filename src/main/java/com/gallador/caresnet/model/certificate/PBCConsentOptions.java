/*
 * Holds a member's consent and account settings as a mutable bean: a last sign-in date, a
 * registration status string and three independent flags. A new instance reports false for every
 * flag and null for the date and status until the setters run.
 */
package com.gallador.caresnet.model.certificate;

import java.util.Date;

public class PBCConsentOptions {

    private Date mLastSignIn;
    private String mRegistrationStatus;
    private boolean mNegativeOptOut;
    private boolean mReceiveEmails;
    private boolean mSendFeedback;

    public Date getLastSignIn() {
        return mLastSignIn;
    }

    public String getRegistrationStatus() {
        return mRegistrationStatus;
    }

    public boolean isNegativeOptOut() {
        return mNegativeOptOut;
    }

    public boolean isReceiveEmails() {
        return mReceiveEmails;
    }

    public boolean isSendFeedback() {
        return mSendFeedback;
    }

    public void setLastSignIn(Date lastSignIn) {
        mLastSignIn = lastSignIn;
    }

    public void setNegativeOptOut(boolean negativeOptOut) {
        mNegativeOptOut = negativeOptOut;
    }

    public void setReceiveEmails(boolean receiveEmails) {
        mReceiveEmails = receiveEmails;
    }

    public void setRegistrationStatus(String registrationStatus) {
        mRegistrationStatus = registrationStatus;
    }

    public void setSendFeedback(boolean sendFeedback) {
        mSendFeedback = sendFeedback;
    }
}
