/*
 * Lists the family statuses a user can select. Each one pairs a text key with a string resource
 * for display and the dependent type used when building a quote submission. fromKey turns a stored
 * key back into a constant, and toString gives the key.
 */
package com.gallador.caresnet.quote.model;

import android.content.Context;

import com.gallador.caresnet.R;

/**
 * Enum class representing the different predefined family statuses a user can select.
 */
public enum FamilyStatus {
    SINGLE("single", R.string.family_status_single, QuoteSubmission.DependentType.SINGLE),
    COUPLE("couple", R.string.family_status_couple, QuoteSubmission.DependentType.COUPLE),
    FAMILY("family", R.string.family_status_family, QuoteSubmission.DependentType.FAMILY);

    private String mKey;
    private int mDescriptionResId;
    private QuoteSubmission.DependentType mSubmissionDependentType;

    FamilyStatus(String key, int descriptionResId, QuoteSubmission.DependentType dependentType) {
        this.mKey = key;
        this.mDescriptionResId = descriptionResId;
        this.mSubmissionDependentType = dependentType;
    }


    /**
     * Trims the key before comparing, so " couple " matches COUPLE; a null or unknown key yields
     * null rather than throwing.
     */
    public static FamilyStatus fromKey(String key) {
        for (FamilyStatus status : values()) {
            if (key != null && key.trim().equals(status.mKey)) {
                return status;
            }
        }
        return null;
    }

    public String getDescription(Context context) {
        return context.getString(mDescriptionResId);
    }

    public String getKey() {
        return mKey;
    }

    public QuoteSubmission.DependentType getSubmissionDependentType() {
        return mSubmissionDependentType;
    }

    @Override
    public String toString() {
        return mKey;
    }
}
