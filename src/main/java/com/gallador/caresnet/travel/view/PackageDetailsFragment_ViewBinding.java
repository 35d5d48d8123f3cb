package com.gallador.caresnet.travel.view;

import android.view.View;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import j0.c_2;

public class PackageDetailsFragment_ViewBinding implements Unbinder {
    private PackageDetailsFragment target;

    public PackageDetailsFragment_ViewBinding(PackageDetailsFragment target, View source) {
        this.target = target;

        // The package_details id must exist in the layout that onCreateView inflates.
        target.mPackageDetailView = (PackageDetailView) c_2.c(source, R.id.package_details, "field 'mPackageDetailView'", PackageDetailView.class);
    }
}
