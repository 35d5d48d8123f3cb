/*
 * Shows an arbitrary page in a WebView dialog with back, forward and refresh controls and a
 * progress bar. The title and URL come from arguments, and the title also serves as the analytics
 * screen name and the activity title. Page-start, progress and page-finish callbacks drive the
 * bar, and after each finished load and on resume the arrow buttons are enabled or greyed from the
 * WebView's history. When onHostMatched fires, an error dialog is shown and closing it navigates
 * back.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.dialog.WebViewDialogFragment;

import com.gallador.caresnet.R;
import com.gallador.caresnet.util.DialogHelper;

public class WebBrowserFragment extends WebViewDialogFragment {

	/**
	 * Assigned by ButterKnife.bind in onCreateView and null again after unbind.
	 */
	@BindView(R.id.image_view_back_button)
	ImageView mBackButton;
	@BindView(R.id.image_view_forward_button)
	ImageView mForwardButton;
	@BindView(R.id.image_view_refresh_button)
	ImageView mRefreshButton;
	@BindView(R.id.progress_bar)
	ProgressBar mProgressBar;

	public static WebBrowserFragment newInstance(String title, String url) {
		WebBrowserFragment frag = new WebBrowserFragment();
		Bundle args = new Bundle();

		args.putString("title", title);
		args.putString("url", url);

		frag.setArguments(args);
		return frag;
	}

	/**
	 * Returns early when getContext() is null, since every color lookup needs it. Each arrow is enabled and
	 * tinted to match the WebView's history.
	 */
	private void updateNavigationButtons() {
		if (getContext() == null) {
			return;
		}
		if (getWebView().canGoBack()) {
			mBackButton.setEnabled(true);
			mBackButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorActiveControl));
		} else {
			mBackButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorInactiveControl));
			mBackButton.setEnabled(false);
		}
		if (getWebView().canGoForward()) {
			mForwardButton.setEnabled(true);
			mForwardButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorActiveControl));
		} else {
			mForwardButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorInactiveControl));
			mForwardButton.setEnabled(false);
		}
		mRefreshButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorActiveControl));
	}

	@Override
	protected String getScreenName() {
		// Without a title argument the screen name is an empty string; getArguments() itself must
		// be non-null.
		return getArguments().getString("title", "");
	}

	@Override
	protected String getTitleText() {
		return getArguments().getString("title", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		ButterKnife.bind(this, view);

		// With no arguments nothing is loaded and the WebView stays blank.
		if (getArguments() != null) {
			loadUrl(getArguments().getString("url"));
		}

		return view;
	}

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_web_browser;
    }

	@Override
	protected int getWebViewResId() {
		return R.id.web_view_browser;
	}

	@Override
	public void onPageStarted2(WebView view, String url, Bitmap favicon) {
		super.onPageStarted2(view, url, favicon);
		// Made visible here and hidden in onPageFinished2; onProgressChanged2 fills it in between.
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The arrows are recomputed here as well as after each load, so they match the history
		// when the fragment returns to the foreground.
		updateNavigationButtons();
		getActivity().setTitle(getTitleText());
	}

	@Override
	public void onPageFinished2(WebView view, String url) {
		super.onPageFinished2(view, url);
		mProgressBar.setVisibility(View.GONE);
		// Run after the load finishes, when the back and forward history include the new page.
		updateNavigationButtons();
	}

	@OnClick
	void onBackClicked() {
		// The guard turns a tap at the start of history into a no-op.
		if (getWebView().canGoBack()) {
			getWebView().goBack();

		}
	}

	@OnClick
	void onForwardClicked() {
		if (getWebView().canGoForward()) {
			getWebView().goForward();
		}
	}

	@OnClick
	void onRefreshClicked() {
		// Refresh needs no guard, and updateNavigationButtons always tints it active.
		getWebView().reload();
	}

	@Override
	public void onProgressChanged2(WebView view, int newProgress) {
		super.onProgressChanged2(view, newProgress);
		// newProgress runs from 0 to 100 as the page loads; with the bar's default max of 100, a
		// value of 40 fills 40% of it.
		mProgressBar.setProgress(newProgress);
	}

	/**
	 * Shows an error dialog; closing it presses back. getActivity() is checked again on dismiss because the
	 * fragment may have detached while the dialog was open.
	 */
	@Override
	public void onHostMatched() {
		super.onHostMatched();
		// No dialog is built once the fragment has detached, because the dialog needs an activity.
		if (getActivity() != null) {
			Dialog dialog = DialogHelper.showNegativeDialog(getActivity(), R.string.application_name,
				R.string.unable_to_load_page, R.string.ok, null);
			dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (getActivity() != null) {
						getActivity().onBackPressed();
					}
				}
			});
			dialog.show();
		}
	}
}
