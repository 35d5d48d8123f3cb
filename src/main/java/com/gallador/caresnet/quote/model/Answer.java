/*
 * Holds the data every answer to a flow question shares: the question, its id, the chosen choice
 * id and an analytics goal, serialized by Gson under the public key names so each subclass uses
 * the same JSON fields. The analytics goal either arrives whole or is built by joining a list of
 * sections.
 */
package com.gallador.caresnet.quote.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Object representing a user's answer to a question in a flow.
 */
public abstract class Answer {
    public static final String KEY_QUESTION = "question";
    public static final String KEY_QUESTION_ID = "question-id";
    public static final String KEY_ID = "id";
    public static final String KEY_ANALYTICS_GOAL = "analytics_goal";

    @SerializedName(Answer.KEY_QUESTION)
    private Question mQuestion;
    @SerializedName(Answer.KEY_QUESTION_ID)
    private String mQuestionId;
    @SerializedName(Answer.KEY_ID)
    private String mId;
    @SerializedName(Answer.KEY_ANALYTICS_GOAL)
    private String mAnalyticsGoal;

    public Answer(Question question, String questionId, String id, String analyticsGoal) {
        this.mQuestion = question;
        this.mQuestionId = questionId;
        this.mId = id;
        this.mAnalyticsGoal = analyticsGoal;
    }

    /**
     * Sections are joined with no separator, so ["quote", "_health"] gives "quote_health"; a null
     * list leaves the goal as an empty string.
     */
    public Answer(Question question, String questionId, String id, List<String> complexAnalyticsGoal) {
        this.mQuestion = question;
        this.mQuestionId = questionId;
        this.mId = id;
        mAnalyticsGoal = "";
        StringBuilder sb = new StringBuilder();
        if(complexAnalyticsGoal != null) {
            for (String section: complexAnalyticsGoal) {
                sb.append(section);
            }
        }
        mAnalyticsGoal = sb.toString();
    }

    /**
     * Returns an empty string when the field is null, so this getter never returns null.
     */
    public String getAnalyticsGoal() {
        return mAnalyticsGoal != null ? mAnalyticsGoal : "";
    }

    public String getId() {
        return mId;
    }

    public Question getQuestion() {
        return mQuestion;
    }

    public String getQuestionId() {
        return mQuestionId;
    }

    /**
     * Finds the question's choice whose id equals this answer's id and returns that choice's
     * rationale; if no choice matches, the result is empty. Needs a non-null question and non-null
     * choice ids.
     */
    public String getRationaleString() {
        for(Question.Choice c: getQuestion().getChoices()) {
            if(c.getId().equals(getId())) {
                return c.getRationaleString();
            }
        }
        return "";
    }
}
