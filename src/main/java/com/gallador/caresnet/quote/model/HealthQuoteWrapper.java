/*
 * Wraps a primary quote, held by the base wrapper, together with an optional secondary quote and a
 * flag saying which of the two is active; getQuote, the active price and the rationale all follow
 * that flag. Switching to the secondary only works while one exists, and the age group and family
 * status setters push each change into both quotes. Prices for extras are looked up in a shared
 * price table by the active quote's plan type, age group and family status.
 */
package com.gallador.caresnet.quote.model;

import android.content.Context;

import com.gallador.caresnet.R;

import java.util.ArrayList;
import java.util.List;

import app.claims.AccountManager;

public class HealthQuoteWrapper extends QuoteWrapper {
    private Quote mSecondaryQuote;
    private PriceTable mPriceTable;
    /**
     * Reasons joined into the fallback rationale sentence; when this is null or empty, that
     * sentence is left out.
     */
    private List<String> mRationaleStrings;
    /**
     * True selects the base quote and false the secondary; it starts as true.
     */
    private boolean mPrimaryQuoteIsActive;
    private QuoteSubmission mQuoteSubmission;
    private String mAnalyticsGoal;

    public HealthQuoteWrapper(Quote quote, Quote secondaryQuote, PriceTable priceTable, List<String> rationaleStrings, QuoteSubmission quoteSubmission, String analyticsGoal) {
        super(quote);
        mSecondaryQuote = secondaryQuote;
        mPriceTable = priceTable;
        mRationaleStrings = rationaleStrings;
        mPrimaryQuoteIsActive = true;
        mQuoteSubmission = quoteSubmission;
        mAnalyticsGoal = analyticsGoal;
    }

    /**
     * When the secondary is requested but none is set, returns an empty QuotePrice, so this path
     * never returns null.
     */
    private QuotePrice calculateQuotePrice(boolean primaryQuote) {
        if (primaryQuote) {
            return super.getQuote().calculateQuotePrice();
        } else {
            if (mSecondaryQuote != null) {
                return mSecondaryQuote.calculateQuotePrice();
            } else {
                return new QuotePrice();
            }
        }
    }

    public QuotePrice calculateActiveQuotePrice() {
        return calculateQuotePrice(mPrimaryQuoteIsActive);
    }

    public QuotePrice calculateSecondaryQuotePrice() {
        return calculateQuotePrice(false);
    }

    public String getAnalyticsGoal() {
        return mAnalyticsGoal;
    }

    /**
     * The opposite of getQuote; it is null when the primary is active and no secondary is set.
     */
    public Quote getInactiveQuote() {
        return mPrimaryQuoteIsActive ? mSecondaryQuote : super.getQuote();
    }

