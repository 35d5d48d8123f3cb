/*
 * Lists a plan option's detail entries in a RecyclerView, one row per PlanOption.OptionInfo with a
 * title, a divider and an HTML body. Callers hand over the whole list through setItems, which
 * redraws every row.
 */
package com.gallador.caresnet.quote;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallador.caresnet.R;
import com.gallador.caresnet.quote.model.PlanOption;

import java.util.List;

public class PlanOptionDetailAdapter extends RecyclerView.Adapter<PlanOptionDetailAdapter.ViewHolder> {
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.body)
        TextView body;

        @BindView(R.id.divider)
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * A raw list whose elements must be PlanOption.OptionInfo, or onBindViewHolder throws
     * ClassCastException; null gives zero rows.
     */
    private List items;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlanOption.OptionInfo optionInfo = (PlanOption.OptionInfo) items.get(position);
        // Title and divider are hidden together for untitled entries and both set back to visible
        // otherwise, because a recycled holder may still carry GONE from an earlier row.
        if (TextUtils.isEmpty(optionInfo.getTitle())) {
            holder.title.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.title.setText(optionInfo.getTitle());
        }
        if (!TextUtils.isEmpty(optionInfo.getDescription())) {
            // Line feeds become <br/> because Html.fromHtml collapses plain newlines;
            // "Deductible\nCopay" therefore renders on two lines.
            String description = optionInfo.getDescription().replaceAll("\\n", "<br/>");
            holder.body.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
        } else {
            // Cleared explicitly so a recycled row does not keep the previous body text.
            holder.body.setText("");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_plan_option_detail, parent,
                false));
    }

    public void setItems(List items) {
        // The list is kept by reference, so later changes made by the caller appear at the next
        // rebind.
        this.items = items;
        notifyDataSetChanged();
    }
}
