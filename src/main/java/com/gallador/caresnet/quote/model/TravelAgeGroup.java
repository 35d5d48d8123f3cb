package com.gallador.caresnet.quote.model;

import android.content.Context;
import android.text.TextUtils;
import com.gallador.caresnet.R;

public enum TravelAgeGroup {
    /**
     * Ranges are inclusive and contiguous from 0 to 150. The names differ from the bounds: A50_59
     * spans 50 to 60, and A60_69 spans 61 to 69.
     */
    A0_18(0, 18, "0-18", R.string.travel_age_group_0_18),
    A19_49(19, 49, "19-49", R.string.travel_age_group_19_49),
    A50_59(50, 60, "50-60", R.string.travel_age_group_50_60),
    A60_69(61, 69, "61-69", R.string.travel_age_group_61_69),
    A70_79(70, 79, "70-79", R.string.travel_age_group_70_79),
    A80_PLUS(80, 150, "80-150", R.string.travel_age_group_80_plus);

    private int mMaximum;
    private int mMinimum;
    private int mDescriptionResId;
    private String mKey;

    TravelAgeGroup(int min, int max, String key, int descriptionResId) {
        mMinimum = min;
        mMaximum = max;
        mKey = key;
        mDescriptionResId = descriptionResId;
    }

    /**
     * Gets the {@link TravelAgeGroup} that groups a given age.
     *
     * @param age - the age to compare.
     * @return the age group {@link TravelAgeGroup}.
     */
    public static TravelAgeGroup getFromAge(int age) {
        // Negative ages, and ages above 150 that match no group, fall back to A0_18.
        if (age < 0) {
            return A0_18;
        }

        // Groups are checked in declaration order and the first match wins. For example, 60 gives
        // A50_59, 61 gives A60_69, and 200 gives A0_18.
        for (TravelAgeGroup group : TravelAgeGroup.values()) {
            if (age >= group.getMinimum() && age <= group.getMaximum()) {
                return group;
            }
        }

        return A0_18;
    }

    /**
     * Matches the trimmed key exactly, for example "19-49". Null, blank or unmatched keys return
     * null. toString returns the key, so the two round-trip.
     */
    public static TravelAgeGroup getFromKey(String key) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(key.trim())) {
            for (TravelAgeGroup group : TravelAgeGroup.values()) {
                if (key.trim().equals(group.mKey)) {
                    return group;
                }
            }
        }

        return null;
    }

    /**
     * Gets the description to display for users.
     *
     * @param context - the {@link Context} used to get localized title resources.
     * @return the description.
     */
    public String getDescription(Context context) {
        return context.getString(mDescriptionResId);
    }

    /**
     * Gets the age group's maximum age.
     *
     * @return the maximum age.
     */
    public int getMaximum() {
        return mMaximum;
    }

    /**
     * Gets the age group's minimum age.
     *
     * @return the minimum age.
     */
    public int getMinimum() {
        return mMinimum;
    }

    /**
     * Determines whether the age group is older than a certain age.
     *
     * @param age - the age to compare.
     * @return if age group is older than the given age.
     */
    public boolean isOlderThan(int age) {
        // Compares the upper bound strictly: A19_49.isOlderThan(48) is true, but isOlderThan(49)
        // is false.
        return mMaximum > age;
    }

    /**
     * Determines whether the age group is younger than a certain age.
     *
     * @param age - the age to compare.
     * @return if age group is younger than the given age.
     */
    public boolean isYoungerThan(int age) {
        // Compares the lower bound strictly: A19_49.isYoungerThan(20) is true, but
        // isYoungerThan(19) is false.
        return mMinimum < age;
    }

    @Override
    public String toString() {
        return mKey;
    }
}
