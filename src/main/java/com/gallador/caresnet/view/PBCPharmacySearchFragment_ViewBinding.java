/*
 * Wires the pharmacy search fragment's view: it finds the required pharmacySearchDoneBtn in the
 * given root, which the fragment passes as its list header, and routes clicks on it to
 * onPharmacySearchClicked through a debouncing listener. unbind detaches the listener and drops
 * both references; a second call throws.
 */
package com.gallador.caresnet.view;

import android.view.View;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PBCPharmacySearchFragment_ViewBinding implements Unbinder {
    private PBCPharmacySearchFragment target;
    private View pharmacySearchDoneBtn;

    public PBCPharmacySearchFragment_ViewBinding(final PBCPharmacySearchFragment target, View source) {
        this.target = target;
        // Throws if the id is missing; the string names the bound method for that error message.
        View view = Utils.findRequiredView(source, R.id.pharmacySearchDoneBtn, "method 'onPharmacySearchClicked'");
        this.pharmacySearchDoneBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPharmacySearchClicked();
            }
        });
    }

    @Override
    public void unbind() {
        PBCPharmacySearchFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        this.pharmacySearchDoneBtn.setOnClickListener(null);
        this.pharmacySearchDoneBtn = null;
    }
}
