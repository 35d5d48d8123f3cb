/*
 * Exercises the account menu screens end to end against StandInServer. Each test logs in as the
 * member POLICY/CERTIFICATE through logIn, opens the account menu and then one screen by its menu
 * option id and fragment tag. Fields are typed and buttons tapped the way a member would; rejected
 * input is read back through refusal, and saved input is checked in the server's data (account()
 * and member()) and in the calls the server recorded. The checks that a refusal sent no request
 * count the matching calls recorded so far with server.callsTo.
 */
package com.gallador.caresnet.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCLoginActivity;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.login.WelcomeFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInServer;

import app.claims.ClaimManager;

/** Jobs 14 to 21: the account menu of the members area and the screens it opens. */
public class AccountSettingsTest extends AccountTestSupport {

    /**
     * Accounts in the server data are keyed as policy/certificate, so 10001/200001 is the one
     * POLICY and CERTIFICATE log in to.
     */
    private JsonObject account() {
        return server.data("account").getAsJsonObject("accounts").getAsJsonObject("10001/200001");
    }

    /** Taps the save button and returns the message the app shows. */
    private static String refusal(Fragment screen, int button) {
        // The dialog is dismissed before returning, so each refusal leaves the screen as it was
        // for the next input and tap.
        tap(screen, button);
        waitFor("a message", () -> shownMessage() != null);
        String message = shownMessage();
        dismissDialog();
        return message;
    }

    /** The n-th call from the end, as its method and path below the API prefix. */
    private String lastCall(int n) {
        // n counts back from the newest call: with 10 calls, n = 2 reads index 8; stripping
        // StandInServer.API leaves strings like PUT policy/10001/certificate/200001/eEOB/true.
        StandInServer.Call call = server.calls.get(server.calls.size() - n);
        return call.method + " " + call.path.substring(StandInServer.API.length());
    }

    /**
     * The picker is a fragment of its own, so it is waited for by tag before the row at the given
     * position of its list view is clicked.
     */
    private static void pick(PBCMainActivity main, String pickerTag, int position) {
        waitFor(pickerTag, () -> fragment(main, pickerTag) != null);
        shadowOf((ListView) view(fragment(main, pickerTag), R.id.list_view)).performItemClick(position);
        settle();
    }

    @Test
    public void theProfileSummaryShowsTheAddressEmailAndCoveredPeople() {
        PBCMainActivity main = logIn(POLICY, CERTIFICATE, PASSWORD);
        accountMenu(main);
        Fragment summary = open(main, R.id.account_option_profile_summary, "profile-summary-fragment");
        String address = ((TextView) view(summary, R.id.profile_address)).getText().toString();
        assertTrue(address, address.startsWith("100 Harbour Road\n") && address.contains("Victoria, British Columbia V8W 1A1")
                && address.endsWith("jordan.lee@example.com"));
        ViewGroup lives = (ViewGroup) view(summary, R.id.list);
        // Three rows of covered people, and the second one is the spouse.
        assertEquals(3, lives.getChildCount());
        assertEquals("Relationship: Spouse", ((TextView) lives.getChildAt(1).findViewById(R.id.seniorRelationship)).getText().toString());
    }

    @Test
    public void changePasswordChecksBothNewFieldsAndTheCurrentPassword() {
        PBCMainActivity main = logIn(POLICY, CERTIFICATE, PASSWORD);
        accountMenu(main);
        Fragment screen = open(main, R.id.account_option_change_password, main.getString(R.string.bef_fragment_change_password_tag));
        type(screen, R.id.current_password, PASSWORD);
        type(screen, R.id.new_password, "Harbour2026");
        type(screen, R.id.confirm_password, "Harbour2025");
        // A confirmation that differs from the new password is refused before any password request
        // is sent.
        assertEquals(main.getString(R.string.message_enter_matching_password), refusal(screen, R.id.buttonSubmit));
        assertTrue(server.callsTo("PUT", ".*/password").isEmpty());

        type(screen, R.id.confirm_password, "Harbour2026");
        type(screen, R.id.current_password, "Wrong123");
        // With matching new passwords, a wrong current password is the next refusal.
        assertEquals("The current password is incorrect.", refusal(screen, R.id.buttonSubmit));

        type(screen, R.id.current_password, PASSWORD);
        tap(screen, R.id.buttonSubmit);
        waitFor("the screen to close", () -> !screen.isAdded());
        // Only the third submit closes the screen, and the server then holds the new password.
        assertEquals("Harbour2026", member().get("password").getAsString());
    }

