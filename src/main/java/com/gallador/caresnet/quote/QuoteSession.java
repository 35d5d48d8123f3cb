/*
 * Concrete answer store for the quote flow that also mirrors each answer into a lazily created
 * QuoteSubmission and resolves plan recommendations from a JSON decision tree. loadRecommendations
 * starts a new thread running RecommendationLoader, which reads the answers and calls back into
 * parseRecommendation and getSubmission through the static accessors.
 */
package com.gallador.caresnet.quote;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallador.caresnet.quote.model.Answer;
import com.gallador.caresnet.quote.model.PlanOptionPrice;
import com.gallador.caresnet.quote.model.PlanType;
import com.gallador.caresnet.quote.model.QuoteSubmission;

import java.util.HashSet;
import java.util.Set;

class QuoteSession extends AnswerStore {
    /**
     * Null until the first putAnswer, so a result built before any answer carries a null
     * submission.
     */
    private QuoteSubmission submission;

    static QuoteSubmission getSubmission(QuoteSession session) {
        return session.submission;
    }

    static AnswerStore.PlanRecommendation parseRecommendation(QuoteSession session, JsonObject object) {
        return session.resolveRecommendation(object);
    }

    /**
     * Walks the tree: it finds the stored answer for question_key, picks the choice whose
     * choice_id matches that answer's id, and either returns the choice's plan or recurses into
     * its nested question. An empty plan key yields null, and no matching choice yields
     * HEALTH_AND_DENTAL. A missing answer throws NullPointerException at the id comparison, which
     * the loader catches.
     */
    private PlanRecommendation resolveRecommendation(JsonObject object) {
        String questionKey = object.get("question_key").getAsString();
        JsonArray choices = object.get("choices").getAsJsonArray();
        Answer answer = (Answer) getAnswers().get(questionKey);
        for (JsonElement element : choices) {
            JsonObject choice = element.getAsJsonObject();
            String choiceID = choice.get("choice_id").getAsString();
            if (choiceID.equals(answer.getId())) {
                if (choice.has("plan")) {
                    String planTypeKey = choice.get("plan").getAsString();
                    if (TextUtils.isEmpty(planTypeKey)) {
                        return null;
                    }
                    if (choice.has("default_options")) {
                        JsonArray optionKeys = choice.get("default_options").getAsJsonArray();
                        Set options = new HashSet();
                        for (JsonElement optionKeyElement : optionKeys) {
                            String key = optionKeyElement.getAsString();
                            PlanOptionPrice optionPrice = PlanOptionPrice.fromKey(key);
                            // CORE is left out, so the set holds only options beyond it.
                            if (optionPrice != PlanOptionPrice.CORE) {
                                options.add(optionPrice);
                            }
                        }
                        return new PlanRecommendation(PlanType.fromKey(planTypeKey), options);
                    } else {
                        return new PlanRecommendation(PlanType.fromKey(planTypeKey));
                    }
                } else {
                    // Choice leads to a follow-up question; resolve that one instead
                    return resolveRecommendation(choice.get("question").getAsJsonObject());
                }
            }
        }
        return new PlanRecommendation(PlanType.HEALTH_AND_DENTAL);
    }

    @Override
    public void loadRecommendations(Context context, RecommendationCallback callback) {
        new Thread(new RecommendationLoader(this, context, callback)).start();
    }

    @Override
    public void putAnswer(String questionKey, Answer answer) {
        super.putAnswer(questionKey, answer);
        if (submission == null) {
            submission = new QuoteSubmission();
        }
        // Answering no_group_plan clears the upcoming appointment answers from both the submission
        // and the answer map, so an earlier answer down that branch no longer counts.
        if (answer.getId().equals("no_group_plan")) {
            submission.removeAnswer("upcoming_yes");
            submission.removeAnswer("upcoming_no");
            removeAnswer("upcoming_appointments");
        }
        submission.answerQuestion(questionKey, answer);
    }
}
