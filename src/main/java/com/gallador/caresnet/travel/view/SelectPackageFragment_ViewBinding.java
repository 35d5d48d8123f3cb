package com.gallador.caresnet.travel.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import j0.c_2;

public class SelectPackageFragment_ViewBinding implements Unbinder {
    private SelectPackageFragment target;

    public SelectPackageFragment_ViewBinding(SelectPackageFragment target, View source) {
        this.target = target;

        // The packages id must exist in the layout that onCreateView inflates.
        target.mRecyclerView = (RecyclerView) c_2.c(source, R.id.packages, "field 'mRecyclerView'", RecyclerView.class);
    }
}
