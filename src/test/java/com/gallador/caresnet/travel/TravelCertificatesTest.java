/*
 * Tests for the saved travel certificates screens, run through the TravelFlow helpers and the
 * shared travel controller and server. certificate() posts a purchase request for the given day
 * offsets to the server, saves the returned contract with PolicyJson, and returns the saved file
 * name. rows() counts the rows of a fragment's list. The first test saves certificates while the
 * travel screen is stopped, then checks the full list and the CURRENT filter after it resumes. The
 * second test opens one certificate and visits its trip, persons, benefits and contract screens,
 * pressing back after each.
 */
package com.gallador.caresnet.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.gallador.caresnet.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

import app.travel.ui.TravelCertificatesFragment;
import app.util.PolicyJson;
import stubs.StandInServer;

/** Job 35: the saved travel certificates, one certificate and its parts. */
public class TravelCertificatesTest extends TravelFlow {

    /** Buys a contract from the stand-in for these dates and saves it the way the app does. */
    String certificate(android.app.Activity a, int startInDays, int endInDays) throws Exception {
        // Dates are sent as year, month, day digits; an offset of -2 gives the date two days
        // before today.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CANADA);
        // This dependent and the purchaser make the two covered persons that the second test
        // expects, with the dependent listed second.
        JsonObject companion = new JsonObject();
        companion.addProperty("DependentBirthDate", "19820930");
        companion.addProperty("DependentFirstName", "Sam");
        companion.addProperty("DependentLastName", "Lee");
        companion.addProperty("DependentGender", "2");
        companion.addProperty("TravellerType", 1);
        JsonArray dependents = new JsonArray();
        dependents.add(companion);
        JsonObject card = new JsonObject();
        card.addProperty("CardType", "CCI");
        card.addProperty("CardNumber", "4111111111111111");
        card.addProperty("CardExpiryMonth", "12");
        card.addProperty("CardExpiryYear", "30");
        card.addProperty("CVV", "123");
        JsonObject request = new JsonObject();
        request.addProperty("SelectedPlan", "8");
        request.addProperty("StartDate", day.format(daysFromNow(startInDays).getTime()));
        request.addProperty("EndDate", day.format(daysFromNow(endInDays).getTime()));
        request.addProperty("CoverageType", "2");
        request.addProperty("FirstName", "Jordan");
        request.addProperty("LastName", "Lee");
        request.addProperty("Gender", "1");
        request.addProperty("BirthDate", "19800412");
        request.addProperty("PurchaserAddress2", "100 Harbour Road");
        request.addProperty("PurchaserCity", "Victoria");
        request.addProperty("PurchaserProvince", "British Columbia");
        request.addProperty("PurchaserPostal", "V8W 1A1");
        request.addProperty("TripCost", "0");
        request.add("DependentDetails", dependents);
        request.add("OptionBenefitList", new JsonArray());
        request.add("PaymentContractDetails", card);
        // Writing a body after setDoOutput(true) makes HttpURLConnection send a POST to the
        // server's contract endpoint.
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + StandInServer.SERVICE + "contract").openConnection();
        http.setDoOutput(true);
        // The stream is closed, which completes the body, before the response is read.
        try (OutputStream out = http.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a rejected request fails the test instead
        // of saving a contract.
        String contract = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The returned file name is what the tests compare: the first test matches it against
        // CertificateFilename, and the second strips ".pbccert" from it to get the policy number.
        return new PolicyJson(contract).saveToFile(a);
    }

    static int rows(Fragment list) {
        ListView view = (ListView) view(list, R.id.listView);
        // A hidden list or one without an adapter counts as 0, so the empty state reads as no rows
        // instead of throwing.
        return view.getVisibility() == View.VISIBLE && view.getAdapter() != null ? view.getAdapter().getCount() : 0;
    }

