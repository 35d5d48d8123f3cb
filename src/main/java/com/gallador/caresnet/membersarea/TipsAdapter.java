package com.gallador.caresnet.membersarea;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gallador.caresnet.R;
import com.gallador.caresnet.view.BaseCaresnetFragment;

import java.util.List;

/**
 * The health tips in a RecyclerView, for screens larger than a phone. Each row is bound by a
 * HealthTipsAdapter, so both lists show and open a tip the same way.
 */
public class TipsAdapter extends RecyclerView.Adapter<TipsAdapter.TipViewHolder> {

    private final HealthTipsAdapter tips;

    public TipsAdapter(List<HealthAndWellnessTip> tips, BaseCaresnetFragment fragment) {
        this.tips = new HealthTipsAdapter(tips, fragment);
    }

    @Override
    public TipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TipViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.health_and_wellness_tip_view, parent, false));
    }

    @Override
    public void onBindViewHolder(TipViewHolder holder, int position) {
        tips.getView(position, holder.itemView, null);
    }

    @Override
    public int getItemCount() {
        return tips.getCount();
    }

    static class TipViewHolder extends RecyclerView.ViewHolder {
        TipViewHolder(View itemView) {
            super(itemView);
        }
    }
}
