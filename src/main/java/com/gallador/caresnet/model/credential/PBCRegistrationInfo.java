/*
 * Mutable, Serializable holder for the sign-up details: identity and policy data, a password,
 * challenge questions and three yes/no preferences. Each field starts as null or false and is
 * filled through setters. Nothing is validated, and the display name is the only derived value.
 */
package com.gallador.caresnet.model.credential;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PBCRegistrationInfo implements Serializable {

    private String mCertificateNumber;
    /**
     * The list is stored and returned by reference, so changes a caller makes after
     * setChallengeQuestions show up here. For serialization, the list and its elements must be
     * serializable.
     */
    private List<PBCChallengeQuestion> mChallengeQuestions;
    private Date mDateOfBirth;
    private String mEmailAddress;
    private String mFirstName;
    private String mLastName;
    /**
     * The three boolean preferences default to false when never set.
     */
    private boolean mNegativeOptOut;
    private String mPassword;
    private String mPolicyCode;
    private boolean mProvideFeedback;
    private boolean mReceiveNews;
    /**
     * Relationship type is kept as a free String here, unlike the enum used by PBCCredential, so
     * no value is checked.
     */
    private String mRelationshipType;

    public String getCertificateNumber() {
        return mCertificateNumber;
    }

    public List<PBCChallengeQuestion> getChallengeQuestions() {
        return mChallengeQuestions;
    }

    public Date getDateOfBirth() {
        return mDateOfBirth;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    /**
     * Joins first and last name with one space by string concatenation, so an unset part prints as
     * the word null: first name Jo with no last name gives Jo null.
     */
    public String getName() {
        return mFirstName + " " + mLastName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getPolicyCode() {
        return mPolicyCode;
    }

    public String getRelationshipType() {
        return mRelationshipType;
    }

    public boolean isNegativeOptOut() {
        return mNegativeOptOut;
    }

    public boolean isProvideFeedback() {
        return mProvideFeedback;
    }

    public boolean isReceiveNews() {
        return mReceiveNews;
    }

    public void setCertificateNumber(String certificateNumber) {
        this.mCertificateNumber = certificateNumber;
    }

    public void setChallengeQuestions(List<PBCChallengeQuestion> challengeQuestions) {
        this.mChallengeQuestions = challengeQuestions;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.mDateOfBirth = dateOfBirth;
    }

    public void setEmailAddress(String emailAddress) {
        this.mEmailAddress = emailAddress;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public void setNegativeOptOut(boolean negativeOptOut) {
        this.mNegativeOptOut = negativeOptOut;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public void setPolicyCode(String policyCode) {
        this.mPolicyCode = policyCode;
    }

    public void setProvideFeedback(boolean provideFeedback) {
        this.mProvideFeedback = provideFeedback;
    }

    public void setReceiveNews(boolean receiveNews) {
        this.mReceiveNews = receiveNews;
    }

    public void setRelationshipType(String relationshipType) {
        this.mRelationshipType = relationshipType;
    }
}
