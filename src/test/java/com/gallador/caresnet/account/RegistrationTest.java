/*
 * Walks the three-step registration wizard opened from the login dialog and checks what the test
 * server stores. fillProfile types the profile of 10004/500001 and finishes by picking a birth
 * date, the last field Continue needs. fillQuestions then continues to the questions, waits for
 * the three rows and fills row i with catalogue position choices[i], "answer i" and "hint i". The
 * tests either save, pass the news-preferences step and inspect the POST body, the stored member
 * and the recorded mail, or stop at a refusal dialog.
 */
package com.gallador.caresnet.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCLoginActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import stubs.StandInServer;

/** Job 7: register an account from the login dialog, in three steps. */
public class RegistrationTest extends AccountTestSupport {

    /** Opens the register wizard from the login dialog and fills in the profile of plan member 10004/500001. */
    private Fragment fillProfile(PBCLoginActivity activity, int year) {
        // The pause lets the login dialog appear before its fragment is looked up.
        activity.findViewById(R.id.welcome_login_button).performClick();
        pause(600);
        tap(fragment(activity, "login-dialog-fragment"), R.id.create_account_button);
        // The wizard's first step is found by using the registerButton string as its tag.
        Fragment profile = fragment(activity, activity.getString(R.string.registerButton));
        type(profile, R.id.policy_code_edit, "10004");
        type(profile, R.id.certificate_number_edit, "500001");
        type(profile, R.id.first_name_edit, "Riley");
        type(profile, R.id.last_name_edit, "Chen");
        type(profile, R.id.email_edit, "riley.chen@example.com");
        // With every text field filled but no birth date, Continue must still be disabled.
        assertFalse(view(profile, R.id.continue_button).isEnabled());
        pickBirthDate(activity, profile, year);
        return profile;
    }

