/*
 * Exercises the provider chooser of a new expense for each way a provider can be added: by hand,
 * by pharmacy search, by dental search and by practitioner or clinic search. providerChoice walks
 * from the claim history to the provider list for a plan, service and expense type. It returns the
 * expense dialog and the chooser together, so a test can add a provider, pick it, and then read
 * the dialog. Each add ends in a POST to a provider-category endpoint, which posted reads back
 * from the server's recorded calls, while list gives the chooser's provider list.
 */
package com.gallador.caresnet.claims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.gallador.caresnet.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import stubs.StandInServer;

public class ProvidersTest extends ClaimsJobs {

    /** Opens the provider choice of a new expense of the plan, service and type. */
    private Fragment[] providerChoice(String plan, String service, String type) {
        Fragment expenses = continueWith(startClaim(openClaimHistory()), plan);
        tap(expenses, R.id.add_expense_button);
        // The drug plan's dialog is tagged by a different title string from the other plans, so
        // the tag is chosen by plan.
        Fragment dialog = shown(main.getString(plan.equals("Drug") ? R.string.title_add_expense : R.string.lbl_add_new_expense));
        if (plan.equals("Drug")) {
            waitFor("the pharmacies", () -> server.callsTo("GET", ".*/providers/asOfDate/.*").size() > 1);
            // The pharmacy shows once a DIN is verified.
            type(dialog, R.id.drug_code_input_card, "02247618");
            tap(dialog, R.id.drug_claim_verify_code_button);
            // The feedback text is polled until it starts with the expected drug name. Only after
            // the code is verified is the pharmacy selector tapped.
            waitFor("the DIN check", () -> text(dialog, R.id.drug_code_response_feedback).startsWith("Amoxil"));
            tap(dialog, R.id.drug_claim_expense_provider_selector);
        } else {
            // A count above one is taken to mean the services have loaded; only then is a service
            // selected.
            waitFor("the services", () -> ((android.widget.Spinner) view(dialog, R.id.benefits_available)).getCount() > 1);
            select(dialog, R.id.benefits_available, service);
            select(dialog, R.id.typeOfExpenseValue, type);
            tap(dialog, R.id.provider_selector);
        }
        // Index 0 is the expense dialog and index 1 is the chooser, opened under the
        // select-provider title.
        return new Fragment[] {dialog, shown(main.getString(R.string.FRAG_SELECT_PROVIDER))};
    }

    private AdapterView<?> list(Fragment choice) {
        return (AdapterView<?>) view(choice, R.id.pharmacy_listView);
    }

    /**
     * Reads the JSON body of the latest POST to the given category, so after repeated adds it
     * reflects the last one. With no such POST, get(-1) throws and the test fails.
     */
    private JsonObject posted(String category) {
        java.util.List<StandInServer.Call> calls = server.callsTo("POST", ".*/providers/category/" + category);
        return JsonParser.parseString(calls.get(calls.size() - 1).body).getAsJsonObject();
    }

