/*
 * Checks what happens around starting a claim: the claim terms asked only once, the eligibility
 * screen, leaving a claim step from the menu, and the gates that send some members away from an
 * online claim. Tests reach eligibility through the inherited claim helpers and assert on dialogs,
 * toasts, started intents and the requests recorded on the server. One test first turns direct
 * deposit off through the account screens.
 */
package com.gallador.caresnet.claims;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallador.caresnet.R;
import com.gallador.caresnet.account.AccountTestSupport;
import com.gallador.caresnet.activity.PBCMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SubmitClaimTest extends ClaimsJobs {

    @Test
    public void claimTermsAreAskedOnceThenEligibilityLeadsToTheExpenses() {
        Fragment history = openClaimHistory();
        Fragment eligibility = startClaim(history);
        // Starting the first claim posts the terms acceptance once.
        assertEquals(1, server.callsTo("POST", ".*/updateTAC").size());
        assertFalse(view(eligibility, R.id.continue_button).isEnabled());

        continueWith(eligibility, "Extended Health");
        // Continuing with a plan requests that plan's claim limits.
        assertEquals(1, server.callsTo("GET", ".*/benefits/ExtendedHealth/claimlimits").size());

        // Back in the history, a second claim starts without the terms.
        main.getSupportFragmentManager().popBackStack("pbc-claim-history-fragment", 0);
        // popBackStack is asynchronous, so the pause lets the pop run before the history is looked
        // up.
        pause(600);
        history = shown("pbc-claim-history-fragment");
        startClaim(history);
        // The count is still one, so the second claim did not post the terms again.
        assertEquals(1, server.callsTo("POST", ".*/updateTAC").size());
    }

    @Test
    public void leavingAClaimStepFromTheMenuConfirmsThenGoesHome() {
        startClaim(openClaimHistory());
        // clickMenuItem returns true when the item was handled. Signing out during a claim step
        // first asks to leave the screen.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_main_signout));
        settle();
        assertEquals(main.getString(R.string.TITLE_LEAVE_SCREEN), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        android.content.Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(PBCMainActivity.class.getName(), home.getComponent().getClassName());
        // Confirming starts the main activity with the return-home extra set to true.
        assertTrue(home.getBooleanExtra("return-home", false));
    }

    @Test
    public void accessGateStopsOfflineAndReceiptCheckMembers() {
        // Each member is stopped before eligibility: this one gets the offline toast, and the next
        // gets the receipt claim-form prompt.
        tap(openClaimHistory("10005", "600001", "Offline1!"), R.id.btn_submit_claim);
        waitFor("the offline notice", () -> main.getString(R.string.dialog_notify_offline).equals(ShadowToast.getTextOfLatestToast()));

        tap(openClaimHistory("10006", "610001", "Receipt1!"), R.id.btn_submit_claim);
        waitFor("the paper claim prompt", () -> main.getString(R.string.dialog_ask_receipt_claim_form).equals(dialogMessage()));
    }

    @Test
    public void withoutDirectDepositOrEEobTheClaimOffersThePaperForm() {
        // The member removes direct deposit in Account, which also turns e-EOB off.
        main = logIn(POLICY, CERTIFICATE, PASSWORD);
        AccountTestSupport.accountMenu(main);
        Fragment deposit = AccountTestSupport.open(main, R.id.account_option_direct_deposit, "change-direct-deposit-fragment");
        // Clicking the switch turns direct deposit off before the change is saved.
        view(deposit, R.id.enable_direct_deposit).performClick();
        tap(deposit, R.id.save_direct_deposit);
        waitFor("the direct deposit screen to close", () -> !deposit.isAdded());
        main.onBackPressed();
        tap(openMyClaims(), R.id.btn_submit_claim);
        // The prompt is a custom dialog, and its claim-form button appearing shows it is up.
        waitFor("the direct deposit prompt", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_claim_form) != null);
        android.app.Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_ask_allow_eeob), ((TextView) choice.findViewById(R.id.text_message)).getText().toString());
        choice.findViewById(R.id.btn_claim_form).performClick();
        shown("printable-claim-form-fragment");
        // Choosing the paper form opens the printable form, and the eligibility screen is not
        // opened.
        assertNull(fragment(main, "submit-eligibility-fragment"));
    }

    @Test
    public void eligibilityTurnsAwayNewCoverageAndAPlanWithNothingLeft() {
        // Its dental maximum is used up this year.
        Fragment eligibility = startClaim(openClaimHistory("90000", "9698765432", "Health1!"));
        // Choosing new coverage is answered with the claim-on-the-website message.
        check(eligibility, R.id.status_radio_new);
        assertEquals(main.getString(R.string.claim_submit_on_website_message), dialogMessage());
        press(DialogInterface.BUTTON_NEGATIVE);

        answerAndContinue(eligibility, "Dental");
        waitFor("the limit message", () -> main.getString(R.string.claim_limit_reached_message).equals(dialogMessage()));
        // With the dental maximum used up, the selected plan type is left empty and the expense
        // list does not open.
        assertEquals("", app.claims.ClaimManager.INSTANCE.getSelectedPlanType());
        assertNull(fragment(main, "submit-expenses-fragment"));
        dismissDialog();

        // The info button shows the claim introduction, whose first row is the first entry of the
        // intro string array.
        tap(eligibility, R.id.info_button);
        Fragment info = shown("submit-claim-information-fragment");
        assertEquals(main.getResources().getStringArray(R.array.intro_array)[0],
                ((TextView) ((android.view.ViewGroup) view(info, R.id.introList)).getChildAt(0)).getText().toString());
    }
}
