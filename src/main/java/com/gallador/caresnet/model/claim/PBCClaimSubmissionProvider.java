/*
 * Holds a provider or practitioner chosen for an expense: identifiers, personal or company name,
 * an address with country and province objects, a registration number and a phone number. Two
 * methods hold logic. The setter adds a three-character prefix to the phone number and the getter
 * removes it, and the full name falls back to the company name when the personal name is
 * incomplete. It is Serializable, and PBCClaimExpense keeps one in a transient field.
 */
package com.gallador.caresnet.model.claim;

import com.gallador.caresnet.model.address.PBCCountry;
import com.gallador.caresnet.model.address.PBCProvince;

import java.io.Serializable;

public class PBCClaimSubmissionProvider implements Serializable {
    private String mCity;
    private String mCompanyName;
    private PBCCountry mCountry;
    private String mEClaimProviderID;
    private String mFirstName;
    private String mLastName;
    private String mPhoneNumber;
    private String mPostalCode;
    private String mPractitionerId;
    private String mProviderId;
    private PBCProvince mProvince;
    private String mRegistrationNumber;
    private String mStreetAddress;

    public String getCity() {
        return mCity;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public PBCCountry getCountry() {
        return mCountry;
    }

    public String getEClaimProviderID() {
        return mEClaimProviderID;
    }

    public String getFirstName() {
        return mFirstName;
    }

    /**
     * Returns the company name when the first name is blank after trimming or the last name is
     * null or blank. For example, first "Ann" with last " " gives the company name, while "Ann"
     * and "Lee" give "Ann Lee".
     */
    public String getFullName() {
        if (mFirstName.trim().isEmpty() || mLastName == null || mLastName.trim().isEmpty()) {
           return mCompanyName;
        }

        return mFirstName + " " + mLastName;
    }

    public String getLastName() {
        return mLastName;
    }

    /**
     * Undoes the prefix added by setPhoneNumber: "5551234" is stored as "0015551234" and returned
     * as "5551234". A stored value shorter than three characters can occur only if the field was
     * filled without the setter; substring then throws and the value is returned unchanged.
     */
    public String getPhoneNumber() {
        if (mPhoneNumber == null) {
            return null;
        }

        try {
            return mPhoneNumber.substring(3);
        } catch (StringIndexOutOfBoundsException ex) {
            return mPhoneNumber;
        }
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public String getPractitionerId() {
        return mPractitionerId;
    }

    public String getProviderId() {
        return mProviderId;
    }

    public PBCProvince getProvince() {
        return mProvince;
    }

    public String getRegistrationNumber() {
        return mRegistrationNumber;
    }

    public String getStreetAddress() {
        return mStreetAddress;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public void setCompanyName(String companyName) {
        this.mCompanyName = companyName;
    }

    public void setCountry(PBCCountry country) {
        this.mCountry = country;
    }

    public void setEClaimProviderID(String EClaimProviderID) {
        this.mEClaimProviderID = EClaimProviderID;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = "001" + phoneNumber;
    }

    public void setPostalCode(String postalCode) {
        this.mPostalCode = postalCode;
    }

    public void setPractitionerId(String practitionerId) {
        this.mPractitionerId = practitionerId;
    }

    public void setProviderId(String providerId) {
        this.mProviderId = providerId;
    }

    public void setProvince(PBCProvince province) {
        this.mProvince = province;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.mRegistrationNumber = registrationNumber;
    }

    public void setStreetAddress(String streetAddress) {
        this.mStreetAddress = streetAddress;
    }
}
