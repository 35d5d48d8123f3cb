/*
 * Extends the per-question answer callbacks with quote-screen actions. Age and family choices
 * arrive together with the AgeGroup or FamilyStatus derived from them, and separate callbacks
 * report later changes to either. Further callbacks cover option selection and toggling, extras,
 * and requests for a recommendation.
 */
package com.gallador.caresnet.quote;

import com.gallador.caresnet.quote.model.AgeGroup;
import com.gallador.caresnet.quote.model.FamilyStatus;
import com.gallador.caresnet.quote.model.PlanExtra;
import com.gallador.caresnet.quote.model.PlanOptionPrice;
import com.gallador.caresnet.quote.model.Question;

public interface QuoteActionListener extends QuestionAnswerListener {

    void onAgeChoiceSelected(String questionKey, Question question, Question.Choice answer, AgeGroup ageGroup);

    void onFamilyChoiceSelected(String questionKey, Question question, Question.Choice answer, FamilyStatus familyStatus);

    void onPlanOptionSelected(PlanOptionPrice planOptionPrice);

    void onFamilyStatusChanged(FamilyStatus familyStatus);

    void onAgeGroupChanged(AgeGroup ageGroup);

    void onRecommendationRequested();

    void onPlanExtraSelected(PlanExtra planExtra);

    void onPlanOptionToggled(PlanOptionPrice option, boolean enabled);
}
