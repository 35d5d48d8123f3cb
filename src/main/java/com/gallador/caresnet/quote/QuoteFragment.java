/*
 * Renders a health or dental quote held in the fragment arguments and lets the user edit it before
 * submitting. onResume rebuilds mQuoteWrapper from the stored JSON and calls updateViews, which
 * redraws prices, option rows, extra rows, the coverage prompt and the upsell panel. Every edit to
 * family status, age group or options goes through setQuoteWrapper, so the JSON stays current. The
 * extras walk opens one EditPlanOptionFragment per pending extra under the tag
 * "edit-plan-option-fragment". It advances through onExtraSelected or addPlanOption2 and closes
 * the editor when none remain. The buy button turns the active quote into a QuoteSubmission for
 * SubmitQuoteFragment.
 */
package com.gallador.caresnet.quote;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.claims.AccountManager;
import app.lockscreen.SecureBaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallador.caresnet.R;
import com.gallador.caresnet.quote.model.AgeGroup;
import com.gallador.caresnet.quote.model.FamilyStatus;
import com.gallador.caresnet.quote.model.HealthQuoteWrapper;
import com.gallador.caresnet.quote.model.PlanDetails;
import com.gallador.caresnet.quote.model.PlanExtra;
import com.gallador.caresnet.quote.model.PlanOption;
import com.gallador.caresnet.quote.model.PlanOptionPrice;
import com.gallador.caresnet.quote.model.PlanType;
import com.gallador.caresnet.quote.model.PriceTable;
import com.gallador.caresnet.quote.model.Quote;
import com.gallador.caresnet.quote.model.QuotePrice;
import com.gallador.caresnet.quote.model.QuoteSubmission;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.view.BaseCaresnetFragment;
import com.gallador.caresnet.view.PlanOptionView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Quote details screen: plan, family status, age group, prices, chosen options, and a walk through
 * the remaining extras before buying. The quote lives in the arguments as JSON under "quote" and
 * is read back in onResume.
 */
public class QuoteFragment extends BaseCaresnetFragment {

    @BindView(R.id.plan_banner)
    ImageView mPlanBanner;

    @BindView(R.id.healthy_blue_living_section)
    View mHealthyBlueLivingSection;

    @BindView(R.id.plan_name)
    TextView mPlanName;

    @BindView(R.id.family_status)
    TextView mFamilyStatus;

    @BindView(R.id.age_group)
    TextView mAgeGroup;

    @BindView(R.id.age_group_container)
    View mAgeGroupContainer;

    @BindView(R.id.monthly_price)
    TextView mMonthlyPrice;

    @BindView(R.id.annual_price)
    TextView mAnnualPrice;

    @BindView(R.id.travel_cost_container)
    LinearLayout mTravelCostContainer;

    @BindView(R.id.travel_cost_label)
    TextView mTravelCostLabel;

    @BindView(R.id.travel_cost_amount)
    TextView mTravelCostAmount;

    @BindView(R.id.add_more_coverage_view)
    View mAddMoreCoverageView;

    @BindView(R.id.add_more_coverage_button)
    Button mAddMoreCoverageButton;

    @BindView(R.id.add_more_coverage_label)
    TextView mAddMoreCoverageTextView;

    @BindView(R.id.buy_now_button)
    Button mBuyNowButton;

    @BindView(R.id.rationale)
    TextView mRationale;

    @BindView(R.id.secondary_plan_container)
    LinearLayout mSecondaryPlanContainer;

    @BindView(R.id.dental_upsell_plan_icon)
    ImageView mDentalUpsellPlanIcon;

    @BindView(R.id.secondary_plan_container_dental)
    LinearLayout mSecondaryPlanContainerDental;

    @BindView(R.id.non_dental_upsell_plan_icon)
    ImageView mNonDentalUpsellPlanIcon;

    @BindView(R.id.secondary_plan_rationale)
    TextView mSecondaryPlanRationale;

    @BindView(R.id.secondary_plan_rationale_dental)
    TextView mSecondaryPlanRationaleDental;

    @BindView(R.id.secondary_plan_button)
    Button mSecondaryPlanButton;

    @BindView(R.id.secondary_plan_button_dental)
    Button mSecondaryPlanButtonDental;

    @BindView(R.id.plan_options_container)
    LinearLayout mPlanOptionsContainer;

