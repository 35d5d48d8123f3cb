/*
 * Receives the result of an eligibility rule run on a date answer. A failure goes back to the
 * rule's applyFailure. A pass stores the DateAnswer and shows the date question's next question. A
 * notice message is first shown in a confirm dialog, whose DateRetryListener does the store and
 * advance.
 */
package com.gallador.caresnet.quote;

import app.quote.eligibility.EligibilityRule;
import com.gallador.caresnet.R;
import com.gallador.caresnet.quote.model.DateAnswer;
import com.gallador.caresnet.quote.model.DateQuestion;
import com.gallador.caresnet.quote.templates.QuestionFragment;
import com.gallador.caresnet.util.DialogHelper;

class DateAnswerCallback implements EligibilityRule.RuleCallback {
  final QuoteSurveyActivity activity;
  final String key;
  final DateAnswer answer;
  final DateQuestion question;
  final EligibilityRule rule;
  final QuestionFragment fragment;

  DateAnswerCallback(QuoteSurveyActivity activity, String key, DateAnswer answer,
      DateQuestion question, EligibilityRule rule, QuestionFragment fragment) {
    this.activity = activity;
    this.key = key;
    this.answer = answer;
    this.question = question;
    this.rule = rule;
    this.fragment = fragment;
  }

  @Override public void onFailure(String message) {
    rule.applyFailure(activity, fragment, QuoteSurveyActivity.surveyOf(activity), message);
  }

  @Override public void onNotice(String message) {
    // A null message means there is no notice, so onPass ends here as well, and the answer is
    // stored before advancing.
    if (message == null) {
      QuoteSurveyActivity.answerStoreOf(activity).putAnswer(key, answer);
      activity.showNextQuestion(question.getNextQuestion(),
          QuoteSurveyActivity.surveyOf(activity).getQuestions().get(question.getNextQuestion()));
    } else {
      // Nothing is stored until the dialog button is tapped.
      DialogHelper.showConfirmDialog(activity, activity.getString(R.string.medicare_title), message,
          activity.getString(R.string.label_okay), new DateRetryListener(this)).show();
    }
  }

  @Override public void onPass() {
    onNotice(null);
  }
}
