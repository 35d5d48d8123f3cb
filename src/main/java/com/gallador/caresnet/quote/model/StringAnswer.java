/*
 * An Answer that adds its own display string, while question, id, value and display text go to the
 * Answer constructor.
 */
package com.gallador.caresnet.quote.model;

import com.google.gson.annotations.SerializedName;

public class StringAnswer extends Answer {
    public static final String KEY_DISPLAY_STRING = "display_string";

    /**
     * Gson maps this field to the display_string key.
     */
    @SerializedName(KEY_DISPLAY_STRING)
    private String mDisplayString;

    public StringAnswer(Question question, String id, String value, String displayString,
            String displayText) {
        super(question, id, value, displayText);
        mDisplayString = displayString;
    }

    public String getDisplayString() {
        return mDisplayString;
    }
}
