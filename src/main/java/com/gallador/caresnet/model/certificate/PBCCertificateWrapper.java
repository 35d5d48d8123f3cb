/*
 * Pairs a key with an array of certificates. getCertificates returns a fixed-size list view over
 * that array, so add and remove throw.
 */
package com.gallador.caresnet.model.certificate;

import java.util.Arrays;
import java.util.List;

public class PBCCertificateWrapper {
    private String mKey;
    private PBCCertificate[] mValue;

    public List<PBCCertificate> getCertificates() {
        return Arrays.asList(this.mValue);
    }

    public String getKey() {
        return this.mKey;
    }
}
