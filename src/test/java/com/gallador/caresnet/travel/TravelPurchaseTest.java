/*
 * Robolectric tests drive TravelActivity's purchase section through the survey, sign-in, package
 * list, quote, review, contact, payment and confirmation screens. They check on-screen texts,
 * saved files and the JSON bodies the test server recorded against prices recomputed from
 * stubs/data/travel.json. dailyRate and money rebuild the expected amounts the way the screens
 * should show them. quoteForTwo is the shared walk to the quote screen, and it also fills
 * listedPremium and listedDiscount, so a test must call it before reading those fields. tripCost
 * and card fill the quote's cancellation row and the payment form.
 */
package com.gallador.caresnet.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.claims.ClaimManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCLoginActivity;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.travel.data.PBCPlanManager;
import com.gallador.caresnet.travel.data.PBCProfile;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 32 to 34: the travel survey with sign-in, a package, a quote and its purchase. */
public class TravelPurchaseTest extends TravelFlow {

    /**
     * Signs in through the survey's own log-in dialog rather than signedInPurchase, so the
     * discount group and member IDs must come from what was typed there.
     */
    @Test
    public void theSurveySignsTheMemberInAndTurnsTheAnswersIntoTheTrip() {
        TravelActivity a = startTravel(RuntimeEnvironment.getApplication(), TravelActivity.TravelSection.PURCHASE);
        assertEquals("Travel medical insurance", text(shown(a, "start").getView(), R.id.content_title));
        next(a, "start");
        radio(a, "membership", "Yes, sign me in");

        Fragment login = shown(a, "login-dialog-fragment");
        type(login, R.id.policy_id, POLICY);
        type(login, R.id.certificate_id, CERTIFICATE);
        type(login, R.id.password, PASSWORD);
        tap(login, R.id.login_button);
        Fragment terms = shown(a, "product-terms-and-conditions");
        // The terms are accepted only once ClaimManager holds the address loaded at log-in,
        // because the contact screen at the end expects the street and e-mail prefilled from it.
        waitFor("the mailing address that the log-in loads", () -> ClaimManager.INSTANCE.getAddress() != null);
        tap(terms, R.id.button_accept_terms);

        // With "SAVE5" as the promo code, the profile must then carry both the typed policy and
        // certificate and that code.
        Fragment quote = quoteForTwo(a, "SAVE5"); // the member is the main traveller, filled in from the sign-in
        PBCProfile profile = PBCPlanManager.INSTANCE.getProfile();
        assertEquals(POLICY, profile._discountInfo._PBCGroupID);
        assertEquals(CERTIFICATE, profile._discountInfo._PBCMemberID);
        assertEquals("SAVE5", profile._discountInfo._discountCode);
        // getLength reports 13 for the trip quoteForTwo enters, while the price checks in the
        // purchase test charge 14 days, so the two counts differ by one.
        assertEquals(13, profile._tripInfo.getLength());
        assertEquals("SINGLE_TRIP", PBCPlanManager.INSTANCE._currentCategory._type);
        tap(quote, R.id.actionButton);
        tap(shown(a, "review-plan-fragment"), R.id.actionButton);
        Fragment contact = shown(a, "personal-info-fragment");
        assertEquals("100 Harbour Road", text(contact.getView(), R.id.street));
        assertEquals("jordan.lee@example.com", text(contact.getView(), R.id.email));
    }

    @Test
    public void aMemberWithoutCoveredLivesStartsThePurchaseWithNobodyPrefilled() {
        PBCMainActivity main = logInToMembersArea("10010", "650001", "NoLives1!");
        // The profile reference is kept so the wait below can detect a new profile object by
        // identity, not a change inside the old one.
        PBCProfile before = PBCPlanManager.INSTANCE.getProfile();
        TravelActivity a = startTravel(main, TravelActivity.TravelSection.PURCHASE);
        assertEquals("Travel medical insurance", text(shown(a, "start").getView(), R.id.content_title));
        waitFor("the profile", () -> PBCPlanManager.INSTANCE.getProfile() != before);
        // After the new profile arrives, no main applicant has been filled in for this member.
        assertNull(PBCPlanManager.INSTANCE.getProfile().getMainApplicant());
    }

