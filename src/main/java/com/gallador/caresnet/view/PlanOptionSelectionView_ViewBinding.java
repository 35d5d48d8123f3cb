/*
 * Assigns the five child views of a PlanOptionSelectionView by id and clears them again. The
 * constructor looks up each required view with findRequiredViewAsType, which fails when a view is
 * missing or has a different type. unbind nulls the fields once; a second call throws
 * IllegalStateException.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import butterknife.internal.Utils;

public class PlanOptionSelectionView_ViewBinding implements Unbinder {
    private PlanOptionSelectionView target;

    /**
     * Uses the view as its own lookup root, because the row inflates its layout into itself.
     */
    public PlanOptionSelectionView_ViewBinding(PlanOptionSelectionView target) {
        this(target, target);
    }

    public PlanOptionSelectionView_ViewBinding(PlanOptionSelectionView target, View source) {
        this.target = target;

        target.mRadioButton = Utils.findRequiredViewAsType(source, R.id.radioButton, "field 'mRadioButton'", RadioButton.class);
        target.mMoreInfoButton = Utils.findRequiredViewAsType(source, R.id.moreInfoButton, "field 'mMoreInfoButton'", ImageView.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
        target.mMonthlyCost = Utils.findRequiredViewAsType(source, R.id.cost_per_month, "field 'mMonthlyCost'", TextView.class);
        target.mPerUnitText = Utils.findRequiredViewAsType(source, R.id.per_unit_text, "field 'mPerUnitText'", TextView.class);
    }

    @Override
    public void unbind() {
        PlanOptionSelectionView target = this.target;
        // Clearing target first turns any repeated unbind into an exception instead of a silent
        // no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRadioButton = null;
        target.mMoreInfoButton = null;
        target.mDescription = null;
        target.mMonthlyCost = null;
        target.mPerUnitText = null;
    }
}