    @BindView(R.id.additional_plan_options_container)
    LinearLayout mAdditionalPlanOptionsContainer;

    /**
     * Only set when the host context implements QuoteActionListener, and cleared in onDetach, so
     * the edit buttons check it for null before calling it.
     */
    private QuoteActionListener mListener;
    /**
     * Assigned only by onResume, from the arguments JSON, and by setQuoteWrapper; code that reads
     * it before either has run finds null.
     */
    private HealthQuoteWrapper mQuoteWrapper;

    /**
     * Extras the user has already been taken through, added in onExtraSelected and compared with
     * equals. It is created empty in onCreate and never written into the arguments.
     */
    private Set mDismissedExtras;

    /**
     * Set for dental plans in updateViews and also when the extras walk runs out of extras;
     * nothing in this class sets it back to false. While it is set, updateViews lists every
     * unselected extra, skips the coverage prompt and shows the buy button.
     */
    private boolean mDentalMode = false;

    /**
     * Null on large screens, so scroll-to-top only happens on phones.
     */
    ScrollView scrollView;
    /**
     * Raised by the family status and age group edit buttons; onResume then skips its
     * scroll-to-top once and lowers the flag again.
     */
    private boolean mSuppressScroll = false;

    /**
     * Builds the add-more-coverage question from the extras still pending. It returns an empty
     * string when no pending extra has a prompt, and updateViews takes that as the signal to show
     * the buy button.
     */
    private String buildExtrasPrompt() {
        StringBuilder sb = new StringBuilder();
        List<PlanExtra> extras = new ArrayList<>();
        extras.addAll(getExtrasToShow(false));

        // Drop the first extra that already has an option in the quote, per selected option
        PRICES:
        for (PlanOptionPrice option : mQuoteWrapper.getQuote().getPlanOptions()) {
            // The labeled continue moves on to the next selected option as soon as one extra is
            // removed, so each selected option removes at most one extra.
            Iterator<PlanExtra> iterator = extras.iterator();
            while (iterator.hasNext()) {
                for (PlanOption planOption : iterator.next().getOptions()) {
                    if (planOption.getOption() == option) {
                        iterator.remove();
                        continue PRICES;
                    }
                }
            }
        }
        // Non-empty prompts are joined with ", " and the R.string.and text goes before the prompt
        // of the last list entry. Prompts A, B and C give "A, B, " then the and text, then "C". If
        // the last extra's prompt is empty, A, B and an empty prompt give "A, B" with no
        // conjunction.
        if (!extras.isEmpty()) {
            int count = 0;
            for (int i = 0; i < extras.size(); i++) {
                String prompt = extras.get(i).getPromptString();
                if (!TextUtils.isEmpty(prompt)) {
                    if (count > 0) {
                        sb.append(", ");
                        if (i == extras.size() - 1) {
                            sb.append(getString(R.string.and));
                            sb.append(" ");
                        }
                    }
                    sb.append(prompt);
                    count++;
                }
            }

            // count stays zero when every prompt is empty, so the method falls through to the
            // empty result.
            if (count > 0) {
                return getString(R.string.additional_coverage_question, sb.toString());
            }
        }
        return "";
    }

    /**
     * Lists the plan's extras that have none of their options in the quote. With includeDismissed
     * true it keeps extras the user has already been taken through. With false it drops them,
     * which gives the extras still to be offered in the walk.
     */
    private List<PlanExtra> getExtrasToShow(boolean includeDismissed) {
        List<PlanExtra> extrasToShow = new ArrayList<>();
        AgeGroup ageGroup = mQuoteWrapper.getQuote().getAgeGroup();
        for (PlanExtra extra : mQuoteWrapper.getQuote().getPlanDetails().getExtras()) {
            boolean quoteHasOption = false;
            // Options are matched by reference with ==, not equals, so only the same
            // PlanOptionPrice instance counts as selected.
            for (PlanOptionPrice option : mQuoteWrapper.getQuote().getPlanOptions()) {
                for (PlanOption planOption : extra.getOptions()) {
                    if (planOption.getOption() == option) {
                        quoteHasOption = true;
                        break;
                    }
                }
                if (quoteHasOption) {
                    break;
                }
            }
            // Travel extras are left out for age groups reaching above 61
            boolean notTravelCost = ageGroup.getMaximum() <= Quote.MAX_TRAVEL_ADD_ON_AGE || !extra.getOptions().get(0).getOption().isTravelCost();
            if (notTravelCost && !quoteHasOption && (includeDismissed || !mDismissedExtras.contains(extra))) {
                extrasToShow.add(extra);
            }
        }
        return extrasToShow;
    }

