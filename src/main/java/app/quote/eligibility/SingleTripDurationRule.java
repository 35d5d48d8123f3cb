/*
 * Checks the return date of a single trip against the departure date held in the answer store.
 * Trips shorter than 60 days pass; longer ones pass only when the oldest traveller's age group
 * does not report isOlderThan(60). evaluate casts the new answer to DateAnswer and passes it to
 * evaluateSingleTrip. Missing answers or an unrecognised age group fail, and all failures carry
 * null feedback, so applyFailure here moves to the survey's "ineligible" question if it has one.
 */
package app.quote.eligibility;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.quote.AnswerStore;
import com.gallador.caresnet.quote.QuoteSurveyActivity;
import com.gallador.caresnet.quote.model.Answer;
import com.gallador.caresnet.quote.model.DateAnswer;
import com.gallador.caresnet.quote.model.StringAnswer;
import com.gallador.caresnet.quote.model.Survey;
import com.gallador.caresnet.quote.model.TravelAgeGroup;
import com.gallador.caresnet.quote.templates.QuestionFragment;
import com.gallador.caresnet.util.DialogHelper;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class SingleTripDurationRule implements EligibilityRule {

    @Override
    public void evaluate(QuoteSurveyActivity activity,
                         Answer newAnswer,
                         AnswerStore answers,
                         FragmentManager fragmentManager,
                         RuleCallback callback) {

        evaluateSingleTrip(activity, (DateAnswer) newAnswer, answers, fragmentManager, callback);
    }

    @Override
    public void applyFailure(QuoteSurveyActivity activity, QuestionFragment fragment, Survey survey, String feedback) {
        if (!TextUtils.isEmpty(feedback)) {
            DialogHelper.showInfoDialog(activity, activity.getString(R.string.quote_survey_ineligible_title), feedback).show();
        } else if (survey.getQuestions().containsKey("ineligible")) {
            activity.showNextQuestion("ineligible", survey.getQuestions().get("ineligible"));
        }
    }

    public void evaluateSingleTrip(QuoteSurveyActivity activity,
                                   DateAnswer newAnswer,
                                   AnswerStore answers,
                                   FragmentManager fragmentManager,
                                   RuleCallback callback) {

        DateTime returnDate;
        DateAnswer departureAnswer = (DateAnswer) answers.getAnswer("single_trip_departure_date");

        // Both dates are needed to measure the trip.
        if (departureAnswer == null || newAnswer == null) {
            callback.onFailure(null);
            return;
        }

        // Times of day are kept, so daysBetween counts whole 24-hour periods: a departure at 10:00
        // and a return 60 calendar days later at 09:00 count as 59 days and pass without the age
        // check.
        returnDate = new DateTime(newAnswer.getDate().getTime());

        DateTime leavingDate = new DateTime(departureAnswer.getDate().getTime());

        // Option 1 (trip shorter than 60 days)
        boolean isVisitorEligible = Days.daysBetween(leavingDate, returnDate).isLessThan(Days.days(60));
        if (isVisitorEligible) {
            callback.onPass();
            return;
        }

        // Option 2 (trip of 60 days or more)
        StringAnswer answer = (StringAnswer) answers.getAnswer("age_of_oldest");
        // Reached only for trips of 60 days or more; without an age answer the longer trip cannot
        // be allowed.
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
}
