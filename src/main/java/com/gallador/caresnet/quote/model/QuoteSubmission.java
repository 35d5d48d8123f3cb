package com.gallador.caresnet.quote.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * QuoteSubmission wraps all information relating to a generated quote,
 * and is used for submissions of that information.
 */
public class QuoteSubmission {
    // Used to compare against Boolean choice keys.
    public static final String UPCOMING_APPOINTMENTS = "upcoming_appointments";
    /**
     * The yes/no ids below are matched against Answer ids in answerQuestion and against the
     * questionId argument in removeAnswer. Each yes/no pair drives one Boolean field.
     */
    public static final String UPCOMING_APPOINTMENTS_YES = "upcoming_yes";
    public static final String UPCOMING_APPOINTMENTS_NO = "upcoming_no";
    private static final String LEAVING_GROUP_PLAN_YES = "expiring_group_plan";
    public static final String LEAVING_GROUP_PLAN_NO = "no_group_plan";
    private static final String LONG_TERM_PRESCRIPTIONS_YES = "pre_existing_condition_yes";
    private static final String LONG_TERM_PRESCRIPTIONS_NO = "pre_existing_condition_no";
    /**
     * The SerializedName values are the JSON keys of the submission. Renaming a Java field leaves
     * the wire format unchanged, but editing an annotation changes it.
     */
    @SerializedName("ContactPhoneNumber")
    private String mContactPhoneNumber;

    @SerializedName("CoveredOldestAge")
    private Integer mOldestAge;

    @SerializedName("DependentType")
    private DependentType mDependentType;

    @SerializedName("InsuranceType")
    private SubmissionPlanType mPlanType;

    @SerializedName("Name")
    private String mName;

    @SerializedName("PlanRecommendationsPresented")
    private List<SubmissionPlanType> mRecommendations;

    @SerializedName("QuotedAmount")
    private Integer mQuotedAmount;

    /**
     * The Boolean fields use the wrapper type so that null can mean unanswered. With Gson's
     * default settings, a null field is left out of the serialized JSON.
     */
    @SerializedName("LeavingGroupPlan")
    private Boolean mLeavingGroupPlan;

    @SerializedName("LongTermPrescriptions")
    private Boolean mLongTermPrescriptions;

    @SerializedName("Member")
    private Boolean mMember;

    @SerializedName("SelectedPlanCustomizations")
    private List<SubmissionPlanOption> mSelectedOptions;

    @SerializedName("TravelAddOnQuotedAmount")
    private Integer mTravelQuotedAmount;

    @SerializedName("UpcomingAppointmentsScheduled")
    private Boolean mUpcomingAppointments;

    public QuoteSubmission() {
    }

    /**
     * Sets relevant boolean field values based off key and answer pairings.
     *
     * @param questionId  - The key pairing to the {@link Answer}.
     * @param answer - the adjacent {@link Answer}.
     */
    public void answerQuestion(String questionId, Answer answer) {
        // Only the answer's id picks the field, and questionId is not read. An id outside these
        // six leaves every field unchanged. A null id throws NullPointerException from the String
        // switch.
        switch (answer.getId()) {
            case UPCOMING_APPOINTMENTS_YES:
                setUpcomingAppointments(true);
                break;

            case UPCOMING_APPOINTMENTS_NO:
                setUpcomingAppointments(false);
                break;

            case LONG_TERM_PRESCRIPTIONS_YES:
                setLongTermPrescriptions(true);
                break;

            case LONG_TERM_PRESCRIPTIONS_NO:
                setLongTermPrescriptions(false);
                break;

            case LEAVING_GROUP_PLAN_YES:
                setLeavingGroupPlan(true);
                break;

            case LEAVING_GROUP_PLAN_NO:
                setLeavingGroupPlan(false);
                break;
        }
    }

    /**
     * Gets the user's contact phone number.
     *
     * @return the user's phone number.
     */
    public String getContactPhoneNumber() {
        return mContactPhoneNumber;
    }

    /**
     * Gets the type of dependents on the user's plan.
     *
     * @return the {@link DependentType} of the user's plan.
     */
    public DependentType getDependentType() {
        return mDependentType;
    }

    /**
     * Gets the name of the user.
     *
     * @return the user's name.
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns the oldest user's age when quote was generated.
     *
     * @return the user's age as {@link Integer}.
     */
    public int getOldestAge() {
        // This unboxes mOldestAge, so it throws NullPointerException while the age is still null.
        return mOldestAge;
    }

    /**
     * Gets the type of the user's plan.
     *
     * @return the {@link SubmissionPlanType}.
     */
    public SubmissionPlanType getPlanType() {
        return mPlanType;
    }

    /**
     * Returns the total quoted amount of the user's plan.
     *
     * @return the amount as {@link Integer}.
     */
    public int getQuotedAmount() {
        // Throws NullPointerException if no quoted amount has been set.
        return mQuotedAmount;
    }

