/*
 * Shows drug coverage for one covered life in two parts. When the view is created, it loads the
 * "Drug" plan benefits only to decide whether to show a header, which opens benefit details when
 * tapped. A SearchView sends queries of five or more characters to AccountManager.getDrugCoverage.
 * The results are split into plain coverage entries, which fill a DrugCoverageAdapter whose rows
 * open a drug details dialog, and entries carrying custom messages, which are shown as text. The
 * header view, the headerEnabled flag and the list's adapter are shared by the load callback, the
 * search callbacks, showHeaderIfListEmpty and removeHeader.
 */
package com.gallador.caresnet.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import app.claims.AccountManager;
import app.dialog.BenefitDetailFragment;
import app.dialog.DrugDetailsDialogFragment;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.benefits.PBCBenefit;
import com.gallador.caresnet.model.benefits.PBCBenefitCoverageDescription;
import com.gallador.caresnet.model.benefits.PBCBenefitCoverageDescriptionItem;
import com.gallador.caresnet.model.benefits.PBCBenefitEligibilityDetail;
import com.gallador.caresnet.model.benefits.PBCBenefitGroup;
import com.gallador.caresnet.model.benefits.PBCBenefitSection;
import com.gallador.caresnet.model.benefits.PBCDrugCoverage;
import com.gallador.caresnet.model.benefits.PBCItemPairing;
import com.gallador.caresnet.model.benefits.PBCPlanBenefits;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.DialogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrugCoverageFragment extends BaseCaresnetFragment {
    private ProgressBar progressBar;
    private ListView drugListView;
    private TextView errorTextView;
    private TextView emptyTextView;
    private SearchView searchView;
    private View headerView;
    /**
     * True only after the load finds a value in the first content pairing; it gates
     * showHeaderIfListEmpty, so a header that never qualified is never shown.
     */
    private boolean headerEnabled;

    private int coveredLifeId;

    /**
     * Caches the four text views of one row layout; the holder is stored as the row's tag so
     * recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView brandNameView;
        private TextView dosageFormView;
        private TextView dinView;
        private TextView statusView;
    }

    /**
     * The ArrayAdapter superclass supplies the count from the same list, while getView does all
     * row binding itself.
     */
    private class DrugCoverageAdapter extends ArrayAdapter {
        final Context context;
        final int layoutId;
        final List drugs;
        /**
         * One holder field for the whole adapter, reassigned on every getView call; it is only
         * valid for the row being bound.
         */
        ViewHolder viewHolder;

        public DrugCoverageAdapter(Context context, List drugs) {
            super(context, R.layout.list_item_drug_coverage, drugs);
            this.context = context;
            layoutId = R.layout.list_item_drug_coverage;
            this.drugs = drugs;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View listViewItem;
            // A null convertView means a new row must be inflated; otherwise the recycled row's
            // tag already holds its views.
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                listViewItem = inflater.inflate(layoutId, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.brandNameView = listViewItem.findViewById(R.id.text_view_drug_brand_name);
                viewHolder.dosageFormView = listViewItem.findViewById(R.id.text_view_dosage_form);
                viewHolder.dinView = listViewItem.findViewById(R.id.text_view_din);
                viewHolder.statusView = listViewItem.findViewById(R.id.text_view_coverage_status);
                listViewItem.setTag(viewHolder);
            } else {
                listViewItem = convertView;
                viewHolder = (ViewHolder) listViewItem.getTag();
            }
            viewHolder.brandNameView.setText(((PBCDrugCoverage) drugs.get(position)).getDrugBrandName());
            viewHolder.dosageFormView.setText(((PBCDrugCoverage) drugs.get(position)).getDosageForm());
            viewHolder.dinView.setText(((PBCDrugCoverage) drugs.get(position)).getDrugIdentificationNumber());
            viewHolder.statusView.setText(((PBCDrugCoverage) drugs.get(position)).getDINCoverageStatus());
            // The listener is replaced on every bind because a recycled row now stands for a
            // different position.
            listViewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while isViewBusy() reports true.
                    if (isViewBusy()) {
                        return;
                    }
                    DialogFragment dialog =
                        DrugDetailsDialogFragment
                            .newInstance((PBCDrugCoverage) drugs.get(position));
                    dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Base_V14_Theme_AppCompat_Dialog);
                    dialog.show(getFragmentManager(), getString(R.string.drug_details_label));
                }
            });
            return listViewItem;
        }
    }

    public static DrugCoverageFragment newInstance(int coveredLifeId) {
        DrugCoverageFragment fragment = new DrugCoverageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("COVERED_LIFE_ID", coveredLifeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        coveredLifeId = bundle.getInt("COVERED_LIFE_ID");

        final View view = inflater.inflate(R.layout.fragment_benefits_drug_coverage,
            container, false);
        progressBar = view.findViewById(R.id.progress_bar);
        drugListView = view.findViewById(R.id.listview_drugs);
        errorTextView = view.findViewById(R.id.errorTextView);
        emptyTextView = view.findViewById(R.id.empty_text_view);
        searchView = view.findViewById(R.id.search_view);
        searchView.setQueryHint(getString(R.string.drug_search_hint_medication));
        headerView = view.findViewById(R.id.view_benefits_drug_coverage_header);

        DrugCoverageFragment.DrugCoverageAdapter drugAdapter = this.new DrugCoverageAdapter(
            this.getActivity(), new ArrayList());
        drugListView.setAdapter(drugAdapter);

        // Reset before each load so the header stays hidden unless this load finds header content.
        headerEnabled = false;
        progressBar.setVisibility(View.VISIBLE);
        AccountManager.INSTANCE.getPlanBenefits(getContext(), coveredLifeId, "Drug", new AccountManager.ResultCallback() {
            @Override
            public void onResult(Object result, PBCError errors[]) {
                handleResult((List<PBCPlanBenefits>) result, errors);
            }

            public void handleResult(List<PBCPlanBenefits> result, PBCError errors[]) {
                // The progress bar is hidden and the search field shown before any outcome is
                // checked, so both happen even on error.
                progressBar.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                // A "VOLLEY_PAUSE_BYPASS" message ends handling silently. Other messages are
                // stripped of HTML and joined with newlines; e.g. "<b>A</b>" and "B" give "A\nB".
                if (errors != null) {
                    StringBuilder sb = new StringBuilder();
                    for(PBCError error : errors) {
                        if (error.getMessage().equals("VOLLEY_PAUSE_BYPASS")) {
                            return;
                        }
                        if (sb.length() > 0) {
                            sb.append('\n');
                        }
                        sb.append(Html.fromHtml(error.getMessage()).toString());
                    }
                    if (sb.length() > 0) {
                        errorTextView.setText(sb.toString());
                        errorTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Walks the first element of each level in turn: plan benefits, section,
                    // group, benefit, coverage description, content item, pairing. A null or empty
                    // level stops the walk silently and leaves headerEnabled false.
                    if (result.size() > 0) {
                        List<PBCBenefitSection> benefitSections = result.get(0).getBenefitSections();
                        if (benefitSections != null && benefitSections.size() > 0) {
                            List<PBCBenefitGroup> benefitGroups = benefitSections.get(0).getBenefitGroups();
                            if (benefitGroups != null && benefitGroups.size() > 0) {
                                final List<PBCBenefit> benefits = benefitGroups.get(0).getBenefits();
                                if (benefits != null && benefits.size() > 0) {
                                    List<PBCBenefitCoverageDescription> rules = benefits.get(0).getBenefitCoverageDescriptions();
                                    if (rules != null && rules.size() > 0) {
                                        List<PBCBenefitCoverageDescriptionItem> item = rules.get(0).getContentItems();
                                        if (item != null && item.size() > 0) {
                                            List<PBCItemPairing> pairs = item.get(0).getValue().getContents();
                                            if (pairs != null && pairs.size() > 0) {
                                                // set header and view details
                                                if (pairs.get(0).getValue() != null) {
                                                    headerView.setVisibility(View.VISIBLE);
                                                    headerEnabled = true;
                                                }
                                                // The tap handler keeps the final benefits list and
                                                // always opens the first benefit.
                                                headerView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        PBCBenefit benefit = benefits.get(0);
                                                        // Eligibility details are fetched and attached to
                                                        // the coverage descriptions first; without them the
                                                        // detail dialog opens straight away.
                                                        if (benefit.hasBenefitEligibilityDetails()) {
                                                            showAlert(getString(R.string.loading_data));
                                                            AccountManager.INSTANCE.getPlanBenefitEligibility(getContext(), coveredLifeId, benefit.getBenefitID(), "Drug", new AccountManager.ResultCallback() {
                                                                @Override
                                                                public void onResult(Object result, PBCError errors[]) {
                                                                    handleEligibilityResult((List<PBCBenefitEligibilityDetail>) result, errors);
                                                                }

                                                                public void handleEligibilityResult(List<PBCBenefitEligibilityDetail> detailList, PBCError errors[]) {
                                                                    dismissProgress();
                                                                    // A null or empty error array both count as success;
                                                                    // otherwise errors are shown and no dialog opens.
                                                                    if (errors == null || errors.length == 0) {
                                                                        Iterator<PBCBenefitEligibilityDetail> iterator = detailList.iterator();
                                                                        if (iterator.hasNext()) {
                                                                            PBCBenefitEligibilityDetail detail = iterator.next();
                                                                            List<PBCBenefitCoverageDescription> descriptionList = benefit.getBenefitCoverageDescriptions();
                                                                            // Attach the consecutive eligibility details that match each coverage rule
                                                                            for (PBCBenefitCoverageDescription description : descriptionList) {
                                                                                List<PBCBenefitEligibilityDetail> details = new ArrayList<>();
                                                                                // The rule keys are strings on the description but
                                                                                // ints on the detail, so they are parsed before
                                                                                // comparing.
                                                                                int ruleSequenceNumber = Integer.parseInt(description.getRuleSequenceNumber());
                                                                                int ruleType = Integer.parseInt(description.getRuleType());
                                                                                int structId = Integer.parseInt(description.getStructID());
                                                                                // One iterator is shared across all descriptions, so
                                                                                // details are used up in order. For example,
                                                                                // descriptions (seq,type,struct) (1,1,1) and (2,1,1)
                                                                                // with details [(1,1,1),(2,1,1)]: each description
                                                                                // takes one detail. A detail that does not match
                                                                                // stays pending for the next description.
                                                                                while (detail != null && detail.getRuleSequenceNumber() == ruleSequenceNumber
                                                                                    && detail.getRuleType() == ruleType && detail.getStructID() == structId) {
                                                                                    details.add(detail);
                                                                                    if (iterator.hasNext()) {
                                                                                        detail = iterator.next();
                                                                                    } else {
                                                                                        detail = null;
                                                                                    }
                                                                                    // With no treatment site, or one of zero or less, at
                                                                                    // most one detail is attached per description. A
                                                                                    // positive site keeps taking consecutive matching
                                                                                    // details.
                                                                                    int treatmentSite = description.getDentalTreatmentSite() != null ?
                                                                                        Integer.parseInt(description.getDentalTreatmentSite()) : 0;
                                                                                    if (treatmentSite <= 0) {
                                                                                        break;
                                                                                    }
                                                                                }
                                                                                // Assigned even when nothing matched, so every
                                                                                // description ends up with a list, possibly empty.
                                                                                description.mBenefitDetails = details;
                                                                            }
                                                                        }
                                                                    } else {
                                                                        showErrors(errors, null);
                                                                        return;
                                                                    }
                                                                    BenefitDetailFragment detailFragment = BenefitDetailFragment.newInstance(benefit);
                                                                    // An IllegalStateException from showing the dialog
                                                                    // is swallowed, so the callback ends without a
                                                                    // dialog instead of failing.
                                                                    try {
                                                                        showDialogIfOnline(detailFragment);
                                                                    } catch (IllegalStateException ignored) {
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            BenefitDetailFragment detailFragment = BenefitDetailFragment.newInstance(benefit);
                                                            showDialogIfOnline(detailFragment);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached on every error-free load, whether or not the header was enabled.
                    errorTextView.setVisibility(View.GONE);
                }
            }
        });

        // Submit handles a fresh search; text change handles clearing the field.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // If getActivity() is null, the list is left untouched and false is returned.
                if (getActivity() == null) {
                    return false;
                }
                // Reset the list view
                drugListView.setAdapter(null);
                // The list is already cleared here. A query of four characters gets the summary
                // dialog, while five or more start the search.
                if (query.length() < 5) {
                    DialogHelper.showMessageDialog(getActivity(),
                        R.string.drug_search_summary_title,
                        R.string.drug_search_summary_message)
                        .show();
                } else {
                    // The header comes back, if enabled, while the new search runs.
                    showHeaderIfListEmpty();
                    showAlert(getString(R.string.loading_data));
                    AccountManager.INSTANCE.getDrugCoverage(getContext(), query, coveredLifeId, new AccountManager.ResultCallback() {
                        @Override
                        public void onResult(Object result, PBCError errors[]) {
                            handleResult((List<PBCDrugCoverage>) result, errors);
                        }

                        public void handleResult(List<PBCDrugCoverage> result, PBCError errors[]) {
                            dismissProgress();
                            if (errors == null) {
                                // A successful search removes the header; an error leaves it as it
                                // was.
                                removeHeader();
                                if (result != null) {
                                    List<PBCDrugCoverage> coverageList = new ArrayList<>();
                                    List<PBCDrugCoverage> medicalList = new ArrayList<>();
                                    for (PBCDrugCoverage coverage : result) {
                                        // Entries with a non-empty custom message are kept apart
                                        // and only shown as text when no plain coverage entry
                                        // exists.
                                        if (coverage.getDrugCustomMessage() != null && !coverage.getDrugCustomMessage().isEmpty()) {
                                            medicalList.add(coverage);
                                        } else {
                                            coverageList.add(coverage);
                                        }
                                    }
                                    if (coverageList.size() > 0) {
                                        // Populate your list view
                                        emptyTextView.setVisibility(View.GONE);
                                        drugListView.setAdapter(new DrugCoverageAdapter(getActivity(), coverageList));
                                    } else {
                                        // Each message is followed by a newline. An empty result
                                        // list gets here too, leaving the empty view visible with
                                        // empty text.
                                        StringBuilder customMsg = new StringBuilder();
                                        for (PBCDrugCoverage er : medicalList) {
                                            customMsg.append(er.getDrugCustomMessage()).append("\n");
                                        }
                                        emptyTextView.setText(customMsg.toString());
                                        emptyTextView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Only a null result gets the standard empty-search message.
                                    emptyTextView.setText(getResources().getString(R.string.drug_search_empty_message));
                                    emptyTextView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                showErrors(errors, null);
                            }
                        }
                    });
                }

                // Close the keyboard
                searchView.clearFocus();

                // Reports the submit as handled, including the short-query dialog case.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Clearing the field empties the list and restores the header if it is enabled.
                if (query == null || query.length() == 0) {
                    drugListView.setAdapter(null);
                    showHeaderIfListEmpty();
                }
                // Returning false leaves text-change handling to the SearchView's default
                // behaviour.
                return false;
            }
        });

        // Only letters, digits and spaces are accepted in the search field
        EditText etSearch = searchView.findViewById(R.id.search_src_text);
        if (etSearch != null) {
            etSearch.setTypeface(null, Typeface.NORMAL);
            InputFilter filter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Each inserted chunk is checked as a whole: pasting "abc-1" inserts nothing,
                    // and a deletion's empty source passes.
                    String allowed = "[a-zA-Z0-9 ]*";
                    if (source.toString().matches(allowed)) {
                        return source;
                    } else {
                        return "";
                    }
                }
            };
            // This replaces any filters the search field already had.
            etSearch.setFilters(new InputFilter[]{filter});
        }

        return view;
    }

    @Override
    protected String getScreenName() {
        return "Drug Coverage";
    }

    private void showHeaderIfListEmpty() {
        // The header is shown only when the list has at most one header view and the load enabled
        // it.
        if (drugListView.getHeaderViewsCount() <= 1) {
            if (headerEnabled) {
                headerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.title_benefits);
    }

    @Override
    public boolean shouldUpdateActionBar() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Takes focus off the search field when the fragment pauses.
        searchView.clearFocus();
    }

    private void removeHeader() {
        // Detaches headerView if the list holds it as a header and hides it; showHeaderIfListEmpty
        // can make it visible again.
        drugListView.removeHeaderView(headerView);
        headerView.setVisibility(View.GONE);
    }
}
