/*
 * Lets the user pick a bank branch from a searchable list limited to one province and hands the
 * choice to the hosting activity. The factory stores a province code. onCreateView takes the
 * branches from AccountManager, keeps those whose province equals the code, and builds an adapter
 * whose filter matches the search text against branch names. A tap passes the branch at that
 * filtered position to the BranchSelectionListener that onAttach took from the activity, and then
 * dismisses. As a dialog, it cannot be cancelled and closes through its back control.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.claims.AccountManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.address.PBCProvince;
import com.gallador.caresnet.model.directdeposit.PBCBranch;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.view.BasePBCFragment;

import java.util.ArrayList;
import java.util.List;

public class BranchPickerDialogFragment extends BasePBCFragment
{
    /**
     * The host activity must implement this callback, or attaching fails.
     */
    public interface BranchSelectionListener
    {
        void onBranchSelected(PBCBranch branch);
    }

    private BranchSelectionListener listener;

    public static BranchPickerDialogFragment newInstanceForProvince(PBCProvince province)
    {
        BranchPickerDialogFragment fragment = new BranchPickerDialogFragment();
        // The code is stored under "PROVINCE", and onCreateView lists only branches whose province equals
        // it.
        String provinceCode = AppUtils.getProvinceCode(province);
        Bundle args = new Bundle();
        args.putString("PROVINCE", provinceCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the Activity overload of onAttach. If the activity does not implement
     * BranchSelectionListener, a new ClassCastException naming the activity and the interface is
     * thrown.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            this.listener = (BranchSelectionListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + getString(R.string.msgErrorClassCastModifier) + BranchSelectionListener.class.getSimpleName());
        }
    }

    @Override
    protected String getScreenName()
    {
        return "Choose Branch Dialog";
    }

    @Override
    public String getTitleText()
    {
        return getString(R.string.headerBankBranchName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Null when the arguments have no PROVINCE entry.
        String provinceCode = getArguments().getString("PROVINCE");
        View root = inflater.inflate(R.layout.popup_filterable_list, container, false);
        SearchView searchView = root.findViewById(R.id.search_view);
        final ListView listView = root.findViewById(R.id.list_view);
        List<PBCBranch> branches = AccountManager.INSTANCE.getBranches();

        searchView.setQueryHint(getString(R.string.search_hint_bank_branches));

        List<PBCBranch> validBranches = new ArrayList<>();
        // Unlike the bank picker, a null or empty code yields an empty list rather than every
        // branch. The province comparison uses equals, so it is case-sensitive.
        if (provinceCode != null && !provinceCode.isEmpty())
        {
            for (PBCBranch branch : branches)
            {
                if (branch.getProvince().equals(provinceCode))
                {
                    validBranches.add(branch);
                }
            }
        }

        // The province-filtered list becomes both the adapter's fixed source and its first visible
        // list.
        final BranchAdapter adapter = new BranchAdapter(getActivity(), validBranches);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long id)
            {
                // position indexes the filtered list, so it maps to the branch actually tapped.
                // The listener is told before dismiss() runs.
                BranchPickerDialogFragment.this.listener.onBranchSelected(adapter.getItem(position));
                dismiss();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(String s)
            {
                // Each keystroke refilters asynchronously. Returning false keeps the SearchView's
                // default behaviour.
                adapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s)
            {
                // Submit adds nothing, because the results already follow each text change.
                return false;
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The header and back handling below run only when getDialog() returns a dialog.
        final Dialog dialog = getDialog();
        if (dialog != null)
        {
            // The back key and outside touches cannot close it, so only the back control does.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getTitleText());
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtTitle)).setText(getTitleText());
            view.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Taps on the back control are ignored while isBusy() reports work in
                    // progress.
                    if (isBusy())
                        return;
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Serves rows from visibleBranches rather than ArrayAdapter's internal list, so getCount,
     * getItem and tap positions follow the latest filter result.
     */
    private class BranchAdapter extends ArrayAdapter<PBCBranch> implements Filterable
    {
        final BranchFilter filter = new BranchFilter();
        final Context context;
        final int layoutId;
        final List<PBCBranch> allBranches;
        /**
         * Replaced by each filter result, while allBranches keeps the province list used for every
         * search.
         */
        List<PBCBranch> visibleBranches;


        public BranchAdapter(Context context, List<PBCBranch> objects)
        {
            super(context, R.layout.item_filterable_list, objects);
            this.context = context;
            this.layoutId = R.layout.item_filterable_list;
            this.allBranches = objects;
            this.visibleBranches = objects;
        }

        @Override
        public BranchFilter getFilter()
        {
            return filter;
        }

        @Override
        public PBCBranch getItem(int position)
        {
            return visibleBranches.get(position);
        }

        @Override
        public int getCount()
        {
            // There is no null guard here, so visibleBranches must stay non-null. The constructor
            // and publishResults both assign lists created in this file.
            return visibleBranches.size();
        }

        @Override
        public long getItemId(int position)
        {
            // The id is the row position, so it shifts whenever filtering changes the rows.
            return position;
        }


        private class BranchFilter extends android.widget.Filter
        {
            /**
             * Tests each branch's getSpinnerName() for the query as a lowercase substring, always
             * over allBranches. For example, "MAIN" becomes "main" and matches both "Main Street"
             * and "Westmain". An empty query matches every branch.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResults = new FilterResults();
                String token = constraint.toString().toLowerCase();
                final List<PBCBranch> list = allBranches;

                int count = list.size();
                final ArrayList<PBCBranch> newValues = new ArrayList<>(count);
                for (int i = 0; i < count; i++)
                {
                    PBCBranch filterableString = list.get(i);
                    if (filterableString.getSpinnerName().toLowerCase().contains(token))
                    {
                        newValues.add(filterableString);
                    }
                }

                filterResults.values = newValues;
                filterResults.count = newValues.size();
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Runs on the UI thread. Swapping the list and then notifying makes the ListView
                // redraw with the new matches.
                visibleBranches = (List<PBCBranch>) results.values;
                notifyDataSetChanged();
            }
        }

        private class BranchViewHolder
        {
            TextView label;
        }


        BranchViewHolder holder;

        /**
         * Inflates a row only when no convertView is given. The holder stored as the view tag
         * saves repeated findViewById calls on recycled rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                LayoutInflater inflater = BranchPickerDialogFragment.this.getActivity().getLayoutInflater();
                convertView = inflater.inflate(layoutId, parent, false);

                holder = new BranchViewHolder();
                holder.label = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            }
            else
            {
                holder = (BranchViewHolder) convertView.getTag();
            }

            holder.label.setText(getItem(position).getSpinnerName());

            return convertView;
        }
    }
}
