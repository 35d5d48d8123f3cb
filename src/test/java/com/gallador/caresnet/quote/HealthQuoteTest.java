/*
 * Drives the health and dental quote survey in HealthAndDentalQuoteActivity, where each question
 * is a fragment tagged with its key and Next stays off until it has an answer, through to the
 * quote, its plan options, the secondary plan and the quote request sent to the fake server. The
 * helpers build on each other: answer() passes start, membership and provincial coverage, takes
 * the rest of its answers as question and choice pairs, then an optional priority and an empty
 * promo code. Expected prices are not hard-coded; price() sums the chosen options from the app's
 * asset price table, so the tests follow any change to it.
 */
package com.gallador.caresnet.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallador.caresnet.JobTestSupport;
import com.gallador.caresnet.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 29-31: the health and dental quote survey, the quote and the quote request. */
public class HealthQuoteTest extends JobTestSupport {

    /** Starts the quote activity the way the host does, as the first activity of the process. */
    static HealthAndDentalQuoteActivity startQuote() {
        // Builds the activity with no intent and settles it so the start question is on screen.
        HealthAndDentalQuoteActivity activity = Robolectric.buildActivity(HealthAndDentalQuoteActivity.class).setup().get();
        settle();
        return activity;
    }

    static Fragment shown(HealthAndDentalQuoteActivity a, String tag) {
        Fragment f = fragment(a, tag);
        // A fragment counts as shown only if it exists, has a view and is resumed; one that is
        // attached but not resumed fails here.
        assertTrue("not shown: " + tag, f != null && f.getView() != null && f.isResumed());
        return f;
    }

    static boolean nextEnabled(Fragment question) {
        return view(question, R.id.question_next_button).isEnabled();
    }

    /** Picks a choice of a required radio question: Next is off until then. */
    static void radio(HealthAndDentalQuoteActivity a, String question, String choice) {
        Fragment f = shown(a, question);
        // Next must be off before a choice is made, which confirms that the question is required.
        assertFalse(question + ": Next before an answer", nextEnabled(f));
        withText(f.getView(), RadioButton.class, choice).setChecked(true);
        assertTrue(nextEnabled(f));
        tap(f, R.id.question_next_button);
    }

    /** Answers from the start: the radio answers, then the priority if asked, and no code. */
    static QuoteFragment answer(HealthAndDentalQuoteActivity a, String priority, String... radios) {
        tap(shown(a, "start"), R.id.question_next_button);
        radio(a, "membership", "No, I'm new");
        radio(a, "provincial_coverage", "Yes");
        // radios holds question and choice pairs, so i steps by 2; for example "age_of_oldest",
        // "35 to 44" answers one question, and an odd length throws at radios[i + 1].
        for (int i = 0; i < radios.length; i += 2) {
            radio(a, radios[i], radios[i + 1]);
        }
        // A null priority skips the priorities screen for paths that don't ask it, such as the
        // dental-only path in requestForm.
        if (priority != null) {
            Fragment priorities = shown(a, "coverage_priorities");
            withText(priorities.getView(), CheckBox.class, priority).setChecked(true);
            tap(priorities, R.id.question_next_button);
        }
        // The promo code question is passed with no code entered.
        tap(shown(a, "promo_code"), R.id.question_next_button);
        return quote(a, "quote");
    }

    /** A couple aged 35 to 44 without a group plan: the Health &amp; Dental Plan, secondary Guaranteed Acceptance. */
    static QuoteFragment healthAndDental(HealthAndDentalQuoteActivity a, String priority) {
        // These pairs choose age, family, coverage type, group plan and pre-existing condition,
        // the path whose quote is the health and dental plan.
        return answer(a, priority, "age_of_oldest", "35 to 44", "who_will_be_covered", "Me and my partner",
                "coverage_type", "Health and dental", "group_plan", "No, or I don't have one", "pre_existing_condition", "No");
    }