    /** The stand-in's rate from stubs/data/travel.json: the plan's daily rate for the age on the day the trip starts. */
    static double dailyRate(String plan, Calendar birth, Calendar start) throws IOException {
        // The rate table is read again on every call, with a path relative to the test's working
        // directory.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/travel.json")), "UTF-8")).getAsJsonObject();
        // Completed years at the trip start: the year difference, less one when the start's day of
        // the year comes before the birthday's. For example, with a birth on day 200 of a year and
        // a start on day 150 of a year 45 later, this gives 45 - 1 = 44.
        int age = start.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
                - (start.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? 1 : 0);
        JsonArray bands = data.getAsJsonArray("ageBands");
        int band = 0;
        // ageBands holds each band's highest age in rising order, and the loop stops at the first
        // bound at least equal to the age. With bounds [18, 49, ...] an age of 44 gives band 1. An
        // age above every bound runs past the end, and JsonArray.get throws
        // IndexOutOfBoundsException.
        while (age > bands.get(band).getAsInt()) {
            band++;
        }
        // The plan key is a string, such as "8", and its "daily" array is indexed by the same band
        // as ageBands.
        return data.getAsJsonObject("plans").getAsJsonObject(plan).getAsJsonArray("daily").get(band).getAsDouble();
    }

    static String money(double amount) {
        // The amount is first rounded to cents with Math.round, then formatted as Canadian
        // currency, so 1234.5 gives "$1,234.50".
        return NumberFormat.getCurrencyInstance(Locale.CANADA).format(Math.round(amount * 100) / 100.0);
    }

    /**
     * Texts of the second row of the package list, set by quoteForTwo and read by the test that
     * calls it.
     */
    private String listedPremium;
    private String listedDiscount;

    /** Quotes the All-Inclusive package for the member and a companion: the screen after the package list. */
    Fragment quoteForTwo(TravelActivity a, String promoCode) {
        singleTrip(a, "19 to 49", 10, 14);
        promo(a, promoCode);
        Fragment travellers = shown(a, "travellers-fragment");
        // The member is already the main traveller, so only the companion is added. The helper
        // fills the form opened by this button.
        tap(travellers, R.id.btn_add_child);
        travellerForm(a.getSupportFragmentManager(), "Sam", "Lee", false, born(1982, 9, 30));
        tap(travellers, R.id.btn_action);
        Fragment packages = shown(a, "select-package-fragment");
        RecyclerView list = (RecyclerView) view(packages, R.id.packages);
        // The rows exist only once the adapter is set. settle then lets them lay out, because
        // getChildAt returns only views that are already attached.
        waitFor("the prices", () -> list.getAdapter() != null);
        settle();
        // Index 1 is the second attached row. The purchase test recomputes its price with plan
        // "8".
        listedPremium = text(list.getChildAt(1), R.id.planPremium);
        listedDiscount = text(list.getChildAt(1), R.id.planDiscount);
        list.getChildAt(1).performClick();
        Fragment details = shown(a, "package-details-fragment");
        tap(details, R.id.package_get_quote_button);
        Fragment quote = shown(a, "get-quote-fragment");
        // The amount view turns visible only when the premium reply has been shown. Reading it
        // earlier would give a stale or empty text.
        waitFor("the quote", () -> view(quote, R.id.quoteAmountView).getVisibility() == View.VISIBLE);
        return quote;
    }

    /** Turns trip cancellation on, enters the trip cost, and closes the keyboard, which commits it. */
    static void tripCost(TravelActivity a, Fragment quote, String amount) {
        // The first SwitchCompat in the quote view is taken as the cancellation switch, so adding
        // a switch above it in the layout would change which one this toggles.
        SwitchCompat cancellation = all(quote.getView(), SwitchCompat.class).get(0);
        cancellation.setChecked(true);
        // The switch's grandparent is taken as the row holding the trip-cost field, which ties
        // this line to the current nesting of that layout.
        View row = (View) cancellation.getParent().getParent();
        ((EditText) row.findViewById(R.id.amountEditText)).setText(amount);
        View window = a.getWindow().getDecorView();
        int width = window.getWidth(), height = window.getHeight();
        window.layout(0, 0, width, height * 2); // the keyboard takes part of the window
        // The activity's global-layout callback runs after each size change: first a taller
        // window, then the original size. The return to full size is read as the keyboard closing,
        // which is the step that commits the amount.
        a.onGlobalLayout();
        window.layout(0, 0, width, height);
        a.onGlobalLayout();
        // As after a real keyboard, the whole window is measured and laid out again.
        all(window, View.class).forEach(View::forceLayout);
        // forceLayout alone only marks the views; requestLayout on the root makes the next settle
        // perform the pass.
        window.requestLayout();
        settle();
    }

