/*
 * Handles the dialog tap for a ChoiceAnswerCallback by storing its answer and showing the question
 * that its chosen choice points to.
 */
package com.gallador.caresnet.quote;

import android.content.DialogInterface;

class ChoiceRetryListener implements DialogInterface.OnClickListener {
  final ChoiceAnswerCallback callback;

  ChoiceRetryListener(ChoiceAnswerCallback callback) {
    this.callback = callback;
  }

  /**
   * The value of which is ignored, so any button continues the survey.
   */
  @Override public void onClick(DialogInterface dialog, int which) {
    QuoteSurveyActivity.answerStoreOf(callback.activity)
        .putAnswer(callback.key, callback.answer);
    callback.activity.showNextQuestion(callback.choice.getNextQuestion(),
        QuoteSurveyActivity.surveyOf(callback.activity)
            .getQuestions()
            .get(callback.choice.getNextQuestion()));
  }
}
