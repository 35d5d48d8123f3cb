package com.gallador.caresnet.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner that notifies an extra AdapterView.OnItemSelectedListener on every
 * setSelection call, even if the item is already selected.
 */
public class PBCSpinner extends AppCompatSpinner {
    public PBCSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (onItemSelectedListener != null) {
            // Fires even when position was already selected. The listener gets a null parent and
            // view and id 0, so it may rely only on position.
            onItemSelectedListener.onItemSelected(null, null, position, 0);
        }
    }
    public void setonItemSelectedEvenIfUnchangedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }
    OnItemSelectedListener onItemSelectedListener;

}
