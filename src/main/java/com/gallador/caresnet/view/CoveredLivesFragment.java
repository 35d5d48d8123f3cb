/*
 * Shows the account's covered lives in a list, taking them from the AccountManager cache or, when
 * the cache is empty, fetching them asynchronously. populateList drops entries with status 4 and
 * binds the rest to CoveredLifeAdapter. Tapping an entry dismisses this fragment and opens
 * BenefitsFragment for the chosen covered life ID. When the fragment runs as a dialog,
 * onViewCreated sizes the window and shows a title bar whose close button respects isBusy.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.claims.AccountManager;
import app.dialog.MessageDialogFragment;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.certificate.PBCCoveredLife;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Lists the covered lives so one can be selected
 */
public class CoveredLivesFragment extends BasePBCFragment {
    /**
     * Holds PBCCoveredLife objects; it is replaced by the fetched list and then by the filtered
     * copy made in populateList.
     */
    private List coveredLives;
    private ListView listView;

    public CoveredLivesFragment() {
        // The list comes from the cache. When it is null or empty, onCreateView fetches it instead.
        coveredLives = AccountManager.INSTANCE.getCachedCoveredLives();
    }

    /**
     * The arguments bundle is empty, since the fragment takes no parameters.
     */
    public static CoveredLivesFragment newInstance() {
        CoveredLivesFragment fragment = new CoveredLivesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * populateList needs listView and coveredLives to be set, which onCreateView does before calling it.
     * collect builds a new list, so the list read from the cache is not altered.
     */
    private void populateList() {
        // leave out covered lives whose status is 4
        coveredLives = (List) coveredLives.stream()
                .filter(life -> ((PBCCoveredLife) life).getStatus() != 4)
                .collect(Collectors.toList());

        // The adapter is backed by the filtered list, so click positions index the filtered
        // entries.
        CoveredLifeAdapter adapter = new CoveredLifeAdapter(getActivity(), coveredLives);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
                PBCCoveredLife life = (PBCCoveredLife) adapter.getItem(position);
                BenefitsFragment fragment = BenefitsFragment.newInstance(life.getCoveredLifeID());

                // This fragment is dismissed before the benefits screen is shown.
                dismiss();

                // On large screens, BenefitsFragment is shown as an overlay without a back-stack
                // entry, and then a MessageDialogFragment is shown with one. On phones,
                // BenefitsFragment alone goes on the back stack.
                if (AppUtils.isLargeScreen(getActivity())) {
                    showOverlayFragment(fragment, false, getString(R.string.title_benefits));
                    showFragment(new MessageDialogFragment(), true, getString(R.string.title_certificate));
                } else {
                    showFragment(fragment, true, getString(R.string.title_resources));
                }
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "Select a Covered Life";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.lives_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lives, container, false);
        listView = view.findViewById(R.id.listview);

        // A null or empty cache triggers the fetch, and the list is populated only when the
        // callback delivers a non-empty result.
        if (coveredLives == null || coveredLives.isEmpty()) {
            AccountManager.INSTANCE.getCoveredLives(getContext(), new AccountManager.ResultCallback() {
                @Override
                public void onResult(Object result, PBCError[] errors) {
                    onLivesLoaded((List)result, errors);
                }

                public void onLivesLoaded(List lives, final PBCError[] errors) {
                    // The callback can arrive after the fragment has been removed, when getString
                    // and getActivity are no longer usable, so such results are dropped.
                    if (!CoveredLivesFragment.this.isAdded()) {
                        return;
                    }
                    if (errors == null) {
                        // A successful but empty result is reported through showErrors, which
                        // shows a non-null default message as it is.
                        if (lives == null || lives.isEmpty()) {
                            showErrors(errors, getString(R.string.general_permissions_error));
                        } else {
                            coveredLives = lives;
                            populateList();
                        }
                    } else {
                        // With a null default message, showErrors joins the errors' messages, one
                        // per line.
                        showErrors(errors, null);
                    }
                }
            });
        } else {
            populateList();
        }

        return view;
    }

    /**
     * When shown as a dialog, size it and set up its title bar
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getDialog() is null when the fragment is embedded rather than shown as a dialog, and
        // then the title bar is left as the layout defines it.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setTitle(getTitleText());
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.findViewById(R.id.title_bar_layout).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.title_bar_title)).setText(getTitleText());
            view.findViewById(R.id.title_bar_close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button is ignored while isBusy() is true.
                    if (!isBusy()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    private class CoveredLifeAdapter extends ArrayAdapter {
        final Context context;
        final int layoutResId;
        final List lives;
        /**
         * A single holder field is reused across calls and points at the holder of the row
         * currently being bound.
         */
        CoveredLifeViewHolder holder;

        public CoveredLifeAdapter(final Context context, final List data) {
            super(context, R.layout.listitem_covered_life, data);
            layoutResId = R.layout.listitem_covered_life;
            this.context = context;
            this.lives = data;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View row = convertView;

            // New rows are inflated and tagged with a holder; recycled rows reuse their tagged
            // holder, so findViewById runs only once per row.
            if (row == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);

                holder = new CoveredLifeViewHolder();
                holder.nameView = row.findViewById(R.id.txt_name);
                row.setTag(holder);
            } else {
                holder = (CoveredLifeViewHolder) row.getTag();
            }

            // Each row shows only the dependant name of its covered life.
            PBCCoveredLife life = (PBCCoveredLife) getItem(position);
            holder.nameView.setText(life.getDependantName());
            return row;
        }
    }

    private class CoveredLifeViewHolder {
        TextView nameView;
    }
}