    /** Picks an option on the open plan option screen and saves it. */
    static void pickOption(HealthAndDentalQuoteActivity a, String title, String saveText) {
        Fragment edit = shown(a, "edit-plan-option-fragment");
        View row = withText(edit.getView(), RadioButton.class, title);
        // The title is a RadioButton nested inside a PlanOptionSelectionView; the loop climbs
        // parents until it reaches that row, and a title outside any such row fails once the climb
        // passes the view root.
        while (!(row instanceof com.gallador.caresnet.view.PlanOptionSelectionView)) {
            row = (View) row.getParent();
        }
        // The click goes to the whole row, which must handle it; the save button's text then shows
        // whether another option screen follows (Next) or this is the last one (Save).
        assertTrue(row.performClick());
        assertEquals(saveText, text(edit, R.id.saveButton));
        tap(edit, R.id.saveButton);
    }

    /** The option row of the quote with this title. */
    static View optionRow(QuoteFragment quote, String title) {
        // Only the quote's current plan options container is searched, so options listed elsewhere
        // as additional are not matched.
        View row = withText(view(quote, R.id.plan_options_container), TextView.class, title);
        while (!(row instanceof com.gallador.caresnet.view.PlanOptionView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    static QuoteFragment quote(HealthAndDentalQuoteActivity a, String tag) {
        // The quote fragment replaces the questions after the last Next, so the helper waits until
        // it is resumed.
        waitFor("the quote", () -> fragment(a, tag) != null && fragment(a, tag).isResumed());
        return (QuoteFragment) fragment(a, tag);
    }

    static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    static String monthly(String plan, String age, String family, String... options) throws IOException {
        return price("monthly", plan, age, family, options);
    }

    /** The sum of the options' prices in the asset price table, as the app shows it. */
    static String price(String period, String plan, String age, String family, String... options) throws IOException {
        // Reads the table from the source asset path relative to the working directory; the JSON
        // nests plans, age groups, families and options, and each option has a price object keyed
        // by period.
        JsonObject table = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("src/main/assets/price_tables.json")), "UTF-8")).getAsJsonObject();
        double sum = 0;
        for (JsonElement p : table.getAsJsonArray("plans")) {
            // Each level filters on its own key; a plan, age group or family that is not found
            // leaves the sum at 0 and does not fail.
            if (!p.getAsJsonObject().get("identifier").getAsString().equals(plan)) continue;
            for (JsonElement g : p.getAsJsonObject().getAsJsonArray("age_groups")) {
                if (!g.getAsJsonObject().get("age_group").getAsString().equals(age)) continue;
                for (JsonElement f : g.getAsJsonObject().getAsJsonArray("families")) {
                    if (!f.getAsJsonObject().get("family_status").getAsString().equals(family)) continue;
                    for (JsonElement o : f.getAsJsonObject().getAsJsonArray("options")) {
                        // An option named twice is added twice, and an option missing from the
                        // table adds nothing.
                        for (String option : options) {
                            if (o.getAsJsonObject().get("option").getAsString().equals(option)) {
                                sum += o.getAsJsonObject().getAsJsonObject("price").get(period).getAsDouble();
                            }
                        }
                    }
                }
            }
        }
        // Two decimals with a dollar sign to match the app's text; for example, prices 12.5 and 30
        // give "$42.50".
        return String.format("$%.2f", sum);
    }