    /**
     * Gets the user's plan recommendations.
     * @return  the list of {@link SubmissionPlanType}s.
     */
    public List<SubmissionPlanType> getRecommendations() {
        return mRecommendations;
    }

    /**
     * Gets a list of selected {@link SubmissionPlanOption}s.
     * @return the selected list.
     */
    public List<SubmissionPlanOption> getSelectedOptions() {
        return mSelectedOptions;
    }

    /**
     * Gets the total travel quoted insurance.
     * @return  the insurance quoted amount.
     */
    public int getTravelQuotedAmount() {
        // Throws NullPointerException if no travel amount has been set.
        return mTravelQuotedAmount;
    }

    /**
     * Whether user is leaving a group plan.
     *
     * @return if user is leaving such a plan.
     */
    public boolean isLeavingGroupPlan() {
        // Unboxing throws NullPointerException when the answer is unset or was cleared by
        // removeAnswer.
        return mLeavingGroupPlan;
    }

    /**
     * Whether user has long term prescriptions.
     *
     * @return if user has long term prescriptions.
     */
    public boolean isLongTermPrescriptions() {
        // Throws NullPointerException when unset or cleared by removeAnswer.
        return mLongTermPrescriptions;
    }

    /**
     * Gets if user is a member.
     *
     * @return if user is a member.
     */
    public boolean isMember() {
        // Throws NullPointerException until setMember has been called with a non-null value.
        return mMember;
    }

    /**
     * Whether user has upcoming appointments.
     *
     * @return if user has upcoming appointments.
     */
    public boolean isUpcomingAppointments() {
        // Throws NullPointerException when unset or cleared by removeAnswer.
        return mUpcomingAppointments;
    }

    /**
     * Sets corresponding boolean values to null based on key.
     *
     * @param questionId - the key of the boolean field.
     */
    public void removeAnswer(String questionId) {
        // Either id of a yes/no pair clears the same field, so the yes id and the no id have the
        // same effect. Unknown ids do nothing, and a null questionId throws NullPointerException.
        switch (questionId) {
            case UPCOMING_APPOINTMENTS_YES:
                setUpcomingAppointments(null);
                break;

            case UPCOMING_APPOINTMENTS_NO:
                setUpcomingAppointments(null);
                break;

            case LONG_TERM_PRESCRIPTIONS_YES:
                setLongTermPrescriptions(null);
                break;

            case LONG_TERM_PRESCRIPTIONS_NO:
                setLongTermPrescriptions(null);
                break;

            case LEAVING_GROUP_PLAN_YES:
                setLeavingGroupPlan(null);
                break;

            case LEAVING_GROUP_PLAN_NO:
                setLeavingGroupPlan(null);
                break;
        }
    }

    /**
     * Sets main user's phone number.
     *
     * @param contactPhoneNumber - the user's phone number.
     */
    public void setContactPhoneNumber(String contactPhoneNumber) {
        mContactPhoneNumber = contactPhoneNumber;
    }

    /**
     * Sets the {@link DependentType} of the user's plan.
     *
     * @param dependentType - the user's {@link DependentType}.
     */
    public void setDependentType(DependentType dependentType) {
        mDependentType = dependentType;
    }

    /**
     * Whether user is leaving a group plan.
     *
     * @param leavingGroupPlan - if user is leaving such a plan.
     */
    public void setLeavingGroupPlan(Boolean leavingGroupPlan) {
        this.mLeavingGroupPlan = leavingGroupPlan;
    }

    /**
     * Whether user has long term prescriptions.
     *
     * @param longTermPrescriptions - if user has long term prescriptions.
     */
    public void setLongTermPrescriptions(Boolean longTermPrescriptions) {
        this.mLongTermPrescriptions = longTermPrescriptions;
    }

    /**
     * Sets if user is a member.
     *
     * @param member  - if user is member.
     */
    public void setMember(Boolean member) {
        this.mMember = member;
    }

    /**
     * Sets name of the user.
     *
     * @param name - the user's name.
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Sets the oldest user's age in regards to this quote.
     * @param oldestAge - the user's age as {@link Integer}.
     */
    public void setOldestAge(Integer oldestAge) {
        mOldestAge = oldestAge;
    }

    /**
     * Sets the type of the user's plan.
     * @param planType - the {@link SubmissionPlanType}.
     */
    public void setPlanType(SubmissionPlanType planType) {
        mPlanType = planType;
    }

    /**
     * Sets the total quoted amount of the user's plan.
     *
     * @param quotedAmount - the amount as {@link Integer}.
     */
    public void setQuotedAmount(Integer quotedAmount) {
        mQuotedAmount = quotedAmount;
    }

    /**
     * Sets user's plan recommendations.
     * @param recommendations   the list of {@link SubmissionPlanType}s.
     */
    public void setRecommendations(List<SubmissionPlanType> recommendations) {
        mRecommendations = recommendations;
    }

