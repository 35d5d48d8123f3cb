/*
 * Shows the bundled direct-deposit terms page and keeps it as the only page loaded in place. Both
 * override hooks compare the requested address with the terms URL and send any other address to an
 * external ACTION_VIEW handler, or show a no-network dialog when offline. Consent is not stored by
 * this subclass, so accepting or declining reaches the host only through the base class callbacks.
 */
package com.gallador.caresnet.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.gallador.caresnet.R;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;

public class DirectDepositTermsFragment extends TermsAndConditionsFragment {

	public static DirectDepositTermsFragment newInstance() {
		DirectDepositTermsFragment frag = new DirectDepositTermsFragment();
		Bundle args = new Bundle();

		frag.setArguments(args);
		return frag;
	}

	@Override
	protected TermsType getTermsType() {
		return TermsType.DIRECT_DEPOSIT;
	}

	@Override
	public boolean shouldOverrideRequest(WebView view, WebResourceRequest request) {
		// Any address other than the terms page is consumed here, returning true whether it was
		// opened or the offline dialog was shown; the terms page itself falls through to the base
		// behaviour.
		if (request.getUrl() != null && request.getUrl().toString() != null
			&& !request.getUrl().toString().equals(getTermsType().getUrl())) {
			if (AppUtils.isNetworkAvailable(view.getContext())) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(request.getUrl());
				view.getContext()
					.startActivity(intent);
			} else {
				DialogHelper.showInfoDialog(getContext(), getString(R.string.application_name),
					getString(R.string.no_network_connection)).show();
			}
			return true;
		}
		return super.shouldOverrideRequest(view, request);
	}

	@Override
	public boolean shouldOverrideUrl(WebView view, String url) {
		if (url != null && !url.equals(getTermsType().getUrl())) {
			if (AppUtils.isNetworkAvailable(view.getContext())) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				view.getContext()
					.startActivity(intent);
			} else {
				DialogHelper.showInfoDialog(getContext(), getString(R.string.application_name),
					getString(R.string.no_network_connection))
					.show();
			}
			return true;
		}
		return super.shouldOverrideUrl(view, url);
	}

	@Override
	protected void saveConsent(boolean consent) {

	}
}
