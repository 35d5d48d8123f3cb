/*
 * Shows a fixed screen of plan choices in which each button opens one plan's web page in a
 * WebBrowserFragment dialog, titled with a localized string. Clicks reach the handler methods
 * through PlanComparisonFragment_ViewBinding, which ButterKnife.bind attaches in onCreateView.
 */
package com.gallador.caresnet.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallador.caresnet.R;
import com.gallador.caresnet.view.BaseCaresnetFragment;
import com.gallador.caresnet.view.WebBrowserFragment;

public class PlanComparisonFragment extends BaseCaresnetFragment {

    public static PlanComparisonFragment newInstance() {
        PlanComparisonFragment comparisonFragment = new PlanComparisonFragment();
        // No state is passed in; every page title and address is fixed in the handlers.
        comparisonFragment.setArguments(new Bundle());
        return comparisonFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plan_comparison, container, false);
        // Binding attaches the click listeners to the plan buttons in the inflated view; without
        // it no button responds.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick
    void onRetirementClicked() {
        openWebPage(getString(R.string.plan_title_retirement), "https://www.plans.example/individual/retirement");
    }

    @OnClick
    void onDentalOnlyClicked() {
        openWebPage(getString(R.string.plan_title_dental_only), "https://www.plans.example/individual/dentalonly.aspx");
    }

    @OnClick
    void onBlueConversionClicked() {
        openWebPage(getString(R.string.plan_title_blue_conversion), "https://www.plans.example/individual/choiceconversion.aspx");
    }

    @OnClick
    void onPrimaryBlueClicked() {
        openWebPage(getString(R.string.plan_title_primary_blue), "https://www.plans.example/individual/primary.aspx");
    }

    @OnClick
    void onBlueChoiceClicked() {
        openWebPage(getString(R.string.plan_title_blue_choice), "https://www.plans.example/individual/choice.aspx");
    }

    @OnClick
    void onGetStartedClicked() {
        openWebPage(getString(R.string.plan_overview), "https://www.plans.example/individual/planfinder");
    }

    private void openWebPage(String title, String webPageUrl) {
        // Every page shares this one dialog tag, so a lookup by "web-browser-fragment" finds
        // whichever page was opened.
        showDialog(WebBrowserFragment.newInstance(title, webPageUrl), true, "web-browser-fragment");
    }

    @Override
    protected String getScreenName() {
        // A literal rather than a string resource, so the analytics screen name does not vary with
        // locale.
        return "Health & Dental Plan Overview";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.choose_a_plan);
    }
}
