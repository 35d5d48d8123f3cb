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

    /** Each test starts as a new process would: no one signed in from an earlier test. */
    @org.junit.Before
    public void signedOut() {
        app.claims.AccountManager.INSTANCE.logout(null, false);
    }

    /** Logs in, accepts the product terms and opens My claims. */
    protected Fragment openClaimHistory() {
        return openClaimHistory(POLICY, CERTIFICATE, PASSWORD);
    }

    /** As the member of these numbers: logs in, accepts the product terms and opens My claims. */
    protected Fragment openClaimHistory(String policy, String certificate, String password) {
        main = logIn(policy, certificate, password);
        tap(fragment(main, main.getString(R.string.FRAG_PRODUCT_TERMS)), R.id.button_accept_terms);
        return openMyClaims();
    }

    /** From the members area, opens My claims and waits for its claims. */
    protected Fragment openMyClaims() {
        waitFor("the members area", () -> fragment(main, "members-area-fragment") != null);
        pause(600);
        // The screen is laid out (as a device would, before any answer) by moving the clock on.
        reloaded(() -> fragment(main, "pbc-claim-history-fragment"), () -> {
            onScreen(fragment(main, "members-area-fragment"), R.id.my_claims_button).performClick();
            pause(100);
        });
        return fragment(main, "pbc-claim-history-fragment");
    }

    /** Acts on the claim history (a reload empties its list), then waits until its claims show. */
    protected void reloaded(Fragment history, Runnable act) {
        reloaded(() -> history, act);
    }

    private void reloaded(java.util.function.Supplier<Fragment> shown, Runnable act) {
        int before = server.callsTo("GET", ".*/claimLine").size();
        act.run();
        int loads;
        do {
            loads = server.callsTo("GET", ".*/claimLine").size();
            waitFor("the claims", () -> server.callsTo("GET", ".*/claimLine").size() > before && server.calls.get(server.calls.size() - 1).status != 0
                    && ((android.widget.WrapperListAdapter) ((AdapterView<?>) view(shown.get(), R.id.list_view)).getAdapter()).getWrappedAdapter().getCount() > 0);
            pause(1100);
        } while (loads != server.callsTo("GET", ".*/claimLine").size());
    }

    protected static String text(Fragment f, int id) {
        return ((android.widget.TextView) view(f, id)).getText().toString();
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
        onScreen(f, id).performClick();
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

    /** Clicks the row (or its text, when that listens) of an adapter view that shows the text. */
    protected static void clickRow(AdapterView<?> list, int textId, String text) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        pause(600);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                continue;
            }
            android.view.View row = adapter.getView(i, null, list);
            android.widget.TextView label = row.findViewById(textId);
            if (text.equals(label.getText().toString())) {
                if (label.hasOnClickListeners()) {
                    label.performClick();
                } else if (row.hasOnClickListeners()) {
                    row.performClick();
                } else {
                    list.performItemClick(row, i, adapter.getItemId(i));
                }
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Picks a date in the date picker that the last tap opened. */
    protected void pickDate(java.util.Calendar date) {
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog)
                ((androidx.fragment.app.DialogFragment) fragment(main, "date-picker-dialog-fragment")).getDialog();
        picker.updateDate(date.get(java.util.Calendar.YEAR), date.get(java.util.Calendar.MONTH), date.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** A receipt photo the photo picker hands back. */
    protected static android.net.Uri receipt(String name) {
        android.net.Uri uri = android.net.Uri.parse("content://media/picker/" + name);
        byte[] png = photo();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(png));
        return uri;
    }

    /** A photo, as PNG bytes. */
    protected static byte[] photo() {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 60, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Takes a receipt photo with the device's camera (which the test gives the device). */
    protected void takePhoto(Fragment dialog) throws java.io.IOException {
        android.hardware.camera2.CameraManager cameras = (android.hardware.camera2.CameraManager)
                main.getSystemService(android.content.Context.CAMERA_SERVICE);
        org.robolectric.Shadows.shadowOf(cameras).addCamera("0",
                org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics());
        org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        tap(dialog, R.id.receipt_button);
        press(android.content.DialogInterface.BUTTON_NEGATIVE);
        org.robolectric.shadows.ShadowActivity.IntentForResult capture =
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertTrue(android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.intent.getAction()));
        android.net.Uri photo = capture.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // the camera saves the photo where the app asked: the app's own FileProvider uri
        try (java.io.OutputStream out = main.getContentResolver().openOutputStream(photo)) {
            out.write(photo());
        }
        org.robolectric.Shadows.shadowOf(main).receiveResult(capture.intent, android.app.Activity.RESULT_OK, null);
        settle();
    }

    /** Answers the photo picker that the app started with the receipt. */
    protected void answerPicker(android.net.Uri uri) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request =
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("no picker started", request);
        org.robolectric.Shadows.shadowOf(main).receiveResult(request.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(uri));
        settle();
    }

    /** Fills and saves a health expense in the dialog that the expense list opened. */
    protected void addHealthExpense(Fragment expenses, String claimant, String service, String type, String provider,
                                    String amount, android.net.Uri receipt) {
        Fragment dialog = fillHealthExpense(expenses, claimant, service, type, provider, amount);
        if (receipt != null) {
            addReceipt(dialog, receipt);
        }
        tap(dialog, R.id.create_expense);
    }

    protected Fragment fillHealthExpense(Fragment expenses, String claimant, String service, String type, String provider,
                                         String amount) {
        tap(expenses, R.id.add_expense_button);
        Fragment dialog = shown(main.getString(R.string.lbl_add_new_expense));
        waitFor("the services", () -> ((Spinner) view(dialog, R.id.benefits_available)).getCount() > 1);
        if (claimant != null) {
            select(dialog, R.id.claimants, claimant);
        }
        select(dialog, R.id.benefits_available, service);
        select(dialog, R.id.typeOfExpenseValue, type);
        tap(dialog, R.id.provider_selector);
        Fragment choice = shown(main.getString(R.string.FRAG_SELECT_PROVIDER));
        clickRow((AdapterView<?>) view(choice, R.id.pharmacy_listView), R.id.pharmacy_scroll_content, provider);
        type(dialog, R.id.amount, amount);
        tap(dialog, R.id.date_chooser_button);
        pickDate(java.util.Calendar.getInstance());
        type(dialog, R.id.expense_nature_of_illness, "Back pain");
        select(dialog, R.id.expense_other_insurer_info, "No");
        if (view(dialog, R.id.healthSpendingSection).isShown()) {
            select(dialog, R.id.expense_hsa_info, "No");
        }
        return dialog;
    }

    protected void addReceipt(Fragment dialog, android.net.Uri receipt) {
        tap(dialog, R.id.receipt_button);
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        answerPicker(receipt);
    }
}
