/*
 * Keeps a quiz's answers keyed by question key, plus an ordered list of the answers that carry an
 * analytics goal, and turns that list into a summary string. Re-answering a question cuts the goal
 * list back from that question onward, so the summary follows the latest path through the
 * questions. Subclasses decide how recommendations are loaded from the stored answers.
 */
package com.gallador.caresnet.quote;

import android.content.Context;
import android.text.TextUtils;

import com.gallador.caresnet.quote.model.Answer;
import com.gallador.caresnet.quote.model.PlanType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class AnswerStore {

    /**
     * Pairs a recommended plan type with a set of extra options; the one-argument constructor
     * gives an empty set.
     */
    class PlanRecommendation {

        PlanType planType;
        Set options;

        PlanRecommendation(PlanType planType) {
            this(planType, new HashSet());
        }

        PlanRecommendation(PlanType planType, Set options) {
            this.planType = planType;
            this.options = options;
        }

        public Set getOptions() {
            return this.options;
        }

        public PlanType getPlanType() {
            return this.planType;
        }
    }

    private HashMap answers = new HashMap();
    /**
     * Answers in the order their goals were recorded; only answers with a non-empty goal are
     * added.
     */
    private List analyticsGoals = new ArrayList();

    public void putAnswer(String questionKey, Answer answer) {
        answers.put(questionKey, answer);
        // Drop the goal recorded for this question and every goal recorded after it
        Iterator iter = analyticsGoals.iterator();
        // Once the matching question id is seen, that entry and every later one are removed.
        // Example: goals for q1, q2, q3; re-answering q2 leaves q1, then appends the new q2 if it
        // has a goal.
        boolean add = false;
        while (iter.hasNext()) {
            if (((Answer) iter.next()).getQuestionId().equals(answer.getQuestionId())) {
                add = true;
            }
            if (add) {
                iter.remove();
            }
        }
        if (!TextUtils.isEmpty(answer.getAnalyticsGoal())) {
            analyticsGoals.add(answer);
        }
    }

    public abstract void loadRecommendations(Context context, RecommendationCallback recommendationCallback);

    public String buildAnalyticsSummary() {
        StringBuilder builder = new StringBuilder();
        for (Answer answer : (List<Answer>) analyticsGoals) {
            builder.append(answer.getAnalyticsGoal());
        }
        // Goals are joined with no separator, so each goal must carry its own spacing. With no
        // goals the result is " Purchase Complete", with a leading space.
        return builder.toString().trim() + " Purchase Complete";
    }

    protected HashMap getAnswers() {
        return answers;
    }

    public Answer getAnswer(String answerID) {
        Answer answer = null;
        if (answers.containsKey(answerID)) {
            answer = (Answer) answers.get(answerID);
        }
        return answer;
    }

    public boolean hasAnswer(String questionID) {
        return answers.containsKey(questionID);
    }

    public void removeAnswer(String questionID) {
        answers.remove(questionID);
    }
}