    @Test
    public void changeEmailNeedsThePasswordAndAValidAddress() {
        PBCMainActivity main = logIn(POLICY, CERTIFICATE, PASSWORD);
        accountMenu(main);
        Fragment screen = open(main, R.id.account_option_change_email, "change-email-fragment");
        assertEquals("Current e-mail address: jordan.lee@example.com", ((TextView) view(screen, R.id.email_label)).getText().toString());
        type(screen, R.id.email_input, "jordan@example.org");
        type(screen, R.id.password_input, "Wrong123");
        // Wrong password is refused first, then an address without an @ sign.
        assertEquals(main.getString(R.string.dialog_msg_email_update_password), refusal(screen, R.id.submit_button));
        type(screen, R.id.password_input, PASSWORD);
        type(screen, R.id.email_input, "jordan at example.org");
        assertEquals(main.getString(R.string.dialog_msg_email_invalid), refusal(screen, R.id.submit_button));
        // Neither refusal reached the registrationInformation request.
        assertTrue(server.callsTo("PUT", ".*/registrationInformation").isEmpty());

        type(screen, R.id.email_input, "jordan@example.org");
        tap(screen, R.id.submit_button);
        waitFor("the screen to close", () -> !screen.isAdded());
        assertEquals("jordan@example.org", member().getAsJsonObject("registration").get("EmailAddress").getAsString());
    }

    @Test
    public void changeQuestionsRefusesRepeatedOrIncompleteQuestions() {
        PBCMainActivity main = logIn(POLICY, CERTIFICATE, PASSWORD);
        accountMenu(main);
        Fragment screen = open(main, R.id.account_option_change_questions, "change-questions-fragment");
        ViewGroup rows = (ViewGroup) view(screen, R.id.question_rows);
        // Each row is filled from the saved questions: the first shows its label and the answer
        // Rex.
        assertEquals("Question 1", ((TextView) rows.getChildAt(0).findViewById(R.id.question_label)).getText().toString());
        assertEquals("Rex", ((EditText) rows.getChildAt(0).findViewById(R.id.response_input)).getText().toString());
        Spinner third = rows.getChildAt(2).findViewById(R.id.question_spinner);
        // Position 0 of the third row's spinner makes the questions repeat, which the test expects
        // to be refused as duplicates.
        third.setSelection(0);
        settle();
        assertEquals(main.getString(R.string.dialog_msg_duplicate_questions), refusal(screen, R.id.save_button));
        // Position 4 is a question with no answer or hint yet, so the save is refused as
        // incomplete until both are filled below.
        third.setSelection(4);
        settle();
        assertEquals(main.getString(R.string.dialog_msg_questions_incomplete), refusal(screen, R.id.save_button));

        ((EditText) rows.getChildAt(2).findViewById(R.id.response_input)).setText("Civic");
        ((EditText) rows.getChildAt(2).findViewById(R.id.hint_input)).setText("A Honda");
        tap(screen, R.id.save_button);
        waitFor("the screen to close", () -> !screen.isAdded());
        // The third saved question is the one at position 4, stored with the answer typed here.
        JsonObject saved = member().getAsJsonObject("registration").getAsJsonArray("ChallengeQuestions").get(2).getAsJsonObject();
        assertEquals("What was the make of your first car?", saved.get("Question").getAsString());
        assertEquals("Civic", saved.get("ExpectedResponse").getAsString());
    }

    @Test
    public void consentOptionsAreSaved() {
        PBCMainActivity main = logIn(POLICY, CERTIFICATE, PASSWORD);
        accountMenu(main);
        // The option with id account_option_change_username opens the consent screen, and its
        // reset_button saves.
        Fragment screen = open(main, R.id.account_option_change_username, "consent-options-fragment");
        // Each click flips a switch, so the two saved values show opposite flips from how the
        // screen opened.
        view(screen, R.id.receive_news_switch).performClick();
        view(screen, R.id.provide_feedback_switch).performClick();
        tap(screen, R.id.reset_button);
        waitFor("the screen to close", () -> !screen.isAdded());
        JsonObject registration = member().getAsJsonObject("registration");
        assertTrue(registration.get("ReceiveNews").getAsBoolean());
        assertFalse(registration.get("ProvideFeedback").getAsBoolean());
    }

