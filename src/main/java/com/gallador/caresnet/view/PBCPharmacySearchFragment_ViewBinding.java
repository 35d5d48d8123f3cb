package com.gallador.caresnet.view;

import android.view.View;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import j0.b_2;
import j0.c_2;

/**
 * Wires the header's done button to onPharmacySearchClicked. The button must exist in the view
 * passed as source.
 */
public class PBCPharmacySearchFragment_ViewBinding implements Unbinder {
    private PBCPharmacySearchFragment target;
    private View pharmacySearchDoneBtn;

    public PBCPharmacySearchFragment_ViewBinding(final PBCPharmacySearchFragment target, View source) {
        this.target = target;
        View view = c_2.b(source, R.id.pharmacySearchDoneBtn, "method 'onPharmacySearchClicked'");
        this.pharmacySearchDoneBtn = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.onPharmacySearchClicked();
            }
        });
    }
}