    /**
     * Covers every kind of question (radio, date, checkbox with an exclusive choice, and free
     * text) on the family path with an ending group plan.
     */
    @Test
    public void answeringEveryKindOfQuestionGivesTheTablePriceOfTheRecommendedPlan() throws IOException {
        HealthAndDentalQuoteActivity a = startQuote();
        assertEquals("Find the right health plan", text(shown(a, "start"), R.id.content_title));
        tap(shown(a, "start"), R.id.question_next_button);
        radio(a, "membership", "No, I'm new");
        radio(a, "provincial_coverage", "Yes");
        radio(a, "age_of_oldest", "45 to 54");
        radio(a, "who_will_be_covered", "My family, including children");
        radio(a, "coverage_type", "Health and dental");
        radio(a, "group_plan", "Yes, it is ending or has ended");

        // An ending or ended group plan adds a date question before the remaining ones.
        Fragment date = shown(a, "group_plan_end_date");
        assertFalse(nextEnabled(date));
        assertEquals("Choose a date", text(date, R.id.btn_date));
        tap(date, R.id.btn_date);
        // The date picker is a dialog fragment in the date question's child fragment manager, and
        // its DatePickerDialog is taken from it.
        DatePickerDialog picker = (DatePickerDialog) ((androidx.fragment.app.DialogFragment)
                date.getChildFragmentManager().findFragmentByTag("date-picker-dialog-fragment")).getDialog();
        Calendar in30Days = Calendar.getInstance();
        in30Days.add(Calendar.DAY_OF_YEAR, 30);
        picker.updateDate(in30Days.get(Calendar.YEAR), in30Days.get(Calendar.MONTH), in30Days.get(Calendar.DAY_OF_MONTH));
        // Next turns on only once the picker's positive button sets a date, here 30 days from
        // today.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(nextEnabled(date));
        tap(date, R.id.question_next_button);

        radio(a, "upcoming_appointments", "No");
        radio(a, "pre_existing_condition", "No");

        Fragment priorities = shown(a, "coverage_priorities");
        CheckBox drugs = withText(priorities.getView(), CheckBox.class, "Prescription drugs");
        drugs.setChecked(true);
        assertTrue(nextEnabled(priorities));
        // Checking None of these must uncheck and disable the drugs box, because it excludes the
        // other priorities.
        withText(priorities.getView(), CheckBox.class, "None of these").setChecked(true);
        assertFalse("a mutually exclusive choice clears the others", drugs.isChecked() || drugs.isEnabled());
        tap(priorities, R.id.question_next_button);

        Fragment code = shown(a, "promo_code");
        EditText entry = (EditText) view(code, R.id.txt_entry);
        // The characters are appended one at a time so the field's input filter sees each one; the
        // lower-case s and the hyphen are dropped, which leaves AVE10.
        for (String c : new String[]{"s", "A", "V", "E", "-", "1", "0"}) {
            entry.append(c);
        }
        assertEquals("only capitals and digits are typed", "AVE10", entry.getText().toString());
        tap(code, R.id.question_next_button);

        QuoteFragment quote = quote(a, "quote");
        assertEquals("Health & Dental Plan", text(quote, R.id.plan_name));
        assertEquals("Your family", text(quote, R.id.family_status));
        // the recommendation's default option for an ending group plan is essential dental
        assertEquals(monthly("health_and_dental_plan", "45-54", "family", "core", "ess_dental"), text(quote, R.id.monthly_price));
        // The code is read back from the activity's answer store under its question key.
        assertEquals("AVE10", ((com.gallador.caresnet.quote.model.StringAnswer) a.getAnswerStore().getAnswer("promo_code")).getDisplayString());
    }

    @Test
    public void aNoToProvincialCoverageEndsTheSurveyAtTheIneligiblePage() {
        HealthAndDentalQuoteActivity a = startQuote();
        tap(shown(a, "start"), R.id.question_next_button);
        // A no to provincial coverage ends the survey at the ineligible page, and the age question
        // is never created.
        radio(a, "membership", "Yes, I have coverage with you");
        radio(a, "provincial_coverage", "No");
        Fragment ineligible = shown(a, "ineligible");
        assertEquals("We can't complete this online", text(ineligible, R.id.content_title));
        assertNull(fragment(a, "age_of_oldest"));
        // CALL_PHONE is granted before the page's Next, which then shows the office number in an
        // alert.
        org.robolectric.Shadows.shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        tap(ineligible, R.id.question_next_button);
        assertEquals("the page offers the office's number", "555-555-0100", dialogMessage());
    }

