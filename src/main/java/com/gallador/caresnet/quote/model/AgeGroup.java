package com.gallador.caresnet.quote.model;

import android.content.Context;
import android.text.TextUtils;

import com.gallador.caresnet.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Enum class representing the different age groups for which quotes are available - their bounds and
 * suggested descriptions.
 */
public enum AgeGroup {
    /**
     * Declaration order matters: getFromAge returns the first group that both supports the plan
     * type and contains the age. Overlapping ranges, such as A65_PLUS and A65_74, are told apart
     * only by their plan types.
     */
    MINOR(0, 17, "minor", R.string.age_group_minor, new PlanType[]{PlanType.HEALTH_AND_DENTAL, PlanType.GROUP_CONVERSION, PlanType.GUARANTEED_ACCEPTANCE}),
    A18_34(19, 34, "19-34", R.string.age_group_19_34, new PlanType[]{PlanType.HEALTH_AND_DENTAL, PlanType.GROUP_CONVERSION, PlanType.GUARANTEED_ACCEPTANCE}),
    A35_44(35, 44, "35-44", R.string.age_group_35_44, new PlanType[]{PlanType.HEALTH_AND_DENTAL, PlanType.GROUP_CONVERSION, PlanType.GUARANTEED_ACCEPTANCE}),
    A45_54(45, 54, "45-54", R.string.age_group_45_54, new PlanType[]{PlanType.HEALTH_AND_DENTAL, PlanType.GROUP_CONVERSION, PlanType.GUARANTEED_ACCEPTANCE}),
    A55_60(55, 60, "55-60", R.string.age_group_55_60, new PlanType[]{PlanType.HEALTH_AND_DENTAL, PlanType.GROUP_CONVERSION, PlanType.GUARANTEED_ACCEPTANCE}),
    A62_64(61, 64, "61-64", R.string.age_group_61_64, new PlanType[]{PlanType.HEALTH_AND_DENTAL, PlanType.GROUP_CONVERSION, PlanType.GUARANTEED_ACCEPTANCE}),
    A65_PLUS(65, 150, "65-150", R.string.age_group_65_plus, new PlanType[]{PlanType.HEALTH_AND_DENTAL, PlanType.GROUP_CONVERSION}),
    A65_74(65, 74, "65-74", R.string.age_group_65_74, new PlanType[]{PlanType.GUARANTEED_ACCEPTANCE}),
    A75_84(75, 84, "75-84", R.string.age_group_75_84, new PlanType[]{PlanType.GUARANTEED_ACCEPTANCE}),
    A85_PLUS(85, 150, "85-150", R.string.age_group_85_plus, new PlanType[]{PlanType.GUARANTEED_ACCEPTANCE}),
    ALL(0, 150, "0-150", R.string.default_age_group, new PlanType[]{PlanType.DENTAL_STANDALONE, PlanType.DENTAL_ADD_ON});

    private final int mMinimum;
    private final int mMaximum;
    private final String mKey;
    private final int mDescriptionResId;
    private final List<PlanType> mSupportedPlanTypes;

    /**
     * The plan types are copied into a new list that only this enum holds. Lookups use contains,
     * so a plan type listed twice changes nothing.
     */
    AgeGroup(int minimum, int maximum, String key, int descriptionResId, PlanType[] supportedPlanTypes) {
        mMinimum = minimum;
        mMaximum = maximum;
        mKey = key;
        mDescriptionResId = descriptionResId;
        mSupportedPlanTypes = new ArrayList<>();
        Collections.addAll(mSupportedPlanTypes, supportedPlanTypes);
    }

    /**
     * Converts the specified age to an AgeGroup.
     *
     * @param age The age the user specified.
     * @return The age group supporting the plan type to which that age corresponds, MINOR if the age is negative,
     * or ALL if no such age group exists.
     */
    public static AgeGroup getFromAge(int age, PlanType planType) {
        if (age < 0) {
            // Ages less than zero are mapped to the MINOR age group.
            return MINOR;
        } else {
            // Only plan type and bounds decide the result, in declaration order. For example, age
            // 70 with GUARANTEED_ACCEPTANCE gives A65_74, and with HEALTH_AND_DENTAL gives
            // A65_PLUS. Dental plan types match only ALL.
            for (AgeGroup group : AgeGroup.values()) {
                if (group.mSupportedPlanTypes.contains(planType)) {
                    if (age >= group.mMinimum && age <= group.mMaximum) {
                        return group;
                    }
                }
            }
            // Reached when no group both supports the plan type and covers the age, for example
            // any age above 150.
            return ALL;
        }
    }

    /**
     * Converts the specified key (the minimum-maximum age range) to an AgeGroup.
     *
     * @param key The key that represents one of the ranges.
     * @return The age group corresponding to that range, or null if the key doesn't correspond to a known age group.
     */
    public static AgeGroup getFromKey(String key) {
        // Surrounding whitespace is ignored, so " 35-44 " matches A35_44. A blank key gives null
        // without scanning.
        if (TextUtils.isEmpty(key.trim())) {
            return null;
        }
        for (AgeGroup group : AgeGroup.values()) {
            if (key.trim().equals(group.mKey)) {
                return group;
            }
        }
        return null;
    }

    public String getDescription(Context context) {
        return context.getString(mDescriptionResId);
    }

    public String getKey() {
        return mKey;
    }

    public int getMaximum() {
        return mMaximum;
    }

    public int getMinimum() {
        return mMinimum;
    }

    @Override
    public String toString() {
        // Returns the key rather than the constant name, so string concatenation and adapters show
        // "35-44" instead of A35_44.
        return mKey;
    }
}
