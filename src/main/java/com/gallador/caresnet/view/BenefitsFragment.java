/*
 * Builds a tabbed benefits screen for one covered life whose id arrives in the fragment arguments.
 * onCreateView turns the current certificate's policy benefits into an ordered list of tab keys
 * and hands it to a FragmentPagerAdapter bound to a tab strip. The adapter maps each key to a tab
 * title, a child page fragment and a session message. That message goes to the hosting
 * SecureBaseActivity on every page change and on resume. onResume depends on pagerAdapter and
 * viewPager, which onCreateView assigns.
 */
package com.gallador.caresnet.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.claims.AccountManager;
import app.dialog.MessageDialogFragment;
import app.lockscreen.SecureBaseActivity;
import app.travel.ui.TravelCertificatesFragment;

import com.astuetz.PagerSlidingTabStrip;
import com.gallador.caresnet.R;
import com.gallador.caresnet.model.certificate.PBCPolicyBenefits;
import com.gallador.caresnet.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BenefitsFragment extends BaseCaresnetFragment {
    private ViewPager viewPager;
    private BenefitsPagerAdapter pagerAdapter;
    /**
     * Set from the arguments in onCreateView before the adapter exists; getItem reads it later,
     * whenever the pager creates a page.
     */
    private int coveredLifeId;

    private class BenefitsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Raw list of String keys; its order is the tab order, and every switch below casts its
         * entries to String.
         */
        private final List tabs;

        public BenefitsPagerAdapter(FragmentManager fm, List tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override public int getCount() {
            return tabs.size();
        }

        /**
         * Two keys get short labels; any other key is shown as is, e.g. "Dental" stays "Dental".
         */
        @Override public CharSequence getPageTitle(int position) {
            switch ((String) tabs.get(position)) {
                case "ExtendedHealth":
                    return "Health";
                case "HealthSpendingAccount":
                    return "HSA";
                default:
                    return (CharSequence) tabs.get(position);
            }
        }

        /**
         * The pager calls this only for pages it has not created yet. Drug and Travel get their
         * own fragments with no alert. HealthSpendingAccount and every other key first show a
         * loading alert and then pass the key on as the benefit type.
         */
        @Override public Fragment getItem(int position) {
            switch ((String) tabs.get(position)) {
                case "Drug":
                    return DrugCoverageFragment.newInstance(coveredLifeId);
                case "HealthSpendingAccount":
                    BenefitsFragment.this.showAlert(BenefitsFragment.this.getString(R.string.loading_data));
                    return HsaCoverageFragment.newInstance(coveredLifeId, (String) tabs.get(position));
                case "Travel":
                    return TravelCertificatesFragment.newInstance(TravelCertificatesFragment.CertificateFilter.ALL);
                default:
                    BenefitsFragment.this.showAlert(BenefitsFragment.this.getString(R.string.loading_data));
                    return PlanBenefitsFragment.newInstance(coveredLifeId, (String) tabs.get(position));
            }
        }

        /**
         * Has only two outcomes, the travel text for "Travel" and the plan text for any other key;
         * it is used only as the session message.
         */
        public String getTabTitle(int position) {
            switch ((String) this.tabs.get(position)) {
                case "Travel": return BenefitsFragment.this.getString(R.string.benefits_travel_tab);
                default: return BenefitsFragment.this.getString(R.string.benefits_plan_tab);
            }
        }
    }

    @Override protected String getScreenName() {
        return "Benefits";
    }

    /**
     * Stores the id under the same "COVERED_LIFE_ID" key that onCreateView reads back.
     */
    public static BenefitsFragment newInstance(int coveredLifeId) {
        BenefitsFragment fragment = new BenefitsFragment();
        Bundle args = new Bundle();
        args.putInt("COVERED_LIFE_ID", coveredLifeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager_with_tabs_and_icons_no_paddings, container, false);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        // getArguments() is non-null only when the fragment was built through newInstance.
        coveredLifeId = getArguments().getInt("COVERED_LIFE_ID");

        List tabTitles = new ArrayList();
        // The tabs come from the certificate AccountManager currently holds, not from
        // coveredLifeId.
        PBCPolicyBenefits policyBenefits = AccountManager.INSTANCE.getCurrentCertificate().getPolicyBenefits();
        if (policyBenefits.hasExtendedHealth()) {
            tabTitles.add("ExtendedHealth");
        }
        if (policyBenefits.hasDental()) {
            tabTitles.add("Dental");
        }
        if (policyBenefits.hasDrug()) {
            tabTitles.add("Drug");
        }
        if (policyBenefits.hasHealthSpendingAccount()) {
            tabTitles.add("HealthSpendingAccount");
        }
        // Travel is added unconditionally, so the pager never has zero pages; with no plan
        // benefits it holds just Travel.
        tabTitles.add("Travel");

        // Child fragment manager, so the page fragments are nested under this fragment and live
        // with it.
        pagerAdapter = new BenefitsPagerAdapter(getChildFragmentManager(), tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabs.setViewPager(viewPager);
        tabs.setTextColorResource(R.color.turquoise);
        tabs.setIndicatorColorResource(R.color.turquoise);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                ((SecureBaseActivity) BenefitsFragment.this.getActivity()).onSessionMessage(
                    pagerAdapter.getTabTitle(position));
                // On large screens, every page selection also shows the advisor message dialog.
                if (AppUtils.isLargeScreen(BenefitsFragment.this.getActivity())) {
                    showFragment(new MessageDialogFragment(), false, getString(R.string.message_speak_to_your_advisor));
                }
            }
        });

        return view;
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.title_benefits);
    }

    @Override
    public void onResume() {
        // Sends the message again for the page already showing, e.g. the travel text when the user
        // comes back while Travel is selected.
        super.onResume();
        ((SecureBaseActivity) getActivity())
            .onSessionMessage(
                pagerAdapter
                    .getTabTitle(
                        viewPager
                            .getCurrentItem()));
    }
}
