/*
 * Gson-mapped description of one selectable plan option: its title, description, whether it is
 * required, the PlanOptionPrice it refers to (read from the "key" field) and a list of titled info
 * entries shown with it.
 */
package com.gallador.caresnet.quote.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * DTO that holds information about a plan option of the member's quote.
 *
 */
public class PlanOption {
    @SerializedName("description")
    private String mDescription;
    @SerializedName("required")
    private boolean mRequired;
    @SerializedName("key")
    private PlanOptionPrice option;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("option_info")
    private List<OptionInfo> optionInfo;

    public String getDescription() {
        return mDescription;
    }

    public PlanOptionPrice getOption() {
        return option;
    }

    /**
     * Returns a new empty list when the JSON had no option_info, so callers can iterate without a
     * null check; adding to that empty list stores nothing on this object.
     */
    public List<OptionInfo> getOptionInfo() {
        return optionInfo == null ? new ArrayList<>() : optionInfo;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public static class OptionInfo {
        @SerializedName("title")
        String title;
        @SerializedName("description")
        String description;

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }
    }
}
