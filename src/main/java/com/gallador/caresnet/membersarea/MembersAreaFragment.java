/*
 * Builds the member home screen, which has three parts. The first is a list or grid of health tips
 * parsed from a bundled JSON asset. The second is a set of shortcuts to claims, benefits, the ID
 * card, the account menu and insurance pages. The third is a summary naming whose coverage is
 * shown, plus a certificate picker when there is more than one certificate. onCreateView sets up
 * the views and buttons and starts a fetch of countries followed by provinces. onResume calls
 * loadCertificateData, which reads state from the shared AccountManager and ServerManager
 * singletons and binds the summary from cached covered lives, or after fetching them. summaryText
 * and certificateSpinner are set in onCreateView, so a binding can only run after the view is
 * created.
 */
package com.gallador.caresnet.membersarea;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallador.caresnet.R;
import com.gallador.caresnet.model.address.PBCCountry;
import com.gallador.caresnet.model.certificate.PBCCertificate;
import com.gallador.caresnet.model.certificate.PBCCoveredLife;
import com.gallador.caresnet.model.credential.PBCCredential;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.quote.PlanComparisonFragment;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.HeaderGridView;
import com.gallador.caresnet.util.RelationshipType;
import com.gallador.caresnet.view.AccountMenuFragment;
import com.gallador.caresnet.view.BaseCaresnetFragment;
import com.gallador.caresnet.view.BenefitsFragment;
import com.gallador.caresnet.view.ClaimHistoryFragment;
import com.gallador.caresnet.view.ContactUsFragment;
import com.gallador.caresnet.view.IdCardFragment;

