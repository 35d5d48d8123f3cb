/*
 * Looks up the profile fragment's address text view and row container in the given root and
 * assigns them to its fields. Each lookup is required and typed, so a missing id or wrong view
 * type fails at bind time. unbind nulls both fields and throws if called twice.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import butterknife.internal.Utils;

public class PBCProfileSummaryFragment_ViewBinding implements Unbinder {
    private PBCProfileSummaryFragment target;

    public PBCProfileSummaryFragment_ViewBinding(PBCProfileSummaryFragment target, View source) {
        this.target = target;
        target.mProfileAddress = Utils.findRequiredViewAsType(source, R.id.profile_address, "field 'mProfileAddress'", TextView.class);
        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PBCProfileSummaryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProfileAddress = null;
        target.mList = null;
    }
}
