/*
 * Answer to a date question that adds the picked date, serialized under the "key-date" key, to the
 * shared Answer data.
 */
package com.gallador.caresnet.quote.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * User's answer to a DateQuestion.
 */
public class DateAnswer extends Answer {
    public static final String KEY_DATE = "key-date";
    @SerializedName(KEY_DATE)
    private Date mDate;

    public DateAnswer(Question question, String questionId, String id, Date date, String analyticsGoal) {
        super(question, questionId, id, analyticsGoal);
        mDate = date;
    }

    public Date getDate() {
        return mDate;
    }
}
