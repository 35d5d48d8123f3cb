/*
 * Text-only question of type PARAGRAPH that carries no choices and is never required; it adds the
 * id of the following question and a banner image name, each read from its own JSON key.
 */
package com.gallador.caresnet.quote.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A question that contains a block of text instead of choices.
 */
public class ParagraphQuestion extends Question {
    public static final String KEY_BANNER_IMAGE_NAME = "banner_image_name";
    @SerializedName("next_question")
    private String mNextQuestion;
    @SerializedName(KEY_BANNER_IMAGE_NAME)
    private String mBannerImageName;


    public ParagraphQuestion(String id, String question, String description,
                             String nextQuestion, String bannerImageName, String sectionTitle, String analyticsGoal) {
        // Passes required=false and an empty choice list, since a paragraph has nothing to pick.
        super(QuestionType.PARAGRAPH, id, question, description, false, new ArrayList<Choice>(), sectionTitle, analyticsGoal);
        mNextQuestion = nextQuestion;
        mBannerImageName = bannerImageName;
    }

    public String getBannerImageName() {
        return mBannerImageName;
    }

    public String getNextQuestion() {
        return mNextQuestion;
    }
}
