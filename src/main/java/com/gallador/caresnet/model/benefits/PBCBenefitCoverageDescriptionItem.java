package com.gallador.caresnet.model.benefits;

import java.io.Serializable;

/**
 * One of the content items of the benefit coverage description.
 */
public class PBCBenefitCoverageDescriptionItem implements Serializable {
    /**
     * One key/value entry of a coverage description. Both parts start null, and the setter for the
     * key is setMkey.
     */
    private String mkey;
    private PBCItem mvalue;

    public String getKey() {
        return mkey;
    }

    public PBCItem getValue() {
        return mvalue;
    }

    public void setMkey(String mkey) {
        this.mkey = mkey;
    }

    public void setValue(PBCItem mvalue) {
        this.mvalue = mvalue;
    }
}
