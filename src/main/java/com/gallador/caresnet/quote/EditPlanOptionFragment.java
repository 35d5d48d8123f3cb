/*
 * Builds a screen for choosing options of one plan extra and shows the quote's monthly, annual and
 * travel totals as options are checked. The factory methods serialize the extra, the price table,
 * the quote and an optional initial choice to JSON in the arguments Bundle. onCreateView parses
 * them back, adds one selection view per non-CORE option that has a price entry, and wires a
 * CheckableGroup whose callbacks add or remove the option on the local quote and recompute the
 * totals. The save button then reports the outcome to the host through QuoteActionListener, chosen
 * by the selection and the setup flags. Create the fragment through a factory, because
 * onCreateView and the title methods read the arguments without null checks.
 */
package com.gallador.caresnet.quote;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.CheckableGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallador.caresnet.R;
import com.gallador.caresnet.quote.model.PlanExtra;
import com.gallador.caresnet.quote.model.PlanOption;
import com.gallador.caresnet.quote.model.PlanOptionPrice;
import com.gallador.caresnet.quote.model.PriceTable;
import com.gallador.caresnet.quote.model.Quote;
import com.gallador.caresnet.quote.model.QuotePrice;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.view.BaseCaresnetFragment;
import com.gallador.caresnet.view.PlanOptionSelectionView;

import java.util.ArrayList;
import java.util.List;

public class EditPlanOptionFragment extends BaseCaresnetFragment {

    /**
     * Parsed from the arguments in onCreateView. updateSaveButtonText and the selection callbacks
     * read it, so they work only after the view has been created.
     */
    private PlanExtra planExtra;
    /**
     * A copy decoded from JSON, so adding or removing options changes only this fragment's quote,
     * and a new onCreateView starts again from the original arguments.
     */
    private Quote quote;
    private CheckableGroup selectionGroup;
    private QuoteActionListener listener;

    @BindView(R.id.introText) TextView mIntroText;
    @BindView(R.id.radioGroupTitle) TextView mRadioGroupTitle;
    @BindView(R.id.radioGroupContainer) LinearLayout mRadioGroupContainer;

    @BindView(R.id.tv_cost_monthly) TextView mMonthlyTotalCost;
    @BindView(R.id.tv_cost_annual) TextView mAnnualTotalCost;
    @BindView(R.id.annualTravelDetail) LinearLayout mAnnualTravelContainer;
    @BindView(R.id.travelCostLabel) TextView mTravelCostLabel;
    @BindView(R.id.travelCostAmount) TextView mTravelCostAmount;

    @BindView(R.id.saveButton) Button mSaveButton;

    /**
     * Same as newInstanceWithFinalStep with finalSetup false, so during initial setup a checked
     * option labels the button Next.
     */
    public static EditPlanOptionFragment newInstance(PlanExtra planExtra, List<PriceTable.Option> priceData, Quote quote, PlanOptionPrice selectedOption, boolean initialSetup) {
        return newInstanceWithFinalStep(planExtra, priceData, quote, selectedOption, initialSetup, false);
    }

