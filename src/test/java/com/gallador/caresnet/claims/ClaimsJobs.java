package com.gallador.caresnet.claims;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.gallador.caresnet.JobTestSupport;
import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;

import java.util.ArrayList;
import java.util.List;

/** Drives the claims screens: logs in, opens the members area and its claim history. */
abstract class ClaimsJobs extends JobTestSupport {
    protected PBCMainActivity main;

    /** Logs in, accepts the product terms and opens My claims. */
    protected Fragment openClaimHistory() {
        main = logIn(POLICY, CERTIFICATE, PASSWORD);
        tap(fragment(main, main.getString(R.string.FRAG_PRODUCT_TERMS)), R.id.button_accept_terms);
        waitFor("the members area", () -> fragment(main, "members-area-fragment") != null);
        tap(fragment(main, "members-area-fragment"), R.id.my_claims_button);
        waitFor("the claim history", () -> fragment(main, "pbc-claim-history-fragment") != null
                && server.callsTo("GET", ".*/claimLine").size() == 1 && server.calls.get(server.calls.size() - 1).status != 0);
        pause(1100);
        return fragment(main, "pbc-claim-history-fragment");
    }

    protected Fragment shown(String tag) {
        waitFor(tag, () -> fragment(main, tag) != null && fragment(main, tag).isResumed());
        return fragment(main, tag);
    }

    /** The claim history's filter header (a row of its grid). */
    protected static android.view.View header(Fragment history) {
        AdapterView<?> grid = (AdapterView<?>) view(history, R.id.list_view);
        grid.setSelection(0);
        pause(100);
        return ((ListAdapter) grid.getAdapter()).getView(0, null, grid);
    }

    /** Checks a radio button or check box. */
    protected static void check(Fragment f, int id) {
        pause(600);
        view(f, id).performClick();
        settle();
    }

    /** Clicks a button of the newest dialog on screen. */
    protected static void press(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        settle();
    }

    /** Selects the spinner entry whose label is the text. */
    protected static void select(Fragment f, int spinnerId, String label) {
        select((Spinner) view(f, spinnerId), label);
    }

    protected static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getAdapter().getView(i, null, spinner) instanceof android.widget.TextView
                    ? ((android.widget.TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString()
                    : String.valueOf(spinner.getItemAtPosition(i)))) {
                assertTrue("spinner not on screen", spinner.isAttachedToWindow());
                spinner.setSelection(i);
                pause(500);
                return;
            }
        }
        throw new AssertionError("no " + label + " in spinner " + spinner.getId());
    }

    /** The texts of the given view in each row an adapter view shows (headers left out). */
    protected static List<String> rows(AdapterView<?> list, int textId) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                continue;
            }
            android.view.View row = adapter.getView(i, null, list);
            android.widget.TextView text = row.findViewById(textId);
            assertNotNull(text);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /** From the claim history: Submit a claim, accepting the claim terms when they are asked. */
    protected Fragment startClaim(Fragment history) {
        tap(history, R.id.btn_submit_claim);
        waitFor("the claim access", () -> fragment(main, "terms-and-conditions-fragment") != null
                || fragment(main, "submit-eligibility-fragment") != null);
        Fragment terms = fragment(main, "terms-and-conditions-fragment");
        if (terms != null) {
            tap(terms, R.id.button_accept_terms);
        }
        return shown("submit-eligibility-fragment");
    }

    /** Answers the eligibility questions for the plan and continues to the expense list. */
    protected Fragment continueWith(Fragment eligibility, String plan) {
        answerAndContinue(eligibility, plan);
        return shown("submit-expenses-fragment");
    }

    protected void answerAndContinue(Fragment eligibility, String plan) {
        select(eligibility, R.id.claim_type_spinner, plan);
        check(eligibility, R.id.coverage_radio_yes);
        check(eligibility, R.id.status_radio_existing);
        check(eligibility, R.id.option_confirmed);
        tap(eligibility, R.id.continue_button);
        waitFor("the claim limits", () -> server.callsTo("GET", ".*/claimlimits").size() > 0
                && server.callsTo("GET", ".*/claimlimits").get(0).status != 0);
    }
}
