package app.plan.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.claims.AccountManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.travel.data.PBCPlan;
import com.gallador.caresnet.travel.data.PBCPlanManager;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.view.ContactUsFragment;

import java.util.List;

/**
 * Shows one row per plan. Rows for selectable plans show the quoted premium and a discount line;
 * other rows show a note and send taps to the contact screen.
 */
public class PlanListAdapter extends RecyclerView.Adapter<PlanListAdapter.PlanViewHolder> {

    private List                 plans;
    private FragmentManager            fragment;
    private OnPlanClickListener listener;

    /**
     * Interface to handle plan click.
     */
    public interface OnPlanClickListener {

        /**
         * Called when plan item is clicked.
         *
         * @param plan     the clicked plan.
         * @param position the position of the clicked item.
         */
        void onPlanClick(PBCPlan plan, int position);
    }

    /**
     * Creates new instance of the adapter.
     *
     * @param plans    the list of plans to display.
     * @param listener the listener for plan clicks.
     */
    public PlanListAdapter(List plans, FragmentManager fragment, OnPlanClickListener listener) {
        // The list is held by reference, so any change the caller makes to it is what later binds
        // read.
        this.plans = plans;
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_plan, parent, false);
        return new PlanViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Reports no rows when the list is null, empty or starts with a null entry. Only the first
        // element is checked for null.
        return plans == null || plans.isEmpty() || plans.get(0) == null ? 0 : plans.size();
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        bindPlan(holder, position);
    }

    /**
     * Binds the plan on given position to the holder.
     *
     * @param holder   the holder to bind the plan to.
     * @param position the position of the plan.
     */
    public void bindPlan(final PlanViewHolder holder, final int position) {
        PBCPlan plan = (PBCPlan) plans.get(position);

        holder.title.setText(holder.itemView.getContext().getString(R.string.msg_plan_title, plan._name));

        // This adapter treats a null result from isAvailable as selectable. Premium details also
        // need a quote total.
        if (plan.isAvailable(PBCPlanManager.INSTANCE.getProfile()) == null && plan._quoteTotal != null) {
            holder.premium.setVisibility(View.VISIBLE);
            holder.premium.setText(plan._quotePremium);
            holder.note.setText(R.string.msg_plan_premium);

            // Strips '$', ',' and '|' before parsing, so "$1,250.00" becomes 1250.00. Any other
            // non-numeric text makes parseDouble throw.
            String totalStr = plan._quoteTotal.replaceAll("[$|,]", "");
            double total    = Double.parseDouble(totalStr);
            // Totals of 10 or less hide the discount line. Without a current certificate the line
            // offers 10% of the total, e.g. 125.00 for 1250.00.
            if (total > 10) {
                if (AccountManager.INSTANCE.getCurrentCertificate() != null) {
                    holder.discount.setText(holder.itemView.getContext().getString(R.string.msg_plan_discount, plan._quoteDiscount));
                    holder.discount.setVisibility(View.VISIBLE);
                } else {
                    holder.discount.setText(holder.itemView.getContext().getString(R.string.msg_plan_potential_discount, AppUtils.formatCurrency(total * 0.1)));
                    holder.discount.setVisibility(View.VISIBLE);
                }
            }
            else {
                holder.discount.setVisibility(View.GONE);
            }
        } else {
            // Every branch sets visibility explicitly because holders are reused and would
            // otherwise keep a previous row's state.
            holder.premium.setVisibility(View.GONE);
            holder.discount.setVisibility(View.GONE);
            holder.note.setText(R.string.msg_select_plans_note);
        }



        // set the click listener for the item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plan and position are read through holder.getAdapterPosition() at click time, not from the
                // bind-time position. Availability is checked again, so a profile change made
                // after binding is honoured.
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                final PBCPlan plan = (PBCPlan) plans.get(position);
                if (plan.isAvailable(PBCPlanManager.INSTANCE.getProfile()) == null)
                    listener.onPlanClick(plan, position);
                else {
                    ContactUsFragment.newInstance().show(fragment, "contact-us-fragment");
                }
            }
        });
    }

    /**
     * View holder for plan item.
     */
    class PlanViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView discount;
        TextView premium;
        TextView note;

        /**
         * Creates new instance of the view holder.
         *
         * @param v the view for the holder.
         */
        PlanViewHolder(View v) {
            super(v);

            title = v.findViewById(R.id.planTitle);
            discount = v.findViewById(R.id.planDiscount);
            premium = v.findViewById(R.id.planPremium);
            note = v.findViewById(R.id.planNote);
        }
    }
}
