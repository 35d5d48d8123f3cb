/*
 * Binding class for EditPlanOptionFragment's @BindView fields. The constructor looks up each id in
 * the inflated view and writes the result into the fragment's fields, and unbind sets the same
 * fields back to null. Those fields must stay non-private, since this class assigns them directly
 * from the same package.
 */
package com.gallador.caresnet.quote;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

public class EditPlanOptionFragment_ViewBinding implements Unbinder {
    private EditPlanOptionFragment target;

    public EditPlanOptionFragment_ViewBinding(EditPlanOptionFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing from source or the view is not of
        // the given class, and the quoted field name appears in that error.
        target.mIntroText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.introText, "field 'mIntroText'", TextView.class);
        target.mRadioGroupTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.radioGroupTitle, "field 'mRadioGroupTitle'", TextView.class);
        target.mRadioGroupContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.radioGroupContainer, "field 'mRadioGroupContainer'", LinearLayout.class);
        target.mMonthlyTotalCost = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_cost_monthly, "field 'mMonthlyTotalCost'", TextView.class);
        target.mAnnualTotalCost = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_cost_annual, "field 'mAnnualTotalCost'", TextView.class);
        target.mAnnualTravelContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.annualTravelDetail, "field 'mAnnualTravelContainer'", LinearLayout.class);
        target.mTravelCostLabel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.travelCostLabel, "field 'mTravelCostLabel'", TextView.class);
        target.mTravelCostAmount = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.travelCostAmount, "field 'mTravelCostAmount'", TextView.class);
        target.mSaveButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.saveButton, "field 'mSaveButton'", Button.class);
    }

    @Override
    public void unbind() {
        target.mIntroText = null;
        target.mRadioGroupTitle = null;
        target.mRadioGroupContainer = null;
        target.mMonthlyTotalCost = null;
        target.mAnnualTotalCost = null;
        target.mAnnualTravelContainer = null;
        target.mTravelCostLabel = null;
        target.mTravelCostAmount = null;
        target.mSaveButton = null;
    }
}
