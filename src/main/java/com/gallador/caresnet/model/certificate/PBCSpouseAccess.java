package com.gallador.caresnet.model.certificate;

import java.util.Date;

/**
 * Holds the spouse access settings for an account as a mutable bean: an email address, a last
 * sign-in date, a registration status and two flags. A new instance reads false for both flags and
 * null for the other fields until the setters run.
 */
public class PBCSpouseAccess {

    private String mEmailAddress;
    /**
     * Set independently of mSpouseAccountAvailable; nothing here requires an account to be
     * available before access can be enabled.
     */
    private boolean mEnableAccess;
    private Date mLastSignIn;
    private String mRegistrationStatus;
    private boolean mSpouseAccountAvailable;

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public Date getLastSignIn() {
        return mLastSignIn;
    }

    public String getRegistrationStatus() {
        return mRegistrationStatus;
    }

    public boolean isEnableAccess() {
        return mEnableAccess;
    }

    public boolean isSpouseAccountAvailable() {
        return mSpouseAccountAvailable;
    }

    public void setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
    }

    public void setEnableAccess(boolean enableAccess) {
        mEnableAccess = enableAccess;
    }

    public void setLastSignIn(Date lastSignIn) {
        mLastSignIn = lastSignIn;
    }

    public void setRegistrationStatus(String registrationStatus) {
        mRegistrationStatus = registrationStatus;
    }

    public void setSpouseAccountAvailable(boolean spouseAccountAvailable) {
        mSpouseAccountAvailable = spouseAccountAvailable;
    }
}
