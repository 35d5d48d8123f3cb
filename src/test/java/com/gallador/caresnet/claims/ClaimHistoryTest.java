package com.gallador.caresnet.claims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.gallador.caresnet.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInServer;

public class ClaimHistoryTest extends ClaimsJobs {

    /**
     * The service text of each claim row; rows skips header and footer view types, so the filter
     * header is left out.
     */
    private List<String> services(Fragment history) {
        return rows((AdapterView<?>) view(history, R.id.list_view), R.id.claim_service);
    }

    /** Picks a plan once. */
    private void choosePlan(Fragment history, String plan) {
        select((android.widget.Spinner) header(history).findViewById(R.id.plan_type), plan);
    }

    @Test
    public void historyForAPlanAndDatesListsItsClaimsOnly() {
        Fragment history = openClaimHistory();
        // The default filter, with every plan and the default dates, lists these three claims in
        // this order.
        assertEquals(Arrays.asList("Physiotherapy visit", "Massage therapy", "Dental cleaning"), services(history));
        // Each plan once in the filter, after the "All" entry for every plan.
        List<String> plans = rows((AdapterView<?>) header(history).findViewById(R.id.plan_type), android.R.id.text1);
        assertEquals(Arrays.asList("All", "Extended Health", "Dental", "Drug", "Health Spending Account"), plans);

        // Choosing a plan reloads the list, so the assertion runs only after reloaded has seen a
        // new answered claim-line request and a non-empty list.
        reloaded(history, () -> choosePlan(history, "Dental"));
        assertEquals(Arrays.asList("Dental cleaning"), services(history));

        // Not wrapped in reloaded, whose wait needs at least one row and would never end for a
        // plan with no claims; the empty view is awaited instead.
        choosePlan(history, "Drug");
        waitFor("the no-claims text", () -> view(history, R.id.empty_view).getVisibility() == android.view.View.VISIBLE);
        assertEquals("No claims for this plan and these dates.", text(history, R.id.empty_view));

        // A start date eight months back brings in the older extended health claim.
        reloaded(history, () -> choosePlan(history, "Extended Health"));
        pause(600);
        header(history).findViewById(R.id.claim_start_date).performClick();
        settle();
        // The picker is looked up by its tag on the activity, not inside the history fragment.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) fragment(main, "date-picker-dialog-fragment")).getDialog();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -8);
        // Calendar months are zero-based, as updateDate expects, so the fields pass straight
        // through.
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        reloaded(history, () -> picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        List<StandInServer.Call> calls = server.callsTo("GET", ".*/benefits/ExtendedHealth/claimLine");
        // The last request to the extended health endpoint is the one sent for the new start date.
        StandInServer.Call call = calls.get(calls.size() - 1);
        // %tF prints the calendar as yyyy-MM-dd; startsWith lets the parameter carry a time part
        // after the date.
        assertTrue(call.param("startDate").startsWith(String.format("%tF", start)));
        // Orthotics appears only with the wider window, and no dental claim is left since the plan
        // filter still holds.
        assertEquals(Arrays.asList("Physiotherapy visit", "Massage therapy", "Orthotics"), services(history));

        // Sorted by person, then searched.
        select((android.widget.Spinner) header(history).findViewById(R.id.sort_by), "Person");
        assertEquals(Arrays.asList("Physiotherapy visit", "Orthotics", "Massage therapy"), services(history));
        ((androidx.appcompat.widget.SearchView) header(history).findViewById(R.id.claim_search)).setQuery("MASSAGE", false);
        settle();
        // Lowercase rows match the uppercase query, so the search ignores case.
        assertEquals(Arrays.asList("Massage therapy"), services(history));
    }

    @Test
    public void anEndDateOnTheStartDayIsTakenForTheSearch() {
        Fragment history = openClaimHistory();
        // Counted first, so the later wait sees a search sent after the end date is picked.
        int before = server.callsTo("GET", ".*/claimLine").size();
        // The default start, three months back (at the time of day it was set), chosen as the end.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -3);
        pause(600);
        header(history).findViewById(R.id.claim_end_date).performClick();
        settle();
        pickDate(start);
        // The end date equals the default start day at a different time of day; no
        // end-before-start error may show.
        assertNotEquals(main.getString(R.string.dialog_error_end_before_start), dialogMessage());
        waitFor("the claim search", () -> server.callsTo("GET", ".*/claimLine").size() > before);
        List<StandInServer.Call> calls = server.callsTo("GET", ".*/claimLine");
        assertTrue(calls.get(calls.size() - 1).param("endDate").startsWith(String.format("%tF", start)));
        // A one-day window has no claims here, so only the empty view can be awaited.
        waitFor("the no-claims text", () -> view(history, R.id.empty_view).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void aClaimsDetailsShowItsAmounts() {
        Fragment history = openClaimHistory();
        AdapterView<?> grid = (AdapterView<?>) view(history, R.id.list_view);
        android.widget.ListAdapter adapter = (android.widget.ListAdapter) grid.getAdapter();
        // The three claims are the adapter's last rows after the header, so with four rows the
        // first claim is at position 1.
        int first = adapter.getCount() - 3;
        pause(600);
        adapter.getView(first, null, grid).performClick();
        Fragment detail = shown("Done");
        // Opening the claim fetches its first claim line, with isHSA sent as 0.
        StandInServer.Call call = server.callsTo("GET", ".*/claim/C1001/claimLine/1").get(0);
        assertEquals("0", call.param("isHSA"));
        assertEquals("Physiotherapy visit", ((android.widget.TextView) view(detail, R.id.claim_detail_title)).getText().toString());
        List<String> labels = rows((ListView) view(detail, R.id.claim_detail_list), R.id.detail_label);
        List<String> values = rows((ListView) view(detail, R.id.claim_detail_list), R.id.detail_value);
        // Labels and values come from the same rows, so a label's index finds its value; $72.00 is
        // 80% of $90.00.
        assertEquals("$90.00", values.get(labels.indexOf("Amount claimed")));
        assertEquals("$72.00", values.get(labels.indexOf("Total paid")));
        assertEquals("80%", values.get(labels.indexOf("Payable percentage")));
    }

    @Test
    public void paperOnlyPlanGetsTheClaimFormByEmail() {
        // Logs in as a member whose plan takes paper claims only.
        Fragment history = openClaimHistory("10007", "620001", "Paper123!");
        tap(history, R.id.btn_submit_claim);
        // The null check runs first, because no dialog may be on screen yet.
        waitFor("the paper-only prompt", () -> dialogMessage() != null && dialogMessage().startsWith("Your plan accepts paper claims only"));
        press(DialogInterface.BUTTON_POSITIVE);
        Fragment form = shown("printable-claim-form-fragment");
        waitFor("the e-mail", () -> ((android.widget.TextView) view(form, R.id.printable_claim_form_forwarded_email)).length() > 0);
        select(form, R.id.printable_claim_form_plan_spinner, "Dental");
        tap(form, R.id.printable_claim_form_send_form_button);
        waitFor("the confirmation", () -> "A claim form was sent by e-mail to robin.diaz@example.com.".equals(dialogMessage()));
        assertEquals("Dental", server.data("claims").getAsJsonObject("members").getAsJsonObject("10007/620001")
                .getAsJsonArray("claimFormRequests").get(0).getAsJsonObject().get("PlanType").getAsString());
    }
}
