/*
 * Serializable province record: an id, a name and the id of its country. The link to
 * PBCCountry.getID() is by value rather than by reference, so the two stay consistent only if
 * whoever sets them keeps them so.
 */
package com.gallador.caresnet.model.address;

import java.io.Serializable;

public class PBCProvince implements Serializable {
    private int mID;
    private String mName;
    private int mCountryID;

    public int getCountryID() {
        return mCountryID;
    }

    public int getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public void setCountryID(int mCountryID) {
        this.mCountryID = mCountryID;
    }

    public void setID(int mID) {
        this.mID = mID;
    }

    public void setName(String mName) {
        this.mName = mName;
    }
}
