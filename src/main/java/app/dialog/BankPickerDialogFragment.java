/*
 * Lets the user pick a bank from a searchable list and reports the choice to the hosting context.
 * The factory stores a province code. onCreateView reads the banks from AccountManager and keeps
 * those available in that province. setupList then connects a SearchView to an adapter whose
 * filter narrows the shown banks by name. A tap passes the bank at that filtered position to the
 * BankSelectionListener that onAttach took from the context, and then dismisses. When shown as a
 * dialog, it cannot be cancelled and closes through its back control.
 */
package app.dialog;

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
import com.gallador.caresnet.model.directdeposit.PBCBank;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.view.BasePBCFragment;

import java.util.ArrayList;
import java.util.List;

public class BankPickerDialogFragment extends BasePBCFragment
{
    /**
     * The hosting context must implement this callback, or onAttach throws.
     */
    public interface BankSelectionListener
    {
        void onBankSelected(PBCBank bank);
    }

    private BankSelectionListener listener;

    /**
     * The province code is stored under "PROVINCE", and onCreateView keeps only banks available there.
     */
    public static BankPickerDialogFragment newInstanceForProvince(PBCProvince province)
    {
        String provinceCode = AppUtils.getProvinceCode(province);
        BankPickerDialogFragment dialogFragment = new BankPickerDialogFragment();
        Bundle args = new Bundle();
        args.putString("PROVINCE", provinceCode);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Casts the context to BankSelectionListener. If that fails, it throws a new
     * ClassCastException naming the context and the interface, so a host without the callback
     * fails at attach time rather than on the first tap.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            this.listener = (BankSelectionListener) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + getString(R.string.msgErrorClassCastModifier) + BankSelectionListener.class.getSimpleName());
        }
    }

    @Override
    protected String getScreenName()
    {
        return "Choose Bank Dialog";
    }

    @Override
    protected String getTitleText()
    {
        return getString(R.string.headerBankName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.popup_filterable_list, container, false);

        List<PBCBank> banks = AccountManager.INSTANCE.getBanks();
        List<PBCBank> validBanks = new ArrayList<>();
        // Without a PROVINCE argument the whole bank list is shown. With one, only banks whose
        // available provinces contain that code remain.
        if (getArguments().containsKey("PROVINCE"))
        {
            for (PBCBank bank : banks)
            {
                if (bank.getProvincesAvailable().contains(getArguments().getString("PROVINCE")))
                {
                    validBanks.add(bank);
                }
            }
            banks = validBanks;
        }

        setupList(root, banks);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // All setup below needs a dialog. When getDialog() returns null, the view keeps its
        // inflated state.
        final Dialog dialog = getDialog();
        if (dialog != null)
        {
            // The back key and outside touches cannot close it, which leaves the back control as
            // the way out.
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

    private void setupList(View root, List<PBCBank> banks)
    {
        // The adapter holds the full list for filtering and a separate visible list for display.
        // The search box only feeds the filter.
        final SearchView searchView = root.findViewById(R.id.search_view);
        final ListView listView = root.findViewById(R.id.list_view);
        final BankAdapter adapter = new BankAdapter(getActivity(), banks);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long id)
            {
                // position indexes the filtered list, so it maps to the bank actually tapped. The
                // listener is told before dismiss() runs.
                listener.onBankSelected(adapter.getItem(position));
                dismiss();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(String s)
            {
                // Filtering runs asynchronously through android.widget.Filter, and publishResults
                // later swaps the visible list. Returning false keeps the SearchView's default
                // handling.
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
    }

    /**
     * getItem, getCount and getItemId read visibleBanks instead of ArrayAdapter's own storage. As
     * a result, the latest filter result alone decides which rows are shown and what a tap
     * position refers to.
     */
    private class BankAdapter extends ArrayAdapter<PBCBank> implements Filterable
    {
        /**
         * allBanks is the unfiltered source and is never reassigned. visibleBanks starts as the
         * same list and is replaced by each filter result.
         */
        final BankFilter filter = new BankFilter();
        final int layoutId;
        List<PBCBank> visibleBanks;
        final List<PBCBank> allBanks;

        public BankAdapter(android.content.Context context, List<PBCBank> objects)
        {
            super(context, R.layout.item_filterable_list, objects);
            this.layoutId = R.layout.item_filterable_list;
            this.allBanks = objects;
            this.visibleBanks = objects;
        }

        @Override
        public android.widget.Filter getFilter()
        {
            return filter;
        }

        @Override
        public PBCBank getItem(int position)
        {
            return visibleBanks.get(position);
        }

        @Override
        public int getCount()
        {
            // A null visible list is reported as zero rows.
            return visibleBanks != null ? visibleBanks.size() : 0;
        }

        @Override
        public long getItemId(int position)
        {
            // The id is just the row position, so a bank's id shifts whenever filtering changes
            // the rows.
            return position;
        }

        private class BankFilter extends android.widget.Filter
        {
            /**
             * Matches the query against each bank's getSpinnerName() as a lowercase substring,
             * always over allBanks, so widening a query brings banks back. For example, "Tru"
             * becomes "tru" and keeps "Harbor Trust", because "harbor trust" contains "tru". An
             * empty query keeps every bank.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResults = new FilterResults();
                String token = constraint.toString().toLowerCase();
                final List<PBCBank> list = allBanks;

                int count = list.size();
                // Capacity is set for the case where every bank matches.
                final ArrayList<PBCBank> newValues = new ArrayList<>(count);
                for (int i = 0; i < count; i++)
                {
                    PBCBank filterableString = list.get(i);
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
                // Runs on the UI thread. Replacing the list and then calling notifyDataSetChanged
                // makes getCount and getItem reflect the new matches.
                visibleBanks = (List<PBCBank>) results.values;
                notifyDataSetChanged();
            }
        }

        private class BankViewHolder
        {
            TextView label;
        }

        BankViewHolder holder;

        /**
         * Reuses convertView when one is given. The label lookup is kept in a holder stored as the
         * view tag, so findViewById runs once per inflated row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                LayoutInflater inflater = BankPickerDialogFragment.this.getActivity().getLayoutInflater();
                convertView = inflater.inflate(layoutId, parent, false);

                holder = new BankViewHolder();
                holder.label = convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            }
            else
            {
                holder = (BankViewHolder) convertView.getTag();
            }

            PBCBank currentBank = getItem(position);

            holder.label.setText(currentBank.getSpinnerName());

            return convertView;
        }
    }
}
