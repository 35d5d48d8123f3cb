/*
 * Finishes forgot-password after the answer is posted. On success it passes the entered
 * credentials and relationship to PreferencesStore, shows a success message and closes the
 * fragment. Otherwise it shows the returned errors.
 */
package com.gallador.caresnet.view;

import app.claims.ClaimManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.util.PreferencesStore;
import com.gallador.caresnet.util.RelationshipType;

class PostChallengeCallback implements ClaimManager.ErrorCallback
{
    final SubmitClickListener listener;
    /**
     * Chosen on the same click that posted the answer; its description is stored with the
     * credentials.
     */
    final RelationshipType relationship;

    PostChallengeCallback(SubmitClickListener listener, RelationshipType relationship)
    {
        this.listener = listener;
        this.relationship = relationship;
    }

    @Override
    public void onComplete(PBCError[] errors)
    {
        // Runs before the branch, so the progress indicator is hidden on success and on failure.
        listener.fragment.hideProgress();
        if (errors == null && AppUtils.isActivityActive(listener.fragment.getActivity()))
        {
            PreferencesStore.resetUserPreferences(listener.fragment.getActivity(),
                    listener.fragment.getPolicyIdEdit(listener.fragment).getText().toString(),
                    listener.fragment.getIdentificationEdit(listener.fragment).getText().toString(),
                    relationship.getDescription());

            // The dialog is built on the activity, so it stays up after the fragment is dismissed
            // on the next line.
            DialogHelper.showMessageDialog(listener.fragment.getActivity(), R.string.dialog_forgot_password_success_title, R.string.dialog_forgot_password_success_message).show();
            listener.fragment.dismiss();
        }
        else
        {
            listener.fragment.showErrors(errors, null);
        }
    }
}
