/*
 * Shows a health spending account summary by copying values from the plan benefits passed under
 * the argument key "HSA_BENEFIT" into fixed text fields, matched on each benefit's title.
 * onCreateView fills the fields. onViewCreated sets up the dialog: not cancelable, with the back
 * key and the toolbar back button both dismissing it. onStart runs after onViewCreated and, on
 * screens that are not large, widens the window to full screen, replacing the wrap-content height
 * set earlier.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.benefits.PBCBenefit;
import com.gallador.caresnet.model.benefits.PBCBenefitCoverageDescription;
import com.gallador.caresnet.model.benefits.PBCBenefitCoverageDescriptionItem;
import com.gallador.caresnet.model.benefits.PBCItemPairing;
import com.gallador.caresnet.model.benefits.PBCPlanBenefits;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.view.BasePBCFragment;

import java.util.List;

public class HsaSummaryDialogFragment extends BasePBCFragment {

    public static HsaSummaryDialogFragment newInstance(PBCPlanBenefits pbcPlanBenefits) {
        HsaSummaryDialogFragment fragment = new HsaSummaryDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("HSA_BENEFIT", pbcPlanBenefits);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "HSA Summary";
    }

    @Override
    public String getTitleText() {
        return getString(R.string.hsa_summary);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Read from the arguments set in newInstance, so the data survives recreation.
        PBCPlanBenefits planBenefits = (PBCPlanBenefits) getArguments().getSerializable("HSA_BENEFIT");

        View rootView = inflater.inflate(R.layout.fragment_hsa_summary, container, false);

        TextView hsaType = rootView.findViewById(R.id.hsa_summary_type);
        TextView allocationAmount = rootView.findViewById(R.id.hsa_summary_allocation_amount);
        TextView allocationFrequency = rootView.findViewById(R.id.hsa_summary_allocation_frequency);
        TextView benefitPeriod = rootView.findViewById(R.id.hsa_summary_benefit_period);
        TextView carryForwardPeriod = rootView.findViewById(R.id.hsa_summary_carry_forward_period);
        TextView claimRunOffPeriod = rootView.findViewById(R.id.hsa_summary_claim_run_off);
        TextView waitingPeriod = rootView.findViewById(R.id.hsa_summary_waiting_period);


        // Only the first section's first group is read; any other sections or groups are ignored.
        // Empty lists throw IndexOutOfBoundsException.
        List<PBCBenefit> benefits = planBenefits.getBenefitSections().get(0)
                .getBenefitGroups().get(0).getBenefits();
        String hsaValue;
        for (int i = 0; i < benefits.size(); i++) {
            PBCBenefit benefit = benefits.get(i);
            // Each benefit's value is taken from the first description, its first content item and
            // that item's first content entry.
            PBCBenefitCoverageDescription description = benefit.getBenefitCoverageDescriptions().get(0);
            PBCBenefitCoverageDescriptionItem item = description.getContentItems().get(0);
            PBCItemPairing value = item.getValue().getContents().get(0);
            hsaValue = value.getValue();
            // Titles must match exactly. Unknown titles are skipped, and if a title repeats, the
            // later benefit overwrites the field.
            switch (benefit.getTitle()) {
                case "HSA Plan Type":
                    // Html.fromHtml renders any markup in the server value instead of showing raw
                    // tags.
                    hsaType.setText(Html.fromHtml(hsaValue));
                    break;
                case "Allocation Amount":
                    allocationAmount.setText(Html.fromHtml(hsaValue));
                    break;
                case "Allocation Frequency":
                    allocationFrequency.setText(Html.fromHtml(hsaValue));
                    break;
                case "Benefit Period":
                    benefitPeriod.setText(Html.fromHtml(hsaValue));
                    break;
                case "Carry Forward Period":
                    carryForwardPeriod.setText(Html.fromHtml(hsaValue));
                    break;
                case "Claim Submission Run Off Period":
                    claimRunOffPeriod.setText(Html.fromHtml(hsaValue));
                    break;
                case "Waiting Period":
                    waitingPeriod.setText(Html.fromHtml(hsaValue));
                    break;
            }
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Large screens keep the layout set in onViewCreated. Other screens get a full-screen,
            // centred window.
            if (!AppUtils.isLargeScreen(getContext())) {
                // On a phone, show the dialog as full screen
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(params);
            }

            // The transparent window background lets the layout's own background show as the
            // dialog surface.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_background);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Dialog dialog = getDialog();

        if (dialog != null) {
            // Making the dialog non-cancelable would also block the back key, so the key listener
            // below restores back-key dismissal.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setTitle(getTitleText());
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The dialog is dismissed on key release only. The press itself returns false
                    // and is not consumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            View titleBar = view.findViewById(R.id.include_main_toolbar);
            titleBar.setVisibility(View.VISIBLE);

            TextView title = view.findViewById(R.id.main_toolbar_title);
            title.setText(getTitleText());

            final View backIndicator = view.findViewById(R.id.main_toolbar_back_button);
            backIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the fragment is busy. The back-key path above does
                    // not make this check.
                    if (isBusy()) return;

                    dialog.dismiss();
                }
            });
        }
    }
}
