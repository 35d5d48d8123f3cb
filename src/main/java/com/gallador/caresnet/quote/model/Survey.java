package com.gallador.caresnet.quote.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Survey wraps the translated JSON response of the questions data object.
 */
public class Survey {
    public static final String KEY_END = "end";
    public static final String KEY_INELIGIBLE = "ineligible";
    public static final String KEY_START = "start";

    /**
     * Gson leaves this null when the JSON has no "questions" key. The getter returns this map
     * itself.
     */
    @SerializedName("questions")
    private HashMap<String, Question> mQuestions;

    /**
     * Gets the {@link Question}s mapped by key.
     *
     * @return map of questions.
     */
    public HashMap<String, Question> getQuestions() {
        return mQuestions;
    }
}
