package com.gallador.caresnet.quote.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * A question that allows the user to select (or in some cases, specify) a date.
 */
public class DateQuestion extends Question {
    public static final String MIN_DAYS_BEFORE_NOW = "min_days_before_now";
    public static final String MAX_DAYS_AFTER_NOW = "max_days_after_now";
    public static final String DATE_RELATIVE_TO = "date_relative_to";
    public static final String DATE_PROMPT = "date_prompt";

    private int mMinDaysBeforeNow;
    private int mMaxDaysAfterNow;
    private Date mRelativeDate;
    private String mPrompt;
    private String mNextQuestion;
    private String mDateRelativeTo;

    public DateQuestion(String id, String question, String description, boolean required, int minDaysBeforeNow,
                        int maxDaysAfterNow, String prompt, String nextQuestion, String dateRelativeTo, String sectionTitle, String analyticsGoal) {
        super(QuestionType.DATE, id, question, description, required, new ArrayList<Choice>(), sectionTitle, analyticsGoal);
        this.mMinDaysBeforeNow = minDaysBeforeNow;
        this.mMaxDaysAfterNow = maxDaysAfterNow;
        // Until adjustMinMaxDates runs, the min and max dates are relative to when this question
        // was constructed.
        this.mRelativeDate = new Date();
        this.mPrompt = prompt;
        this.mNextQuestion = nextQuestion;
        this.mDateRelativeTo = dateRelativeTo;
    }

    /**
     * Sets the relative date for this question based on the specified answers for other questions that
     * have already been asked.
     *
     * @param answers A map of all the answers that have been asked already (by their id).
     */
    public void adjustMinMaxDates(Map<String, Answer> answers) {
        // An empty or "now" reference (any case) uses the current time.
        if(TextUtils.isEmpty(mDateRelativeTo) || mDateRelativeTo.equalsIgnoreCase("now")) {
            mRelativeDate = new Date();
        } else {
            // The referenced answer must be a DateAnswer, or the cast throws. If the earlier
            // question hasn't been answered, the current time is used instead.
            if(answers.containsKey(mDateRelativeTo)) {
                DateAnswer date = ((DateAnswer)answers.get(mDateRelativeTo));
                mRelativeDate = date.getDate();
            } else {
                mRelativeDate = new Date();
            }
        }
    }

    /**
     * Adds calendar days to the relative date. With mMaxDaysAfterNow = 30, the latest selectable
     * date is 30 days after it. Call adjustMinMaxDates first so the reference is current.
     */
    public Date getMaxDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mRelativeDate);
        cal.add(Calendar.DAY_OF_YEAR, mMaxDaysAfterNow);
        return cal.getTime();
    }

    public Date getMinDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mRelativeDate);
        // Subtracts the days. With mMinDaysBeforeNow = 7, the earliest selectable date is 7 days
        // before the relative date.
        cal.add(Calendar.DAY_OF_YEAR, 0 - mMinDaysBeforeNow);
        return cal.getTime();
    }
    public String getNextQuestion() {
        return mNextQuestion;
    }
    public String getPrompt() {
        return mPrompt;
    }
}
