package com.gallador.caresnet.travel.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import j0.c_2;

public class PackageDetailView_ViewBinding implements Unbinder {
    private PackageDetailView target;

    /**
     * Uses the view itself as the root for finding the child views.
     */
    public PackageDetailView_ViewBinding(PackageDetailView target) {
        this(target, target);
    }

    public PackageDetailView_ViewBinding(PackageDetailView target, View source) {
        this.target = target;

        // These five fields must all be bound before refreshView runs, because it writes to them
        // without null checks.
        target.mTitle = (TextView) c_2.c(source, 2131297314, "field 'mTitle'", TextView.class);
        target.mSubtitle = (TextView) c_2.c(source, 2131297272, "field 'mSubtitle'", TextView.class);
        target.mIntro = (TextView) c_2.c(source, 2131296870, "field 'mIntro'", TextView.class);
        target.mPoints = (TextView) c_2.c(source, 2131297094, "field 'mPoints'", TextView.class);
        target.mGetQuoteButton = (Button) c_2.c(source, 2131296787, "field 'mGetQuoteButton'", Button.class);
    }
}
