/*
 * A checkable row for a single plan option, with a radio button showing the title, a description,
 * a price with its unit, and a more-info icon. The check state is held entirely by the radio
 * button; it is made non-clickable, so only isChecked, setChecked and toggle change it. bind
 * stores the price option that getAnnualCost, getMonthlyCost and getType read, so it must run
 * before they are called.
 */
package com.gallador.caresnet.view;

import com.gallador.caresnet.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallador.caresnet.quote.model.PlanOption;
import com.gallador.caresnet.quote.model.PlanOptionPrice;
import com.gallador.caresnet.quote.model.PriceTable;

import app.dialog.CheckableLayout;

public class PlanOptionSelectionView extends CheckableLayout {

    @BindView(R.id.radioButton)
    RadioButton mRadioButton;
    @BindView(R.id.moreInfoButton)
    ImageView mMoreInfoButton;
    @BindView(R.id.description)
    TextView mDescription;
    @BindView(R.id.cost_per_month)
    TextView mMonthlyCost;
    @BindView(R.id.per_unit_text)
    TextView mPerUnitText;

    private PriceTable.Option selectedOption;
    private PlanOptionPrice selectedPrice;

    public PlanOptionSelectionView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_plan_option_selection, this, true);
        ButterKnife.bind(this);
        // The radio button ignores touches, so the state changes only through the Checkable
        // methods of this row.
        mRadioButton.setClickable(false);
    }

    // Passing true hides the more-info button
    public void setMoreInfoHidden(boolean hidden) {
        mMoreInfoButton.setVisibility(hidden ? View.GONE: View.VISIBLE );
    }

    /**
     * Shows the annual price with the per-year label for travel-cost options and the monthly price
     * for all others. In the monthly case the per-unit text keeps whatever the layout defines.
     */
    public void bind(PlanOption option, PriceTable.Option priceOption) {
        this.selectedPrice = priceOption.option;

        this.selectedOption = priceOption;

        mRadioButton.setText(option.getTitle());

        mDescription.setText(option.getDescription());

        if ( option.getOption().isTravelCost() ) {
            mMonthlyCost.setText(getContext().getString(R.string.plan_option_cost_format,selectedOption.price.annually));
            mPerUnitText.setText(R.string.plan_option_per_year);
        }
        else {
            mMonthlyCost.setText(getContext().getString(R.string.plan_option_cost_format,selectedOption.price.monthly));
        }
    }

    public double getAnnualCost() {
        return selectedOption.price.annually;
    }

    public double getMonthlyCost() {
        return selectedOption.price.monthly;
    }

    public PlanOptionPrice getType() {
        return selectedPrice;
    }

    @Override
    public boolean isChecked() {
        return mRadioButton.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        mRadioButton.setChecked(checked);
    }

    /**
     * Always makes the button visible, even after setMoreInfoHidden(true).
     */
    public void setMoreInfoClickListener(OnClickListener listener) {
        mMoreInfoButton.setVisibility(VISIBLE);
        mMoreInfoButton.setOnClickListener(listener);
    }

    @Override
    public void toggle() {
        mRadioButton.toggle();
    }
}