    private void pickBirthDate(PBCLoginActivity activity, Fragment profile, int year) {
        tap(profile, R.id.birth_date_button);
        // The picker is the dialog owned by the date picker fragment, so the date can be set on it
        // directly.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) fragment(activity, "date-picker-dialog-fragment")).getDialog();
        // DatePicker counts months from zero, so month 2 is the third month of the year; day 15
        // gives a valid date in any year.
        picker.updateDate(year, 2, 15);
        // Pressing the positive button hands the date to the profile; settle lets the screen react
        // before the caller checks it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Continues to the questions and gives each row a different catalogue question, an answer and a hint. */
    private Fragment fillQuestions(PBCLoginActivity activity, Fragment profile, int... choices) {
        tap(profile, R.id.continue_button);
        // Both the fragment and exactly three rows are waited for, since the rows can be added
        // after the fragment appears.
        waitFor("the challenge questions", () -> fragment(activity, activity.getString(R.string.tag_challenge_questions)) != null
                && ((android.view.ViewGroup) view(fragment(activity, activity.getString(R.string.tag_challenge_questions)), R.id.questions_container)).getChildCount() == 3);
        Fragment questions = fragment(activity, activity.getString(R.string.tag_challenge_questions));
        android.view.ViewGroup rows = (android.view.ViewGroup) view(questions, R.id.questions_container);
        // choices needs at least three entries; each is a spinner position in the question
        // catalogue.
        for (int i = 0; i < 3; i++) {
            ((Spinner) rows.getChildAt(i).findViewById(R.id.question_spinner)).setSelection(choices[i]);
            // settle runs the work queued by the selection before the row's text fields are
            // filled.
            settle();
            ((android.widget.EditText) rows.getChildAt(i).findViewById(R.id.answer_edit)).setText("answer " + i);
            ((android.widget.EditText) rows.getChildAt(i).findViewById(R.id.hint_edit)).setText("hint " + i);
        }
        return questions;
    }

    @Test
    public void registerFromTheLoginDialogCreatesTheAccount() {
        PBCLoginActivity activity = launch();
        Fragment profile = fillProfile(activity, 1990);
        assertTrue(view(profile, R.id.continue_button).isEnabled());
        // Positions 0, 1 and 2 give three different questions, so the save is accepted.
        Fragment questions = fillQuestions(activity, profile, 0, 1, 2);
        // Row labels count from 1, so the first row reads "Challenge question 1".
        assertEquals("Challenge question 1", ((android.widget.TextView) ((android.view.ViewGroup) view(questions, R.id.questions_container))
                .getChildAt(0).findViewById(R.id.question_label)).getText().toString());
        tap(questions, R.id.save_button);
        // The third step is found by the tag_sign_in_success tag; radioYesNews opts in to news.
        Fragment preferences = fragment(activity, activity.getString(R.string.tag_sign_in_success));
        view(preferences, R.id.radioYesNews).performClick();
        tap(preferences, R.id.buttonContinueSuccess);
        waitFor("the account-created dialog", () -> activity.getString(R.string.account_created_message).equals(dialogMessage()));

        // The registration POST goes to the endpoint built from the policy and certificate typed
        // in the profile, and its body carries the email.
        StandInServer.Call post = server.callsTo("POST", ".*/policy/10004/certificate/500001/registrationInformation").get(0);
        assertEquals("riley.chen@example.com", post.json().get("EmailAddress").getAsString());
        JsonObject registered = null;
        // Scans every stored member for certificate 500001; registered stays null if none was
        // created, which the next assert catches.
        for (JsonElement member : server.data("members").getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("certificate").getAsString().equals("500001")) {
                registered = member.getAsJsonObject();
            }
        }
        assertNotNull(registered);
        JsonObject registration = registered.getAsJsonObject("registration");
        assertTrue(registration.get("ReceiveNews").getAsBoolean());
        // The second stored question's answer is "answer 1", the text fillQuestions typed in row
        // 1.
        assertEquals("answer 1", registration.getAsJsonArray("ChallengeQuestions").get(1).getAsJsonObject().get("ExpectedResponse").getAsString());
        // The password stored for the new member is the one sent in the first recorded mail.
        assertEquals(registered.get("password"), server.data("account").getAsJsonArray("mail").get(0).getAsJsonObject().get("password"));
    }

    @Test
    public void aFutureBirthDateAndRepeatedQuestionsAreRefused() {
        PBCLoginActivity activity = launch();
        // Next calendar year is always in the future, so the invalid-date dialog shows at once and
        // Continue stays disabled.
        Fragment profile = fillProfile(activity, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1);
        assertEquals(activity.getString(R.string.invalid_date_message), dialogMessage());
        assertFalse(view(profile, R.id.continue_button).isEnabled());
        dismissDialog();
        // After the dialog is dismissed, a valid date can be picked again on the same profile.
        pickBirthDate(activity, profile, 1990);
        // Positions 0, 0, 1 repeat the first question, so the save is refused with the duplicate
        // message and the questions step stays.
        Fragment questions = fillQuestions(activity, profile, 0, 0, 1);
        tap(questions, R.id.save_button);
        assertEquals(activity.getString(R.string.question_duplicate_message), dialogMessage());
        assertTrue(questions.isAdded());
    }

    @Test
    public void anOutdatedAppIsAskedToUpdate() {
        // The server is reset into the scenario that refuses the registration from an outdated
        // app.
        server.reset("registration-needs-newer-app");
        PBCLoginActivity activity = launch();
        Fragment questions = fillQuestions(activity, fillProfile(activity, 1990), 0, 1, 2);
        tap(questions, R.id.save_button);
        // Here no news choice is made; the last step continues straight on.
        tap(fragment(activity, activity.getString(R.string.tag_sign_in_success)), R.id.buttonContinueSuccess);
        waitFor("the update dialog", () -> dialogMessage() != null && dialogMessage().contains("update the app"));
        // Exactly one entry lands in the server's unregistered list.
        assertEquals(1, server.data("account").getAsJsonArray("unregistered").size());
    }
}