    /**
     * Both dental add-on and dental standalone count. updateViews uses this to hide the age group,
     * and updateSecondaryPlanViews uses it to pick the dental upsell panel.
     */
    private boolean isDentalPlan() {
        return mQuoteWrapper.getQuote().getPlanDetails().getPlanType() == PlanType
                .DENTAL_ADD_ON
                ||
                mQuoteWrapper.getQuote().getPlanDetails().getPlanType() == PlanType
                        .DENTAL_STANDALONE;
    }

    /**
     * Shows the primary quote of the wrapper.
     */
    public static QuoteFragment newInstance(HealthQuoteWrapper quote) {
        return newInstanceWithSecondary(quote, false);
    }

    /**
     * The wrapper is stored as JSON. showSecondary decides which of its quotes becomes active when
     * onResume reads it back. quote must not be null, because its analytics goal is read here.
     */
    public static QuoteFragment newInstanceWithSecondary(HealthQuoteWrapper quote, boolean showSecondary) {
        QuoteFragment fragment = new QuoteFragment();

        Bundle bag = new Bundle();
        bag.putString("quote", AppUtils.createGson().toJson(quote));
        // onResume reads this flag, defaulting to false, to choose between useSecondaryQuote and
        // usePrimaryQuote.
        bag.putBoolean("use-secondary-quote", showSecondary);
        bag.putString("analytics-goal", quote.getAnalyticsGoal());

        fragment.setArguments(bag);

        return fragment;
    }

