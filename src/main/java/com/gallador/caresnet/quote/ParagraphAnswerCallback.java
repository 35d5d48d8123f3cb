/*
 * Receives the result of an eligibility rule run after a paragraph question, which has no answer
 * to store. A failure goes to the rule's applyFailure. A pass advances to the paragraph's next
 * question, and a notice message is first shown in a confirm dialog whose ParagraphRetryListener
 * advances.
 */
package com.gallador.caresnet.quote;

import app.quote.eligibility.EligibilityRule;
import com.gallador.caresnet.R;
import com.gallador.caresnet.quote.model.ParagraphQuestion;
import com.gallador.caresnet.quote.templates.QuestionFragment;
import com.gallador.caresnet.util.DialogHelper;

class ParagraphAnswerCallback implements EligibilityRule.RuleCallback {
  final QuoteSurveyActivity activity;
  final ParagraphQuestion question;
  final EligibilityRule rule;
  final QuestionFragment fragment;

  ParagraphAnswerCallback(QuoteSurveyActivity activity, ParagraphQuestion question,
      EligibilityRule rule, QuestionFragment fragment) {
    this.activity = activity;
    this.question = question;
    this.rule = rule;
    this.fragment = fragment;
  }

  @Override public void onFailure(String message) {
    rule.applyFailure(activity, fragment, QuoteSurveyActivity.surveyOf(activity), message);
  }

  @Override public void onNotice(String message) {
    // Unlike the other answer callbacks, this one writes nothing to the answer store before
    // advancing.
    if (message == null) {
      activity.showNextQuestion(question.getNextQuestion(),
          QuoteSurveyActivity.surveyOf(activity).getQuestions().get(question.getNextQuestion()));
    } else {
      DialogHelper.showConfirmDialog(activity, activity.getString(R.string.medicare_title), message,
          activity.getString(R.string.label_okay), new ParagraphRetryListener(this)).show();
    }
  }

  @Override public void onPass() {
    onNotice(null);
  }
}
