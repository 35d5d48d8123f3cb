/*
 * Pairs a string key with a list of providers. Nothing here assigns either field, so both read
 * null unless they are filled reflectively.
 */
package com.gallador.caresnet.model.claim;

import java.util.List;

public class PBCClaimSubmissionProviderWrapper {

    private String mKey;
    private List<PBCClaimSubmissionProvider> mValue;

    public String getKey() {
        return mKey;
    }

    public List<PBCClaimSubmissionProvider> getProviders() {
        return mValue;
    }
}
