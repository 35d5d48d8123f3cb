/*
 * A row showing either a plan extra category or the option chosen in it, with edit and delete
 * buttons. setDetails shows the category, stores it for getCategory and hides both buttons. bind
 * searches every extra of the plan for the option matching a price value and shows that option's
 * title and description. The edit button appears only for an option that is not required, and the
 * delete button only when, in addition, its extra is not required. If no option matches, bind
 * changes nothing.
 */
package com.gallador.caresnet.view;

import com.gallador.caresnet.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallador.caresnet.quote.model.PlanDetails;
import com.gallador.caresnet.quote.model.PlanExtra;
import com.gallador.caresnet.quote.model.PlanOption;
import com.gallador.caresnet.quote.model.PlanOptionPrice;

public class PlanOptionView extends RelativeLayout {

    @BindView(R.id.optionNameText)
    TextView mOptionName;
    @BindView(R.id.optionDetailText)
    TextView mOptionDescription;
    @BindView(R.id.editOptionButton)
    ImageButton mEditButton;
    @BindView(R.id.deleteOptionButton)
    ImageButton mDeleteButton;

    private PlanExtra category;

    public PlanOptionView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_plan_option, this, true);
        ButterKnife.bind(this);
    }

    /**
     * Buttons for each case: not selected, both hidden; selected but the option is required, both
     * hidden; selected and the extra is required, edit only; selected with nothing required, edit
     * and delete.
     */
    private void updateButtonVisibility(boolean selected, boolean optionRequired, boolean required) {
        if ( selected && !optionRequired ) {
            mEditButton.setVisibility(View.VISIBLE);
        }
        else {
            mEditButton.setVisibility(View.GONE);
            mDeleteButton.setVisibility(View.GONE);
            return;
        }

        if ( required ) {
            mDeleteButton.setVisibility(View.GONE);
        }
        else {
            mDeleteButton.setVisibility(View.VISIBLE);
        }
    }

    public void bind(PlanOptionPrice price, PlanDetails plan) {
        for ( PlanExtra extra : plan.getExtras() ) {
            for ( PlanOption option : extra.getOptions() ) {
                // Compares by reference, so the price must be the same object or constant that the
                // option holds.
                if ( option.getOption() == price ) {
                    mOptionName.setText(option.getTitle());
                    mOptionDescription.setText(option.getDescription());
                    updateButtonVisibility(true, option.isRequired(), extra.isRequired());
                    return;
                }
            }
        }
    }

    public PlanExtra getCategory() {
        return category;
    }

    /**
     * The description is hidden when it is null or empty, and shown again when text is present.
     */
    public void setDetails(PlanExtra category) {
        this.category = category;
        mOptionName.setText(category.getTitle());
        if ( TextUtils.isEmpty(category.getDescription()) ) {
            mOptionDescription.setVisibility(GONE);
        }
        else {
            mOptionDescription.setText(category.getDescription());
            mOptionDescription.setVisibility(VISIBLE);
        }

        updateButtonVisibility(false, false, category.isRequired());
    }

    public void setOnDeleteClickListener(OnClickListener listener) {
        mDeleteButton.setOnClickListener(listener);
    }

    public void setOnEditClickListener(OnClickListener listener) {
        mEditButton.setOnClickListener(listener);
    }
}