    /**
     * Arguments travel as JSON strings made by AppUtils.createGson, the same factory onCreateView
     * parses them with. The quote must be non-null because its plan name is read here. The initial
     * selection is optional, and its key is left out when it is null.
     */
    public static EditPlanOptionFragment newInstanceWithFinalStep(PlanExtra planExtra, List<PriceTable.Option> priceData, Quote quote, PlanOptionPrice selectedOption, boolean initialSetup, boolean finalSetup) {
        EditPlanOptionFragment fragment = new EditPlanOptionFragment();
        Bundle args = new Bundle();
        Gson gson = AppUtils.createGson();

        args.putString("key-extra", gson.toJson(planExtra));
        args.putString("key-price-data", gson.toJson(priceData));
        args.putString("key-quote", gson.toJson(quote));

        if (selectedOption != null) {
            args.putString("key-initial-selection", gson.toJson(selectedOption));
        }
        args.putString("key-plan-name", quote.getPlanDetails().getPlanName());
        args.putBoolean("key-initial-setup", initialSetup);
        args.putBoolean("key-final-step", finalSetup);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks the button label. With an option checked, the label is Next only when initial setup is
     * on and this is not the final step, and Save otherwise. With nothing checked, it is the
     * extra's own skip text. For example, initialSetup true with finalSetup false gives Next, and
     * both true gives Save.
     */
    private void updateSaveButtonText() {
        if (selectionGroup.hasCheckedChild()) {
            if (getArguments().getBoolean("key-initial-setup") && !getArguments().getBoolean("key-final-step")) {
                mSaveButton.setText(R.string.next);
            } else {
                mSaveButton.setText(R.string.save);
            }
        } else {
            mSaveButton.setText(planExtra.getSkipButtonText());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof QuoteActionListener) {
            listener = (QuoteActionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_plan_option, container, false);
        ButterKnife.bind(this, rootView);

        planExtra = AppUtils.createGson().fromJson(
                getArguments().getString("key-extra"),
                PlanExtra.class
        );

        // Decoded with a TypeToken because a plain List.class would lose the element type and give
        // untyped maps instead of PriceTable.Option objects.
        List<PriceTable.Option> priceData =
                AppUtils.createGson().fromJson(
                        getArguments().getString("key-price-data"),
                        new TypeToken<List<PriceTable.Option>>() {
                        }.getType()
                );

        quote =
                AppUtils.createGson().fromJson(
                        getArguments().getString("key-quote"),
                        Quote.class
                );

        List<PlanOptionSelectionView> inflatedViews = new ArrayList<>();
        selectionGroup = new CheckableGroup(!planExtra.isRequired());

        mIntroText.setText(planExtra.getDescription());
        mRadioGroupTitle.setText(planExtra.getTitle());

        // CORE is never offered as a choice here, so it gets no selection view.
        for (PlanOption planOption : planExtra.getOptions()) {
            if (planOption.getOption() == PlanOptionPrice.CORE) {
                continue;
            }

            PlanOptionSelectionView selectionView =
                    new PlanOptionSelectionView(getContext());

            // Binds the view to the first price entry whose option matches. An option with no
            // matching entry stays unbound and is kept below only if its view still reports a
            // type.
            for (PriceTable.Option option : priceData) {
                if (option.option == planOption.getOption()) {
                    selectionView.bind(planOption, option);
                    break;
                }
            }

            if (selectionView.getType() != null) {
                // The more-info link opens a detail dialog only when the option has non-empty info
                // text; otherwise the link is hidden.
                if (planOption.getOptionInfo() != null && !planOption.getOptionInfo().isEmpty()) {
                    selectionView.setMoreInfoClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlanOptionDetailDialog.newInstance(
                                    planOption.getOptionInfo(),
                                    planOption.getTitle()
                            ).show(getChildFragmentManager(), "plan-option-detail-fragment");
                        }
                    });
                } else {
                    selectionView.setMoreInfoHidden(true);
                }

                inflatedViews.add(selectionView);
            }
        }

        // Each view gets a fresh id from generateViewId so the option views do not share an id,
        // and then joins both the container and the selection group.
        for (PlanOptionSelectionView selectionView : inflatedViews) {
            selectionView.setId(View.generateViewId());
            mRadioGroupContainer.addView(selectionView);
            selectionGroup.addCheckable(selectionView);
        }

        // The first totals come from the quote as it was passed in, before the initial selection
        // below is applied.
        QuotePrice quotePrice = quote.calculateQuotePrice();
        mMonthlyTotalCost.setText(getString(R.string.money_placeholder, quotePrice.getMonthly()));
        mAnnualTotalCost.setText(getString(R.string.money_placeholder, quotePrice.getAnnually()));
        mTravelCostAmount.setText(getString(R.string.money_placeholder, quotePrice.getTravelCost()));

