/*
 * Turns the HSA balance response for one plan year into screen content, reaching the fragment and
 * its section layouts through the PlanYearSelectionListener that created it. On success it stores
 * the balance first, because every build call reads it, then rebuilds all four sections.
 */
package com.gallador.caresnet.view;

import android.text.Html;
import android.view.View;

import app.claims.AccountManager;

import com.gallador.caresnet.model.hsa.PBCHsaBalance;
import com.gallador.caresnet.model.server.PBCError;

/**
 *
 * Call back for HSA balance
 */

class BalanceCallback implements AccountManager.ResultCallback<PBCHsaBalance> {
	final PlanYearSelectionListener listener;

	BalanceCallback(PlanYearSelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResult(PBCHsaBalance result, PBCError[] errors) {
		onBalanceLoaded(result, errors);
	}

	public void onBalanceLoaded(PBCHsaBalance balance, PBCError[] errors) {
		listener.fragment.getProgressBar().setVisibility(View.GONE);
		if (errors == null) {
			listener.fragment.setBalance(balance);

			listener.fragment.buildBalanceSection(listener.balanceLayout);
			listener.fragment.buildAllocationSection(listener.allocationLayout);
			listener.fragment.buildClaimsSection(listener.claimsLayout);
			listener.fragment.buildCreditsSection(listener.creditsLayout);

			listener.fragment.getStatusText().setVisibility(View.GONE);
		} else {
			StringBuilder errorString = new StringBuilder();
			for (PBCError error : errors) {
				// Any error carrying this message ends the method silently and drops the messages
				// already joined, while the progress bar stays hidden.
				if (error.getMessage().equals("VOLLEY_PAUSE_BYPASS"))
					return;
				if (errorString.length() > 0)
					errorString.append("\n");
				errorString.append(Html.fromHtml(error.getMessage()).toString());
			}
			// An empty errors array gathers no text, so the status view keeps whatever state it
			// had before.
			if (errorString.length() > 0) {
				listener.fragment.getStatusText().setText(errorString.toString());
				listener.fragment.getStatusText().setVisibility(View.VISIBLE);
			}
		}
	}

}
