package com.gallador.caresnet.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import j0.c_2;

/**
 * Assigns all six section layouts from source by id. Each must exist there as a LinearLayout
 * before populateSection runs in onCreateView.
 */
public class PBCSubmitClaimInformationFragment_ViewBinding implements Unbinder {
    private PBCSubmitClaimInformationFragment target;

    public PBCSubmitClaimInformationFragment_ViewBinding(PBCSubmitClaimInformationFragment target, View source) {
        this.target = target;
        target.healthCare = (LinearLayout) c_2.c(source, R.id.healthCare, "field 'healthCare'", LinearLayout.class);
        target.visionCare = (LinearLayout) c_2.c(source, R.id.visionCare, "field 'visionCare'", LinearLayout.class);
        target.dentalCare = (LinearLayout) c_2.c(source, R.id.dentalCare, "field 'dentalCare'", LinearLayout.class);
        target.drugCare = (LinearLayout) c_2.c(source, R.id.drugCare, "field 'drugCare'", LinearLayout.class);
        target.claimsNote = (LinearLayout) c_2.c(source, R.id.claimsNote, "field 'claimsNote'", LinearLayout.class);
        target.introList = (LinearLayout) c_2.c(source, R.id.introList, "field 'introList'", LinearLayout.class);
    }
}
