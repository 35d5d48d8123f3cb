/*
 * Presents the family-status radio question and preselects the current status on resume. On click,
 * it converts the chosen answer's id into a FamilyStatus and passes the question, answer and
 * status to the QuoteActionListener.
 */
package com.gallador.caresnet.quote;

import android.os.Bundle;
import android.view.View;

import com.gallador.caresnet.quote.model.FamilyStatus;
import com.gallador.caresnet.quote.model.RadioQuestion;
import com.gallador.caresnet.quote.templates.RadioQuestionFragment;

public class FamilyStatusFragment extends RadioQuestionFragment<QuoteActionListener> {

    public static FamilyStatusFragment newInstance(String questionKey, RadioQuestion question, FamilyStatus currentFamilyStatus) {
        FamilyStatusFragment fragment = new FamilyStatusFragment();
        Bundle args = new Bundle();
        fragment.putQuestionKey(args, questionKey);
        fragment.putQuestion(args, question);
        // currentFamilyStatus must be non-null. Its key is the choice id preselected in onResume.
        args.putString("current-selection", currentFamilyStatus.getKey());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View.OnClickListener createClickListener(final QuoteActionListener actionListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice id doubles as the FamilyStatus key, the same key newInstance stores
                // for preselection.
                FamilyStatus status = FamilyStatus.fromKey(getAnswerValue().getId());
                actionListener.onFamilyChoiceSelected(getQuestionKey(),
                        getQuestion(), getAnswerValue(), status);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preselecting only when nothing is checked keeps a choice the user already made across
        // pauses and resumes.
        if (!hasCheckedChoice()) {
            selectChoiceById(getArguments().getString("current-selection"));
        }
    }
}