    @Test
    public void aNewAgeGroupOrFamilyStatusRepricesTheQuoteFromItsRow() throws IOException {
        HealthAndDentalQuoteActivity a = startQuote();
        // None of these is given as the priority, so only the core option is priced at first.
        QuoteFragment quote = healthAndDental(a, "None of these");
        assertEquals(monthly("health_and_dental_plan", "35-44", "couple", "core"), text(quote, R.id.monthly_price));

        tap(quote, R.id.age_group_edit_button);
        Fragment age = shown(a, "change_age_group");
        // The edit screen opens with the current answer already checked.
        assertTrue("the current group is chosen", withText(age.getView(), RadioButton.class, "35 to 44").isChecked());
        withText(age.getView(), RadioButton.class, "55 to 60").setChecked(true);
        tap(age, R.id.question_next_button);
        quote = quote(a, "quote");
        assertEquals("Oldest person covered: 55 to 60", text(quote, R.id.age_group));
        // The label "55 to 60" maps to the table's age key "55-60", and the same core option is
        // priced in that group.
        assertEquals(monthly("health_and_dental_plan", "55-60", "couple", "core"), text(quote, R.id.monthly_price));

        tap(quote, R.id.family_status_edit_button);
        Fragment family = shown(a, "change_family_status");
        withText(family.getView(), RadioButton.class, "Just me").setChecked(true);
        tap(family, R.id.question_next_button);
        quote = quote(a, "quote");
        assertEquals("Just you", text(quote, R.id.family_status));
        // Just me is priced with the single family key.
        assertEquals(monthly("health_and_dental_plan", "55-60", "single", "core"), text(quote, R.id.monthly_price));
    }

    @Test
    public void addingEveryExtraPricesItAndThenOffersTheSecondaryPlan() throws IOException {
        HealthAndDentalQuoteActivity a = startQuote();
        QuoteFragment quote = healthAndDental(a, "None of these");
        // Buy now stays hidden while the quote has only the core option.
        assertEquals(View.GONE, view(quote, R.id.buy_now_button).getVisibility());
        // Add more coverage steps through one option screen per category; the first two show Next
        // and the last shows Save, so the three picks go in that order.
        tap(quote, R.id.add_more_coverage_button);
        pickOption(a, "Essential dental", "Next");
        pickOption(a, "Enhanced drugs", "Next");
        pickOption(a, "30-day trips", "Save");

        quote = quote(a, "quote");
        // The monthly sum has core, drugs and dental; the travel option is not in it and appears
        // as an annual amount below.
        assertEquals(monthly("health_and_dental_plan", "35-44", "couple", "core", "enh_rx", "ess_dental"), text(quote, R.id.monthly_price));
        assertEquals(View.VISIBLE, view(quote, R.id.travel_cost_container).getVisibility());
        assertEquals(price("annual", "health_and_dental_plan", "35-44", "couple", "30_day_add_on"), text(quote, R.id.travel_cost_amount));
        assertEquals(View.VISIBLE, view(quote, R.id.buy_now_button).getVisibility());

        tap(quote, R.id.healthy_blue_living_info_button);
        // The info dialog is dismissed before the secondary plan button is used.
        assertNotNull(fragment(a, "healthy-blue-living-dialog"));
        dismissDialog();

        assertEquals(View.VISIBLE, view(quote, R.id.secondary_plan_container).getVisibility());
        tap(quote, R.id.secondary_plan_button);
        QuoteFragment secondary = quote(a, "secondary_quote");
        assertEquals("Guaranteed Acceptance Plan", text(secondary, R.id.plan_name));
        // The secondary plan is priced from its own table entry, with essential drugs and dental.
        assertEquals(monthly("guaranteed_acceptance", "35-44", "couple", "core", "ess_rx", "ess_dental"), text(secondary, R.id.monthly_price));
    }