    @Test
    public void aSingleTripForTwoIsQuotedWithTheMemberDiscountAndBought() throws Exception {
        TravelActivity a = signedInPurchase();
        Calendar start = daysFromNow(10);
        // The expected price per day is the sum of both travellers' plan "8" rates at their ages
        // on the start day.
        double perDay = dailyRate("8", born(1980, 4, 12), start) + dailyRate("8", born(1982, 9, 30), start);
        Fragment quote = quoteForTwo(a, "");
        // The member discount is 10 percent. If perDay were 10.00, 14 days give 140.00, a listed
        // premium of "$126.00" and a discount line of "$14.00".
        assertEquals(money(perDay * 14 * 0.9), listedPremium);
        assertEquals("Member discount: " + money(perDay * 14 * 0.1), listedDiscount);
        assertEquals(money(perDay * 14 * 0.9), text(quote.getView(), R.id.quoteAmountView));

        tripCost(a, quote, "2000");
        tap(quote, R.id.getQuoteTextView);
        waitFor("the new quote", () -> view(quote, R.id.quoteAmountView).getVisibility() == View.VISIBLE);
        // With cancellation on, the reply is checked against plan "6" rates plus 6 percent of the
        // trip cost. A cost of 2000 adds 120 before the 10 percent discount.
        double withCancellation = dailyRate("6", born(1980, 4, 12), start) + dailyRate("6", born(1982, 9, 30), start);
        double total = withCancellation * 14 + 2000 * 0.06;
        assertEquals(money(total * 0.9), text(quote.getView(), R.id.quoteAmountView));
        // Only the last calculatepremium call is read, because earlier ones came from the package
        // list and the first quote.
        JsonObject sent = server.callsTo("POST", ".*/calculatepremium").get(server.callsTo("POST", ".*/calculatepremium").size() - 1).json();
        assertEquals("6", sent.get("SelectedPlan").getAsString());
        assertEquals("2000", sent.get("TripCost").getAsString());
        assertEquals(CERTIFICATE, sent.get("PBCMemberId").getAsString());

        tap(quote, R.id.actionButton);
        Fragment review = shown(a, "review-plan-fragment");
        assertEquals("Review your plan", a.getTitle().toString());
        assertEquals("Continue", text(review.getView(), R.id.actionButton).trim());
        // The review shows the total before the discount and the premium after it.
        assertEquals(money(total), text(review.getView(), R.id.total));
        assertEquals(money(total * 0.9), text(review.getView(), R.id.premium));
        assertEquals("2", text(review.getView(), R.id.traveller));
        tap(review, R.id.actionButton);

        Fragment contact = shown(a, "personal-info-fragment");
        assertEquals("100 Harbour Road", text(contact.getView(), R.id.street));
        assertEquals("British Columbia", ((Spinner) view(contact, R.id.province)).getSelectedItem());
        type(contact, R.id.cellPhone, "250-555-0199");
        tap(contact, R.id.actionButton);

        Fragment payment = shown(a, "buy-plan-fragment");
        card(payment, "4111", "1111", "1111", "1111", "12", "30", "123");
        tap(payment, R.id.buttonBuyPlan);
        Fragment confirmation = shown(a, "confirmation-fragment");
        String contract = text(confirmation.getView(), R.id.certificateNumber);
        // The purchase saves the certificate as JSON in the app's files directory, named after the
        // contract number shown on the confirmation.
        JsonObject saved = JsonParser.parseString(new String(Files.readAllBytes(
                new File(a.getFilesDir(), contract + ".pbccert").toPath()), "UTF-8")).getAsJsonObject();
        assertEquals(contract, saved.get("ContractNumber").getAsString());
        assertEquals(money(total * 0.9), saved.get("AmountPaid").getAsString());
        assertEquals(2, saved.getAsJsonArray("DependentDetails").size());
        assertEquals("250-555-0199", saved.get("CellPhone").getAsString());
        tap(confirmation, R.id.viewDetailsButton);
        assertEquals("Lee, Jordan", text(shown(a, "certificate-details-fragment").getView(), R.id.textviewCertAmountDates));
    }

