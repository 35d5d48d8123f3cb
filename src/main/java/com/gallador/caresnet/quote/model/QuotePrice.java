/*
 * Holds the monthly, annual and travel-cost totals that Quote.calculateQuotePrice fills in, each
 * starting at 0.0.
 */
package com.gallador.caresnet.quote.model;

import android.annotation.SuppressLint;

public class QuotePrice {
    private Double mMonthly = 0.0;
    private Double mAnnually = 0.0;
    private Double mTravelCost = 0.0;

    public Double getAnnually() {
        return mAnnually;
    }

    public Double getMonthly() {
        return mMonthly;
    }

    public Double getTravelCost() {
        return mTravelCost;
    }

    public void setAnnually(final Double annually) {
        mAnnually = annually;
    }

    public void setMonthly(final Double monthly) {
        mMonthly = monthly;
    }

    public void setTravelCost(final Double travelCost) {
        mTravelCost = travelCost;
    }

    /**
     * Formats with the default locale and two decimals, and leaves the travel cost out of the
     * text.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("Monthly: $%.2f; annually: $%.2f", mMonthly, mAnnually);
    }
}
