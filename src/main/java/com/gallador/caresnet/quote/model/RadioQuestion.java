/*
 * A question fixed to QuestionType.RADIO; its constructor hands the choices, next question and
 * every other argument unchanged to Question.
 */
package com.gallador.caresnet.quote.model;

import java.util.List;

public class RadioQuestion extends Question {
    public RadioQuestion(String id, String title, String description, boolean isRequired,
            List<Choice> choices, String nextQuestion, String fieldName) {
        super(QuestionType.RADIO, id, title, description, isRequired, choices, nextQuestion,
                fieldName);
    }
}