    @Test
    public void recreatingTheQuoteScreenSendsTheMemberBackToLogIn() {
        TravelActivity a = signedInPurchase();
        quoteForTwo(a, "");
        travel.recreate(); // a configuration change, e.g. the language
        settle();
        // After recreation the activity must be finishing and must have started the log-in
        // activity in its place.
        assertTrue(travel.get().isFinishing());
        assertEquals(PBCLoginActivity.class.getName(), Shadows.shadowOf(travel.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTripTooLongForTheOldestTravellersAgeIsRefusedByItsRule() {
        // No sign-in here, so the member question is answered "No" and the age band is chosen by
        // hand.
        TravelActivity a = startTravel(launch(), TravelActivity.TravelSection.PURCHASE);
        next(a, "start");
        radio(a, "membership", "No, I'm not a member");
        radio(a, "age_of_oldest", "61 to 69");
        radio(a, "how_many_trips", "One trip");
        date(a, "single_trip_departure_date", daysFromNow(10));
        // A departure 10 days ahead and a return 70 days ahead must be refused for the 61 to 69
        // band. A return 69 days ahead, tried next, must reach the promo code step.
        date(a, "single_trip_return_date", daysFromNow(70));
        assertEquals("We can't complete this online", text(shown(a, "ineligible").getView(), R.id.content_title));

        a.onBackPressed(); // a trip one day shorter is allowed at that age
        date(a, "single_trip_return_date", daysFromNow(69));
        shown(a, "promo_code");

        // Back is pressed until the trip-count question is both present and resumed, because a
        // fragment still in the manager but not resumed cannot take the answer.
        while (fragment(a, "how_many_trips") == null || !fragment(a, "how_many_trips").isResumed()) {
            a.onBackPressed();
            settle();
        }
        radio(a, "how_many_trips", "Several trips this year");
        // The same age band is refused for multi-trip cover as well.
        shown(a, "ineligible");
    }

    @Test
    public void aPremiumTheServerRefusesShowsItsErrorOnce() {
        TravelActivity a = signedInPurchase();
        radio(a, "age_of_oldest", "19 to 49");
        radio(a, "how_many_trips", "One trip");
        date(a, "single_trip_departure_date", daysFromNow(10));
        date(a, "single_trip_return_date", daysFromNow(375)); // 366 days: longer than any plan sells
        promo(a, "");
        tap(shown(a, "travellers-fragment"), R.id.btn_action);
        Fragment packages = shown(a, "select-package-fragment");
        // The wait needs all three premium calls recorded, each with status 200. The refusal being
        // checked therefore arrives inside replies that succeeded at the HTTP level.
        waitFor("the answers to every package", () -> server.callsTo("POST", ".*/calculatepremium").stream().allMatch(c -> c.status == 200)
                && server.callsTo("POST", ".*/calculatepremium").size() == 3);
        // Even with three refused calls, exactly one dialog with this message must have been
        // shown, and the package list keeps no adapter.
        pause(100);
        assertEquals("We could not get a quote for this plan. Please try again later.", dialogMessage());
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && String.valueOf(Shadows.shadowOf((AlertDialog) d).getMessage()).startsWith("We could not get a quote")).count());
        assertNull(((RecyclerView) view(packages, R.id.packages)).getAdapter());
    }

    @Test
    public void aTripCostOverTheLimitIsRefusedAndNotQuoted() {
        TravelActivity a = signedInPurchase();
        Fragment quote = quoteForTwo(a, "");
        // The call count before the trip cost is entered lets the test prove that the refused
        // amount sent nothing.
        int quotes = server.callsTo("POST", ".*/calculatepremium").size();

        tripCost(a, quote, "15001");
        assertEquals("Trip cancellation covers a trip cost of at most $15,000.", dialogMessage());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // After the dialog closes, the get-quote control is still visible and no new premium call
        // was made.
        assertEquals(View.VISIBLE, view(quote, R.id.getQuoteTextView).getVisibility());
        assertEquals(quotes, server.callsTo("POST", ".*/calculatepremium").size());

        // 15000 is the highest accepted cost, and it must be sent unchanged as the next call's
        // TripCost.
        tripCost(a, quote, "15000");
        tap(quote, R.id.getQuoteTextView);
        waitFor("the quote", () -> server.callsTo("POST", ".*/calculatepremium").size() == quotes + 1);
        // get(quotes) is the first call made after the count was taken.
        assertEquals("15000", server.callsTo("POST", ".*/calculatepremium").get(quotes).json().get("TripCost").getAsString());
    }

    @Test
    public void aMissingPostalCodeAnExpiredCardAndABadCardNumberAreRefusedThenDoneLeavesTheConfirmation() {
        TravelActivity a = signedInPurchase();
        tap(quoteForTwo(a, ""), R.id.actionButton);
        tap(shown(a, "review-plan-fragment"), R.id.actionButton);
        Fragment contact = shown(a, "personal-info-fragment");
        // Clearing the postal code must stop the step with a dialog. Once a code is typed, the
        // same tap moves on to payment.
        type(contact, R.id.postalCode, "");
        type(contact, R.id.homePhone, "250-555-0100");
        tap(contact, R.id.actionButton);
        assertEquals("Please enter a valid postal code.", dialogMessage());
        dismissDialog();
        type(contact, R.id.postalCode, "V8W 1A1");
        tap(contact, R.id.actionButton);

        Fragment payment = shown(a, "buy-plan-fragment");
        // The current year's last two digits minus one, padded to two digits, so a year ending in
        // 07 gives "06".
        String lastYear = String.format(Locale.CANADA, "%02d", Calendar.getInstance().get(Calendar.YEAR) % 100 - 1);
        card(payment, "4111", "1111", "1111", "1111", "12", lastYear, "123");
        tap(payment, R.id.buttonBuyPlan);
        assertEquals("The expiry date is not valid or has passed.", dialogMessage());
        dismissDialog();
        // The expired card is refused on the device, so no contract call is made.
        assertTrue(server.callsTo("POST", ".*/contract").isEmpty());

        // A card number ending in 1112 must be refused by the payment call. Afterwards the files
        // directory holds no certificate file.
        card(payment, "4111", "1111", "1111", "1112", "12", "30", "123");
        tap(payment, R.id.buttonBuyPlan);
        waitFor("the payment error", () -> "Payment Error".equals(dialogTitle()));
        assertEquals("Your payment could not be processed. Please check your card details and try again.", dialogMessage());
        assertEquals(0, a.fileList().length);
        dismissDialog();

        card(payment, "4111", "1111", "1111", "1111", "12", "30", "123");
        tap(payment, R.id.buttonBuyPlan);
        shown(a, "confirmation-fragment");
        // The pause gives the toolbar time to show its Done action before its width is checked.
        pause(600);
        ActionMenuItemView done = withText(a.findViewById(R.id.travel_toolbar), ActionMenuItemView.class, "Done");
        assertTrue(done.isShown() && done.getWidth() > 0); // back is held here: Done is the way out
        assertTrue(done.performClick());
        assertTrue(a.isFinishing());
    }

    /** Fills the card form and accepts the terms in their dialog. */
    static void card(Fragment payment, String n1, String n2, String n3, String n4, String month, String year, String cvv) {
        type(payment, R.id.edittextFirstNameCC, "Jordan");
        type(payment, R.id.edittextLastNameCC, "Lee");
        type(payment, R.id.edittextCCNumber1, n1);
        type(payment, R.id.edittextCCNumber2, n2);
        type(payment, R.id.edittextCCNumber3, n3);
        type(payment, R.id.edittextCCNumber4, n4);
        type(payment, R.id.edittextExpiryMonth, month);
        type(payment, R.id.edittextExpiryYear, year);
        type(payment, R.id.edittextCVV, cvv);
        // The terms status already reads "Agreed" after the first call, so later calls skip the
        // dialog rather than opening it again.
        if (!"Agreed".equals(text(payment.getView(), R.id.textViewTermsStatus))) {
            tap(payment, R.id.labelTermsCondition);
            // The agreement is given by the text inside the dialog, not by the label that opened
            // it. settle lets the status text update.
            dialog().findViewById(R.id.textviewIAgree).performClick();
            settle();
        }
    }
}
