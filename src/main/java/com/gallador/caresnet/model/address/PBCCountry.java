/*
 * Serializable country record with an id and a name, plus a list of its provinces that lives only
 * in memory and is not written out with the object.
 */
package com.gallador.caresnet.model.address;

import java.io.Serializable;
import java.util.List;

public class PBCCountry implements Serializable {
    /**
     * Fixed ids for comparing against getID(); being static, they are never part of an instance's
     * serialized state.
     */
    public static final transient int US_ID = 2;
    public static final transient int CANADA_ID = 1;

    private int mID;
    private String mName;

    /**
     * Transient, so after deserialization this list is null until setProvinces is called again.
     */
    private transient List<PBCProvince> mProvinces;

    public int getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public List<PBCProvince> getProvinces() {
        return mProvinces;
    }

    public void setID(int mID) {
        this.mID = mID;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setProvinces(List<PBCProvince> mProvinces) {
        this.mProvinces = mProvinces;
    }
}
