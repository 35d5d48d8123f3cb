package com.gallador.caresnet.quote.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represents the price table that specifies plan prices for each plan for different age group and family status combinations.
 *
 */
public class PriceTable {
    /**
     * Quote looks up prices plan by plan, then age group, then family status, and takes the first
     * match at each level, so later duplicate entries are ignored.
     */
    @SerializedName("plans")
    public List<Plan> plans;

    public static class AgeGroupSection {
        @SerializedName("age_group")
        public AgeGroup ageGroup;
        @SerializedName("families")
        public List<Family> families;
    }

    public static class Family {
        @SerializedName("family_status")
        public FamilyStatus familyStatus;
        @SerializedName("options")
        public List<Option> options;
    }

    public static class Option {
        @SerializedName("option")
        public PlanOptionPrice option;
        @SerializedName("price")
        public Price price;
    }

    public static class Plan {
        @SerializedName("identifier")
        public PlanType planType;
        @SerializedName("name")
        public String name;
        @SerializedName("age_groups")
        // Prices of the plan per age group
        public List<AgeGroupSection> ageGroupSections;
    }

    /**
     * Annual and monthly prices are stored separately, not derived from each other. Travel options
     * contribute only the annual figure.
     */
    public static class Price {
        @SerializedName("annual")
        public double annually;
        @SerializedName("monthly")
        public double monthly;
    }
}
