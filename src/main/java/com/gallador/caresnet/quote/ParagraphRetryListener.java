/*
 * Handles the dialog tap for a ParagraphAnswerCallback notice by showing the paragraph question's
 * next question, without storing anything.
 */
package com.gallador.caresnet.quote;

import android.content.DialogInterface;

class ParagraphRetryListener implements DialogInterface.OnClickListener {
  final ParagraphAnswerCallback callback;

  ParagraphRetryListener(ParagraphAnswerCallback callback) {
    this.callback = callback;
  }

  /**
   * Any button advances, whatever the value of which.
   */
  @Override public void onClick(DialogInterface dialog, int which) {
    callback.activity.showNextQuestion(callback.question.getNextQuestion(),
        QuoteSurveyActivity.surveyOf(callback.activity)
            .getQuestions()
            .get(callback.question.getNextQuestion()));
  }
}
