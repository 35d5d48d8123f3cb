/*
 * Answer to a multi-select question that adds the list of selected values, serialized under the
 * "values" key, to the shared Answer data.
 */
package com.gallador.caresnet.quote.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's answer to a CheckboxQuestion.
 */
public class CheckboxAnswer extends Answer {
    public static final String KEY_VALUES = "values";
    @SerializedName(KEY_VALUES)
    private List<String> mValues;

    public CheckboxAnswer(Question question, String questionId, String id, List<String> values, String analyticsGoal) {
        super(question, questionId, id, analyticsGoal);
        mValues = values;
    }

    /**
     * Same as the other constructor, but builds the analytics goal by joining the given sections
     * in order.
     */
    public CheckboxAnswer(Question question, String questionId, String id, List<String> values, List<String> complexAnalyticsGoal) {
        super(question, questionId, id, complexAnalyticsGoal);
        mValues = values;
    }

    public List<String> getValues() {
        return mValues;
    }
}