    @Test
    public void theMailingAddressIsCheckedByCountryThenSaved() {
        PBCMainActivity main = logIn(POLICY, CERTIFICATE, PASSWORD);
        accountMenu(main);
        Fragment screen = open(main, R.id.account_option_change_address, "change-address-fragment");
        EditText postalCode = (EditText) view(screen, R.id.postal_code_input);
        assertEquals("V8W 1A1", postalCode.getText().toString());
        postalCode.setText("");
        // The postal code field formats as it is typed: three characters get a space after them,
        // so V8W becomes V8W and a space, and V8W 1A is one character short.
        postalCode.getText().append("V8W");
        assertEquals("V8W ", postalCode.getText().toString());
        postalCode.getText().append("1A");
        assertEquals(main.getString(R.string.message_enter_valid_canadian_postal_code), refusal(screen, R.id.button_submit_address_change));

        ((Spinner) view(screen, R.id.country_spinner)).setSelection(1);
        waitFor("the states", () -> ((Spinner) view(screen, R.id.province_spinner)).getAdapter().getCount() == 3);
        // Changing the country clears the postal code, and the ZIP format inserts a dash after
        // five digits: 981011 shows as 98101-1.
        assertEquals("", postalCode.getText().toString());
        postalCode.getText().append("981011");
        assertEquals("98101-1", postalCode.getText().toString());
        assertEquals(main.getString(R.string.message_enter_valid_zip_code), refusal(screen, R.id.button_submit_address_change));
        assertTrue(server.callsTo("PUT", ".*/address").isEmpty());

        // Adding 234 completes the ZIP as 98101-1234, the value saved below.
        postalCode.getText().append("234");
        ((Spinner) view(screen, R.id.province_spinner)).setSelection(2);
        // Exactly one province list request with parentNodeID 2 has been made by this point.
        assertEquals(1, server.callsTo("GET", ".*/codes/data/Province").stream().filter(c -> "2".equals(c.param("parentNodeID"))).count());
        type(screen, R.id.address_line_1_input, "45 King Street West");
        type(screen, R.id.city_name_input, "Seattle");
        tap(screen, R.id.button_submit_address_change);
        waitFor("the screen to close", () -> !screen.isAdded());
        JsonObject address = member().getAsJsonObject("address");
        assertEquals("98101-1234", address.get("PostalCode").getAsString());
        assertEquals("45 King Street West", address.get("Line1").getAsString());
        assertEquals("Washington", address.getAsJsonObject("Province").get("Name").getAsString());
        // The saved city also reaches ClaimManager's copy of the address, not only the server.
        assertEquals("Seattle", ClaimManager.INSTANCE.getAddress().getCity());
    }

    @Test
    public void aUnitedKingdomAddressShowsItsCityAndPostalCodeApartInTheProfileSummary() {
        PBCMainActivity main = logIn(POLICY, CERTIFICATE, PASSWORD);
        accountMenu(main);
        Fragment screen = open(main, R.id.account_option_change_address, "change-address-fragment");
        ((Spinner) view(screen, R.id.country_spinner)).setSelection(2);
        // This country has no provinces, so the province row is hidden and the save goes through
        // without one.
        waitFor("no provinces", () -> view(screen, R.id.layout_province).getVisibility() == View.GONE);
        type(screen, R.id.address_line_1_input, "10 Downing Street");
        type(screen, R.id.address_line_2_input, "Westminster");
        type(screen, R.id.city_name_input, "London");
        type(screen, R.id.postal_code_input, "SW1A 2AA");
        tap(screen, R.id.button_submit_address_change);
        waitFor("the screen to close", () -> !screen.isAdded());
        Fragment summary = open(main, R.id.account_option_profile_summary, "profile-summary-fragment");
        String address = ((TextView) view(summary, R.id.profile_address)).getText().toString();
        // The second address line keeps its own line, while city and postal code share one line
        // separated by a space.
        assertTrue(address, address.startsWith("10 Downing Street\nWestminster\n") && address.contains("\nLondon SW1A 2AA\n"));
    }

