package com.gallador.caresnet.travel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gallador.caresnet.JobTestSupport;
import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the travel flow the way a member does, from the launcher and the host-started TravelActivity. */
abstract class TravelFlow extends JobTestSupport {
    /** The controller of the travel activity shown now, moved on like the system would. */
    ActivityController<TravelActivity> travel;

    /** Ends the travel screens, which deregister from the plan manager (a singleton) as they go. */
    @After
    public void endTravel() {
        if (travel != null) {
            travel.pause().stop().destroy();
            settle();
        }
    }

    /** TravelActivity as the host starts it, after the app's own start or as the process's first activity. */
    TravelActivity startTravel(Context from, TravelActivity.TravelSection section) {
        travel = Robolectric.buildActivity(TravelActivity.class, TravelActivity.createIntent(from, section)).setup();
        settle();
        return travel.get();
    }

    /** Logs in from the launcher, accepts the product terms, then starts the purchase. */
    TravelActivity signedInPurchase() {
        PBCMainActivity main = logInToMembersArea(POLICY, CERTIFICATE, PASSWORD);
        TravelActivity a = startTravel(main, TravelActivity.TravelSection.PURCHASE);
        next(a, "start");
        return a;
    }

    static Fragment shown(TravelActivity a, String tag) {
        waitFor(tag, () -> fragment(a, tag) != null && fragment(a, tag).isResumed());
        return fragment(a, tag);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void next(TravelActivity a, String question) {
        tap(shown(a, question), R.id.question_next_button);
    }

    static void radio(TravelActivity a, String question, String choice) {
        Fragment f = shown(a, question);
        withText(f.getView(), RadioButton.class, choice).setChecked(true);
        tap(f, R.id.question_next_button);
    }

    /** Sets the date picker that the fragment manager shows and confirms it. */
    static void pickDate(FragmentManager manager, Calendar date) {
        settle();
        DialogFragment picker = (DialogFragment) manager.findFragmentByTag("date-picker-dialog-fragment");
        assertNotNull("date picker", picker);
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static void date(TravelActivity a, String question, Calendar date) {
        Fragment f = shown(a, question);
        tap(f, R.id.btn_date);
        pickDate(f.getChildFragmentManager(), date);
        tap(f, R.id.question_next_button);
    }

    static Calendar daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return c;
    }

    static Calendar born(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day);
        return c;
    }

    /** The survey of a single trip, from the age question on. */
    static void singleTrip(TravelActivity a, String oldest, int leaveInDays, int days) {
        radio(a, "age_of_oldest", oldest);
        radio(a, "how_many_trips", "One trip");
        date(a, "single_trip_departure_date", daysFromNow(leaveInDays));
        date(a, "single_trip_return_date", daysFromNow(leaveInDays + days - 1));
    }

    static void promo(TravelActivity a, String code) {
        Fragment f = shown(a, "promo_code");
        EditText entry = (EditText) view(f, R.id.txt_entry);
        for (char c : code.toCharArray()) {
            entry.getText().append(c); // the field takes one capital or digit per key
        }
        tap(f, R.id.question_next_button);
    }

    /** The newest dialog on screen. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", d != null && d.isShowing());
        return d;
    }

    /** The title of the newest alert on screen, or null without one. */
    static String dialogTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? String.valueOf(Shadows.shadowOf((AlertDialog) d).getTitle()) : null;
    }

    /** Fills the traveller form that is open and confirms it. */
    static void travellerForm(FragmentManager manager, String first, String last, boolean male, Calendar birth) {
        AlertDialog form = (AlertDialog) dialog();
        if (first != null) {
            ((TextView) form.findViewById(R.id.txt_first_name)).setText(first);
            ((TextView) form.findViewById(R.id.txt_last_name)).setText(last);
            ((RadioButton) form.findViewById(male ? R.id.btn_mr : R.id.btn_mrs)).setChecked(true);
        }
        if (birth != null) {
            form.findViewById(R.id.dob_button).performClick();
            pickDate(manager, birth);
        }
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
