/*
 * Describes one plan as loaded by Gson: its plan type, its name, the texts for benefits,
 * highlights and buy buttons, the extras offered with it, and rationales keyed by other plan
 * types. The no-arg constructor sets a health-and-dental type, empty strings and empty lists, and
 * these stay in place for any field the JSON leaves out.
 */
package com.gallador.caresnet.quote.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlanDetails {
    @SerializedName("identifier")
    private PlanType mPlanType;
    @SerializedName("plan_name")
    private String mPlanName;
    @SerializedName("plan_benefits")
    private String mPlanBenefits;
    @SerializedName("plan_highlights")
    private String mPlanHighlights;
    @SerializedName("secondary_plan_rationale")
    private List<Rationale> mSecondaryPlanRationale;
    @SerializedName("plan_extras")
    private List<PlanExtra> mExtras;
    @SerializedName("initial_buy_text")
    private String mInitialBuyText;
    @SerializedName("initial_buy_button")
    private String mInitialBuyButton;
    @SerializedName("buy_button")
    private String mBuyButton;

    public PlanDetails() {
        mPlanType = PlanType.HEALTH_AND_DENTAL;
        mPlanName = "";
        mPlanBenefits = "";
        mPlanHighlights = "";
        mSecondaryPlanRationale = new ArrayList<>();
        mExtras = new ArrayList<>();
        mInitialBuyText = "";
        mInitialBuyButton = "";
        mBuyButton = "";
    }

    public String getBuyButton() {
        return mBuyButton;
    }

    /**
     * Sorts the stored list in place on every call and returns that same list, so every caller
     * shares the sorted order. Extras with no options come first; the rest are compared by the
     * PlanOptionPrice of their first option, using its sort method. Each extra's options list must
     * be non-null.
     */
    public List<PlanExtra> getExtras() {
        // extras without options come first, the rest are ordered by their first option
        Collections.sort(mExtras, new Comparator<PlanExtra>() {
            @Override
            public int compare(PlanExtra planExtra, PlanExtra t1) {
                if (planExtra.getOptions().isEmpty()) {
                    return t1.getOptions().isEmpty() ? 0 : -1;
                }
                if (t1.getOptions().isEmpty()) {
                    return 1;
                }
                PlanOptionPrice leftValue = planExtra.getOptions().get(0).getOption();
                PlanOptionPrice rightValue = t1.getOptions().get(0).getOption();
                return leftValue.sort(rightValue);
            }
        });
        return mExtras;
    }

    public String getInitialBuyButton() {
        return mInitialBuyButton;
    }

    public String getInitialBuyText() {
        return mInitialBuyText;
    }

    public String getPlanBenefits() {
        return mPlanBenefits;
    }

    public String getPlanHighlights() {
        return mPlanHighlights;
    }

    public String getPlanName() {
        return mPlanName;
    }

    public PlanType getPlanType() {
        return mPlanType;
    }

    /**
     * Scans the list and returns the first rationale for the given plan type; a null type or no
     * match yields null.
     */
    public Rationale getSecondaryPlanRationale(PlanType planType) {
        if (planType == null) {
            return null;
        }
        for (Rationale rationale : mSecondaryPlanRationale) {
            if (rationale.getPlanType() == planType) {
                return rationale;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return mPlanName;
    }

    /**
     * One entry of the secondary-plan rationale list: a plan type, read from "identifier", and its
     * rationale text.
     */
    public static class Rationale {
        @SerializedName("identifier")
        private PlanType mIdentifier;
        @SerializedName("rationale")
        private String mRationale;

        public PlanType getPlanType() {
            return mIdentifier;
        }

        public String getRationale() {
            return mRationale;
        }
    }
}