    /**
     * Sets a list of selected {@link SubmissionPlanOption}s.
     * @param options   the {@link List<SubmissionPlanOption>}.
     */
    public void setSelectedOptions(List<SubmissionPlanOption> options) {
        mSelectedOptions = options;
    }

    /**
     * Sets the total travel quoted insurance.
     * @param travelQuotedAmount  the insurance quoted amount.
     */
    public void setTravelQuotedAmount(Integer travelQuotedAmount) {
        mTravelQuotedAmount = travelQuotedAmount;
    }

    /**
     * Sets status of user having upcoming appointments.
     *
     * @param upcomingAppointments - if user has upcoming appointments.
     */
    public void setUpcomingAppointments(Boolean upcomingAppointments) {
        mUpcomingAppointments = upcomingAppointments;
    }

    /**
     * The constants carry no SerializedName, so Gson writes this enum by constant name, for
     * example "SINGLE", not by mType.
     */
    public enum DependentType {
        SINGLE("Single"),
        COUPLE("Couple"),
        FAMILY("Family");
        private String mType;

        DependentType(String type) {
            mType = type;
        }

        /**
         * Matches the trimmed input exactly and case-sensitively against mType. So " Couple "
         * gives COUPLE, while "couple" and null both give null.
         */
        public static DependentType fromKey(String type) {
            for (DependentType dependentType : DependentType.values()) {
                if (type != null && type.trim().equals(dependentType.mType)) {
                    return dependentType;
                }
            }

            return null;
        }

        public String getType() {
            return mType;
        }
    }

    /**
     * Represents the plan types sent with a quote submission.
     */
    public enum SubmissionPlanType {
        /**
         * Each SerializedName repeats the constructor string. Keep both in step, since Gson uses
         * the annotation and fromKey uses mType.
         */
        @SerializedName("Blue Choice")
        BLUE_CHOICE("Blue Choice"),
        @SerializedName("Blue Choice Conversion")
        BLUE_CONVERSION("Blue Choice Conversion"),
        @SerializedName("Primary Blue")
        PRIMARY_BLUE("Primary Blue"),
        @SerializedName("Dental Only")
        DENTAL_ONLY("Dental Only");

        private String mType;

        SubmissionPlanType(String type) {
            mType = type;
        }

        /**
         * Trimmed, case-sensitive match on mType. Null or unmatched input returns null.
         */
        public static SubmissionPlanType fromKey(String type) {
            for (SubmissionPlanType planType : SubmissionPlanType.values()) {
                if (type != null && type.trim().equals(planType.mType)) {
                    return planType;
                }
            }

            return null;
        }

        public String getType() {
            return mType;
        }
    }

    /**
     * Represents the plan option types sent with a quote submission.
     */
    public enum SubmissionPlanOption {
        /**
         * These constants carry no SerializedName, so Gson writes them by constant name, for
         * example "ENHANCED_RX", not by display string. Each PlanOptionPrice appears once, so
         * fromPlanOptionPrice finds at most one option.
         */
        ESSENTIAL_DENTAL(PlanOptionPrice.ESSENTIAL_DENTAL, "Essential Dental"),
        ENHANCED_DENTAL(PlanOptionPrice.ENHANCED_DENTAL, "Enhanced Dental"),
        ESSENTIAL_RX(PlanOptionPrice.ESSENTIAL_RX, "Essential Prescription Drug"),
        ENHANCED_RX(PlanOptionPrice.ENHANCED_RX, "Enhanced Prescription Drug"),
        TRAVEL_15_DAY(PlanOptionPrice.TRAVEL_15_DAY, "Annual Travel - 15 Days"),
        TRAVEL_30_DAY(PlanOptionPrice.TRAVEL_30_DAY, "Annual Travel - 30 Days"),
        TRAVEL_60_DAY(PlanOptionPrice.TRAVEL_60_DAY, "Annual Travel - 60 Days");

        private PlanOptionPrice mType;
        private String mDisplayString;

        SubmissionPlanOption(PlanOptionPrice type, String display) {
            mType = type;
            mDisplayString = display;
        }

        /**
         * Trimmed, case-sensitive match on the display text, so "Annual Travel - 30 Days" gives
         * TRAVEL_30_DAY. Null or unmatched input returns null.
         */
        public static SubmissionPlanOption fromDisplayString(String display) {
            for (SubmissionPlanOption option : SubmissionPlanOption.values()) {
                if (display != null && display.trim().equals(option.mDisplayString)) {
                    return option;
                }
            }

            return null;
        }

        /**
         * A null type throws NullPointerException, and a price with no option here returns null.
         */
        public static SubmissionPlanOption fromPlanOptionPrice(PlanOptionPrice type) {
            for (SubmissionPlanOption option : SubmissionPlanOption.values()) {
                if (type.equals(option.mType)) {
                    return option;
                }
            }

            return null;
        }

        public String getDisplayString() {
            return mDisplayString;
        }
    }

}
