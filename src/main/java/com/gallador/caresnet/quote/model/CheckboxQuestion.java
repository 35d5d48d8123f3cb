/*
 * Multi-select question built with type CHECKBOX and the given choices; beyond the base Question
 * data it stores only the id of the question that follows, which Gson maps from "next_question".
 */
package com.gallador.caresnet.quote.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A question that adds the option of selecting multiple choices at once.
 */
public class CheckboxQuestion extends Question {
    @SerializedName("next_question")
    private String mNextQuestion;

    public CheckboxQuestion(String id, String question, String description, boolean required, List<Choice> choices, String nextQuestion, String sectionTitle, String analyticsGoal) {
        super(QuestionType.CHECKBOX, id, question, description, required, choices, sectionTitle, analyticsGoal);
        mNextQuestion = nextQuestion;
    }

    public String getNextQuestion() {
        return mNextQuestion;
    }
}
