/*
 * Binds SelectPackageFragment's RecyclerView field to the packages view in the inflated layout and
 * nulls it on unbind. The lookup fails if that view is missing or is not a RecyclerView, and
 * unbinding twice throws IllegalStateException.
 */
package com.gallador.caresnet.travel.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import butterknife.internal.Utils;

public class SelectPackageFragment_ViewBinding implements Unbinder {
    private SelectPackageFragment target;

    public SelectPackageFragment_ViewBinding(SelectPackageFragment target, View source) {
        this.target = target;

        // Must run after the fragment's layout is inflated, since the lookup searches the given
        // source view.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.packages, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SelectPackageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
