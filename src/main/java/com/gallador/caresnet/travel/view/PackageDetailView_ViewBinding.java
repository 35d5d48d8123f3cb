/*
 * Implements ButterKnife's Unbinder for PackageDetailView. It looks up the title, subtitle, intro,
 * points and button views by id and assigns them to the view's fields, then nulls those fields on
 * unbind.
 */
package com.gallador.caresnet.travel.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.gallador.caresnet.R;

public class PackageDetailView_ViewBinding implements Unbinder {
    private PackageDetailView target;

    public PackageDetailView_ViewBinding(PackageDetailView target) {
        // The single-argument form uses the view itself as the root for every lookup.
        this(target, target);
    }

    public PackageDetailView_ViewBinding(PackageDetailView target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing from the source or names a view of
        // another type.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.content_title, "field 'mTitle'", TextView.class);
        target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.content_subtitle, "field 'mSubtitle'", TextView.class);
        target.mIntro = Utils.findRequiredViewAsType(source, R.id.package_intro, "field 'mIntro'", TextView.class);
        target.mPoints = Utils.findRequiredViewAsType(source, R.id.package_points, "field 'mPoints'", TextView.class);
        target.mGetQuoteButton = Utils.findRequiredViewAsType(source, R.id.package_get_quote_button, "field 'mGetQuoteButton'", Button.class);
    }

    @Override
    public void unbind() {
        PackageDetailView target = this.target;
        // Clearing target first makes unbind a one-time call; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mSubtitle = null;
        target.mIntro = null;
        target.mPoints = null;
        target.mGetQuoteButton = null;
    }
}
