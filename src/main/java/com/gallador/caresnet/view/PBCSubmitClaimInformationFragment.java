/*
 * Shows claim information as six sections, each filled with one row per string from its own
 * string-array resource. When shown as a dialog, it cannot be cancelled by back or an outside
 * touch, only by its cancel button when not busy. On large screens, resuming also updates the
 * host's submission progress.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.util.AppUtils;

public class PBCSubmitClaimInformationFragment extends BasePBCFragment {
    @BindView(R.id.claimsNote)
    LinearLayout claimsNote;
    @BindView(R.id.dentalCare)
    LinearLayout dentalCare;
    @BindView(R.id.drugCare)
    LinearLayout drugCare;
    @BindView(R.id.healthCare)
    LinearLayout healthCare;
    @BindView(R.id.introList)
    LinearLayout introList;
    @BindView(R.id.visionCare)
    LinearLayout visionCare;

    /**
     * Inflates each row with container as the layout-params parent but not attached, then adds it
     * to parent in array order; an empty array leaves the section empty.
     */
    private void populateSection(LayoutInflater inflater, ViewGroup container, LinearLayout parent, String[] values) {
        for (String value : values) {
            View view = inflater.inflate(R.layout.intro_detail_layout, container, false);
            ((TextView) view.findViewById(R.id.detail)).setText(value);
            parent.addView(view);
        }
    }

    @Override
    protected String getScreenName() {
        return "Claim Information";
    }

    @Override
    public String getTitleText() {
        return getString(R.string.claim_info_text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_claim_info, container, false);
        ButterKnife.bind(this, view);
        // Sections are filled in this fixed order, and each resource array maps to exactly one
        // container.
        populateSection(inflater, container, this.healthCare, getResources().getStringArray(R.array.health_care_array));
        populateSection(inflater, container, this.visionCare, getResources().getStringArray(R.array.vision_care_array));
        populateSection(inflater, container, this.dentalCare, getResources().getStringArray(R.array.dental_care_array));
        populateSection(inflater, container, this.drugCare, getResources().getStringArray(R.array.drug_care_array));
        populateSection(inflater, container, this.claimsNote, getResources().getStringArray(R.array.claim_note_array));
        populateSection(inflater, container, this.introList, getResources().getStringArray(R.array.intro_array));
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On large screens the host must be PBCMainActivity, or the cast fails. Navigation item 1 is
        // selected on every call.
        if (AppUtils.isLargeScreen(getActivity())) {
            ((PBCMainActivity) getActivity()).updateSubmissionProgress(1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // The back key and outside taps are ignored, so the cancel button is the only way to
            // close the dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getTitleText());
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.findViewById(R.id.backContainer).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.toolbar_title)).setText(getTitleText());
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PBCSubmitClaimInformationFragment.this.isBusy()) {
                        // Closes the dialog captured above rather than calling the fragment's
                        // dismiss.
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
