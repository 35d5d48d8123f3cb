/*
 * Shows the details of one drug coverage record inside a list: one row for each populated field,
 * followed by footers for an optional instruction and a disclaimer with the server's response
 * messages. The record travels through the fragment arguments under the key "DRUG_ITEM".
 * onCreateView builds the rows. onViewCreated then sets up the dialog chrome, but only when the
 * fragment is shown as a dialog, where only the toolbar back button closes it.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.benefits.PBCDrugCoverage;
import com.gallador.caresnet.view.BasePBCFragment;

import app.adapter.DetailListAdapter;

public class DrugDetailsDialogFragment extends BasePBCFragment {

    /**
     * Stores the coverage in the arguments bundle, so it survives fragment recreation; the model
     * must be Serializable.
     */
    public static DrugDetailsDialogFragment newInstance(PBCDrugCoverage pbcDrugCoverage) {
        DrugDetailsDialogFragment fragment = new DrugDetailsDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("DRUG_ITEM", pbcDrugCoverage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Drug Details";
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PBCDrugCoverage item = (PBCDrugCoverage) getArguments().getSerializable("DRUG_ITEM");
        DetailListAdapter adapter = new DetailListAdapter(inflater.getContext());
        View rootView = inflater.inflate(R.layout.fragment_drug_coverage_details, container, false);
        ListView listView = rootView.findViewById(R.id.drug_coverage_list);

        // The header is added before the adapter is set, which older Android versions require for
        // header and footer views.
        View header = inflater.inflate(R.layout.header_drug_coverage_details, container, false);
        listView.addHeaderView(header);

        // The instruction footer is added only for a non-empty instruction. Because it is added
        // before the disclaimer, it appears above the disclaimer.
        if (item != null && item.getPageInstruction() != null && !item.getPageInstruction().isEmpty()) {
            View pageInstruction = inflater.inflate(R.layout.view_drug_coverage_instruction, container, false);
            listView.addFooterView(pageInstruction);

            TextView pageInstructionText = pageInstruction.findViewById(R.id.drug_coverage_instruction);
            pageInstructionText.setText(item.getPageInstruction());
        }

        View disclaimer = inflater.inflate(R.layout.view_drug_coverage_details_disclaimer, container, false);
        listView.addFooterView(disclaimer);
        listView.setAdapter(adapter);

        TextView response = disclaimer.findViewById(R.id.coverage_response);
        StringBuilder sb = new StringBuilder();
        for (String text : item.getResponseMessages()) {
            // Html.fromHtml drops the markup, then literal backslash-n and backslash-t sequences
            // become a real newline and tab. So "a\\nb" shows as two lines. Each message is
            // followed by a blank line.
            sb.append(Html.fromHtml(text).toString().replace("\\n", "\n").replace("\\t", "\t"));
            sb.append("\n\n");
        }
        response.setText(sb);

        // Rows appear in the order they are added. Each simple field gets a row only when it is
        // non-null.
        if (item.getDrugIdentificationNumber() != null)
            adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.NORMAL, R.string.DrugIdentificationNumberLabel, item.getDrugIdentificationNumber()));

        if (item.getDosageForm() != null)
            adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.NORMAL, R.string.DosageLabel, item.getDosageForm()));

        if (item.getDINCoverageStatus() != null)
            adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.NORMAL, R.string.CoverageLabel, item.getDINCoverageStatus()));

        if (item.getOptOutRestriction() != null)
            adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.NORMAL, R.string.BrandDrugLabel, item.getOptOutRestriction()));

        if (item.getCoInsurancePercentage() != null) {
            PBCDrugCoverage.Compensation coInsurancePercentage = item.getCoInsurancePercentage();
            // A non-empty normal value gives a single row. Otherwise a title row and two indented
            // pharmacy rows are added, even if those pharmacy values are null.
            if (!TextUtils.isEmpty(coInsurancePercentage.getNormal())) {
                adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.NORMAL, R.string.CoinsuranceLabel, coInsurancePercentage.getNormal()));
            } else {
                adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.TITLE, R.string.CoinsuranceLabel, null));
                adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.INDENTED, R.string.PreferredPharmacyLabel, coInsurancePercentage.getPreferredPharmacy()));
                adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.INDENTED, R.string.NonParticipatingPharmcyLabel, coInsurancePercentage.getNonParticipatingPharmacy()));
            }
        }

        if (item.getCopayAmount() != null) {
            PBCDrugCoverage.Compensation copayAmount = item.getCopayAmount();
            if (!TextUtils.isEmpty(copayAmount.getNormal())) {
                adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.NORMAL, R.string.CopayLabel, copayAmount.getNormal()));
            } else if (copayAmount.getPreferredPharmacy() != null && copayAmount.getNonParticipatingPharmacy() != null) {
                adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.TITLE, R.string.CopayLabel, null));
                adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.INDENTED, R.string.PreferredPharmacyLabel, copayAmount.getPreferredPharmacy()));
                adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.INDENTED, R.string.NonParticipatingPharmcyLabel, copayAmount.getNonParticipatingPharmacy()));
            }
        }

        if (item.getProfessionalFee() != null) {
            PBCDrugCoverage.Compensation professionalFee = item.getProfessionalFee();
            if (!TextUtils.isEmpty(professionalFee.getNormal())) {
                adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.NORMAL, R.string.ProfessionalFeeLabel, professionalFee.getNormal()));
            } else if (professionalFee.getPreferredPharmacy() != null && professionalFee.getNonParticipatingPharmacy() != null) {
                adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.TITLE, R.string.ProfessionalFeeLabel, null));
                adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.INDENTED, R.string.PreferredPharmacyLabel, professionalFee.getPreferredPharmacy()));
                adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.INDENTED, R.string.NonParticipatingPharmcyLabel, professionalFee.getNonParticipatingPharmacy()));
            }
        }

        if (item.getDeductibleAmount() != null)
            adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.NORMAL, R.string.DeductibleLabel, item.getDeductibleAmount()));

        if (item.getDollarMaximumLifetime() != null)
            adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.NORMAL, R.string.MaximumCoverageAmountLabel, item.getDollarMaximumLifetime()));

        // The maximum quantity row needs both a unit-max object and its visible flag, and it shows
        // the model's prepared display text.
        if (item.getUnitMax() != null && item.getUnitMax().isVisible()) {
            adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.NORMAL, R.string.MaximumQuantityLabel, item.getUnitMaxDisplayText()));
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getDialog is null when the fragment is embedded as an ordinary fragment, and then none
        // of this setup runs.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Back presses and outside touches do not close the dialog, so the toolbar back button
            // is the way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getString(R.string.drug_coverage_details_title));
            // Width fills the screen and height wraps the content, applied after the view exists.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            View titleBar = view.findViewById(R.id.include_main_toolbar);
            titleBar.setVisibility(View.VISIBLE);

            TextView title = view.findViewById(R.id.main_toolbar_title);
            // getTitleText returns null here, so the toolbar title text is empty; the dialog title
            // set above comes from a string resource instead.
            title.setText(getTitleText());

            final View backIndicator = view.findViewById(R.id.main_toolbar_back_button);
            backIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

}
