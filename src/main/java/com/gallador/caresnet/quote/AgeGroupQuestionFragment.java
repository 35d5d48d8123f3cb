/*
 * Shows a radio question for picking an age group, preselects the group passed to newInstance, and
 * reports each tap to the QuoteActionListener together with the AgeGroup matched to the chosen
 * choice's id.
 */
package com.gallador.caresnet.quote;

import android.os.Bundle;
import android.view.View;

import com.gallador.caresnet.quote.model.AgeGroup;
import com.gallador.caresnet.quote.model.RadioQuestion;
import com.gallador.caresnet.quote.templates.RadioQuestionFragment;

public class AgeGroupQuestionFragment extends RadioQuestionFragment<QuoteActionListener> {

  /**
   * currentGroup must be non-null, because its key is read at once and saved under
   * "current-selection" for onResume.
   */
  public static AgeGroupQuestionFragment newInstance(String key, RadioQuestion question,
      AgeGroup currentGroup) {
    AgeGroupQuestionFragment fragment = new AgeGroupQuestionFragment();
    Bundle args = new Bundle();
    fragment.putQuestionKey(args, key);
    fragment.putQuestion(args, question);
    args.putString("current-selection", currentGroup.getKey());
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected View.OnClickListener createClickListener(final QuoteActionListener listener) {
    return new View.OnClickListener() {
      @Override public void onClick(View view) {
        listener.onAgeChoiceSelected(getQuestionKey(), getQuestion(), getAnswerValue(),
            AgeGroup.getFromKey(getAnswerValue().getId()));
      }
    };
  }

  @Override public void onResume() {
    super.onResume();
    // Preselects only when nothing is checked, so a choice the user already made is not replaced
    // when the fragment resumes.
    if (!hasCheckedChoice()) {
      selectChoiceById(getArguments().getString("current-selection"));
    }
  }
}
