/*
 * Assigns the six section containers of the claim information fragment from the given root. Each
 * lookup is required and typed as LinearLayout, so a missing id or another view type fails during
 * binding. unbind clears the target reference first, so a repeated call throws
 * IllegalStateException, and then nulls all six fields.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import butterknife.internal.Utils;

public class PBCSubmitClaimInformationFragment_ViewBinding implements Unbinder {
    private PBCSubmitClaimInformationFragment target;

    public PBCSubmitClaimInformationFragment_ViewBinding(PBCSubmitClaimInformationFragment target, View source) {
        this.target = target;
        // Each lookup is independent, so the order of these assignments has no effect on the
        // result.
        target.healthCare = Utils.findRequiredViewAsType(source, R.id.healthCare, "field 'healthCare'", LinearLayout.class);
        target.visionCare = Utils.findRequiredViewAsType(source, R.id.visionCare, "field 'visionCare'", LinearLayout.class);
        target.dentalCare = Utils.findRequiredViewAsType(source, R.id.dentalCare, "field 'dentalCare'", LinearLayout.class);
        target.drugCare = Utils.findRequiredViewAsType(source, R.id.drugCare, "field 'drugCare'", LinearLayout.class);
        target.claimsNote = Utils.findRequiredViewAsType(source, R.id.claimsNote, "field 'claimsNote'", LinearLayout.class);
        target.introList = Utils.findRequiredViewAsType(source, R.id.introList, "field 'introList'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PBCSubmitClaimInformationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.healthCare = null;
        target.visionCare = null;
        target.dentalCare = null;
        target.drugCare = null;
        target.claimsNote = null;
        target.introList = null;
    }
}
