/*
 * Contract for an eligibility check on a survey answer: evaluate looks at the new answer and the
 * stored answers and reports a pass, a failure or a notice through RuleCallback, the latter two
 * with optional feedback; applyFailure then shows a reported failure to the user.
 */
package app.quote.eligibility;

import androidx.fragment.app.FragmentManager;

import com.gallador.caresnet.quote.AnswerStore;
import com.gallador.caresnet.quote.QuoteSurveyActivity;
import com.gallador.caresnet.quote.model.Answer;
import com.gallador.caresnet.quote.model.Survey;
import com.gallador.caresnet.quote.templates.QuestionFragment;

public interface EligibilityRule {

    void evaluate(QuoteSurveyActivity activity,
                  Answer newAnswer,
                  AnswerStore answers,
                  FragmentManager fragmentManager,
                  RuleCallback callback);

    void applyFailure(QuoteSurveyActivity activity,
                      QuestionFragment fragment,
                      Survey survey,
                      String feedback);

    interface RuleCallback {
        void onPass();
        void onFailure(String feedback);
        void onNotice(String feedback);
    }
}
