package com.gallador.caresnet.login;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.gallador.caresnet.JobTestSupport;
import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;

import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the log-in area's tests. */
public abstract class LoginTestSupport extends JobTestSupport {

    /** Logs in, accepts the product terms, closes the privacy notice: the members area. */
    protected static PBCMainActivity enterMembersArea() {
        PBCMainActivity main = logIn(POLICY, CERTIFICATE, PASSWORD);
        tap(fragment(main, main.getString(R.string.FRAG_PRODUCT_TERMS)), R.id.button_accept_terms);
        tap(fragment(main, main.getString(R.string.fragment_privacy_title)), R.id.final_submit_button);
        waitFor("the covered lives", () -> fragment(main, "members-area-fragment") != null
                && !text(fragment(main, "members-area-fragment"), R.id.covered_lives_summary_text).isEmpty());
        return main;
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
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the newest alert. */
    protected static void answerDialog(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no alert", dialog);
        dialog.getButton(which).performClick();
        settle();
    }
}
