/*
 * Receives the result of an eligibility rule run on a radio answer. A failure goes back to the
 * rule's applyFailure. A pass saves the answer and moves to the question that the chosen choice
 * points to. A notice message first opens a confirm dialog, and ChoiceRetryListener does the same
 * save and advance when the dialog is tapped.
 */
package com.gallador.caresnet.quote;

import app.quote.eligibility.EligibilityRule;
import com.gallador.caresnet.R;
import com.gallador.caresnet.quote.model.Question;
import com.gallador.caresnet.quote.model.StringAnswer;
import com.gallador.caresnet.quote.templates.QuestionFragment;
import com.gallador.caresnet.util.DialogHelper;

class ChoiceAnswerCallback implements EligibilityRule.RuleCallback {
  final QuoteSurveyActivity activity;
  final String key;
  final StringAnswer answer;
  final Question.Choice choice;
  final EligibilityRule rule;
  final QuestionFragment fragment;

  ChoiceAnswerCallback(QuoteSurveyActivity activity, String key, StringAnswer answer,
      Question.Choice choice, EligibilityRule rule, QuestionFragment fragment) {
    this.activity = activity;
    this.key = key;
    this.answer = answer;
    this.choice = choice;
    this.rule = rule;
    this.fragment = fragment;
  }

  @Override public void onFailure(String message) {
    rule.applyFailure(activity, fragment, QuoteSurveyActivity.surveyOf(activity), message);
  }

  @Override public void onNotice(String message) {
    // A null message means there is no notice, so onPass ends here too, and the answer is stored
    // under key before advancing.
    if (message == null) {
      QuoteSurveyActivity.answerStoreOf(activity).putAnswer(key, answer);
      activity.showNextQuestion(choice.getNextQuestion(),
          QuoteSurveyActivity.surveyOf(activity).getQuestions().get(choice.getNextQuestion()));
    } else {
      // The answer is not stored until the dialog button is tapped.
      DialogHelper.showConfirmDialog(activity, activity.getString(R.string.medicare_title), message,
          activity.getString(R.string.label_okay), new ChoiceRetryListener(this)).show();
    }
  }

  @Override public void onPass() {
    onNotice(null);
  }
}