    @Test
    public void providerAddedByHandIsCheckedThenListedAndSelectable() {
        Fragment[] screens = providerChoice("Extended Health", "Physiotherapy", "Physiotherapy visit");
        // In an Extended Health chooser the search button opens the add-provider form, not a
        // search.
        tap(screens[1], R.id.provider_searchbutton);
        Fragment add = shown(main.getString(R.string.claim_submit_add_provider));
        // Waits for the province spinner to fill, so the province select further down has entries
        // to choose from.
        waitFor("the provinces", () -> ((android.widget.Spinner) view(add, R.id.enter_address_for_pbc_dental_claim_select_province_spinner)).getCount() > 0);
        type(add, R.id.dependents_add_provider_first_name, "Casey");
        // With only a first name typed, create is refused because the company is missing.
        tap(add, R.id.create_provider_button);
        assertEquals(main.getString(R.string.invalid_company), dialogMessage());
        dismissDialog();
        type(add, R.id.dependents_add_provider_company_name, "North Clinic");
        type(add, R.id.dependents_add_provider_address, "9 Pandora Avenue");
        type(add, R.id.dependents_add_provider_city, "Victoria");
        select(add, R.id.enter_address_for_pbc_dental_claim_select_province_spinner, "British Columbia");
        // A five-digit code fails the postal-code format check. The letter-and-digit code typed
        // next passes.
        type(add, R.id.enter_address_for_dental_claim_postal_code_number, "12345");
        type(add, R.id.enter_address_for_dental_claim_phone_number, "2505550199");
        tap(add, R.id.create_provider_button);
        assertEquals(main.getString(R.string.invalid_postal_code_format), dialogMessage());
        dismissDialog();
        type(add, R.id.enter_address_for_dental_claim_postal_code_number, "V8W 2B2");
        tap(add, R.id.create_provider_button);
        // The saved provider is listed by its first name plus a trailing space, since no last name
        // was entered.
        waitFor("the saved provider", () -> rows(list(screens[1]), R.id.pharmacy_scroll_content).contains("Casey "));
        // Hand-added Extended Health providers are posted to category 1001, carrying the fields
        // typed into the form.
        assertEquals("V8W 2B2", posted("1001").get("PostalCode").getAsString());
        assertEquals("North Clinic", posted("1001").get("CompanyName").getAsString());

        // Its edit icon opens it in the provider form, under the edit title; closed unchanged.
        pause(600);
        // Only rows currently laid out are child views of the list, so the search below can find
        // the new row only once it is on screen.
        AdapterView<?> shownRows = list(screens[1]);
        android.view.View row = null;
        for (int i = 0; i < shownRows.getChildCount(); i++) {
            android.widget.TextView name = shownRows.getChildAt(i).findViewById(R.id.pharmacy_scroll_content);
            if (name != null && name.getText().toString().equals("Casey ")) {
                row = shownRows.getChildAt(i);
            }
        }
        assertNotNull("no row Casey on screen", row);
        android.view.View editIcon = row.findViewById(R.id.icon_checkbox);
        // The icon must be shown and measured. performClick returns true only when a click
        // listener handled the tap.
        assertTrue(editIcon.isShown() && editIcon.getWidth() > 0 && editIcon.performClick());
        settle();
        // The form reopens under the add-provider title tag but shows the edit title in its
        // header.
        Fragment edit = shown(main.getString(R.string.submit_expense_add_provider_title));
        assertEquals(main.getString(R.string.dependents_edit_provider_title), text(edit, R.id.custom_dialog_title));
        assertEquals("North Clinic", text(edit, R.id.dependents_add_provider_company_name));
        tap(edit, R.id.close_custom_dialog_btn);
        // Closing the form asks for confirmation, and the positive button is pressed to leave it.
        press(android.content.DialogInterface.BUTTON_POSITIVE);

        // Picking the row fills the dialog's provider field with the company name, not the
        // person's name.
        clickRow(list(screens[1]), R.id.pharmacy_scroll_content, "Casey ");
        assertEquals("North Clinic", text(screens[0], R.id.provider));
    }

    @Test
    public void pharmacySearchAddsThePharmacy() {
        // A drug claim needs no service or expense type, so nulls are passed and providerChoice
        // takes the drug-code path.
        Fragment[] screens = providerChoice("Drug", null, null);
        tap(screens[1], R.id.provider_searchbutton);
        Fragment search = shown(main.getString(R.string.provider_choice_search_for_pharmacy));
        waitFor("the provinces", () -> ((android.widget.Spinner) view(search, R.id.provinceSpinner)).getCount() > 0);
        type(search, R.id.nameInput, "harbour");
        select(search, R.id.provinceSpinner, "British Columbia");
        tap(search, R.id.pharmacySearchDoneBtn);
        waitFor("the pharmacies found", () -> rows((AdapterView<?>) view(search, R.id.listView), R.id.provider_result_name).size() == 1);
        // The typed name reaches the pharmacy search unchanged, as the pharmacyName parameter.
        assertEquals("harbour", server.callsTo("GET", ".*/providers/pharmacy").get(0).param("pharmacyName"));
        clickRow((AdapterView<?>) view(search, R.id.listView), R.id.provider_result_name, "Harbour Pharmacy");
        waitFor("the added pharmacy", () -> rows(list(screens[1]), R.id.pharmacy_scroll_content).contains("Harbour Pharmacy"));
        // A pharmacy added from search is posted to category 0 with an empty first name.
        assertEquals("", posted("0").get("FirstName").getAsString());
        clickRow(list(screens[1]), R.id.pharmacy_scroll_content, "Harbour Pharmacy");
        // For drug claims, the chosen pharmacy shows in its own selected-provider field.
        assertEquals("Harbour Pharmacy", text(screens[0], R.id.drug_claim_expense_provider_selected));
    }

