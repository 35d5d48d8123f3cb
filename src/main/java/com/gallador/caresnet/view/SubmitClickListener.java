/*
 * Handles the forgot-password submit button. It reads the current stage from the button label:
 * next fetches the challenge questions, and any other label posts the typed answer. Both requests
 * use the policy and identification fields plus the relationship picked from the radio group. The
 * replies go to ChallengeQuestionsCallback and PostChallengeCallback, which reach the fragment
 * through this listener.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.TextView;

import app.claims.AccountManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.util.RelationshipType;

class SubmitClickListener implements View.OnClickListener {
    /**
     * Not a view of the fragment; ChallengeQuestionsCallback writes the picked question into it.
     */
    final TextView questionText;
    final ForgotPasswordFragment fragment;

    SubmitClickListener(ForgotPasswordFragment fragment, TextView questionText) {
        this.fragment = fragment;
        this.questionText = questionText;
    }

    @Override
    public void onClick(View v) {
        if (fragment.isBusy())
        {
            return;
        }

        // Only a checked insured radio gives Insured; a spouse choice, no choice, or the group
        // hidden in FNHA mode all give Spouse.
        RelationshipType relationship = ForgotPasswordFragment.getRelationGroup(fragment).getCheckedRadioButtonId() == R.id.insuredRadio ?
                RelationshipType.Insured : RelationshipType.Spouse;

        // The first press fetches the challenge questions, later presses send the answer
        if (fragment.getSubmitButton(fragment).getText().toString().equals(fragment.getString(R.string.next)))
        {
            fragment.showProgress(fragment.getString(R.string.progress_retrieving_challenge));
            AccountManager.INSTANCE.getUserChallengeQuestions(fragment.getContext(),
                    fragment.getPolicyIdEdit(fragment).getText().toString(),
                    fragment.getIdentificationEdit(fragment).getText().toString(),
                    relationship,
                    new ChallengeQuestionsCallback(this));
        }
        else
        {
            // The answer is stored on the question object, which is then posted whole.
            fragment.getChallengeQuestion(fragment).setUserResponse(fragment.getResponseEdit(fragment).getText().toString());
            fragment.showProgress(fragment.getString(R.string.progress_retrieving_challenge));
            AccountManager.INSTANCE.postUserChallengeQuestion(fragment.getContext(),
                    fragment.getPolicyIdEdit(fragment).getText().toString(),
                    fragment.getIdentificationEdit(fragment).getText().toString(),
                    fragment.getChallengeQuestion(fragment),
                    new PostChallengeCallback(this, relationship));
        }
    }
}
