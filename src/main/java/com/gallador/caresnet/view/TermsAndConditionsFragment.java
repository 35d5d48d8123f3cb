/*
 * Base for the terms dialogs: each subclass picks a TermsType, whose URL is loaded into the
 * WebView and whose key names the analytics screen, and decides how consent is stored. Accept and
 * disagree taps call saveConsent, then the host activity's TermsCallback, then dismiss the dialog.
 * The back key is swallowed and the close button hidden, so a button answer is the only way out,
 * and https links open outside the app.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import app.dialog.WebViewDialogFragment;

import com.gallador.caresnet.R;
import com.gallador.caresnet.util.AppUtils;

public abstract class TermsAndConditionsFragment extends WebViewDialogFragment {

	/**
	 * Each constant pairs the page to load with its analytics screen name; the two fingerprint
	 * types share both values.
	 */
	public enum TermsType {
		PRODUCT("https://www.insurer.example/privacy?mobile=1", "Terms and Conditions - Product"),
		FINGERPRINT("file:///android_asset/fingerprint_tos.html", "Terms and Conditions - Fingerprint"),
		FINGERPRINT_CHANGE_SETTINGS("file:///android_asset/fingerprint_tos.html", "Terms and Conditions - Fingerprint"),
		SUBMIT_CLAIM("https://www.insurer.example/OnlineClaimTermsConditions", "Terms and Conditions - Submit Claim"),
		CLAIM_CONSENT("file:///android_asset/ClaimConsentAndDeclaration.html", "Claim Consent"),
		DIRECT_DEPOSIT("file:///android_asset/DirectDepositTermsConditions.html",
			"Terms and Conditions - Direct Deposit"),;
		private final String url;
		private final String analyticsKey;

		TermsType(String url, String key) {
			this.url = url;
			this.analyticsKey = key;
		}

		public String getAnalyticsKey() {
			return analyticsKey;
		}

		public String getUrl() {
			return url;
		}
	}

	public interface TermsCallback {

		void onAccept(TermsType termsType);

		void onDecline(TermsType termsType);

	}

	protected abstract void saveConsent(boolean consent);

	protected abstract TermsType getTermsType();

	/**
	 * Set in onAttach from the host activity; callers of getListener check it for null before use.
	 */
	private TermsCallback listener;

	private String getTermsUrl() {
		return getTermsType().getUrl();
	}

	/**
	 * The hosting getActivity() must implement TermsCallback. If it doesn't, this throws a
	 * ClassCastException whose message names the host and the interface.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			listener = (TermsCallback) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + getString(R.string.list_frag_impl)
				+ TermsCallback.class.getSimpleName());
		}
	}

	@Override
	protected final String getScreenName() {
		return getTermsType().getAnalyticsKey();
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.terms_and_conditions);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		ButterKnife.bind(this, view);
		loadUrl(getTermsUrl());

		getWebView().setFocusable(false);
		getWebView().setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				if (request.getUrl()
					.toString()
					.contains("https://")) {
					// load the URL from the browser if it is outside of our app
					if (AppUtils.isActivityActive(getActivity())) {
						startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
					}
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, request);
				}
			}
		});

		ImageView close = (ImageView) view.findViewById(R.id.image_view_close_button);
		if (close != null) {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			close.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_terms;
	}

	@Override
	protected int getWebViewResId() {
		return R.id.web_view_terms;
	}

	protected TermsCallback getListener() {
		return listener;
	}

	@Override
	public void onPageStarted2(WebView view, String url, Bitmap favicon) {
		// The progress shown here is hidden again in onPageFinished2.
		showProgress(null);
		super.onPageStarted2(view, url, favicon);
	}

	@Override
	public void onPageFinished2(WebView view, String url) {
		hideProgress();
		super.onPageFinished2(view, url);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Dialog d = getDialog();
		if (d != null) {
			d.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// consume the back key so the terms must be answered
					return keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
		}
	}

	@OnClick
	void onAcceptClicked() {
		if (!isBusy()) {
			// Consent is saved before the host is told and before the dialog is dismissed.
			saveConsent(true);
			if (getListener() != null) {
				getListener().onAccept(getTermsType());
			}
			if (getDialog() != null) {
				getDialog().dismiss();
			}
		}
	}

	@OnClick
	void onDisagreeClicked() {
		if (!isBusy()) {
			saveConsent(false);
			if (getListener() != null) {
				getListener().onDecline(getTermsType());
			}
			if (getDialog() != null) {
				getDialog().dismiss();
			}
		}
	}
}
