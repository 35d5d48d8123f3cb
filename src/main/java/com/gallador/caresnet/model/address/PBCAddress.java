/*
 * Mutable, serializable holder for a postal address: three free-text street lines, city, province,
 * country, postal code, phone number and an integer location id. Each field is written and read
 * through plain accessors with no checks, so any string or object field stays null until its
 * setter runs. Province and country are held as object references rather than as ids.
 */
package com.gallador.caresnet.model.address;

import java.io.Serializable;

public class PBCAddress implements Serializable {

    private String mLine1;
    private String mLine2;
    private String mLine3;

    private String mCity;

    /**
     * Nothing ties this province's country id to mCountry, so a caller can set a province and a
     * country that do not match.
     */
    private PBCProvince mProvince;

    private PBCCountry mCountry;

    private String mPostalCode;

    /**
     * Defaults to 0 when never set, which cannot be told apart from an id that really is 0.
     */
    private int mLocationId;

    public String getCity() {
        return mCity;
    }

    public PBCCountry getCountry() {
        return mCountry;
    }

    public String getLine1() {
        return mLine1;
    }

    public String getLine2() {
        return mLine2;
    }

    public String getLine3() {
        return mLine3;
    }

    public int getLocationId() {
        return mLocationId;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public PBCProvince getProvince() {
        return mProvince;
    }

    /**
     * Declared after the getters but is an ordinary instance field, serialized with the rest and
     * null until setPhoneNumber runs.
     */
    private String mPhoneNumber;

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public void setCountry(PBCCountry mCountry) {
        this.mCountry = mCountry;
    }

    public void setLine1(String mLine1) {
        this.mLine1 = mLine1;
    }

    public void setLine2(String mLine2) {
        this.mLine2 = mLine2;
    }

    public void setLine3(String mLine3) {
        this.mLine3 = mLine3;
    }

    public void setLocationId(int mLocationId) {
        this.mLocationId = mLocationId;
    }

    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    public void setPostalCode(String mPostalCode) {
        this.mPostalCode = mPostalCode;
    }

    public void setProvince(PBCProvince mProvince) {
        this.mProvince = mProvince;
    }
}
