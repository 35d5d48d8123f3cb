package com.gallador.caresnet.quote.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * TextQuestion represents a question presented to user that is answered by a single line
 * entry.
 */
public class TextQuestion extends Question {
    public static final String TEXT_FIELD_HINT = "text_field_hint";

    @SerializedName(TEXT_FIELD_HINT)
    private String mHint;

    /**
     * Kept apart from the next question held by Question. The constructor stores nextQuestion here
     * and sends nextQuestionEnd to the superclass.
     */
    @SerializedName("next_question")
    private String mNextQuestion;

    public TextQuestion(String id, String title, String description, boolean isRequired,
            String hint, String nextQuestion, String nextQuestionEnd, String fieldName) {
        // A text question has no choices, so an empty list is passed in their place.
        super(QuestionType.TEXT, id, title, description, isRequired, new ArrayList<>(), nextQuestionEnd,
                fieldName);
        mHint = hint;
        mNextQuestion = nextQuestion;
    }

    public String getNextQuestion() {
        return mNextQuestion;
    }

    /**
     * Gets the hint to be displayed in text entry field.
     *
     * @return hint of the text entry field.
     */
    public String getTextFieldHint() {
        return mHint;
    }
}