    @Test
    public void spouseAccessIsSavedAndASpouseLoginGetsAMessage() {
        PBCMainActivity main = logIn(POLICY, CERTIFICATE, PASSWORD);
        accountMenu(main);
        Fragment screen = open(main, R.id.account_option_spouse_access, "spouse-access-fragment");
        view(screen, R.id.toggleEnableSpouseAccess).performClick();
        tap(screen, R.id.btnUpdateAccess);
        waitFor("the screen to close", () -> !screen.isAdded());
        assertTrue(account().getAsJsonObject("spouseAccess").get("EnableAccess").getAsBoolean());
        // The request body carries EnableAccess as the string true, which the server stored as a
        // boolean.
        assertEquals("true", server.callsTo("PUT", ".*/spouseaccess").get(0).json().get("EnableAccess").getAsString());

        PBCLoginActivity login = spouseLogIn("Spouse123!");
        waitFor("the spouse's main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        PBCMainActivity spouse = startedMain(login);
        accountMenu(spouse);
        tap(fragment(spouse, "account-fragment"), R.id.account_option_spouse_access);
        // A spouse who logs in after access is enabled gets a message when opening the spouse
        // access screen.
        waitFor("the spouse message", () -> spouse.getString(R.string.spouse_access_restricted_message).equals(shownMessage()));
    }

    @Test
    public void directDepositIsChangedWithTheBankAndBranchPickersAndTheTerms() {
        PBCMainActivity main = logIn(POLICY, CERTIFICATE, PASSWORD);
        accountMenu(main);
        Fragment screen = open(main, R.id.account_option_direct_deposit, "change-direct-deposit-fragment");
        // The screen opens with the saved bank 001 shown.
        assertEquals("001", ((TextView) view(screen, R.id.selected_bank)).getText().toString());
        tap(screen, R.id.bank_panel);
        pick(main, "bank-picker-fragment", 1);
        tap(screen, R.id.branch_panel);
        pick(main, "branch-picker-fragment", 0);
        type(screen, R.id.account_number, "7654321");
        type(screen, R.id.confirm_account, "7654321");
        tap(screen, R.id.terms_panel);
        tap(fragment(main, "direct-deposit-terms-fragment"), R.id.button_accept_terms);
        tap(screen, R.id.save_direct_deposit);
        waitFor("the screen to close", () -> !screen.isAdded());

        // Saving sends the deposit details first and the eEOB switch second, in that order.
        assertEquals("PUT policy/10001/certificate/200001/directDepositInformation", lastCall(2));
        assertEquals("PUT policy/10001/certificate/200001/eEOB/true", lastCall(1));
        JsonObject saved = account().getAsJsonObject("directDeposit");
        assertEquals("002", saved.get("InstitutionNumber").getAsString());
        assertEquals("20010", saved.get("TransitNumber").getAsString());
        Fragment again = open(main, R.id.account_option_direct_deposit, "change-direct-deposit-fragment");
        // Reopening the screen shows the saved account number.
        assertEquals("7654321", ((EditText) view(again, R.id.account_number)).getText().toString());
    }

    @Test
    public void directDepositChecksItsFieldsInOrderAndIsRemovedWhenSwitchedOff() {
        PBCMainActivity main = logIn(POLICY, CERTIFICATE, PASSWORD);
        accountMenu(main);
        Fragment screen = open(main, R.id.account_option_direct_deposit, "change-direct-deposit-fragment");
        // The checks come in a fixed order: confirm account, match, bank, branch, then terms; each
        // one is reached only after the one before is satisfied.
        assertEquals(main.getString(R.string.direct_deposit_confirm_account_missing), refusal(screen, R.id.save_direct_deposit));
        type(screen, R.id.confirm_account, "1234568");
        assertEquals(main.getString(R.string.direct_deposit_account_mismatch), refusal(screen, R.id.save_direct_deposit));
        type(screen, R.id.confirm_account, "1234567");
        ((Spinner) view(screen, R.id.province_filter)).setSelection(0);
        settle();
        assertEquals(main.getString(R.string.direct_deposit_bank_missing_message), refusal(screen, R.id.save_direct_deposit));
        tap(screen, R.id.bank_panel);
        pick(main, "bank-picker-fragment", 0);
        assertEquals(main.getString(R.string.direct_deposit_branch_missing_message), refusal(screen, R.id.save_direct_deposit));
        tap(screen, R.id.branch_panel);
        pick(main, "branch-picker-fragment", 0);
        // The first branch of the first bank is 10030.
        assertEquals("10030", ((TextView) view(screen, R.id.selected_branch)).getText().toString());
        assertEquals(main.getString(R.string.direct_deposit_terms_required_message), refusal(screen, R.id.save_direct_deposit));
        assertTrue(server.callsTo("PUT", ".*/directDepositInformation").isEmpty());

        // Switching direct deposit off makes the save delete the details and send the eEOB switch
        // as false.
        view(screen, R.id.enable_direct_deposit).performClick();
        tap(screen, R.id.save_direct_deposit);
        waitFor("the screen to close", () -> !screen.isAdded());
        assertEquals("DELETE policy/10001/certificate/200001/directDepositInformation", lastCall(2));
        assertEquals("PUT policy/10001/certificate/200001/eEOB/false", lastCall(1));
        // After the delete the server stores null for the deposit details.
        assertTrue(account().get("directDeposit").isJsonNull());
    }

    @Test
    public void logOutAfterItsConfirmationReturnsToTheWelcomeScreen() {
        PBCMainActivity main = logIn(POLICY, CERTIFICATE, PASSWORD);
        accountMenu(main);
        tap(fragment(main, "account-fragment"), R.id.account_option_logout);
        // Logging out first asks for confirmation; nothing happens until its positive button is
        // clicked.
        assertEquals(main.getString(R.string.logout_confirm_message), shownMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        // The login activity is built from the intent the main activity started, as the system
        // would, and shows the welcome screen again.
        PBCLoginActivity login = Robolectric.buildActivity(PBCLoginActivity.class, next).setup().get();
        assertTrue(fragment(login, "welcome-fragment") instanceof WelcomeFragment);
    }
}