    @Test
    public void dentalSearchNeedsSixCharactersThenAddsTheOffice() {
        Fragment[] screens = providerChoice("Dental", "Dental services", "Cleaning and check-up");
        tap(screens[1], R.id.provider_searchbutton);
        Fragment search = shown(main.getString(R.string.provider_choice_search_for_dental_provider));
        // The button needs six characters. Five leave it disabled, while the spaced entry that
        // follows is six with its space. That entry is sent upper-cased and without the space, as
        // V8W2B.
        type(search, R.id.name_input, "V8W2B");
        assertFalse(view(search, R.id.search_button).isEnabled());
        type(search, R.id.name_input, "v8w 2b");
        assertTrue(view(search, R.id.search_button).isEnabled());
        // The location input is sent as the lastName parameter of the dental search.
        type(search, R.id.location_input, "Morgan");
        tap(search, R.id.search_button);
        AdapterView<?> results = (AdapterView<?>) view(search, R.id.providers_list);
        waitFor("the offices found", () -> rows(results, R.id.provider_result_name).size() == 1);
        StandInServer.Call call = server.callsTo("GET", ".*/providers/Dental").get(0);
        assertEquals("V8W2B", call.param("postalCode"));
        assertEquals("Morgan", call.param("lastName"));
        // The only result is picked by its own displayed name.
        clickRow(results, R.id.provider_result_name, rows(results, R.id.provider_result_name).get(0));
        waitFor("the added office", () -> rows(list(screens[1]), R.id.pharmacy_scroll_content).contains("Lee Morgan"));
        // The office is listed under the dentist's name but posted to category 2, with its clinic
        // as the company name.
        assertEquals("Bay Dental Clinic", posted("2").get("CompanyName").getAsString());
    }

    @Test
    public void practitionerSearchAddsThePractitioner() {
        Fragment[] screens = providerChoice("Extended Health", "Chiropractic", "Chiropractic treatment");
        // This expense type starts with an empty provider list, so searching is the only way to
        // get a provider.
        assertTrue(rows(list(screens[1]), R.id.pharmacy_scroll_content).isEmpty());
        tap(screens[1], R.id.provider_searchbutton);
        // This search screen is found under the expense-list title string, the same tag the clinic
        // test below uses.
        Fragment search = shown(main.getString(R.string.expense_list_title));
        // A two-character postal prefix, a last name and a licence number make up the search.
        type(search, R.id.search_postal_code_input, "v8");
        type(search, R.id.search_last_name_input, "Ray");
        type(search, R.id.search_licence_input, "7001");
        tap(search, R.id.search_button);
        AdapterView<?> results = (AdapterView<?>) view(search, R.id.providers_list);
        waitFor("the practitioners found", () -> rows(results, R.id.provider_result_name).size() == 1);
        // The search makes exactly one GET to the CHIRO health-providers endpoint.
        assertTrue(server.callsTo("GET", ".*/providers/health/CHIRO").size() == 1);
        clickRow(results, R.id.provider_result_name, rows(results, R.id.provider_result_name).get(0));
        waitFor("the added practitioner", () -> rows(list(screens[1]), R.id.pharmacy_scroll_content).size() == 1);
        // Practitioners are listed as their name, a dash, then street and city.
        assertEquals("Dana Ray - 8 Cook Street Victoria", rows(list(screens[1]), R.id.pharmacy_scroll_content).get(0));
        // The posted practitioner ID reads CH-7001 for the licence 7001 that was searched, in
        // category 1002.
        assertEquals("CH-7001", posted("1002").get("PractitionerId").getAsString());
        clickRow(list(screens[1]), R.id.pharmacy_scroll_content, "Dana Ray - 8 Cook Street Victoria");
        // Unlike the hand-added provider, the dialog shows the practitioner's own name rather than
        // a company.
        assertEquals("Dana Ray", text(screens[0], R.id.provider));
    }

    @Test
    public void providerSearchAddsAClinicForAnExpenseTypeWithoutPractitioners() {
        // The x-ray type uses the same search screen, but its result is a clinic instead of a
        // practitioner.
        Fragment[] screens = providerChoice("Extended Health", "Chiropractic", "Chiropractic x-ray");
        tap(screens[1], R.id.provider_searchbutton);
        Fragment search = shown(main.getString(R.string.expense_list_title));
        type(search, R.id.search_postal_code_input, "V8W");
        type(search, R.id.search_last_name_input, "Ray");
        tap(search, R.id.search_button);
        AdapterView<?> results = (AdapterView<?>) view(search, R.id.providers_list);
        waitFor("the providers found", () -> rows(results, R.id.provider_result_name).size() == 1);
        clickRow(results, R.id.provider_result_name, rows(results, R.id.provider_result_name).get(0));
        waitFor("the added clinic", () -> rows(list(screens[1]), R.id.pharmacy_scroll_content).contains("Kim Ray"));
        // The clinic is listed under its contact's name but posted to 1002 with the clinic as its
        // company name.
        assertEquals("Back Works", posted("1002").get("CompanyName").getAsString());
    }
}
