package com.gallador.caresnet.quote;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import j0.c_2;

/**
 * Fills the holder's title, body and divider by id. Those fields are package-private so this class
 * can assign them.
 */
public class PlanOptionDetailAdapter$ViewHolder_ViewBinding implements Unbinder {
    private PlanOptionDetailAdapter.ViewHolder target;

    public PlanOptionDetailAdapter$ViewHolder_ViewBinding(PlanOptionDetailAdapter.ViewHolder target, View source) {
        this.target = target;
        target.title = c_2.c(source, R.id.title, "field 'title'", TextView.class);
        target.body = c_2.c(source, R.id.body, "field 'body'", TextView.class);
        // The divider is bound as a plain View, so its layout element may be any view type.
        target.divider = c_2.b(source, R.id.divider, "field 'divider'");
    }

}