    @Test
    public void skippedExtrasAreListedAndCanStillBeAdded() throws IOException {
        HealthAndDentalQuoteActivity a = startQuote();
        // The drugs priority adds essential drugs up front; saving the dental and travel screens
        // with no pick leaves both off the quote and listed as Add links.
        QuoteFragment quote = healthAndDental(a, "Prescription drugs");
        tap(quote, R.id.add_more_coverage_button);
        tap(shown(a, "edit-plan-option-fragment"), R.id.saveButton);
        // The activity title shows which option screen is open after the first save.
        assertEquals("Travel medical", shown(a, "edit-plan-option-fragment").getActivity().getTitle().toString());
        tap(shown(a, "edit-plan-option-fragment"), R.id.saveButton);

        quote = quote(a, "quote");
        assertEquals(monthly("health_and_dental_plan", "35-44", "couple", "core", "ess_rx"), text(quote, R.id.monthly_price));
        assertEquals(View.VISIBLE, view(quote, R.id.buy_now_button).getVisibility());
        // The Add labels end in two spaces, and withText needs the exact text.
        TextView addDental = withText(view(quote, R.id.additional_plan_options_container), TextView.class, "Add Dental  ");
        withText(view(quote, R.id.additional_plan_options_container), TextView.class, "Add Travel medical  ");
        pause(600);
        // Add Dental opens only the dental screen, so that screen shows Save.
        assertTrue(addDental.performClick());
        settle();
        pickOption(a, "Enhanced dental", "Save");
        quote = quote(a, "quote");
        assertEquals(monthly("health_and_dental_plan", "35-44", "couple", "core", "ess_rx", "enh_dental"), text(quote, R.id.monthly_price));
    }

    @Test
    public void anOptionCanBeInspectedChangedAndDeleted() throws IOException {
        HealthAndDentalQuoteActivity a = startQuote();
        // With the drugs priority, the quote has core and essential drugs; the row then opens
        // details, is edited to enhanced drugs, and is deleted.
        QuoteFragment quote = healthAndDental(a, "Prescription drugs");
        assertEquals(monthly("health_and_dental_plan", "35-44", "couple", "core", "ess_rx"), text(quote, R.id.monthly_price));

        assertTrue(optionRow(quote, "Essential drugs").performClick());
        settle();
        // The details dialog is a child of the quote fragment.
        Fragment details = quote.getChildFragmentManager().findFragmentByTag("plan-option-detail-fragment");
        withText(details.getView(), TextView.class, "Essential drugs");
        ((androidx.fragment.app.DialogFragment) details).dismiss();
        settle();

        pause(600);
        assertTrue(optionRow(quote, "Essential drugs").findViewById(R.id.editOptionButton).performClick());
        settle();
        // The edit screen opens with the option already on the quote checked.
        assertTrue(withText(shown(a, "edit-plan-option-fragment").getView(), RadioButton.class, "Essential drugs").isChecked());
        pickOption(a, "Enhanced drugs", "Save");
        quote = quote(a, "quote");
        assertEquals(monthly("health_and_dental_plan", "35-44", "couple", "core", "enh_rx"), text(quote, R.id.monthly_price));

        assertTrue(optionRow(quote, "Enhanced drugs").findViewById(R.id.deleteOptionButton).performClick());
        settle();
        assertEquals(monthly("health_and_dental_plan", "35-44", "couple", "core"), text(quote, R.id.monthly_price));
        // After the delete, one row is left in the container and the price is core alone.
        assertEquals(1, ((ViewGroup) view(quote, R.id.plan_options_container)).getChildCount());
    }