    /**
     * Redraws the whole screen from mQuoteWrapper. It removes and re-adds all option and extra
     * rows, so it can run again after each change.
     */
    private void updateViews() {
        // Only ever raises mDentalMode; for a non-dental plan it leaves the value set by an
        // earlier finished walk in place.
        if (mQuoteWrapper.getQuote().getPlanDetails().getPlanType() == PlanType.DENTAL_ADD_ON ||
                mQuoteWrapper.getQuote().getPlanDetails().getPlanType() == PlanType.DENTAL_STANDALONE) {
            mDentalMode = true;
        }

        if (mQuoteWrapper.getQuote().getPlanDetails().getPlanType() == PlanType.HEALTH_AND_DENTAL) {
            mHealthyBlueLivingSection.setVisibility(View.VISIBLE);
        } else {
            mHealthyBlueLivingSection.setVisibility(View.GONE);
        }

        mPlanBanner.setImageResource(mQuoteWrapper.getQuote().getPlanDetails().getPlanType().getBannerResourceId());
        mPlanName.setText(mQuoteWrapper.getQuote().getPlanDetails().getPlanName());
        mFamilyStatus.setText(mQuoteWrapper.getQuote().getFamilyStatus().getDescription(getContext()));
        mAgeGroup.setText(String.format(getString(R.string.age_group_text), mQuoteWrapper.getQuote().getAgeGroup().getDescription(getContext())));

        // Prices come from the wrapper's active quote, so they follow the primary or secondary
        // choice made in onResume.
        QuotePrice quotePrice = mQuoteWrapper.calculateActiveQuotePrice();
        mMonthlyPrice.setText(getString(R.string.currency, quotePrice.getMonthly()));
        mAnnualPrice.setText(getString(R.string.currency, quotePrice.getAnnually()));

        // A travel cost of zero hides the row instead of showing a zero amount.
        if (quotePrice.getTravelCost() > 0.0d) {
            mTravelCostContainer.setVisibility(View.VISIBLE);
            mTravelCostAmount.setText(getString(R.string.currency, quotePrice.getTravelCost()));
        } else {
            mTravelCostContainer.setVisibility(View.GONE);
        }

        mRationale.setText(mQuoteWrapper.getRationaleString(getContext()));

        if (isDentalPlan()) {
            mAgeGroupContainer.setVisibility(View.GONE);
        } else {
            mAgeGroupContainer.setVisibility(View.VISIBLE);
        }

        // Both containers are cleared first, so repeated redraws do not stack duplicate rows.
        mPlanOptionsContainer.removeAllViews();
        mAdditionalPlanOptionsContainer.removeAllViews();

        for (PlanOptionPrice planOptionPrice : mQuoteWrapper.getQuote().getPlanOptions()) {
            PlanOptionView planOptionView = new PlanOptionView(getContext());
            planOptionView.bind(planOptionPrice, mQuoteWrapper.getQuote().getPlanDetails());
            planOptionView.setId(View.generateViewId());
            planOptionView.setOnEditClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the first extra that owns this exact option instance; if no extra owns
                    // it, the tap does nothing.
                    PlanExtra extraFound = null;
                    for (PlanExtra extra : mQuoteWrapper.getQuote().getPlanDetails().getExtras()) {
                        for (PlanOption planOption : extra.getOptions()) {
                            if (planOption.getOption() == planOptionPrice) {
                                extraFound = extra;
                                break;
                            }
                        }
                        if (extraFound != null) {
                            break;
                        }
                    }
                    if (extraFound == null) {
                        return;
                    }
                    List<PriceTable.Option> optionPrices = mQuoteWrapper.getPriceForExtra(extraFound);
                    Fragment fragment = EditPlanOptionFragment.newInstance(
                            extraFound,
                            optionPrices,
                            mQuoteWrapper.getQuote(),
                            planOptionPrice,
                            false);
                    ((SecureBaseActivity) getActivity())
                            .showFormFragment(fragment, true, "edit-plan-option-fragment");
                }
            });
            planOptionView.setOnDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the option and redraws at once; passing false leaves any open editor
                    // in place.
                    removePlanOption2(planOptionPrice, false);
                }
            });
            planOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The break leaves only the inner loop, so the remaining extras are still
                    // scanned.
                    for (PlanExtra extra : mQuoteWrapper.getQuote().getPlanDetails().getExtras()) {
                        for (PlanOption option : extra.getOptions()) {
                            if (option.getOption() == planOptionPrice) {
                                // The detail dialog opens only when the option has non-empty info.
                                if (option.getOptionInfo() != null && !option.getOptionInfo().isEmpty()) {
                                    PlanOptionDetailDialog.newInstance(option.getOptionInfo(), option.getTitle()).
                                            show(QuoteFragment.this.getChildFragmentManager(), "plan-option-detail-fragment");
                                }
                                break;
                            }
                        }
                    }
                }
            });

            mPlanOptionsContainer.addView(planOptionView);
        }

        // A row is built for every extra without a selected option, dismissed ones included, but
        // the check below adds it only in dental mode or when the extra has been dismissed.
        for (PlanExtra planExtra : getExtrasToShow(true)) {
            TextView dismissedExtra = new TextView(getActivity());

            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            int padding = (int) getResources().getDimension(R.dimen.spacing_normal);
            int margin = (int) getResources().getDimension(R.dimen.spacing_large);
            lp.setMargins(0, margin, 0, margin);

            dismissedExtra.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_grey_500));
            dismissedExtra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            dismissedExtra.setTypeface(Typeface.DEFAULT_BOLD);
            dismissedExtra.setText(AppUtils.createIconText(getActivity(),
                    planExtra.getNotSelectedText(getContext()),
                    R.drawable.ic_chevron_right));
            dismissedExtra.setLayoutParams(lp);

            dismissedExtra.setPadding(padding, padding, padding, padding);
            dismissedExtra.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_300));
            dismissedExtra.setId(View.generateViewId());

            dismissedExtra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<PriceTable.Option> optionPrices = mQuoteWrapper.getPriceForExtra(planExtra);
                    ((SecureBaseActivity) getActivity())
                            .showFormFragment(
                                    EditPlanOptionFragment
                                            .newInstanceWithFinalStep(
                                                    planExtra,
                                                    optionPrices,
                                                    mQuoteWrapper.getQuote(),
                                                    null,
                                                    false,
                                                    true),
                                    true,
                                    "edit-plan-option-fragment");
                }
            });

            // Outside dental mode, an extra not yet offered gets no row here and is reached
            // through the add-more-coverage button instead.
            if (!mDentalMode && !mDismissedExtras.contains(planExtra)) {
                continue;
            }

            mAdditionalPlanOptionsContainer.addView(dismissedExtra);
        }

        // Outside dental mode the buy button stays hidden while any pending extra has a prompt, so
        // the user passes through the add-more-coverage flow first.
        if (!mDentalMode) {
            String extrasPrompt = buildExtrasPrompt();

            if (!TextUtils.isEmpty(extrasPrompt)) {
                mBuyNowButton.setVisibility(View.GONE);
                mAddMoreCoverageView.setVisibility(View.VISIBLE);
                mAddMoreCoverageTextView.setText(extrasPrompt);
                mAddMoreCoverageButton.setText(AppUtils.createIconText(getActivity(), getString(R.string.add_more_coverage_button_text), R.drawable.ic_plus_circle));
            } else {
                mBuyNowButton.setVisibility(View.VISIBLE);
                mAddMoreCoverageView.setVisibility(View.GONE);
            }

            // get(0) cannot fail while the button is visible, because a non-empty prompt needs at
            // least one extra from getExtrasToShow(false). The last argument is true when that
            // extra is the only one left.
            mAddMoreCoverageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<PlanExtra> extrasToShow = getExtrasToShow(false);
                    PlanExtra planExtra = extrasToShow.get(0);
                    List<PriceTable.Option> optionPrices = mQuoteWrapper.getPriceForExtra(planExtra);
                    ((SecureBaseActivity) getActivity())
                            .showFormFragment(
                                    EditPlanOptionFragment
                                            .newInstanceWithFinalStep(
                                                    planExtra,
                                                    optionPrices,
                                                    mQuoteWrapper.getQuote(),
                                                    null,
                                                    true,
                                                    extrasToShow.size() == 1),
                                    true,
                                    "edit-plan-option-fragment");
                }
            });
        } else {
            mBuyNowButton.setVisibility(View.VISIBLE);
        }

        // In dental mode, or when no extra is left unselected, the upsell panel is drawn and the
        // coverage prompt is hidden. The buy button then takes the plan's own buy label.
        if (mDentalMode || getExtrasToShow(true).isEmpty()) {
            updateSecondaryPlanViews();
            mAddMoreCoverageView.setVisibility(View.GONE);
            mBuyNowButton.setText(AppUtils.createIconText(
                    getActivity(),
                    mQuoteWrapper.getQuote().getPlanDetails().getBuyButton(),
                    R.drawable.ic_plus_circle));
        }
    }

    /**
     * Chooses between the dental and non-dental upsell panels. Each panel shows only while the
     * primary quote is active and a secondary plan type exists. When the plan details have no
     * rationale for that type, the method leaves the panel's visibility as it was.
     */
    private void updateSecondaryPlanViews() {
        if (isDentalPlan()) {
            mSecondaryPlanContainer.setVisibility(View.GONE);

            Double activeMonthly = mQuoteWrapper.calculateActiveQuotePrice().getMonthly();
            Double secondaryMonthly = mQuoteWrapper.calculateSecondaryQuotePrice().getMonthly();

            // When the secondary plan costs more per month, the rationale's <quote> marker is
            // replaced with the monthly difference to two decimals. For example, active 30.00 and
            // secondary 42.50 give "12.50".
            if (mQuoteWrapper.isPrimaryQuoteActive() &&
                    mQuoteWrapper.getSecondaryPlanType() != null &&
                    (secondaryMonthly > activeMonthly)) {
                PlanDetails.Rationale rationale = mQuoteWrapper.
                        getQuote().getPlanDetails().getSecondaryPlanRationale(mQuoteWrapper.getSecondaryPlanType());

                if (rationale != null) {
                    mSecondaryPlanContainerDental.setVisibility(View.VISIBLE);

                    String newRationale = rationale.getRationale();
                    if (newRationale.contains("<quote>")) {
                        String newPrice;
                        newPrice = String.format("%.2f", (secondaryMonthly - activeMonthly));
                        newRationale = newRationale.replace("<quote>", newPrice);
                    }

                    if (rationale.getPlanType().getUpsellResourceId() > 0) {
                        mDentalUpsellPlanIcon.setImageResource(rationale.getPlanType().getUpsellResourceId());
                    }

                    mSecondaryPlanRationaleDental.setText(newRationale);
                    mSecondaryPlanButtonDental.setText(getString(R.string.see_health_and_dental, mQuoteWrapper.getSecondaryPlanName()));

                    return;
                }
            } else if (mQuoteWrapper.isPrimaryQuoteActive() &&
                    mQuoteWrapper.getSecondaryPlanType() != null &&
                    (secondaryMonthly < activeMonthly || secondaryMonthly.equals(activeMonthly))) {
                PlanDetails.Rationale rationale = mQuoteWrapper.
                        getQuote().getPlanDetails().getSecondaryPlanRationale(mQuoteWrapper.getSecondaryPlanType());
                if (rationale != null) {
                    mSecondaryPlanContainerDental.setVisibility(View.VISIBLE);

                    if (rationale.getPlanType().getUpsellResourceId() > 0) {
                        mDentalUpsellPlanIcon.setImageResource(rationale.getPlanType().getUpsellResourceId());
                    }

                    mSecondaryPlanRationaleDental.setText(
                            getString(R.string.secondary_dental_rationale,
                                    rationale.getPlanType().getPlanName(getContext())));
                    mSecondaryPlanButtonDental.setText(getString(R.string.see_health_and_dental, mQuoteWrapper.getSecondaryPlanName()));

                    return;
                }

            } else {
                mSecondaryPlanContainerDental.setVisibility(View.GONE);
            }
        } else {
            mSecondaryPlanContainerDental.setVisibility(View.GONE);

            // For non-dental plans the panel needs the primary quote to be active and a secondary
            // plan type to exist; while the secondary quote is shown, the panel is hidden.
            if (!mQuoteWrapper.isPrimaryQuoteActive() || mQuoteWrapper.getSecondaryPlanType() == null) {
                mSecondaryPlanContainer.setVisibility(View.GONE);
                return;
            }

            PlanDetails.Rationale rationale =
                    mQuoteWrapper.getQuote().getPlanDetails().getSecondaryPlanRationale(mQuoteWrapper.getSecondaryPlanType());
            if (rationale == null) {
                return;
            }

            mSecondaryPlanContainer.setVisibility(View.VISIBLE);

            if (rationale.getPlanType().getUpsellResourceId() > 0) {
                mNonDentalUpsellPlanIcon.setImageResource(rationale.getPlanType().getUpsellResourceId());
            }

            // The non-dental rationale is shown as it is, with no <quote> substitution.
            mSecondaryPlanRationale.setText(rationale.getRationale());
            mSecondaryPlanButton.setText(getString(R.string.see_health_and_dental, mQuoteWrapper.getSecondaryPlanName()));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof QuoteActionListener) {
            mListener = (QuoteActionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh set each time onCreate runs, so dismissed extras are not carried over into a new
        // instance.
        mDismissedExtras = new HashSet();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_quote_details, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_quote, container, false);
        ButterKnife.bind(this, view);

        ImageButton familyStatusEditButton = view.findViewById(R.id.family_status_edit_button);
        ImageButton ageGroupEditButton = view.findViewById(R.id.age_group_edit_button);
        if (!AppUtils.isLargeScreen(getContext())) {
            scrollView = view.findViewById(R.id.main_scrollview);
        } else {
            scrollView = null;
        }

        familyStatusEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before notifying the listener, so the next onResume keeps the current scroll
                // position.
                mSuppressScroll = true;
                if (mListener != null) {
                    mListener.onFamilyStatusChanged(mQuoteWrapper.getQuote().getFamilyStatus());
                }
            }
        });

        ageGroupEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSuppressScroll = true;
                if (mListener != null) {
                    mListener.onAgeGroupChanged(mQuoteWrapper.getQuote().getAgeGroup());
                }
            }
        });

        // Opens a new instance of this fragment on the same wrapper with the secondary quote
        // active. The cast requires the host to be a HealthAndDentalQuoteActivity.
        View.OnClickListener secondaryPlanButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthAndDentalQuoteActivity activity = (HealthAndDentalQuoteActivity) getActivity();
                activity.showFormFragment(QuoteFragment.newInstanceWithSecondary(mQuoteWrapper, true),
                        true, "secondary_quote");
            }
        };

        mSecondaryPlanButton.setOnClickListener(secondaryPlanButtonListener);
        mSecondaryPlanButtonDental.setOnClickListener(secondaryPlanButtonListener);

        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Marks the extra as gone through and opens the editor for the next pending extra, passing
     * true as the last argument when it is the only one left. When none remain, dental mode is
     * switched on so the next redraw lists the extras and shows the buy button. The editor is then
     * removed and the back stack popped.
     */
    public void onExtraSelected(PlanExtra extra) {
        mDismissedExtras.add(extra);
        List<PlanExtra> extrasToShow = getExtrasToShow(false);
        if (!extrasToShow.isEmpty()) {
            List<PriceTable.Option> optionPrices = mQuoteWrapper.getPriceForExtra(extrasToShow.get(0));
            ((SecureBaseActivity) getActivity())
                    .showFormFragment(
                            EditPlanOptionFragment
                                    .newInstanceWithFinalStep(
                                            extrasToShow.get(0),
                                            optionPrices,
                                            mQuoteWrapper.getQuote(),
                                            null,
                                            true,
                                            extrasToShow.size() == 1),
                            false,
                            "edit-plan-option-fragment");
            return;
        }
        mDentalMode = true;

        Fragment fragment = getFragmentManager().findFragmentByTag("edit-plan-option-fragment");
        if (fragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Changes the wrapper in place, then persists and redraws through setQuoteWrapper.
     */
    public void onFamilyStatusSelected(FamilyStatus familyStatus) {
        mQuoteWrapper.setFamilyStatus(familyStatus);
        setQuoteWrapper(mQuoteWrapper, true /* update views */);
    }

    public void onAgeGroupSelected(AgeGroup ageGroup) {
        mQuoteWrapper.setAgeGroup(ageGroup);
        setQuoteWrapper(mQuoteWrapper, true /* update views */);
    }

    /**
     * Removes the editor by its tag and pops one back stack entry; nothing happens if no editor is
     * showing.
     */
    public void dismissEditPlanOption() {
        Fragment fragment = getFragmentManager().findFragmentByTag("edit-plan-option-fragment");
        if (fragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Adds the option and persists it without redrawing; onResume rebuilds the screen from the stored
     * JSON. closeOnFinish moves on to the next extra the same way onExtraSelected does; otherwise
     * the editor is just closed.
     */
    public void addPlanOption2(PlanOptionPrice planOptionPrice, boolean closeOnFinish) {
        mQuoteWrapper.getQuote().addPlanOption(planOptionPrice);

        setQuoteWrapper(
                mQuoteWrapper,
                false /* update views */);

        // The option just added is now in the quote, so the extra owning that same instance drops
        // out of getExtrasToShow and the next pending extra is offered.
        if (closeOnFinish) {
            List<PlanExtra> extrasToShow = getExtrasToShow(false);
            if (!extrasToShow.isEmpty()) {
                List<PriceTable.Option> optionPrices = mQuoteWrapper.getPriceForExtra(extrasToShow.get(0));
                ((SecureBaseActivity) getActivity())
                        .showFormFragment(
                                EditPlanOptionFragment
                                        .newInstanceWithFinalStep(
                                                extrasToShow.get(0),
                                                optionPrices,
                                                mQuoteWrapper.getQuote(),
                                                null,
                                                true,
                                                extrasToShow.size() == 1),
                                false,
                                "edit-plan-option-fragment");
                return;
            }
            // With no extras left, this ends the walk the same way onExtraSelected does.
            mDentalMode = true;
            Fragment fragment = getFragmentManager().findFragmentByTag("edit-plan-option-fragment");
            if (fragment != null) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
                getFragmentManager().popBackStack();
                return;
            }
            return;
        }
        // Without closeOnFinish the editor is simply closed, with no next step.
        Fragment fragment = getFragmentManager().findFragmentByTag("edit-plan-option-fragment");
        if (fragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Unlike addPlanOption2, this redraws at once; closeOnFinish only decides whether the editor
     * is closed as well.
     */
    public void removePlanOption2(PlanOptionPrice planOptionPrice, boolean closeOnFinish) {
        mQuoteWrapper.getQuote().removePlanOption(planOptionPrice);
        setQuoteWrapper(
                mQuoteWrapper,
                true /* update views */);
        if (closeOnFinish) {
            Fragment fragment = getFragmentManager().findFragmentByTag("edit-plan-option-fragment");
            if (fragment != null) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Writes the wrapper to the arguments every time, because onResume replaces mQuoteWrapper from that
     * JSON. A change not written here is lost on the next onResume.
     */
    public void setQuoteWrapper(HealthQuoteWrapper quote, boolean updateViews) {
        // The arguments must exist, which both factory methods ensure.
        mQuoteWrapper = quote;
        getArguments().putString("quote", AppUtils.createGson().toJson(mQuoteWrapper));

        if (updateViews) updateViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A leftover editor is removed here without popping the back stack.
        EditPlanOptionFragment editFragment = (EditPlanOptionFragment) getFragmentManager().findFragmentByTag("edit-plan-option-fragment");
        if (editFragment != null) {
            getFragmentManager().beginTransaction().remove(editFragment).commit();
        }

        // Each resume rebuilds the wrapper from the JSON, so in-memory changes that were never
        // passed through setQuoteWrapper are dropped.
        mQuoteWrapper = AppUtils.createGson().fromJson(getArguments().getString("quote"), HealthQuoteWrapper.class);

        if (getArguments().getBoolean("use-secondary-quote", false)) {
            mQuoteWrapper.useSecondaryQuote();
        } else {
            mQuoteWrapper.usePrimaryQuote();
        }

        updateViews();

        // The scroll waits for the next layout pass so the rebuilt content has its size. The
        // listener removes itself, so it runs once per resume.
        if (scrollView != null && !mSuppressScroll) {
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            // The flag is lowered only when the scroll was skipped, so one edit suppresses exactly
            // one scroll.
            mSuppressScroll = false;
        }
    }

    @OnClick
    void onBuyNowClicked() {
        // Fills the wrapper's submission from the active quote and hands it to SubmitQuoteFragment
        // along with the analytics goal.
        QuoteSubmission quoteSubmission = mQuoteWrapper.getQuoteSubmission();

        // The member flag is true whenever a current certificate exists.
        quoteSubmission.setMember(AccountManager.INSTANCE.getCurrentCertificate() != null);

        // The age group's minimum is sent as the oldest age.
        quoteSubmission.setOldestAge(mQuoteWrapper.getQuote().getAgeGroup().getMinimum());
        quoteSubmission.setDependentType(mQuoteWrapper.getQuote().getFamilyStatus().getSubmissionDependentType());
        quoteSubmission.setPlanType(mQuoteWrapper.getQuote().getPlanDetails().getPlanType().getSubmissionPlanType());

        List<QuoteSubmission.SubmissionPlanType> recommendations = new ArrayList<>();
        // Recommendations list the active plan type first, then the inactive quote's plan type
        // when one exists.
        recommendations.add(mQuoteWrapper.getQuote().getPlanDetails().getPlanType().getSubmissionPlanType());
        if (mQuoteWrapper.getInactiveQuote() != null) {
            recommendations.add(mQuoteWrapper.getInactiveQuote().getPlanDetails().getPlanType().getSubmissionPlanType());
        }
        quoteSubmission.setRecommendations(recommendations);

        // intValue truncates the monthly price, so 45.99 is sent as 45; the travel amount below is
        // truncated the same way.
        quoteSubmission.setQuotedAmount(mQuoteWrapper.getQuote().calculateQuotePrice().getMonthly().intValue());

        List<QuoteSubmission.SubmissionPlanOption> selectedOptions = new ArrayList<>();
        for (PlanOptionPrice optionPrice : mQuoteWrapper.getQuote().getPlanOptions()) {
            QuoteSubmission.SubmissionPlanOption submissionOption =
                    QuoteSubmission.SubmissionPlanOption.fromPlanOptionPrice(optionPrice);
            // Options that have no submission form are left out.
            if (submissionOption != null) {
                selectedOptions.add(submissionOption);
            }
        }
        quoteSubmission.setSelectedOptions(selectedOptions);
        quoteSubmission.setTravelQuotedAmount(mQuoteWrapper.getQuote().calculateQuotePrice().getTravelCost().intValue());

        showFragment(
                SubmitQuoteFragment.newInstance(quoteSubmission, mQuoteWrapper.getAnalyticsGoal()),
                true,
                "submit-quote-fragment");
    }

    @OnClick
    void onHealthyBlueLivingInfoButtonClicked() {
        HealthyLivingDialog.newInstance().show(getFragmentManager(), "healthy-blue-living-dialog");
    }

    @Override
    protected String getScreenName() {
        return "Health & Dental Quote Details";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_quote);
    }

}
