/*
 * Handles the reply to the challenge-question request by either switching ForgotPasswordFragment
 * into its answer stage or reporting errors. It acts only while the fragment is attached. The
 * switch relabels the submit button, and SubmitClickListener and the fragment's enablement check
 * both read that label to tell the two stages apart.
 */
package com.gallador.caresnet.view;

import android.view.View;

import app.claims.AccountManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.credential.PBCChallengeQuestion;
import com.gallador.caresnet.model.server.PBCError;

import java.util.List;
import java.util.Random;

class ChallengeQuestionsCallback implements AccountManager.ResultCallback
{
    final SubmitClickListener listener;

    ChallengeQuestionsCallback(SubmitClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onResult(Object result, PBCError[] errors)
    {
        // Unchecked cast: the result is treated as the list of the user's challenge questions.
        handleQuestions((List<PBCChallengeQuestion>)result, errors);
    }

    public void handleQuestions(List<PBCChallengeQuestion> questions, PBCError[] errors)
    {
        // A reply that arrives after the fragment is detached is dropped without touching any
        // view, so the progress indicator stays as it was.
        if (listener.fragment.isAdded() && listener.fragment.getActivity() != null)
        {
            listener.fragment.hideProgress();
            if (errors == null)
            {
                if (questions.size() > 0)
                {
                    listener.fragment.getChallengeLayout(listener.fragment).setVisibility(View.VISIBLE);
                    listener.fragment.getRelationGroup(listener.fragment).setVisibility(View.GONE);
                    // One of the user's questions is picked at random
                    Random random = new Random();
                    // nextInt(size) returns 0 to size minus 1; with three questions it yields
                    // index 0, 1 or 2. The chosen question is stored on the fragment so the later
                    // post can send it with the answer.
                    listener.fragment.setChallengeQuestion(listener.fragment,questions.get(random.nextInt(questions.size())));
                    listener.questionText.setText(listener.fragment.getChallengeQuestion(listener.fragment).getQuestion());
                    // The submit label marks the answer stage; onInputChanged then rechecks
                    // enablement, which now depends only on the answer field.
                    listener.fragment.getSubmitButton(listener.fragment).setText(listener.fragment.getString(R.string.submit));
                    listener.fragment.onInputChanged(listener.fragment);

                    // Locks the policy and ID fields so the answer is posted with the same values
                    // that fetched the question.
                    listener.fragment.getPolicyIdEdit(listener.fragment).setEnabled(false);
                    listener.fragment.getIdentificationEdit(listener.fragment).setEnabled(false);
                    listener.questionText.requestFocus();
                }
                else
                {
                    // An empty question list is reported as an identification error.
                    listener.fragment.showErrors(null, listener.fragment.getActivity().getString(R.string.error_identification));
                }
            }
            else
            {
                listener.fragment.showErrors(errors, null);
            }
        }
    }
}
