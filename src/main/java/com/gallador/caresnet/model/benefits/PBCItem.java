/*
 * Wraps a list of key/value pairings and returns the same list reference that setContents
 * received.
 */
package com.gallador.caresnet.model.benefits;

import java.io.Serializable;
import java.util.List;

public class PBCItem implements Serializable
{
    private List<PBCItemPairing> mContents;

    public List<PBCItemPairing> getContents()
    {
        return mContents;
    }

    public void setContents(List<PBCItemPairing> contents)
    {
        mContents = contents;
    }
}
