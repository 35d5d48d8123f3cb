/*
 * Drives the claim screens through whole Extended Health journeys: adding expenses, having them
 * rejected by the expense checks, submitting, and reading the result back. Each test opens the
 * claim history, gets past eligibility through the inherited helpers, and then works the expense
 * list and its add-expense dialog by tapping views and reading their text. What the app sends is
 * checked through the calls recorded on the shared server object. The activity held in main is
 * replaced whenever a new main screen is started, so later lookups search the live screen.
 */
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
        // Each test starts the same way: open the history, start a claim and continue into the
        // chosen plan's expense list. The returned fragment is the list that rows are read from
        // afterwards.
        Fragment expenses = continueWith(startClaim(openClaimHistory()), "Extended Health");
        addHealthExpense(expenses, "Jordan Lee", "Physiotherapy", "Physiotherapy visit", "Riley Stone", "80", receipt("r1"));
        // After a good add, no fragment is found under the add-expense title tag, which shows the
        // dialog closed instead of stopping on a check.
        assertNull(fragment(main, main.getString(R.string.lbl_add_new_expense)));
        assertEquals(Arrays.asList("Physiotherapy visit"), rows((AdapterView<?>) view(expenses, R.id.expense_list), R.id.title_text));
        addHealthExpense(expenses, "Sam Lee", "Physiotherapy", "Physiotherapy visit", "Riley Stone", "120.50", receipt("r2"));
        // Amounts are shown with a dollar sign and two decimals, in the order they were added: 80
        // becomes $80.00 and 120.50 stays $120.50.
        assertEquals(Arrays.asList("$80.00", "$120.50"), rows((AdapterView<?>) view(expenses, R.id.expense_list), R.id.amount_text));

        tap(expenses, R.id.final_button);
        Fragment details = shown("submit-final-details-fragment");
        assertEquals("1234567", text(details, R.id.final_direct_deposit_account_number_text));
        assertEquals("Victoria", text(details, R.id.final_city_text));
        assertEquals("jordan.lee@example.com", text(details, R.id.final_email_text));
        // Submit stays disabled until the claim terms are accepted on the consent screen that the
        // status row opens. The next three steps prove that gate.
        assertFalse(view(details, R.id.claim_submit_button).isEnabled());
        tap(details, R.id.status_layout);
        tap(shown("claim-consent-fragment"), R.id.button_accept_terms);
        assertTrue(view(details, R.id.claim_submit_button).isEnabled());
        tap(details, R.id.claim_submit_button);

        Fragment success = shown("submit-claim-confirmation-fragment");
        // Only the first recorded POST to the Extended Health claim endpoint is parsed. Its body
        // carries one expense and one receipt image for each expense added.
        JsonObject sent = JsonParser.parseString(server.callsTo("POST", ".*/benefits/ExtendedHealth/claim").get(0).body).getAsJsonObject();
        assertEquals(2, sent.getAsJsonArray("Expenses").size());
        assertEquals(2, sent.getAsJsonArray("ReceiptImages").size());
        // Checks that the claimant chosen for the second expense reaches the request as that
        // expense's covered-life ID.
        assertEquals("502", sent.getAsJsonArray("Expenses").get(1).getAsJsonObject().get("CoveredLifeID").getAsString());
        // The claimed total is the sum of the two amounts: 80 + 120.50 = 200.50.
        assertEquals("Claim 57001 received: 2 expense(s), $200.50 claimed, $160.40 payable (approved).",
                text(success, R.id.pbc_successful_claim_filing_message));

        tap(success, R.id.pbc_successful_claim_go_home_button);
        assertEquals(main.getString(R.string.ON_THE_WAY), ShadowToast.getTextOfLatestToast());
        // Going home starts a new main activity, so main must be swapped for it before any further
        // navigation.
        main = startedMain(main);
        Fragment history = openMyClaims();
        // Five rows with two just submitted means three were already on record, which is why the
        // visit service appears three times.
        assertEquals(Arrays.asList("Physiotherapy visit", "Physiotherapy visit", "Physiotherapy visit", "Massage therapy", "Dental cleaning"),
                rows((AdapterView<?>) view(history, R.id.list_view), R.id.claim_service));
    }

    @Test
    public void expenseChecksThenContinueNeedsAReceiptAndFitsTheClaimMaximum() {
        // $100 of its extended health maximum is left this year.
        Fragment expenses = continueWith(startClaim(openClaimHistory("90000", "9698765432", "Health1!")), "Extended Health");

        // A zero amount makes the first create fail on the amount check.
        Fragment dialog = fillHealthExpense(expenses, "Taylor Brooks", "Physiotherapy", "Physiotherapy visit", "Riley Stone", "0");
        tap(dialog, R.id.create_expense);
        assertEquals(main.getString(R.string.ecl_dialog_claim_amount_msg), dialogMessage());
        dismissDialog();
        // A larger amount of 600 gets past the zero check but is refused by a different check,
        // with the claiming-error message.
        type(dialog, R.id.amount, "600");
        tap(dialog, R.id.create_expense);
        assertEquals(main.getString(R.string.ecl_dialog_error_claiming_msg), dialogMessage());
        dismissDialog();
        tap(dialog, R.id.date_chooser_button);
        // The date is set one day past the device clock, so the treatment date lies in the future
        // and is rejected.
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        pickDate(tomorrow);
        assertEquals(main.getString(R.string.ecl_enter_valid_treatment_date), dialogMessage());
        dismissDialog();
        // At 80 the expense is created without any receipt. The missing receipt only shows up when
        // continuing.
        type(dialog, R.id.amount, "80");
        tap(dialog, R.id.create_expense);

        tap(expenses, R.id.final_button);
        assertEquals(main.getString(R.string.text_no_receipt_message), dialogMessage());
        dismissDialog();

        // The total becomes 80 + 50 = 130, above the 100 left this year, so continuing shows the
        // claim-maximum message and does not open the final details.
        addHealthExpense(expenses, "Taylor Brooks", "Physiotherapy", "Physiotherapy visit", "Riley Stone", "50", receipt("r3"));
        tap(expenses, R.id.final_button);
        assertEquals(main.getString(R.string.text_exceeds_claim_max_msg), dialogMessage());
        assertNull(fragment(main, "submit-final-details-fragment"));
    }

    @Test
    public void receiptsStopAtTenAndDocumentsMustBeAcknowledgedThenAnExpenseIsEditedAndDeleted() throws Exception {
        Fragment expenses = continueWith(startClaim(openClaimHistory()), "Extended Health");
        Fragment dialog = fillHealthExpense(expenses, "Jordan Lee", "Physiotherapy", "Physiotherapy visit", "Riley Stone", "90");
        // One receipt comes from the photo path, then nine more are added, making ten.
        takePhoto(dialog);
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) view(dialog, R.id.expenseReceiptsList)).getAdapter().getItemCount());
        for (int i = 1; i < 10; i++) {
            addReceipt(dialog, receipt("many" + i));
        }
        // An eleventh receipt is refused with the receipts-exceeded message.
        tap(dialog, R.id.receipt_button);
        assertEquals(main.getString(R.string.ecl_dialog_receipts_exceeded_msg), dialogMessage());
        dismissDialog();

        // An expense type that needs supporting documents.
        select(dialog, R.id.typeOfExpenseValue, "Physiotherapy assessment");
        // Choosing this expense type opens the documents list, found under the view-documents
        // title as its tag.
        Fragment documents = shown(main.getString(R.string.ecl_view_docs_txt));
        assertTrue(text(documents, R.id.pbc_claim_documents).contains("Doctor's referral (dated within the last 12 months)"));
        // Closing through this button, unlike the one tapped further down, leaves the documents
        // unacknowledged. It brings up the must-acknowledge message and resets the type spinner to
        // its first entry.
        tap(documents, R.id.pbc_close_document_list_r);
        assertEquals(main.getString(R.string.MUST_ACKNOWLEDGE_DOCUMENTS), dialogMessage());
        dismissDialog();
        assertEquals(0, ((android.widget.Spinner) view(dialog, R.id.typeOfExpenseValue)).getSelectedItemPosition());
        select(dialog, R.id.typeOfExpenseValue, "Physiotherapy assessment");
        // The other close button is taken as acknowledgement, and the receipt message then shows
        // the submit-later text.
        tap(shown(main.getString(R.string.ecl_view_docs_txt)), R.id.pbc_close_document_list);
        assertEquals(main.getString(R.string.ecl_submit_doc_later), text(dialog, R.id.receipt_message));
        // A new expense type needs its provider chosen again.
        tap(dialog, R.id.provider_selector);
        clickRow((AdapterView<?>) view(shown(main.getString(R.string.FRAG_SELECT_PROVIDER)), R.id.pharmacy_listView),
                R.id.pharmacy_scroll_content, "Riley Stone");
        tap(dialog, R.id.create_expense);
        assertEquals(Arrays.asList("Physiotherapy assessment"), rows((AdapterView<?>) view(expenses, R.id.expense_list), R.id.title_text));

        // Tapping a row reopens the same dialog, filled with that expense. The test waits until
        // the amount reads $90.00 before typing over it.
        clickRow((AdapterView<?>) view(expenses, R.id.expense_list), R.id.title_text, "Physiotherapy assessment");
        Fragment edit = shown(main.getString(R.string.lbl_add_new_expense));
        waitFor("the expense", () -> text(edit, R.id.amount).equals("$90.00"));
        // Saving replaces the expense instead of adding one: the list still has a single row, now
        // at $95.00.
        type(edit, R.id.amount, "95");
        tap(edit, R.id.create_expense);
        assertEquals(Arrays.asList("$95.00"), rows((AdapterView<?>) view(expenses, R.id.expense_list), R.id.amount_text));

        clickRow((AdapterView<?>) view(expenses, R.id.expense_list), R.id.title_text, "Physiotherapy assessment");
        Fragment delete = shown(main.getString(R.string.lbl_add_new_expense));
        waitFor("the expense", () -> text(delete, R.id.amount).equals("$95.00"));
        tap(delete, R.id.expense_delete);
        assertEquals("Delete this expense?", dialogMessage());
        // Confirming the delete empties the list, and with no expenses the continue button is
        // disabled.
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(rows((AdapterView<?>) view(expenses, R.id.expense_list), R.id.title_text).isEmpty());
        assertFalse(view(expenses, R.id.final_button).isEnabled());
    }

    @Test
    public void withNoClaimableLifeTheExpenseAsksForAClaimant() {
        // Its covered lives are all of status 4, which are not offered as claimants.
        Fragment expenses = continueWith(startClaim(openClaimHistory("10008", "630001", "Claimant1!")), "Extended Health");
        // A null claimant leaves none chosen, so create is refused with the select-a-claimant
        // message.
        Fragment dialog = fillHealthExpense(expenses, null, "Physiotherapy", "Physiotherapy visit", "Riley Stone", "40");
        tap(dialog, R.id.create_expense);
        assertEquals(main.getString(R.string.ecl_please_select_a_claimant), dialogMessage());
    }

    @Test
    public void finalDetailsOpenTheEmailAndDepositEditors() {
        Fragment expenses = continueWith(startClaim(openClaimHistory()), "Extended Health");
        addHealthExpense(expenses, "Jordan Lee", "Physiotherapy", "Physiotherapy visit", "Riley Stone", "30", receipt("r4"));
        tap(expenses, R.id.final_button);
        Fragment details = shown("submit-final-details-fragment");
        tap(details, R.id.change_email_button);
        assertTrue(fragment(main, "change-email-fragment").isAdded());
        // Back from the email editor returns to the final details, which are looked up again
        // before the deposit editor is opened.
        main.onBackPressed();
        tap(shown("submit-final-details-fragment"), R.id.change_direct_deposit_button);
        assertTrue(fragment(main, "change-direct-deposit-fragment").isAdded());
    }
}