    /**
     * Walks the price table from plan to age group to family, matching the active quote at each
     * level, and returns the table options whose option value is among the extra's chosen options,
     * in table order. Each level breaks after its first match, so only the first matching plan,
     * section and family are searched; no match gives an empty list.
     */
    public List<PriceTable.Option> getPriceForExtra(PlanExtra extra) {
        List<PlanOption> userSelectedOptions = extra.getOptions();
        List<PriceTable.Option> result = new ArrayList<>();
        List<PlanOptionPrice> userSelectedOptionList = new ArrayList<>();

        for (PlanOption option :
                userSelectedOptions) {
            userSelectedOptionList.add(option.getOption());
        }

        Quote quote = getQuote();
        for (PriceTable.Plan plan : mPriceTable.plans) {
            // this is the plan we were looking for?
            if (plan.planType == quote.getPlanDetails().getPlanType()) {
                for (PriceTable.AgeGroupSection ageGroupSection : plan.ageGroupSections) {
                    // this is the age group we were looking for?
                    if (ageGroupSection.ageGroup == quote.getAgeGroup()) {
                        for (PriceTable.Family family : ageGroupSection.families) {
                            // this is the family we were looking for ??
                            if (family.familyStatus == quote.getFamilyStatus()) {
                                // let's check our options
                                for (PriceTable.Option option :
                                        family.options) {
                                    if (userSelectedOptionList.contains(option.option)) {
                                        // found an option selected by the user
                                        result.add(option);
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                // break OUT !
                break;
            }
        }
        return result;
    }

    public String getPrimaryPlanName() {
        return super.getQuote().getPlanDetails().getPlanName();
    }

    @Override
    public Quote getQuote() {
        // Returns the secondary while it is active; code in this class uses super.getQuote() where
        // it needs the primary whatever the flag says.
        return mPrimaryQuoteIsActive ? super.getQuote() : mSecondaryQuote;
    }

    public QuoteSubmission getQuoteSubmission() {
        return mQuoteSubmission;
    }

    /**
     * When the primary is active and is not a dental plan, lists the reasons, so ["x","y"] becomes
     * "x, " plus the localized and-word, a space and "y", inside the fallback sentence with the
     * plan name; an empty list then gives empty text. In every other case, including an active
     * secondary, it uses the cheapest-dental sentence. When registration info exists, the result
     * is wrapped in the report sentence with the first name.
     */
    public String getRationaleString(Context context) {
        String rationaleText = "";
        if (mPrimaryQuoteIsActive && getQuote().getPlanDetails().getPlanType() != PlanType.DENTAL_STANDALONE
                && getQuote().getPlanDetails().getPlanType() != PlanType.DENTAL_ADD_ON) {
            if (mRationaleStrings != null && !mRationaleStrings.isEmpty()) {
                StringBuilder rationaleLiteral = new StringBuilder();
                for (int i = 0; i < mRationaleStrings.size(); i++) {
                    if (i > 0) {
                        rationaleLiteral.append(", ");
                    }
                    if (i == mRationaleStrings.size() - 1 && i > 0) {
                        rationaleLiteral.append(context.getString(R.string.and));
                        rationaleLiteral.append(" ");
                    }
                    rationaleLiteral.append(mRationaleStrings.get(i));
                }
                rationaleText = String.format(context.getString(R.string.fallback_plan_rationale), rationaleLiteral.toString(), getQuote().getPlanDetails().getPlanName());
            }
        } else {
            rationaleText = String.format(context.getString(R.string.cheapest_dental_rationale), getQuote().getPlanDetails().getPlanName());
        }

        AccountManager manger = AccountManager.INSTANCE;
        if (manger.getRegistrationInfo() != null) {
            return context.getString(R.string.report_rationale, manger.getRegistrationInfo().getFirstName(), rationaleText);
        } else {
            return rationaleText;
        }
    }

    public String getSecondaryPlanName() {
        return mSecondaryQuote == null ? "" : mSecondaryQuote.getPlanDetails().getPlanName();
    }

    public PlanType getSecondaryPlanType() {
        return mSecondaryQuote == null ? null : mSecondaryQuote.getPlanDetails().getPlanType();
    }

    public boolean isPrimaryQuoteActive() {
        return mPrimaryQuoteIsActive;
    }

    /**
     * Uses only the group's minimum age and maps it again for each quote, because the supported
     * groups differ by plan type: a minimum of 65 gives A65_PLUS for a health-and-dental quote but
     * A65_74 for guaranteed acceptance.
     */
    public void setAgeGroup(AgeGroup ageGroup) {
        int age = ageGroup.getMinimum();
        AgeGroup correctAgeGroup;
        if (super.getQuote() != null) {
            correctAgeGroup = AgeGroup.getFromAge(age, super.getQuote().getPlanDetails().getPlanType());
            super.getQuote().setAgeGroup(correctAgeGroup);
        }
        if (mSecondaryQuote != null) {
            correctAgeGroup = AgeGroup.getFromAge(age, mSecondaryQuote.getPlanDetails().getPlanType());
            mSecondaryQuote.setAgeGroup(correctAgeGroup);
        }
    }

    public void setFamilyStatus(FamilyStatus familyStatus) {
        if (super.getQuote() != null) {
            super.getQuote().setFamilyStatus(familyStatus);
        }
        if (mSecondaryQuote != null) {
            mSecondaryQuote.setFamilyStatus(familyStatus);
        }
    }

    public void setPrimaryQuote(Quote quote) {
        super.setQuote(quote);
    }

    /**
     * Clearing the secondary also makes the primary active again, so getQuote does not return the
     * missing secondary.
     */
    public void setSecondaryQuote(Quote quote) {
        mSecondaryQuote = quote;
        if (quote == null) {
            mPrimaryQuoteIsActive = true;
        }
    }

    public void usePrimaryQuote() {
        mPrimaryQuoteIsActive = true;
    }

    /**
     * Does nothing when no secondary is set, so the primary stays active.
     */
    public void useSecondaryQuote() {
        if (mSecondaryQuote != null) {
            mPrimaryQuoteIsActive = false;
        }
    }


}
