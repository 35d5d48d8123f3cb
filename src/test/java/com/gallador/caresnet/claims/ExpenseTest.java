package com.gallador.caresnet.claims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.gallador.caresnet.R;

import java.util.Arrays;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ExpenseTest extends ClaimsJobs {

    @Test
    public void healthClaimWithTwoExpensesIsSubmittedAndShowsInTheHistory() {
        Fragment expenses = continueWith(startClaim(openClaimHistory()), "Extended Health");
        addHealthExpense(expenses, "Jordan Lee", "Physiotherapy", "Physiotherapy visit", "Riley Stone", "80", receipt("r1"));
        assertNull(fragment(main, main.getString(R.string.lbl_add_new_expense)));
        assertEquals(Arrays.asList("Physiotherapy visit"), rows((AdapterView<?>) view(expenses, R.id.expense_list), R.id.title_text));
        addHealthExpense(expenses, "Sam Lee", "Physiotherapy", "Physiotherapy visit", "Riley Stone", "120.50", receipt("r2"));
        assertEquals(Arrays.asList("$80.00", "$120.50"), rows((AdapterView<?>) view(expenses, R.id.expense_list), R.id.amount_text));

        tap(expenses, R.id.final_button);
        Fragment details = shown("submit-final-details-fragment");
        assertEquals("1234567", text(details, R.id.final_direct_deposit_account_number_text));
        assertEquals("Victoria", text(details, R.id.final_city_text));
        assertEquals("jordan.lee@example.com", text(details, R.id.final_email_text));
        assertFalse(view(details, R.id.claim_submit_button).isEnabled());
        tap(details, R.id.status_layout);
        tap(shown("claim-consent-fragment"), R.id.button_accept_terms);
        assertTrue(view(details, R.id.claim_submit_button).isEnabled());
        tap(details, R.id.claim_submit_button);

        Fragment success = shown("submit-claim-confirmation-fragment");
        JsonObject sent = JsonParser.parseString(server.callsTo("POST", ".*/benefits/ExtendedHealth/claim").get(0).body).getAsJsonObject();
        assertEquals(2, sent.getAsJsonArray("Expenses").size());
        assertEquals(2, sent.getAsJsonArray("ReceiptImages").size());
        assertEquals("502", sent.getAsJsonArray("Expenses").get(1).getAsJsonObject().get("CoveredLifeID").getAsString());
        assertEquals("Claim 57001 received: 2 expense(s), $200.50 claimed, $160.40 payable (approved).",
                text(success, R.id.pbc_successful_claim_filing_message));

        tap(success, R.id.pbc_successful_claim_go_home_button);
        assertEquals(main.getString(R.string.ON_THE_WAY), ShadowToast.getTextOfLatestToast());
        main = startedMain(main);
        Fragment history = openMyClaims();
        assertEquals(Arrays.asList("Physiotherapy visit", "Physiotherapy visit", "Physiotherapy visit", "Massage therapy", "Dental cleaning"),
                rows((AdapterView<?>) view(history, R.id.list_view), R.id.claim_service));
    }
}
