/*
 * Binds PackageDetailsFragment's PackageDetailView field to the package_details view in the
 * inflated layout and nulls it on unbind. The lookup fails if that view is missing or of another
 * type, and a second unbind throws IllegalStateException.
 */
package com.gallador.caresnet.travel.view;

import android.view.View;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import butterknife.internal.Utils;

public class PackageDetailsFragment_ViewBinding implements Unbinder {
    private PackageDetailsFragment target;

    public PackageDetailsFragment_ViewBinding(PackageDetailsFragment target, View source) {
        this.target = target;

        target.mPackageDetailView = Utils.findRequiredViewAsType(source, R.id.package_details, "field 'mPackageDetailView'", PackageDetailView.class);
    }

    @Override
    public void unbind() {
        PackageDetailsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPackageDetailView = null;
    }
}