        selectionGroup.setListener(new CheckableGroup.OnSelectionListener() {
            @Override
            public void onDeselected(CheckableGroup checkableGroup, Object o) {
                removeSelection(checkableGroup, (PlanOptionSelectionView) o);
            }

            @Override
            public void onSelected(CheckableGroup checkableGroup, Object o) {
                addSelection(checkableGroup, (PlanOptionSelectionView) o);
            }

            // Adds the option to the local quote, then recomputes all three totals from it, so the
            // shown prices follow the quote's current options.
            public void addSelection(CheckableGroup checkableGroup, PlanOptionSelectionView selectionView) {
                quote.addPlanOption(selectionView.getType());
                QuotePrice quotePrice = quote.calculateQuotePrice();
                mMonthlyTotalCost.setText(getString(R.string.money_placeholder, quotePrice.getMonthly()));
                mAnnualTotalCost.setText(getString(R.string.money_placeholder, quotePrice.getAnnually()));
                mTravelCostAmount.setText(getString(R.string.money_placeholder, quotePrice.getTravelCost()));

                // Visibility depends on the extra's first option, not on the selected one, and
                // get(0) throws if the extra has no options.
                if (planExtra.getOptions().get(0).getOption().isTravelCost()) {
                    mAnnualTravelContainer.setVisibility(View.VISIBLE);
                }

                updateSaveButtonText();
            }

            // Mirror of addSelection: removes the option, recomputes the totals, hides the travel
            // details when the first option is a travel cost, and refreshes the label.
            public void removeSelection(CheckableGroup checkableGroup, PlanOptionSelectionView selectionView) {
                quote.removePlanOption(selectionView.getType());
                QuotePrice quotePrice = quote.calculateQuotePrice();
                mMonthlyTotalCost.setText(getString(R.string.money_placeholder, quotePrice.getMonthly()));
                mAnnualTotalCost.setText(getString(R.string.money_placeholder, quotePrice.getAnnually()));
                mTravelCostAmount.setText(getString(R.string.money_placeholder, quotePrice.getTravelCost()));

                if (planExtra.getOptions().get(0).getOption().isTravelCost()) {
                    mAnnualTravelContainer.setVisibility(View.GONE);
                }

                updateSaveButtonText();
            }
        });

        // The initial choice is compared by reference with each view's type, and every view that
        // matches is checked.
        if (getArguments().containsKey("key-initial-selection")) {
            PlanOptionPrice selectedOption =
                    AppUtils.createGson().fromJson(getArguments().getString("key-initial-selection"), PlanOptionPrice.class);

            for (PlanOptionSelectionView selectionView : inflatedViews) {
                if (selectedOption == selectionView.getType()) {
                    selectionView.setChecked(true);
                }
            }
        }

        // Runs after the initial selection so that the first label reflects it.
        updateSaveButtonText();
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click does nothing if the context was not a QuoteActionListener, or after onDetach
                // has cleared the listener.
                if (listener == null) {
                    return;
                }

                // With an option checked, it is reported as toggled along with the initial-setup
                // flag. With nothing checked during initial setup, the extra is reported as
                // handled. Otherwise getCheckedView decides between reporting that view's option
                // and asking for a recommendation.
                if (selectionGroup.hasCheckedChild()) {
                    listener.onPlanOptionToggled(((PlanOptionSelectionView)selectionGroup.getCheckedChild()).getType(), getArguments().getBoolean("key-initial-setup"));
                } else if (getArguments().getBoolean("key-initial-setup")) {
                    listener.onPlanExtraSelected(planExtra);
                } else {
                    if (selectionGroup.getCheckedView() != null) {
                        listener.onPlanOptionSelected(((PlanOptionSelectionView) selectionGroup.getCheckedView()).getType());
                    } else {
                        listener.onRecommendationRequested();
                    }
                }
            }
        });

        // Initial travel visibility needs both a travel-cost first option and a checked view, so
        // an extra with nothing preselected starts with the details hidden.
        if (planExtra.getOptions().get(0).getOption().isTravelCost() && selectionGroup.hasCheckedChild()) {
            mAnnualTravelContainer.setVisibility(View.VISIBLE);
        } else {
            mAnnualTravelContainer.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Paired with onAttach, which sets the listener only when the context implements
        // QuoteActionListener.
        listener = null;
    }

    /**
     * Prefixes Customize to the extra's title; for example, a title of Travel gives Customize
     * Travel.
     */
    @Override
    protected String getScreenName() {
        // Parses the extra again instead of using planExtra, which is set only in onCreateView.
        return "Customize " + AppUtils.createGson().fromJson(getArguments().getString("key-extra"), PlanExtra.class).getTitle();
    }

    /**
     * Reparses the extra the same way and returns the bare title, without the prefix.
     */
    @Override
    protected String getActivityTitle() {
        return AppUtils.createGson().fromJson(getArguments().getString("key-extra"), PlanExtra.class).getTitle();
    }
}
