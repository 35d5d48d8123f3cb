/*
 * Completes a DateAnswerCallback notice by storing its date answer under its key and showing the
 * question's next question.
 */
package com.gallador.caresnet.quote;

import android.content.DialogInterface;

class DateRetryListener implements DialogInterface.OnClickListener {
  final DateAnswerCallback callback;

  DateRetryListener(DateAnswerCallback callback) {
    this.callback = callback;
  }

  /**
   * The value of which is ignored, so every click advances.
   */
  @Override public void onClick(DialogInterface dialog, int which) {
    QuoteSurveyActivity.answerStoreOf(callback.activity)
        .putAnswer(callback.key, callback.answer);
    callback.activity.showNextQuestion(callback.question.getNextQuestion(),
        QuoteSurveyActivity.surveyOf(callback.activity)
            .getQuestions()
            .get(callback.question.getNextQuestion()));
  }
}
