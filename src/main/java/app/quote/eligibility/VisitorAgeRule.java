/*
 * Checks a chosen visitor type against the stored age group of the oldest visitor, each type with
 * its own limits. evaluate casts the new answer to StringAnswer, and evaluateVisitor maps its id
 * to a VisitorType and the "age_of_oldest_visitor" answer's id to a TravelAgeGroup. An unknown
 * type, a missing age answer or an unknown group fails, as does an age outside the type's limits;
 * a type named in none of the checks passes for any age group. Failures carry null feedback, so
 * applyFailure moves to the "ineligible" question when the survey has one.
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
import com.gallador.caresnet.quote.model.VisitorType;
import com.gallador.caresnet.quote.templates.QuestionFragment;
import com.gallador.caresnet.util.DialogHelper;

public class VisitorAgeRule  implements EligibilityRule {

    @Override
    public void evaluate(QuoteSurveyActivity activity,
                         Answer newAnswer,
                         AnswerStore answers,
                         FragmentManager fragmentManager,
                         RuleCallback callback) {

        evaluateVisitor(activity, (StringAnswer) newAnswer, answers, fragmentManager, callback);
    }

    @Override
    public void applyFailure(QuoteSurveyActivity activity, QuestionFragment fragment, Survey survey, String feedback) {
        if (!TextUtils.isEmpty(feedback)) {
            DialogHelper.showInfoDialog(activity, activity.getString(R.string.quote_survey_ineligible_title), feedback).show();
        } else if (survey.getQuestions().containsKey("ineligible")) {
            activity.showNextQuestion("ineligible", survey.getQuestions().get("ineligible"));
        }
    }

    public void evaluateVisitor(QuoteSurveyActivity activity,
                                StringAnswer newAnswer,
                                AnswerStore answers,
                                FragmentManager fragmentManager,
                                RuleCallback callback) {

        // An id that matches no VisitorType gives null and fails below.
        VisitorType type = VisitorType.getFromKey(newAnswer.getId());

        if (type == null) {
            callback.onFailure(null);
            return;
        }

        StringAnswer answer = (StringAnswer) answers.getAnswer("age_of_oldest_visitor");
        if (answer == null) {
            callback.onFailure(null);
            return;
        }

        TravelAgeGroup group = TravelAgeGroup.getFromKey(answer.getId());
        if (group == null) {
            callback.onFailure(null);
            return;
        }

        // Foreign students fail if the group is older than 49 or younger than 19, so only groups
        // inside both bounds pass.
        if (type == VisitorType.FOREIGN_STUDENT && (group.isOlderThan(49) || group.isYoungerThan(19))) {
            callback.onFailure(null);
            return;
        }

        // Visitors to Canada and returning Canadians allow older groups, up to the isOlderThan(79)
        // limit.
        if ((type == VisitorType.VISITOR_TO_CANADA || type == VisitorType.RETURNING_CANADIAN) && group.isOlderThan(79)) {
            callback.onFailure(null);
            return;
        }

        // Landed immigrants and foreign workers use the isOlderThan(69) limit.
        if ((type == VisitorType.LANDED_IMMIGRANT || type == VisitorType.FOREIGN_WORKER) && group.isOlderThan(69)) {
            callback.onFailure(null);
            return;
        }

        callback.onPass();

    }
}
