/*
 * Fails a multi-trip answer when the oldest traveller's stored age group reports isOlderThan(60),
 * and passes any answer whose id is not "multiple_trip" straight away. A missing age answer, or an
 * age id that TravelAgeGroup does not recognise, also fails. Every failure here carries null
 * feedback, so applyFailure shows no dialog for this rule's own results and instead moves to the
 * survey's "ineligible" question when the survey has one.
 */
package app.quote.eligibility;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.quote.AnswerStore;
import com.gallador.caresnet.quote.QuoteSurveyActivity;
import com.gallador.caresnet.quote.model.Answer;
import com.gallador.caresnet.quote.model.StringAnswer;
import com.gallador.caresnet.quote.model.Survey;
import com.gallador.caresnet.quote.model.TravelAgeGroup;
import com.gallador.caresnet.quote.templates.QuestionFragment;
import com.gallador.caresnet.util.DialogHelper;

public class MultiTripAgeRule implements EligibilityRule {

    @Override
    public void evaluate(QuoteSurveyActivity activity,
                         Answer newAnswer,
                         AnswerStore answers,
                         FragmentManager fragmentManager,
                         RuleCallback callback) {

        if (!newAnswer.getId().equals("multiple_trip")) {
            callback.onPass();
            return;
        }

        // The cast assumes the store keeps a StringAnswer under this key, and that answer's id is
        // the key passed to TravelAgeGroup.
        StringAnswer answer = (StringAnswer) answers.getAnswer("age_of_oldest");
        if (answer == null) {
            callback.onFailure(null);
            return;
        }

        TravelAgeGroup group = TravelAgeGroup.getFromKey(answer.getId());
        if (group == null) {
            callback.onFailure(null);
            return;
        }

        if (group.isOlderThan(60)) {
            callback.onFailure(null);
            return;
        }

        callback.onPass();
    }

    @Override
    public void applyFailure(QuoteSurveyActivity activity, QuestionFragment fragment, Survey survey, String feedback) {
        // A non-empty message is shown in a dialog; with no message and no "ineligible" question
        // in the survey, nothing happens.
        if (!TextUtils.isEmpty(feedback)) {
            DialogHelper.showInfoDialog(activity, activity.getString(R.string.quote_survey_ineligible_title), feedback).show();
        } else if (survey.getQuestions().containsKey("ineligible")) {
            activity.showNextQuestion("ineligible", survey.getQuestions().get("ineligible"));
        }
    }
}
