/*
 * Travel range choices, each pairing a string resource for its label with an int value. getName
 * looks up the label through the Context it is given.
 */
package com.gallador.caresnet.util;

import android.content.Context;

import com.gallador.caresnet.R;

/**
 * Travel range options, each with a display name and a numeric value
 */
public enum TravelRange {

    TRAVELLING(R.string.travel_range_travelling, 7),

    TWO_HOUR_DISTANCE(R.string.travel_range_two_hour_distance, 6),

    OTHER(R.string.travel_range_other, 0);


    private final int mNameResId;

    private final int mValue;

    TravelRange(int nameResId, int mValue) {
        this.mNameResId = nameResId;
        this.mValue = mValue;
    }

    public String getName(Context context) {
        return context.getString(mNameResId);
    }

    public int getValue() {
        return mValue;
    }
}