    @Test
    public void theListShowsEveryCertificateAndOnlyThoseCoveringTodayUnderCurrent() throws Exception {
        // Nothing is saved yet, so the summary should show its empty view.
        TravelActivity a = startTravel(org.robolectric.RuntimeEnvironment.getApplication(), TravelActivity.TravelSection.COVERAGE_SUMMARY);
        Fragment all = shown(a, "certificate-summary-fragment");
        assertEquals(View.VISIBLE, view(all, R.id.emptyList).getVisibility());
        tap(all, R.id.bookingButton);
        assertEquals("https://coverage.insurer.example/travel/medical", shadowOf(a).getNextStartedActivity().getDataString());

        // Certificates are saved while the screen is stopped, so the count of 3 after restart
        // holds only if the list reloads on return.
        travel.pause().stop(); // the member books in the browser and comes back
        // The three periods cover today, ended ten days before today and start in ten days; only
        // the first covers today.
        String current = certificate(a, -2, 5);
        certificate(a, -30, -20);
        certificate(a, 10, 20);
        travel.restart().resume();
        settle();
        assertEquals(3, rows(all));
        assertEquals(View.GONE, view(all, R.id.emptyList).getVisibility());
        // The second argument is true and a tag is given, so the later back press returns to the
        // full list.
        a.showFormFragment(TravelCertificatesFragment.newInstance(TravelCertificatesFragment.CertificateFilter.CURRENT), true, "current");
        Fragment now = shown(a, "current");
        assertEquals(1, rows(now));
        // Rows are maps, and the single current row must be the certificate saved for -2 to 5
        // days.
        assertEquals(current, ((java.util.Map) ((ListView) view(now, R.id.listView)).getAdapter().getItem(0)).get("CertificateFilename"));
        a.onBackPressed();
        waitFor("all certificates", () -> all.isResumed());
        assertEquals(3, rows(all));
    }

    @Test
    public void aCertificateShowsItsTripCoveredPersonsBenefitsAndContract() throws Exception {
        // The certificate is saved before TravelActivity exists, so the list must load it on its
        // first display.
        android.app.Activity launcher = launch();
        String number = certificate(launcher, 3, 16).replace(".pbccert", "");
        TravelActivity a = startTravel(launcher, TravelActivity.TravelSection.COVERAGE_SUMMARY);
        Fragment list = shown(a, "certificate-summary-fragment");
        ListView rows = (ListView) view(list, R.id.listView);
        // Row 0 is the only saved certificate.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Fragment certificate = shown(a, "certificate-details-fragment");
        assertEquals("Lee, Jordan", text(certificate.getView(), R.id.textviewCertAmountDates));
        assertEquals("Single Trip", text(certificate.getView(), R.id.textViewCertPlanType));
        // The count is the purchaser plus the one dependent.
        assertEquals("(2)", text(certificate.getView(), R.id.textviewCertEmergencyCount));

        tap(certificate, R.id.certificateTripInfoViewItem);
        Fragment trip = shown(a, "travel-certificate-fragment");
        assertEquals(number, text(trip.getView(), R.id.summaryPolicyNo));
        assertEquals("Couple", text(trip.getView(), R.id.summaryCoverageType));
        a.onBackPressed();

        tap(shown(a, "certificate-details-fragment"), R.id.certificatePersonViewItem);
        Fragment persons = shown(a, "covered-persons-fragment");
        ListView people = (ListView) view(persons, R.id.listView);
        assertEquals(2, people.getAdapter().getCount());
        // The purchaser comes first, so the dependent is at index 1.
        assertEquals("Sam", ((java.util.Map) people.getAdapter().getItem(1)).get("DependentFirstName"));
        a.onBackPressed();

        tap(shown(a, "certificate-details-fragment"), R.id.certificateBenefitsViewItem);
        Fragment benefits = shown(a, "benefits-included-fragment");
        ListView included = (ListView) view(benefits, R.id.listView);
        // Plan 8 is bought without trip cancellation and without trip interruption.
        java.util.List<Object> listed = new java.util.ArrayList<>();
        for (int i = 0; i < included.getAdapter().getCount(); i++) {
            // Keys are collected in adapter order, and the list equality below checks that order
            // as well as the content.
            listed.add(((java.util.Map) included.getAdapter().getItem(i)).get("Key"));
        }
        assertEquals(java.util.List.of("Emergency hospital and medical", "Air flight accident", "Accidental death and dismemberment",
                "Travel baggage"), listed);
        a.onBackPressed();

        tap(shown(a, "certificate-details-fragment"), R.id.certificateContractViewItem);
        // getNextStartedActivity gives null if the tap started nothing, which the next assertion
        // catches.
        Intent pdf = shadowOf(a).getNextStartedActivity();
        assertNotNull(pdf);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
    }
}
