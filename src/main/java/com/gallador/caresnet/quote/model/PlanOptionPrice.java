/*
 * Enumerates the priced plan options, each with a key, a sort priority, a PlanExtra category and a
 * travel-cost flag. Quote uses the category so that only one option per category is selected, the
 * priority to order options, and the flag to price travel add-ons apart from the monthly and
 * annual totals.
 */
package com.gallador.caresnet.quote.model;

public enum PlanOptionPrice {
    CORE("core", 0, new PlanExtra("core"), false),
    // Extras
    ESSENTIAL_RX("ess_rx", 2, new PlanExtra("prescription_drugs"), false),
    ESSENTIAL_DENTAL("ess_dental", 1, new PlanExtra("dental"), false),
    ENHANCED_RX("enh_rx", 2, new PlanExtra("prescription_drugs"), false),
    ENHANCED_DENTAL("enh_dental", 1, new PlanExtra("dental"), false),
    // Travel Cost
    TRAVEL_15_DAY("15_day_add_on", 3, new PlanExtra("travel"), true),
    TRAVEL_30_DAY("30_day_add_on", 3, new PlanExtra("travel"), true),
    TRAVEL_60_DAY("60_day_add_on", 3, new PlanExtra("travel"), true);

    private String mKey;
    private int mSortPriority;
    private PlanExtra mCategory;
    private boolean isTravelCost;

    PlanOptionPrice(String key, int sortPriority, PlanExtra category, boolean isTravelCost) {
        mKey = key;
        mSortPriority = sortPriority;
        mCategory = category;
        this.isTravelCost = isTravelCost;
    }

    /**
     * Trims the key and matches it exactly against each constant's key; null or unmatched keys
     * fall back to CORE instead of failing, e.g. " enh_rx " gives ENHANCED_RX and "xyz" gives
     * CORE.
     */
    public static PlanOptionPrice fromKey(String key) {
        for (PlanOptionPrice option : PlanOptionPrice.values()) {
            if (key != null && key.trim().equals(option.mKey)) {
                return option;
            }
        }
        return PlanOptionPrice.CORE;
    }

    public PlanExtra getCategory() {
        return mCategory;
    }

    public boolean isTravelCost() {
        return isTravelCost;
    }

    /**
     * Compares on sort priority only, so ESSENTIAL_RX and ENHANCED_RX (both 2) compare as equal.
     */
    public int sort(PlanOptionPrice planOptionPriceTwo) {
        return Integer.compare(this.mSortPriority, planOptionPriceTwo.mSortPriority);
    }

    @Override
    public String toString() {
        return mKey;
    }
}
