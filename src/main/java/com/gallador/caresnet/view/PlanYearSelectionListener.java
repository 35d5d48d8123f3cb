/*
 * Reloads the HSA balance whenever the user picks a plan year in the spinner. It keeps the
 * fragment and its four section layouts so that the BalanceCallback it creates for each request
 * can rebuild them. The selected position indexes the fragment's plan year list.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import app.claims.AccountManager;

import com.gallador.caresnet.model.hsa.PBCHsaPlanYear;

/**
 * Selection listener for plan year
 */

class PlanYearSelectionListener implements AdapterView.OnItemSelectedListener {
	final HsaCoverageFragment fragment;
	final LinearLayout balanceLayout;
	final LinearLayout allocationLayout;
	final LinearLayout claimsLayout;
	final LinearLayout creditsLayout;

	PlanYearSelectionListener(HsaCoverageFragment fragment, LinearLayout balanceLayout,
	                          LinearLayout allocationLayout, LinearLayout claimsLayout,
	                          LinearLayout creditsLayout) {
		this.fragment = fragment;
		this.balanceLayout = balanceLayout;
		this.allocationLayout = allocationLayout;
		this.claimsLayout = claimsLayout;
		this.creditsLayout = creditsLayout;

	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// The progress bar shown here is hidden again by BalanceCallback once the request returns.
		fragment.getProgressBar().setVisibility(View.VISIBLE);
		AccountManager.INSTANCE.getHSABalance(fragment.getContext(),
			((PBCHsaPlanYear) fragment.getPlanYears().get(position)).getPlanYear(), new BalanceCallback(this));
	}

	/**
	 * Nothing happens here, so the last loaded sections stay on screen.
	 */
	@Override
	public void onNothingSelected(AdapterView parent) {

	}
}
