package com.gallador.caresnet.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import j0.c_2;

/**
 * Assigns both bound fields from source. profile_address must be a TextView and list a
 * LinearLayout.
 */
public class PBCProfileSummaryFragment_ViewBinding implements Unbinder {
    private PBCProfileSummaryFragment target;

    public PBCProfileSummaryFragment_ViewBinding(PBCProfileSummaryFragment target, View source) {
        this.target = target;
        target.mProfileAddress = (TextView) c_2.c(source, R.id.profile_address, "field 'mProfileAddress'", TextView.class);
        target.mList = (LinearLayout) c_2.c(source, R.id.list, "field 'mList'", LinearLayout.class);
    }
}
