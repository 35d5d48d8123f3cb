/*
 * Assigns the four child views of a PlanOptionView by id and clears them. Each lookup fails if its
 * view is missing or of the wrong type. A second unbind throws IllegalStateException because
 * target is already null.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import butterknife.internal.Utils;

public class PlanOptionView_ViewBinding implements Unbinder {
    private PlanOptionView target;

    public PlanOptionView_ViewBinding(PlanOptionView target) {
        // The view serves as its own lookup root, because the row inflates its layout into itself.
        this(target, target);
    }

    public PlanOptionView_ViewBinding(PlanOptionView target, View source) {
        this.target = target;

        target.mOptionName = Utils.findRequiredViewAsType(source, R.id.optionNameText, "field 'mOptionName'", TextView.class);
        target.mOptionDescription = Utils.findRequiredViewAsType(source, R.id.optionDetailText, "field 'mOptionDescription'", TextView.class);
        target.mEditButton = Utils.findRequiredViewAsType(source, R.id.editOptionButton, "field 'mEditButton'", ImageButton.class);
        target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.deleteOptionButton, "field 'mDeleteButton'", ImageButton.class);
    }

    @Override
    public void unbind() {
        PlanOptionView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mOptionName = null;
        target.mOptionDescription = null;
        target.mEditButton = null;
        target.mDeleteButton = null;
    }
}
