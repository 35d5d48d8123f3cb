/*
 * ExpandableListView that measures itself to its content height so that it can sit inside a
 * scrolling parent.
 */
package com.gallador.caresnet.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView embeddable in a ScrollView
 */
public class PBCChildExpandableListView extends ExpandableListView {
    public PBCChildExpandableListView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by an AT_MOST cap of 10000 pixels. The list then
        // grows to fit all its rows up to that height instead of scrolling inside itself.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(10000, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
