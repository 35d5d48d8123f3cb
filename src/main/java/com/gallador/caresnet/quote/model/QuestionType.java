/*
 * Maps the question_type strings from JSON to question kinds, and each kind to the Gson type token
 * of its concrete Question subclass.
 */
package com.gallador.caresnet.quote.model;

import com.google.gson.reflect.TypeToken;

public enum QuestionType {
    RADIO("radio"),
    TEXT("text"),
    CHECKBOX("checkbox"),
    DATE("date"),
    PARAGRAPH("paragraph");

    private String mDescriptor;

    QuestionType(String descriptor) {
        mDescriptor = descriptor;
    }

    /**
     * Exact, case-sensitive match with no trimming; returns null for null or unknown descriptors,
     * so callers must handle null.
     */
    public static QuestionType fromString(String descriptor) {
        for (QuestionType type : QuestionType.values()) {
            if (type.mDescriptor.equals(descriptor)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Anonymous TypeToken subclasses keep the concrete class for Gson; every constant has a case,
     * so none of them reaches the trailing null.
     */
    public TypeToken<? extends Question> getQuestionTypeToken() {
        switch (this) {
            case RADIO:
                return new TypeToken<RadioQuestion>() {
                };
            case TEXT:
                return new TypeToken<TextQuestion>() {
                };
            case CHECKBOX:
                return new TypeToken<CheckboxQuestion>() {
                };
            case DATE:
                return new TypeToken<DateQuestion>() {
                };
            case PARAGRAPH:
                return new TypeToken<ParagraphQuestion>() {
                };
        }
        return null;
    }

    @Override
    public String toString() {
        return mDescriptor;
    }
}
