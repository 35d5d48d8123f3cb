/*
 * Validates the end date of visitor coverage against the stored start date, the traveller type and
 * today's date. Missing answers or an unknown type fail with no message, while a start after the
 * end or an end too close to today fail with a message; visitors to Canada and returning Canadians
 * also fail when coverage runs over 365 days. Every other case ends in onNotice, never onPass,
 * with text built from the start-date and retroactive-coverage notices, or null when neither
 * applies. applyFailure shows a dialog for messages and otherwise moves to the "ineligible"
 * question.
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
import com.gallador.caresnet.quote.model.VisitorType;
import com.gallador.caresnet.quote.templates.QuestionFragment;
import com.gallador.caresnet.util.DialogHelper;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class VisitorDurationRule implements EligibilityRule {
    @Override
    public void evaluate(QuoteSurveyActivity activity,
                         Answer newAnswer,
                         AnswerStore answers,
                         FragmentManager fragmentManager,
                         RuleCallback callback) {

        evaluateVisitorDuration(activity, (DateAnswer) newAnswer, answers, fragmentManager, callback);
    }


    @Override
    public void applyFailure(QuoteSurveyActivity activity, QuestionFragment fragment, Survey survey, String feedback) {
        if (!TextUtils.isEmpty(feedback)) {
            DialogHelper.showInfoDialog(activity, activity.getString(R.string.quote_survey_ineligible_title), feedback).show();
        } else if (survey.getQuestions().containsKey("ineligible")) {
            activity.showNextQuestion("ineligible", survey.getQuestions().get("ineligible"));
        }
    }


    public void evaluateVisitorDuration(final QuoteSurveyActivity activity,
                                        final DateAnswer newAnswer,
                                        final AnswerStore answers,
                                        final FragmentManager fragmentManager,
                                        final RuleCallback callback) {

        DateTime returnDate;
        DateAnswer arrivalAnswer = (DateAnswer) answers.getAnswer("visitor_start_date");
        // Today is cut to the start of the day, like both answer dates below, so every day count
        // compares calendar days rather than exact times.
        DateTime todaysDate = new DateTime().withTimeAtStartOfDay();
        StringAnswer travellerAnswer = (StringAnswer) answers.getAnswer("who_are_you");

        if (arrivalAnswer == null || newAnswer == null || travellerAnswer == null) {
            callback.onFailure(null);
            return;
        }

        returnDate = new DateTime(newAnswer.getDate().getTime()).withTimeAtStartOfDay();

        DateTime leavingDate = new DateTime(arrivalAnswer.getDate().getTime()).withTimeAtStartOfDay();

        VisitorType type = VisitorType.getFromKey(travellerAnswer.getId());
        if (type == null) {
            callback.onFailure(null);
            return;
        }

        // Checked before the duration rules so a reversed range gets its own message.
        if (leavingDate.isAfter(returnDate)) {
            callback.onFailure(activity.getString(R.string.quote_survey_selected_start_and_end_date_warning));
            return;
        }

        // Option 1
        boolean isVisitorEligible = (type == VisitorType.VISITOR_TO_CANADA || type == VisitorType.RETURNING_CANADIAN) && Days.daysBetween(leavingDate, returnDate).isGreaterThan(Days.days(365));
        // For these two types coverage longer than 365 days fails; exactly 365 days is still
        // allowed.
        if (isVisitorEligible) {
            callback.onFailure(null);
            return;
        }



        /////////////////////////////////////////////////////////////////////


        // rule a) If the end date is less than 3 days from the current date
        if (Days.daysBetween(todaysDate, returnDate).isLessThan(Days.days(3))) {
            // Counts from today, so an end date in the past or within the next two days fails: an
            // end two days after today counts 2 and fails, three days after counts 3 and
            // continues.
            callback.onFailure(activity.getString(R.string.quote_start_date_failure));
            return;
        }

        /////////////////////////////////////////////////////////////////////

        String notice = "";
        //rule b) if departure date is before the current date
        if (leavingDate.isBefore(todaysDate)) {
            notice += activity.getString(R.string.quote_start_date_notice) + "\n\n";
            // Moving the start to today makes the retroactive check below see 0 days, so a past
            // start always adds the retroactive notice as well.
            leavingDate = todaysDate; //set the departure date to be current date for rule c). This is a bit of a hack.
        }

        /////////////////////////////////////////////////////////////////////
        //rule c) if coverage starts less than 3 days from the current date
        int retroactiveCoverageInDays = Days.daysBetween(todaysDate, leavingDate).getDays();
        // Starts today, tomorrow or the day after (0 to 2 days) count as retroactive; for example,
        // a start on day 1 and an end on day 10 after today gives only the retroactive notice.
        boolean isThereRetroactiveCoverage = retroactiveCoverageInDays < 3;
        if (isThereRetroactiveCoverage) {
            notice += activity.getString(R.string.quote_retroactive_coverage_notice);
        }

        ////////////////////////////////////////////////////////////////////
        //rule d) report the collected notices, or null if there are none
        callback.onNotice(!TextUtils.isEmpty(notice) ? notice : null);
    }
}
