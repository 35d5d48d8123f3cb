/*
 * Holds one key/value pair of strings, each null until its setter runs. PBCItem groups these into
 * its contents list.
 */
package com.gallador.caresnet.model.benefits;

import java.io.Serializable;

public class PBCItemPairing implements Serializable
{
    private String mkey;
    private String mvalue;

    public String getKey()
    {
        return mkey;
    }

    public String getValue()
    {
        return mvalue;
    }

    public void setKey(String key)
    {
        mkey = key;
    }

    public void setValue(String value)
    {
        mvalue = value;
    }
}
