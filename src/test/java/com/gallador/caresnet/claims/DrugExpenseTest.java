package com.gallador.caresnet.claims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.gallador.caresnet.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

public class DrugExpenseTest extends ClaimsJobs {

    @Test
    public void drugClaimWithAVerifiedDinIsSubmitted() {
        // Starting a claim may first ask for claim terms; startClaim accepts them when shown.
        Fragment expenses = continueWith(startClaim(openClaimHistory()), "Drug");
        tap(expenses, R.id.add_expense_button);
        Fragment dialog = shown(main.getString(R.string.title_add_expense));
        // More than one provider lookup must have gone out before the pharmacies can be chosen.
        waitFor("the pharmacies", () -> server.callsTo("GET", ".*/providers/asOfDate/.*").size() > 1);
        select(dialog, R.id.drug_claim_claimant, "Sam Lee");

        // A DIN that is not covered, an unknown one, then a covered one.
        type(dialog, R.id.drug_code_input_card, "02459973");
        tap(dialog, R.id.drug_claim_verify_code_button);
        waitFor("the DIN check", () -> text(dialog, R.id.drug_code_response_feedback).length() > 0);
        assertEquals("OZEMPIC (DIN 02459973) is not covered by your plan.", text(dialog, R.id.drug_code_response_feedback));
        assertFalse(view(dialog, R.id.create_expense).isEnabled());
        type(dialog, R.id.drug_code_input_card, "99999999");
        tap(dialog, R.id.drug_claim_verify_code_button);
        // An unknown DIN shows the app's no-coverage string, not a drug name.
        waitFor("the DIN check", () -> main.getString(R.string.no_drug_coverage_msg).equals(text(dialog, R.id.drug_code_response_feedback)));
        assertFalse(view(dialog, R.id.create_expense).isEnabled());
        type(dialog, R.id.drug_code_input_card, "02247618");
        tap(dialog, R.id.drug_claim_verify_code_button);
        waitFor("the DIN check", () -> text(dialog, R.id.drug_code_response_feedback).startsWith("Amoxil"));
        assertTrue(view(dialog, R.id.create_expense).isEnabled());

        select(dialog, R.id.pharmacy_to_be_paid_by_bc, "A pharmacy in British Columbia");
        // The code is typed without prefix but is submitted as BCSA1234, as the request check
        // below shows.
        type(dialog, R.id.drug_claim_sa_code_text, "1234");
        tap(dialog, R.id.drug_claim_expense_provider_selector);
        clickRow((AdapterView<?>) view(shown(main.getString(R.string.FRAG_SELECT_PROVIDER)), R.id.pharmacy_listView),
                R.id.pharmacy_scroll_content, "Fort Street Pharmacy");
        assertEquals("Fort Street Pharmacy", text(dialog, R.id.drug_claim_expense_provider_selected));
        tap(dialog, R.id.drug_claim_receipt_date_picker);
        pickDate(Calendar.getInstance());
        type(dialog, R.id.drug_quantity, "30");
        type(dialog, R.id.drug_claim_days_supply, "30");
        // A cost of 4995 plus the 10 dispensing fee gives $5005.00, over the $5000.00 limit, so
        // saving shows an error instead of adding the expense.
        type(dialog, R.id.drug_total_cost_field, "4995");
        type(dialog, R.id.drug_claim_dispensing_fee_amount, "10");
        select(dialog, R.id.expense_other_insurer_info, "No");
        type(dialog, R.id.drug_claim_description, "Infection");
        select(dialog, R.id.expense_hsa_info, "No");
        addReceipt(dialog, receipt("rx"));

        // Cost and fee together may not pass $5,000.
        tap(dialog, R.id.create_expense);
        assertEquals("The total of $5005.00 is over the $5000.00 limit for one drug expense.", dialogMessage());
        dismissDialog();
        // 45.50 plus the 10 fee is the $55.50 the expense list then shows.
        type(dialog, R.id.drug_total_cost_field, "45.50");
        tap(dialog, R.id.create_expense);
        assertEquals(Arrays.asList("Amoxil"), rows((AdapterView<?>) view(expenses, R.id.expense_list), R.id.title_text));
        assertEquals(Arrays.asList("$55.50"), rows((AdapterView<?>) view(expenses, R.id.expense_list), R.id.amount_text));

        tap(expenses, R.id.final_button);
        Fragment details = shown("submit-final-details-fragment");
        // The status row opens the consent screen, whose terms must be accepted before submitting.
        tap(details, R.id.status_layout);
        tap(shown("claim-consent-fragment"), R.id.button_accept_terms);
        tap(details, R.id.claim_submit_button);
        Fragment success = shown("submit-claim-confirmation-fragment");
        // The first drug claim POST carries the expenses as a JSON array; its only line is
        // checked.
        JsonObject line = JsonParser.parseString(server.callsTo("POST", ".*/benefits/drugClaim").get(0).body).getAsJsonObject()
                .getAsJsonArray("Expenses").get(0).getAsJsonObject();
        assertEquals("02247618", line.get("DrugCode").getAsString());
        assertEquals("BCSA1234", line.get("SpecialAuthCode").getAsString());
        assertEquals("9050", line.get("EClaimProviderID").getAsString());
        assertEquals("502", line.get("CoveredLifeID").getAsString());
        // 30 days' supply needs no reason: no intervention code.
        assertEquals(-1, line.get("IntervCode").getAsInt());
        // $44.40 payable is 80% of the $55.50 claimed.
        assertEquals("Claim 57001 received: 1 expense(s), $55.50 claimed, $44.40 payable (approved).",
                text(success, R.id.pbc_successful_claim_filing_message));
    }
}