    /** A single person of 19 to 34 without group health coverage: the Dental Plan; Buy now opens the request form. */
    static Fragment requestForm(HealthAndDentalQuoteActivity a) throws IOException {
        // The dental-only path for one adult, where the priorities question is not asked.
        QuoteFragment quote = answer(a, null, "age_of_oldest", "19 to 34", "who_will_be_covered", "Just me",
                "coverage_type", "Dental only", "dental_group_plan", "No");
        assertEquals("Dental Plan", text(quote, R.id.plan_name));
        // substring(1) drops the dollar sign before subtracting; for example, table prices of
        // 80.00 and 35.50 give a difference shown as $44.50.
        double difference = Double.parseDouble(monthly("health_and_dental_plan", "19-34", "single", "core").substring(1))
                - Double.parseDouble(monthly("dental_only_standalone", "0-150", "single", "ess_dental").substring(1));
        assertEquals(String.format("For $%.2f more per month you can have health and dental coverage together.", difference),
                text(quote, R.id.secondary_plan_rationale_dental));
        tap(quote, R.id.buy_now_button);
        Fragment submit = shown(a, "submit-quote-fragment");
        type(submit, R.id.name, "Pat Lee");
        type(submit, R.id.user_phone_number, "60455501");
        // An eight-digit phone number keeps the submit button off, and a ten-digit one turns it
        // on.
        assertFalse("a short phone number", view(submit, R.id.submit_button).isEnabled());
        type(submit, R.id.user_phone_number, "6045550100");
        assertTrue(view(submit, R.id.submit_button).isEnabled());
        return submit;
    }

    @Test
    public void aQuoteRequestReachesTheServiceOnceTheNameAndPhoneAreValid() throws IOException {
        HealthAndDentalQuoteActivity a = startQuote();
        tap(requestForm(a), R.id.submit_button);

        waitFor("the request to be answered", () -> "Thank you. An advisor will call you soon to go over your quote.".equals(dialogMessage()));
        // Checks, field by field, the POST body the fake server recorded; QuotedAmount is
        // formatted the same way as price() so it can be compared with the table.
        JsonObject sent = server.callsTo("POST", ".*/purchaseRequest").get(0).json();
        assertEquals("Pat Lee", sent.get("Name").getAsString());
        assertEquals("Dental Only", sent.get("InsuranceType").getAsString());
        assertEquals("Single", sent.get("DependentType").getAsString());
        assertEquals(monthly("dental_only_standalone", "0-150", "single", "ess_dental"),
                String.format("$%.2f", sent.get("QuotedAmount").getAsDouble()));
        // The fake server stored exactly one request.
        assertEquals(1, server.data("quote").getAsJsonArray("requests").size());
    }

    @Test
    public void aRefusedQuoteRequestShowsTheServiceMessageAndKeepsTheForm() throws IOException {
        // The server is reset to data that refuses dental-only requests; the form stays visible
        // and nothing is stored.
        server.reset("no-dental-only-quotes");
        HealthAndDentalQuoteActivity a = startQuote();
        Fragment submit = requestForm(a);
        tap(submit, R.id.submit_button);

        waitFor("the refusal", () -> "This plan can't be requested.".equals(dialogMessage()));
        assertEquals(View.VISIBLE, view(submit, R.id.submit_button).getVisibility());
        assertEquals(0, server.data("quote").getAsJsonArray("requests").size());
    }

    @Test
    public void thePersonalHealthInsuranceLinkOpensThePlanPages() {
        // Logs in to the members area, and the plan comparison fragment is then shown from the
        // home fragment directly.
        com.gallador.caresnet.activity.PBCMainActivity main = logInToMembersArea(POLICY, CERTIFICATE, PASSWORD);
        // as the members area's personal health insurance link does (its grid header is not laid out here)
        ((com.gallador.caresnet.view.BaseCaresnetFragment) fragment(main, "members-area-fragment"))
                .showFragment(PlanComparisonFragment.newInstance(), true, "plan-comparison-fragment");
        settle();
        Fragment plans = fragment(main, "plan-comparison-fragment");
        assertNotNull(plans);
        // The choice plan opens the in-app browser, and its url and title are passed as fragment
        // arguments.
        tap(plans, R.id.blue_choice);
        Fragment page = fragment(main, "web-browser-fragment");
        assertEquals("https://www.plans.example/individual/choice.aspx", page.getArguments().getString("url"));
        assertEquals("Health & Dental Plan", page.getArguments().getString("title"));
    }
}
