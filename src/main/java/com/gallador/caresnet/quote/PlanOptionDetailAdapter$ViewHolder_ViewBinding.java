/*
 * Fills the three view fields of a PlanOptionDetailAdapter.ViewHolder from its item view and
 * clears them again on unbind.
 */
package com.gallador.caresnet.quote;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import butterknife.internal.Utils;

public class PlanOptionDetailAdapter$ViewHolder_ViewBinding implements Unbinder {
    private PlanOptionDetailAdapter.ViewHolder target;

    public PlanOptionDetailAdapter$ViewHolder_ViewBinding(PlanOptionDetailAdapter.ViewHolder target, View source) {
        this.target = target;
        // Each lookup fails at bind time if the id is missing; the typed lookups also fail if the
        // view is not a TextView.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.body = Utils.findRequiredViewAsType(source, R.id.body, "field 'body'", TextView.class);
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    }

    @Override
    public void unbind() {
        PlanOptionDetailAdapter.ViewHolder target = this.target;
        // target is null after the first unbind, so a second call throws here before touching any
        // field.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.body = null;
        target.divider = null;
    }
}
