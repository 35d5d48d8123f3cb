/*
 * Describes one person covered under a certificate as a mutable, serializable bean of identifiers,
 * dates, a gender, a relationship type, a numeric status and an age. Integer fields read 0 and
 * object fields read null until set, and no method here derives one field from another.
 */
package com.gallador.caresnet.model.certificate;

import com.gallador.caresnet.util.Gender;
import com.gallador.caresnet.util.RelationshipType;

import java.io.Serializable;
import java.util.Date;

public class PBCCoveredLife implements Serializable {

    private String mCoveredLifeCode;
    private int mCoveredLifeID;
    private Date mDateOfBirth;
    private int mDependantID;
    private String mDependantName;
    /**
     * The effective and expiry dates are kept exactly as given; nothing here orders them or
     * compares either one with today.
     */
    private Date mEffectiveDate;
    private Date mExpiryDate;
    private Gender mGender;
    private int mRecordOfClientID;
    private RelationshipType mRelationshipType;
    private int mStatus;
    /**
     * Stored on its own and never computed from mDateOfBirth, so changing the birth date leaves
     * this age as it was; callers must set both to keep them consistent.
     */
    private int mYearsOld;

    public String getCoveredLifeCode() {
        return mCoveredLifeCode;
    }

    public int getCoveredLifeID() {
        return mCoveredLifeID;
    }

    public Date getDateOfBirth() {
        return mDateOfBirth;
    }

    public int getDependantID() {
        return mDependantID;
    }

    public String getDependantName() {
        return mDependantName;
    }

    public Date getEffectiveDate() {
        return mEffectiveDate;
    }

    public Date getExpiryDate() {
        return mExpiryDate;
    }

    public Gender getGender() {
        return mGender;
    }

    public int getRecordOfClientID() {
        return mRecordOfClientID;
    }

    public RelationshipType getRelationshipType() {
        return mRelationshipType;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getYearsOld() {
        return mYearsOld;
    }

    public void setCoveredLifeCode(String coveredLifeCode) {
        mCoveredLifeCode = coveredLifeCode;
    }

    public void setCoveredLifeID(int coveredLifeID) {
        mCoveredLifeID = coveredLifeID;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        mDateOfBirth = dateOfBirth;
    }

    public void setDependantID(int dependantID) {
        mDependantID = dependantID;
    }

    public void setDependantName(String dependantName) {
        mDependantName = dependantName;
    }

    public void setEffectiveDate(Date effectiveDate) {
        mEffectiveDate = effectiveDate;
    }

    public void setExpiryDate(Date expiryDate) {
        mExpiryDate = expiryDate;
    }

    public void setGender(Gender gender) {
        mGender = gender;
    }

    public void setRecordOfClientID(int recordOfClientID) {
        mRecordOfClientID = recordOfClientID;
    }

    public void setRelationshipType(RelationshipType relationshipType) {
        mRelationshipType = relationshipType;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setYearsOld(int yearsOld) {
        mYearsOld = yearsOld;
    }
}
