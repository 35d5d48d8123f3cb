/*
 * Shows one claim as a list of labelled rows. newInstance stores the claim in the arguments under
 * "CLAIM", and onCreateView reads it back. It then sets the heading to the service description and
 * adds rows through addRow, which drops any row whose text is empty. Row order is display order,
 * and the three INDENTED rows come right after their TITLE row so they read as its breakdown.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.certificate.PBCClaim;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.view.BaseCaresnetFragment;

import app.adapter.DetailListAdapter;

/**
 * Details of one claim line: service, member, dates, status and how the amount was paid.
 */
public class ClaimDetailFragment extends BaseCaresnetFragment {

    public static ClaimDetailFragment newInstance(PBCClaim claim) {
        ClaimDetailFragment fragment = new ClaimDetailFragment();
        Bundle args = new Bundle();
        // Stored as a Serializable in the arguments, so the claim survives the fragment being
        // recreated; onCreateView reads it under the same key.
        args.putSerializable("CLAIM", claim);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Claim Details";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.claim_detail_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_claim_detail, container, false);
        TextView titleView = rootView.findViewById(R.id.claim_detail_title);
        ListView listView = rootView.findViewById(R.id.claim_detail_list);

        // The adapter is set before rows are added; ArrayAdapter's add notifies the list, so each
        // added row shows.
        DetailListAdapter adapter = new DetailListAdapter(inflater.getContext());
        listView.setAdapter(adapter);

        // The claim history opens this screen even when the detail request failed, so the claim
        // can be null; the list then stays empty.
        PBCClaim claim = (PBCClaim) getArguments().getSerializable("CLAIM");
        if (claim == null) {
            return rootView;
        }

        titleView.setText(claim.getServiceDescription());

        addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_service, claim.getServiceDescription());
        addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_member,
                claim.getCoveredLifeFirstName() + " " + claim.getCoveredLifeLastName());
        // formatFullDate returns an empty text for a null date, so a claim without this date gets
        // no row.
        addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_date_of_service, AppUtils.formatFullDate(claim.getDateOfService()));
        addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_date_received, AppUtils.formatFullDate(claim.getDateReceived()));
        addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_status, claim.getStatus());
        addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_reference_number, claim.getDocumentReferenceNumber());
        addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_special_auth_code, claim.getSpecialAuthCode());

        // formatCurrency always returns text such as "$0.00", so the amount rows are kept even
        // when the amount is zero.
        addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_claimed_amount, AppUtils.formatCurrency(claim.getClaimedAmount()));
        addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_eligible_amount, AppUtils.formatCurrency(claim.getEligibleAmount()));
        addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_deductible, AppUtils.formatCurrency(claim.getDeductible()));
        // The "%" suffix makes this text non-empty, so the percentage row always appears.
        addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_payable_percentage, claim.getPayablePercentage() + "%");
        addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_plan_paid, AppUtils.formatCurrency(claim.getPlanPaidAmount()));

        // Added directly rather than through addRow, because a title carries no value and addRow
        // would skip it for its null value.
        adapter.add(new DetailListAdapter.Item(DetailListAdapter.ItemType.TITLE, R.string.claim_detail_other_paid, null));
        addRow(adapter, DetailListAdapter.ItemType.INDENTED, R.string.claim_detail_other_plans_paid, AppUtils.formatCurrency(claim.getOtherPlansPaidAmount()));
        addRow(adapter, DetailListAdapter.ItemType.INDENTED, R.string.claim_detail_other_pbc_plans_paid, AppUtils.formatCurrency(claim.getOtherPbcPlansPaidAmount()));
        addRow(adapter, DetailListAdapter.ItemType.INDENTED, R.string.claim_detail_other_carriers_paid, AppUtils.formatCurrency(claim.getOtherCarriersPaidAmount()));

        addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_hsa_paid, AppUtils.formatCurrency(claim.getHsaPaidAmount()));
        addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_excess_of_credits, AppUtils.formatCurrency(claim.getAmountInExcessOfCredits()));
        addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_paid_amount, AppUtils.formatCurrency(claim.getPaidAmount()));
        addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_payee, claim.getPayee());
        addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_remittance_date, AppUtils.formatFullDate(claim.getRemittanceDate()));

        // Each message goes on its own line inside one row; a null or empty list adds nothing.
        if (claim.getExplanatoryMessages() != null && !claim.getExplanatoryMessages().isEmpty()) {
            addRow(adapter, DetailListAdapter.ItemType.NORMAL, R.string.claim_detail_messages,
                    TextUtils.join("\n", claim.getExplanatoryMessages()));
        }

        return rootView;
    }

    /**
     * Empty values (e.g. a date the claim does not have yet) get no row.
     */
    private void addRow(DetailListAdapter adapter, DetailListAdapter.ItemType type, int labelResId, String value) {
        // TextUtils.isEmpty treats null and "" alike, so missing and blank values both leave that
        // row out.
        if (!TextUtils.isEmpty(value)) {
            adapter.add(new DetailListAdapter.Item(type, labelResId, value));
        }
    }
}
