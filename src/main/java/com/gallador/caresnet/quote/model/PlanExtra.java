/*
 * Describes an add-on for a plan, read from JSON: its title, description, prompt and skip texts,
 * whether it is required, and the options it offers. Equality and hash code depend only on the
 * identifier, so two extras with the same identifier but different options count as equal in lists
 * and sets.
 */
package com.gallador.caresnet.quote.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.gallador.caresnet.R;

import java.util.List;

public class PlanExtra {
    @SerializedName("identifier")
    private String mIdentifier;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("options")
    private List<PlanOption> mOptions;
    @SerializedName("prompt_string")
    private String mPromptString;
    @SerializedName("skip_button_text")
    private String mSkipButtonText;
    @SerializedName("required")
    private boolean mRequired;

    /**
     * Sets only the identifier; every other field keeps its default unless Gson fills it.
     */
    public PlanExtra(String identifier) {
        mIdentifier = identifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlanExtra planExtra = (PlanExtra) o;

        return mIdentifier.equals(planExtra.mIdentifier);

    }

    public String getDescription() {
        return mDescription;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getNotSelectedText(Context context) {
        return context.getString(R.string.not_selected_fallback, mTitle);
    }

    /**
     * Can be null for an extra built through the identifier-only constructor, since nothing else
     * sets it there.
     */
    public List<PlanOption> getOptions() {
        return mOptions;
    }

    public String getPromptString() {
        return mPromptString;
    }

    public String getSkipButtonText() {
        return mSkipButtonText;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public int hashCode() {
        return mIdentifier.hashCode();
    }

    public boolean isRequired() {
        return mRequired;
    }
}
