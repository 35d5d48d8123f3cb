/*
 * Shows the online claim submission terms. Accepting first reports the acceptance to the server
 * through AccountManager under a progress dialog, and only on an error-free result notifies the
 * host and dismisses. On errors they are shown and the dialog stays open.
 */
package com.gallador.caresnet.view;

import android.os.Bundle;

import app.claims.AccountManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.server.PBCError;

public class SubmitClaimTermsFragment extends TermsAndConditionsFragment {

	public static SubmitClaimTermsFragment newInstance() {
		SubmitClaimTermsFragment frag = new SubmitClaimTermsFragment();
		Bundle args = new Bundle();

		frag.setArguments(args);
		return frag;
	}

	@Override
	protected TermsType getTermsType() {
		return TermsType.SUBMIT_CLAIM;
	}

	@Override
	protected void saveConsent(boolean consent) {

	}

	@Override
	protected void onAcceptClicked() {
		// Taps while isBusy() is true are ignored.
		if (isBusy()) {
			return;
		}
		showProgress(getString(R.string.progress_title_submitting_claim));
		AccountManager.INSTANCE.updateTermsAndConditions(getContext(), new AccountManager.ResultCallback() {
			@Override
			public void onResult(Object result, PBCError[] errors) {
				hideProgress();
				if (errors == null) {
					if (getListener() != null) {
						getListener().onAccept(getTermsType());
					}
					if (getDialog() != null) {
						getDialog().dismiss();
					}
				} else {
					showErrors(errors, null);
				}
			}
		});
	}
}
