/*
 * Tests the members area's benefits screens on a tall screen: benefit lists by tab with a search
 * filter, a benefit's eligibility detail, the drug search, the health spending account by plan
 * year and the shared ID card. Most tests start from openBenefits, which logs in, waits for the
 * cached covered lives and picks a life by its shown name; page then taps a tab by its text and
 * returns the pager's page fragment once it is resumed. The view helpers walk the view tree depth
 * first: texts gathers visible non-empty texts, find and first search for a view, and tapText
 * climbs from a matching text to what handles the tap. Assertions pair what the screens show with
 * the coveredLife parameter the server received.
 */
package com.gallador.caresnet.benefits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.claims.AccountManager;

import com.gallador.caresnet.JobTestSupport;
import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.view.BenefitsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.annotation.Config;

/**
 * Jobs 10 to 13: benefits of a covered life by tab with eligibility details, drug coverage search,
 * the health spending account, the ID card. A tall phone screen, so that lists show all their rows.
 */
@Config(qualifiers = "w360dp-h1400dp-normal")
public class BenefitsTest extends JobTestSupport {

    /** Each test starts logged out, as a new process would (the app's singletons outlive a test). */
    @Before
    public void loggedOut() {
        // Clearing the current certificate makes the next login in the test go through the whole
        // flow.
        AccountManager.INSTANCE.setCurrentCertificate(null, null);
    }

    /** Logs in, opens My Benefits and picks the covered life from the picker. */
    static BenefitsFragment openBenefits(String life) {
        PBCMainActivity main = logInToMembersArea(POLICY, CERTIFICATE, PASSWORD);
        Fragment members = fragment(main, "members-area-fragment");
        // My Benefits is tapped only after the covered lives are cached, and the picker is then
        // expected to exist.
        waitFor("the covered lives", () -> AccountManager.INSTANCE.getCachedCoveredLives() != null);
        tap(members, R.id.my_benefits_button);
        // The picker is a child of the members-area fragment, so it is looked up in that
        // fragment's child manager.
        Fragment picker = members.getChildFragmentManager().findFragmentByTag("benefits-covered-lives-fragment");
        assertNotNull("covered life picker", picker);
        tapText(view(picker, R.id.listview), life);
        pause(100);
        // After a short pause the benefits screen is found by using the title_resources string as
        // its tag.
        return (BenefitsFragment) fragment(main, main.getString(R.string.title_resources));
    }

    @Test
    public void myBenefitsWithOneLifeLeftBesideAnExcludedFirstOpensTheLifeLeft() {
        // Member 10009/640001 logs in with its own password, unlike the default member.
        PBCMainActivity main = logInToMembersArea("10009", "640001", "Benefit1!");
        Fragment members = fragment(main, "members-area-fragment");
        waitFor("the covered lives", () -> AccountManager.INSTANCE.getCachedCoveredLives() != null);
        tap(members, R.id.my_benefits_button);
        // The excluded insured is not offered: no picker, and the benefits are the spouse's
        assertNull(members.getChildFragmentManager().findFragmentByTag("benefits-covered-lives-fragment"));
        // Without a picker, the plan benefits open directly.
        assertNotNull(fragment(main, "plan-benefits-fragment"));
        waitFor("the health benefits", () -> !server.callsTo("GET", ".*/640001/benefits/ExtendedHealth").isEmpty());
        // The coveredLife parameter of the first health request shows whose benefits were loaded.
        assertEquals("952", server.callsTo("GET", ".*/640001/benefits/ExtendedHealth").get(0).param("coveredLife"));
    }

