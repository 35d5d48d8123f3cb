/*
 * Connects the accept and disagree buttons of a TermsAndConditionsFragment layout to its two click
 * handlers and undoes that on unbind. Both view lookups are required, so a layout missing either
 * button fails at bind time.
 */
package com.gallador.caresnet.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallador.caresnet.R;

public class TermsAndConditionsFragment_ViewBinding implements Unbinder {
	private TermsAndConditionsFragment target;

	/**
	 * Kept so unbind can detach the listener from the accept button.
	 */
	private View view2131296274;

	private View view2131296623;

	public TermsAndConditionsFragment_ViewBinding(final TermsAndConditionsFragment target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.button_accept_terms, "method 'onAcceptClicked'");
		view2131296274 = view;
		// Debouncing collapses rapid repeat taps, so a double tap does not run onAcceptClicked
		// twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onAcceptClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.button_disagree_terms, "method 'onDisagreeClicked'");
		view2131296623 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onDisagreeClicked();
			}
		});
	}

	@Override
	public void unbind() {
		TermsAndConditionsFragment target = this.target;
		// A second unbind throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		view2131296274.setOnClickListener(null);
		view2131296274 = null;
		view2131296623.setOnClickListener(null);
		view2131296623 = null;
	}
}
