/*
 * A travel step screen that hosts a PackageDetailView for one plan. newInstance stores the plan,
 * position and optional error in the arguments and registers the listener as the target fragment.
 * onCreateView inflates the step layout and pushes those arguments into the view. onResume hands
 * the target fragment to the view as its package-selected listener. The plan and error pass
 * through the Bundle as Serializable values.
 */
package com.gallador.caresnet.travel.view;

import com.gallador.caresnet.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallador.caresnet.travel.data.PBCError;
import com.gallador.caresnet.travel.data.PBCPlan;

import travel.BaseTravelFragment;
import app.travel.ui.PlanStep;

public class PackageDetailsFragment extends BaseTravelFragment {
    @BindView(R.id.package_details)
    PackageDetailView mPackageDetailView;

    /**
     * The listener must be a Fragment that also implements PackageSelectedListener. The cast
     * throws for a non-Fragment, and setTargetFragment rejects a Fragment that is not a listener.
     */
    public static PackageDetailsFragment newInstance(PBCPlan plan, PBCError error, int position, PackageDetailView.PackageSelectedListener listener) {
        PackageDetailsFragment fragment = new PackageDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("plan", plan);
        args.putInt("position", position);
        // The "error" key is written only for a non-null error, so onCreateView uses containsKey
        // to tell the two cases apart.
        if (error != null) {
            args.putSerializable("error", error);
        }
        fragment.setTargetFragment((Fragment) listener, 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Travel Package Details";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.package_details_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflateStepView(inflater, R.layout.travel_fragment_package_details, container, PlanStep.NULL);
        ButterKnife.bind(this, parentView);
        // Position and error are set before the plan because each setter re-renders and the view
        // does nothing until it has a plan; setPlan then draws with both values in place.
        mPackageDetailView.setPosition(getArguments().getInt("position", 0));
        if (getArguments().containsKey("error")) {
            mPackageDetailView.setError((PBCError) getArguments().getSerializable("error"));
        }
        mPackageDetailView.setPlan((PBCPlan) getArguments().getSerializable("plan"));
        // Child fragment manager that the view uses to show its contact-us dialog.
        mPackageDetailView.setFragmentManager(getChildFragmentManager());
        return parentView;
    }

    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        // A null fragment fails the instanceof test too, so it throws IllegalArgumentException
        // rather than clearing the target.
        if (fragment instanceof PackageDetailView.PackageSelectedListener) {
            super.setTargetFragment(fragment, requestCode);
        } else {
            throw new IllegalArgumentException("Fragment passed to setTargetFragment must implement PackageSelectedListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view gets a listener only when getTargetFragment() returns a PackageSelectedListener.
        // Otherwise the quote button does nothing.
        if ((getTargetFragment() != null) && (getTargetFragment() instanceof PackageDetailView.PackageSelectedListener)) {
            mPackageDetailView.setPackageSelectedListener((PackageDetailView.PackageSelectedListener) getTargetFragment());
        }
    }
}