    /** The page of the tab, once it is shown. */
    static Fragment page(BenefitsFragment benefits, String tab) {
        tapText(view(benefits, R.id.tabs), tab);
        // The tag follows the pager adapter's naming, the pager's id and the current position, so
        // it matches only while each page's item id equals its position.
        String tag = "android:switcher:" + R.id.view_pager + ":" + ((ViewPager) view(benefits, R.id.view_pager)).getCurrentItem();
        // The page must be resumed as well as added, since the pager can create pages before
        // showing them.
        waitFor(tab + " page", () -> benefits.getChildFragmentManager().findFragmentByTag(tag) != null
                && benefits.getChildFragmentManager().findFragmentByTag(tag).isResumed());
        return benefits.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The text of every shown TextView under the view. */
    static List<String> texts(View root) {
        // The short pause lets pending UI work finish so the texts reflect the latest state.
        pause(50);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree: none of its children are read, even if visible
        // themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts come in depth-first order, children in order, which assertions on list order and
        // on the item after a label depend on.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static TextView find(View view, String text) {
        // Only the matched view's own visibility is checked; groups are searched whatever their
        // visibility, and contentEquals compares characters, so styled text matches too.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no visible TextView in the tree shows exactly the text.
        return null;
    }

    static <T> T first(View view, Class<T> type) {
        // The view itself is checked first, then each child depth first; the first match wins and
        // null means none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row or button that shows the text: its clickable ancestor, or its list item. */
    static void tapText(View root, String text) {
        // The pause gives lists and animations time to finish before the text is looked for.
        pause(600);
        View view = find(root, text);
        // On failure the message lists every text shown under the root.
        assertNotNull("no " + text + " in " + texts(root), view);
        // Climbs from the text to the first ancestor with a click listener or to the row directly
        // inside an AdapterView.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            // A list row has no click listener of its own, so the tap goes through
            // performItemClick with the row's position and id, as a real tap on the row would.
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        settle();
    }

    @Test
    public void theBenefitsOfACoveredLifeComeByTabAndTheSearchFiltersThem() {
        // Avery Lee is the child, whose coveredLife number is then checked on the health request.
        BenefitsFragment benefits = openBenefits("Avery Lee");
        Fragment health = page(benefits, "Health");
        waitFor("the health sections", () -> texts(health.getView()).contains("Practitioners"));
        assertEquals("503", server.callsTo("GET", ".*/200001/benefits/ExtendedHealth").get(0).param("coveredLife"));
        // Tapping the group expands it, which shows its benefits.
        tapText(health.getView(), "Vision and hearing");
        // A child has the vision group but not the hearing aids
        assertTrue(texts(health.getView()).contains("Vision"));
        assertFalse(texts(health.getView()).contains("Hearing"));

        Fragment dental = page(benefits, "Dental");
        waitFor("the dental sections", () -> texts(dental.getView()).contains("Major services"));
        tapText(dental.getView(), "Major services");
        assertTrue(texts(dental.getView()).contains("Orthodontics"));
        assertFalse(texts(dental.getView()).contains("Restorations"));

        // Filtering keeps the matching benefit only; clearing the search brings every one back
        tapText(health.getView(), "Practitioners");
        SearchView search = first(health.getView(), SearchView.class);
        // Submitting the query filters the health list.
        search.setQuery("massage", true);
        waitFor("the filtered list", () -> !texts(health.getView()).contains("Vision and hearing"));
        // The group is tapped again after each query because the test expects the rebuilt list to
        // show its groups collapsed.
        tapText(health.getView(), "Physical therapies");
        assertTrue(texts(health.getView()).contains("Massage therapy"));
        assertFalse(texts(health.getView()).contains("Physiotherapy"));
        search.setQuery("", true);
        waitFor("the whole list", () -> texts(health.getView()).contains("Vision and hearing"));
        tapText(health.getView(), "Physical therapies");
        assertTrue(texts(health.getView()).containsAll(List.of("Physiotherapy", "Massage therapy")));
        search.setQuery("chiropractic", true);
        // A query matching no benefit shows the no-results view.
        waitFor("no result", () -> view(health, R.id.no_results_view).getVisibility() == View.VISIBLE);

        // Back brings the whole members area again, with nothing over it.
        PBCMainActivity main = (PBCMainActivity) benefits.requireActivity();
        main.onBackPressed();
        pause(100);
        Fragment home = fragment(main, "members-area-fragment");
        assertTrue(home.isResumed());
        // The members area's view matches its parent's height, so it fills its container alone.
        assertEquals(((View) home.requireView().getParent()).getHeight(), home.requireView().getHeight());
        // No dialog is left over after going back.
        assertNull(dialogMessage());
    }

    /** A benefit's detail: a dialog over the benefits, filling a phone's screen. */
    static DialogFragment detail(BenefitsFragment benefits) {
        // The detail is a child of the benefits screen found by the benefit_details_tag string;
        // null until it is shown.
        return (DialogFragment) benefits.getChildFragmentManager().findFragmentByTag(benefits.getString(R.string.benefit_details_tag));
    }

    @Test
    public void aBenefitWithEligibilityShowsWhatIsUsedAndLeft() {
        BenefitsFragment benefits = openBenefits("Jordan Lee");
        Fragment dental = page(benefits, "Dental");
        waitFor("the dental sections", () -> texts(dental.getView()).contains("Major services"));
        tapText(dental.getView(), "Major services");
        // Each tap opens one level, from section to group to benefit.
        tapText(dental.getView(), "Restorations");
        tapText(dental.getView(), "Crowns");
        waitFor("the benefit detail", () -> detail(benefits) != null);
        // The crown detail request carries the chosen life's coveredLife number.
        assertEquals("501", server.callsTo("GET", ".*/benefits/Dental/DE-CROWN").get(0).param("coveredLife"));
        DialogFragment detail = detail(benefits);
        // One crown per tooth every five years: one row per treated tooth
        TwoWayView sites = first(detail.getView(), TwoWayView.class);
        // Two treated teeth give two rows in the sites list.
        assertEquals(2, sites.getAdapter().getCount());
        List<String> shown = texts(sites);
        assertTrue(shown.toString(), shown.containsAll(List.of("Treatment site - Upper right first molar", "May 14, 2029",
                "Treatment site - Lower left first molar", "Not used yet", "Available now")));

        // A yearly dollar maximum shows as a usage bar
        detail.requireDialog().onBackPressed();
        settle();
        Fragment health = page(benefits, "Health");
        waitFor("the health sections", () -> texts(health.getView()).contains("Practitioners"));
        tapText(health.getView(), "Practitioners");
        tapText(health.getView(), "Physical therapies");
        tapText(health.getView(), "Physiotherapy");
        // Waiting for the physiotherapy text as well as for the dialog keeps the check from
        // reading the crown detail if it is still attached.
        waitFor("the physiotherapy detail", () -> detail(benefits) != null && texts(detail(benefits).getView()).contains("Physiotherapy"));
        shown = texts(detail(benefits).getView());
        // Used and remaining add up to the yearly maximum: 150 + 350 = 500.
        assertTrue(shown.toString(), shown.containsAll(List.of("$150.00 used", "$350.00 remaining",
                "Benefit Period: January 1, 2026 - December 31, 2026")));
    }

    @Test
    public void theDrugSearchNeedsFiveCharactersAndShowsTheDrugsFound() {
        BenefitsFragment benefits = openBenefits("Sam Lee");
        Fragment drug = page(benefits, "Drug");
        waitFor("the drug plan", () -> view(drug, R.id.search_view).getVisibility() == View.VISIBLE);

        // The drug plan's own details open from the header, shown until a search finds drugs
        tap(drug, R.id.view_benefits_drug_coverage_header);
        waitFor("the drug plan detail", () -> fragment(drug.requireActivity(), drug.getString(R.string.title_contact_details)) != null);
        assertTrue(texts(fragment(drug.requireActivity(), drug.getString(R.string.title_contact_details)).getView())
                .containsAll(List.of("Prescription drug plan", "$0.00 used", "$10,000.00 remaining")));
        drug.requireActivity().onBackPressed();
        settle();

        SearchView search = (SearchView) view(drug, R.id.search_view);
        // "lipi" has four characters, so submitting it shows the summary dialog and sends no drug
        // request.
        search.setQuery("lipi", true);
        assertEquals(drug.getString(R.string.drug_search_summary_message), dialogMessage());
        dismissDialog();
        assertTrue(server.callsTo("GET", ".*/benefits/ExtendedHealth/drug").isEmpty());

        // Only letters, digits and spaces get into the query
        search.setQuery("lip-itor!", false);
        assertEquals("", search.getQuery().toString());
        // "Lipitor" has seven characters, enough for the search request.
        search.setQuery("Lipitor", true);
        ListView drugs = (ListView) view(drug, R.id.listview_drugs);
        waitFor("the drugs found", () -> drugs.getAdapter() != null && drugs.getAdapter().getCount() == 2);
        // Once drugs are found the drug plan header is hidden.
        assertEquals(View.GONE, view(drug, R.id.view_benefits_drug_coverage_header).getVisibility());
        assertEquals("502", server.callsTo("GET", ".*/benefits/ExtendedHealth/drug").get(0).param("coveredLife"));
        tapText(drugs, "02242963");
        // The tap opens the drug's details as a child of the benefits screen under the
        // drug_details_label tag.
        Fragment details = benefits.getChildFragmentManager().findFragmentByTag(drug.getString(R.string.drug_details_label));
        assertNotNull("drug details", details);
        List<String> shown = texts(view(details, R.id.drug_coverage_list));
        assertTrue(shown.toString(), shown.containsAll(List.of("DIN", "02242963", "Coverage", "Covered", "Coinsurance", "80%",
                "Copay", "Preferred pharmacies", "$5.00", "Other pharmacies", "$10.00")));
        // The toolbar's back button closes the drug details before the next search.
        tap(details, R.id.main_toolbar_back_button);

        search.setQuery("ozempic", true);
        waitFor("the not-covered message", () -> view(drug, R.id.empty_text_view).getVisibility() == View.VISIBLE);
        // A drug outside the plan shows its own not-covered text; trim removes the padding around
        // it.
        assertEquals("Semaglutide is not covered by your plan.", ((TextView) view(drug, R.id.empty_text_view)).getText().toString().trim());
        search.setQuery("aspirin", true);
        // A drug the server knows nothing about shows the empty-search message instead.
        waitFor("the search message", () -> drug.getString(R.string.drug_search_empty_message)
                .equals(((TextView) view(drug, R.id.empty_text_view)).getText().toString()));

    }

    @Test
    public void theHealthSpendingAccountShowsTheBalanceOfTheChosenPlanYear() {
        BenefitsFragment benefits = openBenefits("Jordan Lee");
        Fragment hsa = page(benefits, "HSA");
        Spinner years = (Spinner) view(hsa, R.id.plan_year);
        // The spinner opens on the newest plan year, and that year's balance is shown first.
        waitFor("the newest plan year's balance", () -> texts(view(hsa, R.id.balance_layout)).contains("2026 Balance"));
        assertTrue(((TextView) years.getSelectedView().findViewById(android.R.id.text1)).getText().toString().endsWith("31, 2026"));
        // 600 left from 2025 and the 1,200 allocation, less the 250 paid (the pending claim is not)
        assertTrue(texts(view(hsa, R.id.balance_layout)).contains("$1,550.00"));
        // What is left carries into 2027, not the 600 carried in from 2025
        List<String> credits = texts(view(hsa, R.id.credits_layout));
        // The carry-forward amount is the text right after its label, which relies on the
        // depth-first order of texts.
        assertEquals("$1,550.00", credits.get(credits.indexOf("Carry Forward Credits") + 1));

        // Position 1 is the older plan year; choosing it fetches that year's balance from the
        // server.
        years.setSelection(1);
        waitFor("the 2025 balance", () -> texts(view(hsa, R.id.balance_layout)).contains("2025 Balance"));
        assertTrue(texts(view(hsa, R.id.balance_layout)).contains("$600.00"));
        assertFalse(server.callsTo("GET", ".*/HealthSpendingAccount/accountBalance/2025").isEmpty());

        tap(hsa, R.id.hsa_learn_more_button);
        // The summary is added to the HSA page's parent manager under HSA_DETAIL, not to the
        // page's own children.
        waitFor("the HSA summary", () -> hsa.getParentFragmentManager().findFragmentByTag("HSA_DETAIL") != null);
        Fragment summary = hsa.getParentFragmentManager().findFragmentByTag("HSA_DETAIL");
        assertEquals("Carry forward balances", ((TextView) view(summary, R.id.hsa_summary_type)).getText().toString());
        // The summary shows the plan year's 1,200 allocation, one of the parts of the 1,550
        // balance.
        assertEquals("$1,200.00", ((TextView) view(summary, R.id.hsa_summary_allocation_amount)).getText().toString());
    }

    @Test
    public void theIdCardShowsTheMembersNumbersAndIsSharedAsAnImage() {
        PBCMainActivity main = logInToMembersArea(POLICY, CERTIFICATE, PASSWORD);
        tap(fragment(main, "members-area-fragment"), R.id.id_card_button);
        Fragment card = fragment(main, "id-card-fragment");
        // The list is compared whole, so both the order and the absence of any other visible text
        // in the card are checked.
        assertEquals(List.of("Member ID card", "Jordan Lee", "Group policy", "10001", "Certificate", "200001"), texts(view(card, R.id.card_layout)));

        // The pause lets the options menu be set up before its item is clicked.
        pause(600);
        // clickMenuItem returns true only when the share item was handled.
        assertTrue(shadowOf(main).clickMenuItem(R.id.share_id_card));
        waitFor("the share chooser", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The started activity is a chooser, which carries the share intent in EXTRA_INTENT; the
        // image's URI is its EXTRA_STREAM.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.gallador.caresnet.fileprovider/external_cache/temp_card.jpg", image.toString());
        File file = new File(main.getExternalCacheDir(), "temp_card.jpg");
        // A non-empty file shows the card image was written to the external cache before it was
        // shared.
        assertTrue(file.length() > 0);
    }
}
