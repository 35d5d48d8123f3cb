/*
 * Holds the user's quote state (plan details, price table, primary age group, family status and
 * chosen options) and computes prices from it. setPlanOptions enforces what each plan type
 * requires or forbids, and it runs from the constructor, addPlanOption and validatePlanOptions.
 * Changing age group or family status re-runs validation, which drops options missing from the
 * matching price-table family and then reapplies the plan-type rules. calculateQuotePrice sums the
 * chosen options' prices from that same family.
 */
package com.gallador.caresnet.quote.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Quote {

    /**
     * Travel add-ons are kept only when the age group's maximum is at most this value.
     */
    public static final int MAX_TRAVEL_ADD_ON_AGE = 61;
    private PlanDetails mPlanDetails;
    private AgeGroup mPrimaryAgeGroup;
    private FamilyStatus mFamilyStatus;
    private PriceTable mPriceTable;
    private Set<PlanOptionPrice> mOptions;

    /**
     * Plan details must be assigned before setPlanOptions runs, because it switches on the plan
     * type; the constructor does not check options against the price table.
     */
    public Quote(final PlanDetails planDetails, final PriceTable priceTable, final Set<PlanOptionPrice> options,
                 final AgeGroup ageGroup, final FamilyStatus familyStatus) {
        this.mPlanDetails = planDetails;
        this.mPriceTable = priceTable;
        this.mPrimaryAgeGroup = ageGroup;
        this.mFamilyStatus = familyStatus;
        this.setPlanOptions(options);
    }

    /**
     * Finds the family by plan type, then age group, then family status, taking the first match at
     * each level. If no options are selected or no family matches, the options stay as they are.
     * Otherwise options absent from the family are dropped, and travel options also need an
     * age-group maximum of at most 61, so with a maximum of 64 TRAVEL_30_DAY is removed even if
     * priced. setPlanOptions then re-adds whatever the plan type requires.
     */
    private void validatePlanOptions() {
        if (mOptions.isEmpty()) {
            return;
        }
        // Find relevant status and age
        PriceTable.Family family = null;
        for (PriceTable.Plan plan : mPriceTable.plans) {
            if (plan.planType == mPlanDetails.getPlanType()) {
                for (PriceTable.AgeGroupSection section : plan.ageGroupSections) {
                    if (section.ageGroup == mPrimaryAgeGroup) {
                        for (PriceTable.Family f : section.families) {
                            if (f.familyStatus == mFamilyStatus) {
                                family = f;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }

        if (family == null) {
            return;
        }
        // Remove options that are no longer compatible
        Iterator<PlanOptionPrice> optionIterator = mOptions.iterator();
        while (optionIterator.hasNext()) {
            PlanOptionPrice option = optionIterator.next();
            boolean found = false;
            for (PriceTable.Option o : family.options) {
                if (option == o.option) {
                    if (!option.isTravelCost()) {
                        found = true;
                        break;
                    } else if (mPrimaryAgeGroup.getMaximum() <= MAX_TRAVEL_ADD_ON_AGE) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                optionIterator.remove();
            }
        }
        setPlanOptions(mOptions);
    }

    // Replaces the plan extra option with the one provided
    public void addPlanOption(PlanOptionPrice option) {
        // Builds a new modifiable set keeping each option whose category differs from the new one;
        // with ESSENTIAL_DENTAL selected, adding ENHANCED_DENTAL drops it because both use the
        // dental category. setPlanOptions may then still add or remove options for the plan type.
        Set<PlanOptionPrice> newOptions = new HashSet<>();
        Iterator<PlanOptionPrice> iterator = getPlanOptions().iterator();
        PlanOptionPrice opt;
        while (iterator.hasNext()) {
            opt = iterator.next();
            if (!option.getCategory().equals(opt.getCategory())) {
                newOptions.add(opt);
            }
        }
        newOptions.add(option);
        setPlanOptions(newOptions);
    }

    /**
     * Returns zeros if no family matches. For each chosen option, every matching family entry is
     * added: travel options add their annual price to travel cost only, others add to both monthly
     * and annual totals. E.g. CORE 100/1200, ESSENTIAL_RX 20/240 and TRAVEL_15_DAY annual 50 give
     * monthly 120, annually 1440 and travel cost 50.
     */
    public QuotePrice calculateQuotePrice() {
        QuotePrice quote = new QuotePrice();
        quote.setMonthly(0.0);
        quote.setAnnually(0.0);
        quote.setTravelCost(0.0);

        // Find relevant status and age
        PriceTable.Family family = null;
        for (PriceTable.Plan plan : mPriceTable.plans) {
            if (plan.planType == mPlanDetails.getPlanType()) {
                for (PriceTable.AgeGroupSection section : plan.ageGroupSections) {
                    if (section.ageGroup == mPrimaryAgeGroup) {
                        for (PriceTable.Family f : section.families) {
                            if (f.familyStatus == mFamilyStatus) {
                                family = f;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        if (family == null) {
            return quote;
        }

        double annually = 0;
        double monthly = 0;
        double travelCost = 0;
        for (PlanOptionPrice o : mOptions) {
            for (PriceTable.Option option : family.options) {
                if (o == option.option) {
                    if (o.isTravelCost()) {
                        travelCost += option.price.annually;
                    } else {
                        monthly += option.price.monthly;
                        annually += option.price.annually;
                    }
                }
            }
        }
        quote.setMonthly(monthly);
        quote.setAnnually(annually);
        quote.setTravelCost(travelCost);
        return quote;
    }

    public AgeGroup getAgeGroup() {
        return mPrimaryAgeGroup;

    }

    public FamilyStatus getFamilyStatus() {
        return mFamilyStatus;
    }

    public PlanDetails getPlanDetails() {
        return mPlanDetails;
    }

    /**
     * Returns a sorted copy: CORE, then dental, prescription and travel options by sort priority;
     * equal priorities keep the set's iteration order, and changing the list leaves the quote
     * unchanged.
     */
    public List<PlanOptionPrice> getPlanOptions() {
        List<PlanOptionPrice> list = new ArrayList<>();
        list.addAll(mOptions);
        Collections.sort(list, new Comparator<PlanOptionPrice>() {
            @Override
            public int compare(PlanOptionPrice o1, PlanOptionPrice o2) {
                return o1.sort(o2);
            }
        });
        return list;
    }

    /**
     * Removes directly without reapplying plan-type rules, so a required option such as CORE stays
     * absent until setPlanOptions runs again.
     */
    public void removePlanOption(PlanOptionPrice option) {
        mOptions.remove(option);
    }

    public void setAgeGroup(AgeGroup group) {
        mPrimaryAgeGroup = group;
        validatePlanOptions();
    }

    public void setFamilyStatus(final FamilyStatus status) {
        mFamilyStatus = status;
        validatePlanOptions();
    }

    /**
     * Edits the given set in place and keeps that same set, so it must be modifiable and later
     * changes through either reference are shared. GUARANTEED_ACCEPTANCE, for example, forces
     * CORE, ESSENTIAL_DENTAL and ESSENTIAL_RX and removes the enhanced ones, while DENTAL_ADD_ON
     * adds ESSENTIAL_DENTAL only when neither dental option is present.
     */
    public void setPlanOptions(final Set<PlanOptionPrice> options) {
        switch (mPlanDetails.getPlanType()) {
            case HEALTH_AND_DENTAL:
                if (!options.contains(PlanOptionPrice.CORE)) {
                    options.add(PlanOptionPrice.CORE);
                }
                break;
            case DENTAL_ADD_ON:
                if (!options.contains(PlanOptionPrice.ESSENTIAL_DENTAL) && !options.contains(PlanOptionPrice.ENHANCED_DENTAL)) {
                    options.add(PlanOptionPrice.ESSENTIAL_DENTAL);
                }
                break;
            case DENTAL_STANDALONE:
                if (!options.contains(PlanOptionPrice.ESSENTIAL_DENTAL)) {
                    options.add(PlanOptionPrice.ESSENTIAL_DENTAL);
                }
                break;
            case GUARANTEED_ACCEPTANCE:
                if (!options.contains(PlanOptionPrice.CORE)) {
                    options.add(PlanOptionPrice.CORE);
                }
                if (!options.contains(PlanOptionPrice.ESSENTIAL_DENTAL)) {
                    options.add(PlanOptionPrice.ESSENTIAL_DENTAL);
                }
                if (!options.contains(PlanOptionPrice.ESSENTIAL_RX)) {
                    options.add(PlanOptionPrice.ESSENTIAL_RX);
                }
                if (options.contains(PlanOptionPrice.ENHANCED_DENTAL)) {
                    options.remove(PlanOptionPrice.ENHANCED_DENTAL);
                }
                if (options.contains(PlanOptionPrice.ENHANCED_RX)) {
                    options.remove(PlanOptionPrice.ENHANCED_RX);
                }
                break;
            case GROUP_CONVERSION:
                if (!options.contains(PlanOptionPrice.CORE)) {
                    options.add(PlanOptionPrice.CORE);
                }
                if (options.contains(PlanOptionPrice.ESSENTIAL_RX)) {
                    options.remove(PlanOptionPrice.ESSENTIAL_RX);
                }
                break;
            default:
                break;
        }
        mOptions = options;
    }

    /**
     * Only replaces the plan details; the options keep the earlier plan type's rules until
     * setPlanOptions, setAgeGroup or setFamilyStatus runs.
     */
    public void setSelectedPlan(PlanDetails planDetails) {
        this.mPlanDetails = planDetails;
    }
}
