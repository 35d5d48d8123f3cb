package com.gallador.caresnet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.gallador.caresnet.JobTestSupport;
import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCLoginActivity;
import com.gallador.caresnet.activity.PBCMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the log-in area's tests. */
public abstract class LoginTestSupport extends JobTestSupport {

    /** Logs in, accepts the product terms, closes the privacy notice: the members area. */
    protected static PBCMainActivity enterMembersArea() {
        return enterMembersArea(logIn(POLICY, CERTIFICATE, PASSWORD));
    }

    /** From the main screen a log-in opened: accepts the product terms, closes the privacy notice. */
    protected static PBCMainActivity enterMembersArea(PBCMainActivity main) {
        tap(fragment(main, main.getString(R.string.FRAG_PRODUCT_TERMS)), R.id.button_accept_terms);
        tap(fragment(main, main.getString(R.string.fragment_privacy_title)), R.id.final_submit_button);
        waitFor("the covered lives", () -> fragment(main, "members-area-fragment") != null
                && !text(fragment(main, "members-area-fragment"), R.id.covered_lives_summary_text).isEmpty());
        return main;
    }

    /** Logs out from the account menu: the log-in activity that opens. */
    protected static PBCLoginActivity signOut(PBCMainActivity main) {
        tap(fragment(main, "members-area-fragment"), R.id.account_info_button);
        tap(fragment(main, "account-fragment"), R.id.account_option_logout);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PBCLoginActivity.class.getName(), intent.getComponent().getClassName());
        current.pause();
        ActivityController<PBCLoginActivity> controller = Robolectric.buildActivity(PBCLoginActivity.class, intent).setup();
        current.stop();
        if (current.get().isFinishing()) {
            current.destroy();
        }
        current = controller;
        pause(600);
        return controller.get();
    }

    protected static String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    /** The address the web view with the id was last asked to load. */
    protected static String loadedUrl(Fragment fragment, int id) {
        return shadowOf((WebView) view(fragment, id)).getLastLoadedUrl();
    }

    /** The title of the newest alert on screen. */
    protected static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            return String.valueOf(shadowOf((android.app.AlertDialog) dialog).getTitle());
        }
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the newest alert. */
    protected static void answerDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no alert", dialog);
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((AlertDialog) dialog).getButton(which).performClick();
        }
        settle();
    }
}
