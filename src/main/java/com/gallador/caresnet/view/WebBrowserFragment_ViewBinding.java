/*
 * Wires a WebBrowserFragment's layout to its fields and click handlers. The back, forward and
 * refresh images are each stored in a field and given a debounced click listener that calls the
 * matching method, while the progress bar is only stored. unbind reverses this, clearing the
 * fragment's fields and the listeners, and may run only once.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallador.caresnet.R;

public class WebBrowserFragment_ViewBinding implements Unbinder {
	private WebBrowserFragment target;

	/**
	 * Held only so unbind can remove the back button's listener; the next two fields play the same
	 * role for forward and refresh.
	 */
	private View view2131296372;

	private View view2131296784;

	private View view2131297166;

	public WebBrowserFragment_ViewBinding(final WebBrowserFragment target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.image_view_back_button, "field 'mBackButton' and method 'onBackClicked'");
		// The lookup fails if the view is missing and the cast fails if it is not an ImageView, so
		// a layout mismatch surfaces at bind time.
		target.mBackButton = Utils.castView(view, R.id.image_view_back_button, "field 'mBackButton'", ImageView.class);
		view2131296372 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onBackClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.image_view_forward_button,
			"field 'mForwardButton' and method 'onForwardClicked'");
		target.mForwardButton = Utils.castView(view, R.id.image_view_forward_button, "field 'mForwardButton'",
			ImageView.class);
		view2131296784 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onForwardClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.image_view_refresh_button,
			"field 'mRefreshButton' and method 'onRefreshClicked'");
		target.mRefreshButton = Utils.castView(view, R.id.image_view_refresh_button, "field 'mRefreshButton'",
			ImageView.class);
		view2131297166 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onRefreshClicked();
			}
		});
		// The progress bar gets no click listener, so unbind only clears its field.
		target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
	}

	@Override
	public void unbind() {
		WebBrowserFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// From here on the fragment's view fields are null, so its callbacks must not touch them
		// once unbound.
		target.mBackButton = null;
		target.mForwardButton = null;
		target.mRefreshButton = null;
		target.mProgressBar = null;
		view2131296372.setOnClickListener(null);
		view2131296372 = null;
		view2131296784.setOnClickListener(null);
		view2131296784 = null;
		view2131297166.setOnClickListener(null);
		view2131297166 = null;
	}
}
