/*
 * Represents one certificate: name, number, policy, holder, covered lives, policy benefits and
 * benefit list. It also splits the name into first and last words and filters benefits to the
 * printable plan types. Its natural ordering sorts certificates by policy string, descending.
 */
package com.gallador.caresnet.model.certificate;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PBCCertificate implements Comparable<PBCCertificate>, Serializable {
    private List<PBCBenefits> mBenefits;
    private String mCertificateID;
    private List<PBCCoveredLife> mCoveredLives;
    private PBCCoveredLife mHolder;
    private String mName;
    private String mNumber;
    private String mPolicy;
    private PBCPolicyBenefits mPolicyBenefits;

    public List<PBCBenefits> getBenefits() {
        return this.mBenefits;
    }

    public String getCertificateID() {
        return this.mCertificateID;
    }

    public List<PBCCoveredLife> getCoveredLives() {
        return this.mCoveredLives;
    }

    /**
     * Returns the first word with a leading space, so "first middle last" gives " first". An empty
     * or null name gives "". A name starting with whitespace has an empty first word, giving " ".
     * A whitespace-only name splits to nothing, giving a space plus the name.
     */
    public String getFirstName() {
        String name = getName();
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String[] split = name.split("\\s+");
        return split.length > 0 ? " " + split[0] : " " + name;
    }

    public PBCCoveredLife getHolder() {
        return this.mHolder;
    }

    /**
     * Returns the last word with no prefix, so "first middle last" gives "last". Trailing
     * whitespace is dropped by split.
     */
    public String getLastName() {
        String name = getName();
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String[] split = name.split("\\s+");
        return split.length > 0 ? split[split.length - 1] : name;
    }

    public String getName() {
        return this.mName;
    }

    public String getNumber() {
        return this.mNumber;
    }

    public String getPolicy() {
        return this.mPolicy;
    }

    public PBCPolicyBenefits getPolicyBenefits() {
        return this.mPolicyBenefits;
    }

    /**
     * Returns a new list, in the original order, of benefits whose type is ExtendedHealth or
     * Dental. mBenefits and each plan type must be non-null.
     */
    public List<PBCBenefits> getPrintableFormTypes() {
        List<PBCBenefits> printable = new ArrayList<>();
        for (PBCBenefits next : this.mBenefits) {
            String planType = next.getPlanType();
            switch (planType) {
                case PBCBenefits.EXTENDED_HEALTH:
                case PBCBenefits.DENTAL:
                    printable.add(next);
                    break;
            }
        }
        return printable;
    }

    public void setBenefits(List<PBCBenefits> benefits) {
        this.mBenefits = benefits;
    }

    public void setCertificateID(String certificateID) {
        this.mCertificateID = certificateID;
    }

    public void setCoveredLives(List<PBCCoveredLife> coveredLives) {
        this.mCoveredLives = coveredLives;
    }

    public void setHolder(PBCCoveredLife holder) {
        this.mHolder = holder;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setNumber(String number) {
        this.mNumber = number;
    }

    public void setPolicy(String policy) {
        this.mPolicy = policy;
    }

    public void setPolicyBenefits(PBCPolicyBenefits policyBenefits) {
        this.mPolicyBenefits = policyBenefits;
    }

    @Override // java.lang.Comparable
    public int compareTo(PBCCertificate certificate) {
        // Compares the argument's policy to this one's, reversing natural order, so sorting puts
        // "200" before "100". The comparison is by characters, so "9" comes before "10". Both
        // policies must be non-null.
        return certificate.getPolicy().compareTo(getPolicy());
    }
}
