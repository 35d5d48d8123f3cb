/*
 * Runs the health and dental quote survey. It loads the survey definition from a JSON asset and
 * stores answers in a QuoteSession. When the survey yields a HealthQuoteWrapper, it shows that
 * quote in a QuoteFragment tagged "quote" and then serves as that screen's QuoteActionListener.
 * Age and family changes open a picker for the matching survey question; the picked choice is
 * saved to the session, the picker is popped, and the new value goes to each quote fragment found
 * by tag. Plan option and extra events go to the "secondary_quote" fragment when one is found,
 * otherwise to "quote".
 */
package com.gallador.caresnet.quote;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.gallador.caresnet.R;
import com.gallador.caresnet.quote.model.AgeGroup;
import com.gallador.caresnet.quote.model.FamilyStatus;
import com.gallador.caresnet.quote.model.HealthQuoteWrapper;
import com.gallador.caresnet.quote.model.PlanExtra;
import com.gallador.caresnet.quote.model.PlanOptionPrice;
import com.gallador.caresnet.quote.model.Question;
import com.gallador.caresnet.quote.model.RadioQuestion;
import com.gallador.caresnet.quote.model.StringAnswer;

import java.util.Set;

public class HealthAndDentalQuoteActivity extends QuoteSurveyActivity implements QuoteActionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before findViewById, which would return null for the toolbar without
        // it.
        setContentView(R.layout.activity_quote_health_and_dental);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        loadSurvey("health_quote_survey.json");
    }

    @Override
    protected QuoteSession createAnswerStore() {
        // The handlers below cast getAnswerStore() to QuoteSession, so this must keep returning
        // that type or they throw ClassCastException.
        return new QuoteSession();
    }

    @Override
    public void onResultReady(Object result) {
        // The cast assumes this survey's result is a HealthQuoteWrapper; any other type throws
        // ClassCastException here.
        showQuote((HealthQuoteWrapper) result);
    }

    public void showQuote(HealthQuoteWrapper quoteWrapper) {
        // Tagged "quote" so the listener methods below can reach it through findFragmentByTag.
        showFormFragment(QuoteFragment.newInstance(quoteWrapper), true, "quote");
    }

    @Override
    public void onAgeChoiceSelected(String queryId, Question question, Question.Choice choice, AgeGroup ageGroup) {
        ((QuoteSession) getAnswerStore()).putAnswer(queryId, new StringAnswer(question, queryId, choice.getId(),
                choice.getDisplayString(), choice.getAnalyticsGoal()));
        // The answer is recorded first, then the top back-stack entry is popped to leave the age
        // picker opened by onAgeGroupChanged.
        getSupportFragmentManager().popBackStack();

        // Both the main and the secondary quote fragment get the new age group, each only if a
        // fragment with its tag is found.
        QuoteFragment quoteFragment = (QuoteFragment) getSupportFragmentManager().findFragmentByTag("quote");
        if (quoteFragment != null) {
            quoteFragment.onAgeGroupSelected(ageGroup);
        }
        QuoteFragment secondaryQuoteFragment = (QuoteFragment) getSupportFragmentManager().findFragmentByTag("secondary_quote");
        if (secondaryQuoteFragment != null) {
            secondaryQuoteFragment.onAgeGroupSelected(ageGroup);
        }

    }

    @Override
    public void onFamilyChoiceSelected(String queryId, Question question, Question.Choice choice, FamilyStatus familyStatus) {
        ((QuoteSession) getAnswerStore()).putAnswer(queryId, new StringAnswer(question, queryId, choice.getId(),
                choice.getDisplayString(), choice.getAnalyticsGoal()));
        // Same sequence as the age handler: save the answer, leave the picker, then update every
        // quote fragment found.
        getSupportFragmentManager().popBackStack();

        QuoteFragment quoteFragment = (QuoteFragment) getSupportFragmentManager().findFragmentByTag("quote");
        if (quoteFragment != null) {
            quoteFragment.onFamilyStatusSelected(familyStatus);
        }
        QuoteFragment secondaryQuoteFragment = (QuoteFragment) getSupportFragmentManager().findFragmentByTag("secondary_quote");
        if (secondaryQuoteFragment != null) {
            secondaryQuoteFragment.onFamilyStatusSelected(familyStatus);
        }
    }

    @Override
    public void onPlanOptionToggled(PlanOptionPrice optionPrice, boolean isAdditional) {
        // Unlike the age and family handlers, only one fragment is updated: the secondary quote
        // takes precedence, and "quote" is used only when no secondary is found.
        QuoteFragment secondaryQuoteFragment = (QuoteFragment) getSupportFragmentManager().findFragmentByTag("secondary_quote");
        if (secondaryQuoteFragment != null) {
            secondaryQuoteFragment.addPlanOption2(optionPrice, isAdditional);
        } else {
            QuoteFragment quoteFragment = (QuoteFragment) getSupportFragmentManager().findFragmentByTag("quote");
            if (quoteFragment != null) {
                quoteFragment.addPlanOption2(optionPrice, isAdditional);
            }
        }
    }

    @Override
    public void onRecommendationRequested() {
        QuoteFragment secondaryQuoteFragment = (QuoteFragment) getSupportFragmentManager().findFragmentByTag("secondary_quote");
        if (secondaryQuoteFragment != null) {
            secondaryQuoteFragment.dismissEditPlanOption();
        } else {
            QuoteFragment quoteFragment = (QuoteFragment) getSupportFragmentManager().findFragmentByTag("quote");
            if (quoteFragment != null) {
                quoteFragment.dismissEditPlanOption();
            }
        }
    }

    @Override
    public void onPlanOptionSelected(PlanOptionPrice optionPrice) {
        QuoteFragment secondaryQuoteFragment = (QuoteFragment) getSupportFragmentManager().findFragmentByTag("secondary_quote");
        if (secondaryQuoteFragment != null) {
            secondaryQuoteFragment.removePlanOption2(optionPrice, true);
        } else {
            QuoteFragment quoteFragment = (QuoteFragment) getSupportFragmentManager().findFragmentByTag("quote");
            if (quoteFragment != null) {
                quoteFragment.removePlanOption2(optionPrice, true);
            }
        }
    }

    @Override
    public void onFamilyStatusChanged(FamilyStatus selection) {
        //show the first question whose choices are family statuses
        for (String questionId : (Set<String>) getQuestionIds()) {
            // Iteration follows the order of the set returned by getQuestionIds, so "first"
            // depends on that set's ordering.
            Question question = getQuestion(questionId);
            // Questions without choices are skipped so that get(0) below cannot throw
            // IndexOutOfBoundsException.
            if (question.getChoices().isEmpty()) continue;
            // A question qualifies when its first choice id parses as a FamilyStatus key; the cast
            // below requires that question to be a RadioQuestion.
            if (FamilyStatus.fromKey(question.getChoices().get(0).getId()) != null) {
                showFormFragment(FamilyStatusFragment.newInstance(questionId,
                        (RadioQuestion) question, selection), true, "change_family_status");
                // Only the first match opens a picker; if no question matches, nothing is shown.
                break;
            }
        }
    }

    @Override
    public void onAgeGroupChanged(AgeGroup selection) {
        //show the first question whose choices are age groups
        for (String questionId : (Set<String>) getQuestionIds()) {
            Question question = getQuestion(questionId);
            if (question.getChoices().isEmpty()) continue;
            // Same search as onFamilyStatusChanged, with AgeGroup.getFromKey as the test and the
            // current selection passed to the picker.
            if (AgeGroup.getFromKey(question.getChoices().get(0).getId()) != null) {
                showFormFragment(AgeGroupQuestionFragment.newInstance(questionId,
                        (RadioQuestion) question, selection), true, "change_age_group");
                break;
            }
        }
    }

    @Override
    public void onPlanExtraSelected(PlanExtra extra) {
        // Routed like the plan option handlers: to the secondary quote if found, otherwise to the
        // main one.
        QuoteFragment secondaryQuoteFragment = (QuoteFragment) getSupportFragmentManager().findFragmentByTag("secondary_quote");
        if (secondaryQuoteFragment != null) {
            secondaryQuoteFragment.onExtraSelected(extra);
        } else {
            QuoteFragment quoteFragment = (QuoteFragment) getSupportFragmentManager().findFragmentByTag("quote");
            if (quoteFragment != null) {
                quoteFragment.onExtraSelected(extra);
            }
        }
    }
}