import app.claims.AccountManager;
import app.claims.ClaimManager;
import app.claims.ServerManager;
import app.dialog.MessageDialogFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MembersAreaFragment extends BaseCaresnetFragment {

    /**
     * Lists the certificates and is visible only when there are two or more. Picking an entry
     * makes that certificate AccountManager's current certificate.
     */
    private Spinner certificateSpinner;
    /**
     * Shows the insured person's name, or the spouse's name when the signed-in credential belongs
     * to the spouse.
     */
    private TextView summaryText;

    public static MembersAreaFragment newInstance() {
        // An empty arguments bundle is attached because the fragment takes no parameters.
        MembersAreaFragment fragment = new MembersAreaFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes the spouse and insured names from the covered lives, then binds either the
     * single-certificate layout or the picker, depending on the certificate count. If several
     * lives share a relationship type, the last one in the list wins, and a missing role becomes
     * the empty string. With no certificates nothing is bound, so the summary keeps what it showed
     * before.
     */
    private void bindCoveredLives(List<PBCCertificate> certificates, List<PBCCoveredLife> coveredLives, boolean isSpouse, PBCCertificate currentCertificate) {

        String spouseName = null;
        String insuredName = null;
        for (PBCCoveredLife coveredLife: coveredLives) {

            if (coveredLife.getRelationshipType() == RelationshipType.Spouse) {
                spouseName = coveredLife.getDependantName();
            } else if (coveredLife.getRelationshipType() == RelationshipType.Insured) {
                insuredName = coveredLife.getDependantName();
            }
        }

        if (spouseName == null) {
            spouseName = "";
        }

        if (insuredName == null) {
            insuredName = "";
        }

        if (certificates.isEmpty()) {
            return;
        }

        // For example, one certificate hides the picker, while three certificates show the picker
        // with three entries.
        if (certificates.size() == 1) {
            bindSingleCertificate(isSpouse, insuredName, spouseName);
        } else {
            bindCertificateSpinner(isSpouse, insuredName, spouseName, certificates, currentCertificate);
        }
    }

    /**
     * Shows the picker, sets the summary, and builds one entry per certificate in list order,
     * formatted from its policy and number. currentCertificate is dereferenced in the matching
     * loop, so it must not be null here.
     */
    private void bindCertificateSpinner(boolean isSpouse, String insuredName, String spouseName, List<PBCCertificate> certificates, PBCCertificate currentCertificate) {
        this.certificateSpinner.setVisibility(View.VISIBLE);

        this.summaryText.setText(this.getString(R.string.covered_lives_summary_text_format, isSpouse ? spouseName : insuredName));

        List<String> items = new ArrayList<>();
        for (PBCCertificate certificate : certificates) {
            items.add(getString(R.string.certificate_spinner_item, certificate.getPolicy(), certificate.getNumber()));
        }

        // Looks for the entry whose policy and number both match the current certificate. If none
        // matches, the first entry stays selected. For example, a current certificate P2/7 among
        // [P1/7, P2/7] selects index 1.
        int selectTheItemAtIndex = 0;
        for (int i = 0; i < certificates.size(); i++) {
            if (currentCertificate.getPolicy().equals(certificates.get(i).getPolicy()) &&
                    currentCertificate.getNumber().equals(certificates.get(i).getNumber())) {
                selectTheItemAtIndex = i;
                break;
            }
        }

        // The adapter needs the activity as its context, so binding stops here if the fragment is
        // detached or its activity is finishing. The visibility and summary set above still apply.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.selected_certificate_spinner_item, items);
        adapter.setDropDownViewResource(R.layout.certificate_spinner_item);
        this.certificateSpinner.setAdapter(adapter);
        this.certificateSpinner.setSelection(selectTheItemAtIndex);
        this.certificateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes certificates directly because the entries were built from that
                // list in the same order.
                AccountManager.INSTANCE.setCurrentCertificate(getContext(), certificates.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void bindSingleCertificate(boolean isSpouse, String insuredName, String spouseName) {
        // GONE hides the picker and also removes the space it takes in the layout.
        this.certificateSpinner.setVisibility(View.GONE);
        this.summaryText.setText(this.getString(R.string.covered_lives_summary_text_format, isSpouse ? spouseName : insuredName));
    }

    /**
     * Without a credential nothing is bound and the views keep their layout defaults. A null
     * certificate list is treated as empty. Cached covered lives are bound at once; otherwise they
     * are fetched and bound in the callback.
     */
    private void loadCertificateData() {

        PBCCredential credential = ServerManager.INSTANCE.getCredential();

        if (credential == null) {
            return;
        }

        // Decides whether the summary shows the spouse's name or the insured's name.
        boolean isSpouse = credential.getRelationshipType() == RelationshipType.Spouse;
        AccountManager accountManager = AccountManager.INSTANCE;

        PBCCertificate currentCertificate = null;
        List<PBCCertificate> certificates = accountManager.getCertificates() == null ? new ArrayList<PBCCertificate>() : accountManager.getCertificates();
        List<PBCCoveredLife> coveredLives = accountManager.getCachedCoveredLives();

        // The current certificate is read only when certificates exist; otherwise it stays null.
        // bindCoveredLives returns before using it when the list is empty.
        if (!certificates.isEmpty()) {
            currentCertificate = accountManager.getCurrentCertificate();
            Log.e("Current Certificate: ", currentCertificate.getPolicy() + " - " + currentCertificate.getNumber());
        }

        if (coveredLives != null) {
            final List<PBCCertificate> finalCertificates = certificates;
            final boolean finalIsSpouse = isSpouse;
            final PBCCertificate finalCurrentCertificate = currentCertificate;
            bindCoveredLives(finalCertificates, coveredLives, finalIsSpouse, finalCurrentCertificate);
            return;
        }

        // These final copies of the locals are what the anonymous callback captures.
        final List<PBCCertificate> finalCertificates1 = certificates;
        final boolean finalIsSpouse1 = isSpouse;
        final PBCCertificate finalCurrentCertificate1 = currentCertificate;
        accountManager.getCoveredLives(getContext(), new AccountManager.ResultCallback<List<PBCCoveredLife>>() {
            @Override
            public void onResult(List<PBCCoveredLife> result, PBCError[] errors) {

                // A non-null errors array takes priority: errors are shown and nothing is bound,
                // even if a result came back. A null result with no errors binds as an empty list,
                // which leaves both names empty.
                if (errors == null) {
                    bindCoveredLives(finalCertificates1, result == null ? new ArrayList<PBCCoveredLife>() : result, finalIsSpouse1, finalCurrentCertificate1);
                } else {
                    showErrors(errors, null);
                }
            }
        });
    }

    /**
     * Attaches the insurance shortcuts to views found inside the given view. On large screens that
     * view is the grid header; on phones it is the whole layout.
     */
    private void setupInsuranceLinks(View view) {

        // The first three views are used without a null check, so the view passed in must contain
        // them in both layout variants.
        view.findViewById(R.id.personal_health_insurance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalyticsEvent("Member Home", "Personal Health Insurance");

                PlanComparisonFragment fragment = PlanComparisonFragment.newInstance();
                showFragment(fragment, true, "plan-comparison-fragment");
            }
        });

        view.findViewById(R.id.travel_insurance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalyticsEvent("Member Home", "Travel Insurance");

                onBuyTravelClicked();
            }
        });

        view.findViewById(R.id.critical_illness_insurance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalyticsEvent("Member Home", "Critical Illness Insurance");
                // The page opens in a Custom Tab. The library falls back to an ordinary browser
                // view intent when no Custom Tabs provider is available.
                new CustomTabsIntent.Builder().build()
                    .launchUrl(getContext(), Uri.parse("https://www.insurer.example/individual/criticalillness"));
            }
        });

        // The life insurance view is optional. When the layout lacks it, no listener is set and
        // the method ends here.
        View lifeInsuranceView = view.findViewById(R.id.life_insurance);
        if (lifeInsuranceView == null) {
            return;
        }
        lifeInsuranceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalyticsEvent("Member Home", "Life Insurance");
                new CustomTabsIntent.Builder().build()
                    .launchUrl(getContext(), Uri.parse("https://life.insurer.example/plans"));
            }
        });
    }

    /**
     * Both the travel insurance shortcut and the buy-travel button call this, so they open the
     * same page.
     */
    private void onBuyTravelClicked() {
        new CustomTabsIntent.Builder().build()
            .launchUrl(getContext(), Uri.parse("https://service.insurer.example/travel/medical"));
    }

    @Override
    protected String getScreenName() {
        return "Members Area";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.activity_title_covered_lives);
    }

    @Override
    protected int getItemCount() {
        return R.drawable.ic_toolbar_members_area;
    }

    /**
     * Adds the help item that onOptionsItemSelected handles. The menu only appears because
     * onCreateView calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.covered_lives_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_covered_lives, container, false);
        // The tips asset is parsed with the app's Gson setup into a list, again on every view
        // creation. Both adapter variants get the same list and this fragment.
        Gson gson = AppUtils.createGson();
        String json = AppUtils.readAssetFile(getContext(), "health_and_wellness_tips.json");
        Type listType = new TypeToken<List<HealthAndWellnessTip>>() {}.getType();
        List<HealthAndWellnessTip> healthAndWellnessTips = gson.fromJson(json, listType);

        // Large screens use a HeaderGridView whose header holds the insurance links. Phones use a
        // horizontal RecyclerView, with the links in the main layout.
        if (AppUtils.isLargeScreen(getContext())) {
            HeaderGridView gridView = (HeaderGridView) view.findViewById(R.id.health_and_wellness_list);
            // The header is inflated without a parent, given a gray background and added to the
            // grid before the adapter is set.
            View gridHeaderView = inflater.inflate(R.layout.grid_header_view, null);
            gridHeaderView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
            gridView.addHeaderView(gridHeaderView);
            HealthTipsAdapter adapter = new HealthTipsAdapter(healthAndWellnessTips, this);
            gridView.setAdapter(adapter);
            setupInsuranceLinks(gridHeaderView);
        } else {
            RecyclerView listView = (RecyclerView) view.findViewById(R.id.health_and_wellness_list_view);
            listView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            // On phones TipsAdapter is used in place of HealthTipsAdapter, so the tips scroll in a
            // horizontal RecyclerView.
            TipsAdapter adapter = new TipsAdapter(healthAndWellnessTips, this);
            listView.setAdapter(adapter);
            setupInsuranceLinks(view);
        }

        // Cached here for loadCertificateData, which first runs in onResume after this view
        // exists.
        this.summaryText = (TextView) view.findViewById(R.id.covered_lives_summary_text);
        this.certificateSpinner = (Spinner) view.findViewById(R.id.certificate_spinner);

        setHasOptionsMenu(true);

        // Provinces are requested only after the country request completes, regardless of that
        // request's errors. Province errors are shown. When provinces arrive and getCanada returns
        // a country, the provinces are stored on that country.
        ClaimManager.INSTANCE.getCountries(getContext(), new ClaimManager.ErrorCallback() {
            @Override
            public void onComplete(PBCError[] errors) {
                ClaimManager.INSTANCE.getProvinces(getContext(), 1, new ClaimManager.ProvincesCallback() {
                    @Override
                    public void onProvinces(List results, PBCError[] errors) {
                        if (errors == null) {
                            if (results != null) {
                                PBCCountry canada = ClaimManager.INSTANCE.getCanada();
                                if (canada != null) {
                                    canada.setProvinces(results);
                                }
                            }
                        } else {
                            showErrors(errors, null);
                        }
                    }
                });
            }
        });

        view.findViewById(R.id.my_claims_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalyticsEvent("Member Home", "My Claims");
                // The analytics event is logged before the busy check, so taps ignored while the
                // view is busy are still recorded.
                if (isViewBusy()) {
                    return;
                }

                ClaimHistoryFragment fragment = ClaimHistoryFragment.newInstance();
                showFragment(fragment, true, "pbc-claim-history-fragment");
            }
        });

        view.findViewById(R.id.my_benefits_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logAnalyticsEvent("Member Home", "My Benefits");
                if (isViewBusy()) {
                    return;
                }

                AccountManager accountManager = AccountManager.INSTANCE;

                // With a non-empty cache the destination is chosen at once. Otherwise a progress
                // alert is shown while covered lives are fetched.
                if (accountManager.getCachedCoveredLives() != null && !accountManager.getCachedCoveredLives().isEmpty()) {
                    // Covered lives with status 4 are not counted
                    List<PBCCoveredLife> activeCoveredLives = accountManager.getCachedCoveredLives().stream()
                            .filter(coveredLife -> coveredLife.getStatus() != 4)
                            .collect(Collectors.toList());
                    // Benefits open for the one counted life, or for the first cached life when
                    // none counts.
                    final int benefitsLifeId = (activeCoveredLives.isEmpty() ? accountManager.getCachedCoveredLives() : activeCoveredLives).get(0).getCoveredLifeID();
                    // More than one counted life opens the CoveredLivesFragment picker dialog
                    // instead of benefits. For example, statuses [1, 4, 1] give two counted lives,
                    // so the picker opens; statuses [1, 4] give one, so benefits open for the
                    // status 1 life.
                    if (activeCoveredLives.size() > 1) {
                        com.gallador.caresnet.view.CoveredLivesFragment dialogFragment = com.gallador.caresnet.view.CoveredLivesFragment.newInstance();
                        dialogFragment.show(getChildFragmentManager(), "benefits-covered-lives-fragment");
                        return;
                    } else if (AppUtils.isLargeScreen(getActivity())) {
                        BenefitsFragment fragment = BenefitsFragment.newInstance(benefitsLifeId);
                        showNestedFragment(fragment, false, "plan-benefits-fragment");
                        showFragment(new MessageDialogFragment(), true, getString(R.string.disclaimer));
                    } else {
                        BenefitsFragment fragment = BenefitsFragment.newInstance(benefitsLifeId);
                        showFragment(fragment, true, "plan-benefits-fragment");
                    }
                } else {
                    showAlert(getString(R.string.label_retrieving_covered_lives));

                    accountManager.getCoveredLives(getContext(), new AccountManager.ResultCallback<List<PBCCoveredLife>>() {
                        @Override
                        public void onResult(List<PBCCoveredLife> result, PBCError[] errors) {
                            // Progress is dismissed before the isAdded check, so it closes even
                            // when the fragment has been detached. Nothing else runs after
                            // detaching, because the later calls need the activity and the child
                            // fragment manager.
                            dismissProgress();
                            if (!MembersAreaFragment.this.isAdded()) {
                                return;
                            }
                            if (errors == null && result != null) {
                                // This branch counts every cached life with no status filter, and
                                // it reads AccountManager's cache rather than result. With exactly
                                // one life, benefits open for that life.
                                if (accountManager.getCachedCoveredLives().size() > 1) {
                                    com.gallador.caresnet.view.CoveredLivesFragment dialogFragment = com.gallador.caresnet.view.CoveredLivesFragment.newInstance();
                                    dialogFragment.show(getChildFragmentManager(), "benefits-covered-lives-fragment");
                                    return;
                                } else if (AppUtils.isLargeScreen(getActivity())) {
                                    BenefitsFragment fragment = BenefitsFragment.newInstance(
                                            accountManager.getCachedCoveredLives().get(0).getCoveredLifeID());
                                    showNestedFragment(fragment, false, "plan-benefits-fragment");
                                    showFragment(new MessageDialogFragment(), true, getString(R.string.disclaimer));
                                } else {
                                    BenefitsFragment fragment = BenefitsFragment.newInstance(
                                            accountManager.getCachedCoveredLives().get(0).getCoveredLifeID());
                                    showFragment(fragment, true, "plan-benefits-fragment");
                                }
                            } else {
                                showErrors(errors, null);
                            }
                        }
                    });
                }
            }
        });

        view.findViewById(R.id.id_card_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalyticsEvent("Member Home", "View My Card");
                if (isViewBusy()) {
                    return;
                }

                IdCardFragment fragment = IdCardFragment.newInstance();
                showFragment(fragment, true, "id-card-fragment");
            }
        });

        view.findViewById(R.id.account_info_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                logAnalyticsEvent("Member Home", "My Account");
                if (isViewBusy()) {
                    return;
                }

                AccountMenuFragment fragment = AccountMenuFragment.newInstance();
                showDialog(fragment,true, "account-fragment");
            }
        });

        view.findViewById(R.id.buy_travel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalyticsEvent("Member Home", "Buy Travel Insurance");
                onBuyTravelClicked();
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Only the help item is handled here. It opens the contact dialog through the parent
        // fragment manager and consumes the event; other items go to the superclass.
        if (id == R.id.menu_item_help) {

            ContactUsFragment contactUsFragment = ContactUsFragment.newInstance();
            contactUsFragment.show(getFragmentManager(), "contact-us-fragment");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen rebinds the summary and picker from
        // AccountManager's current state.
        loadCertificateData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the activity's toolbar the action bar with its title hidden. The toolbar's top
        // padding is kept equal to the status bar height, so its content sits below the status
        // bar.
        AppCompatActivity activity = (AppCompatActivity)requireActivity();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);

            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            activity.setTitle("");
            ViewCompat.setOnApplyWindowInsetsListener(toolbar, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {

                    androidx.core.graphics.Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                    // Only the top padding changes, and it is replaced rather than added to, so
                    // repeated inset passes do not make it grow. The insets are returned
                    // unconsumed.
                    v.setPadding(v.getPaddingLeft(), statusBarInsets.top, v.getPaddingRight(), v.getPaddingBottom());

                    return insets;
                }
            });
        }
    }
}
