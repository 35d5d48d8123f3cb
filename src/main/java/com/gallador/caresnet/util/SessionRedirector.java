/*
 * Sends the user to the main screen when AccountManager holds a current certificate, and to login
 * otherwise. promptOrRedirect either goes there directly or first shows a session-expired dialog
 * whose relogin button leads to the same navigation.
 */
package com.gallador.caresnet.util;

import android.app.Activity;
import android.content.DialogInterface;

import app.claims.AccountManager;
import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCLoginActivity;
import com.gallador.caresnet.activity.PBCMainActivity;

public class SessionRedirector {

    static void redirectToHome(SessionRedirector sessionRedirector, final Activity activity) {
        // Open the landing screen
        sessionRedirector.openLandingScreen(activity);
    }

    private void openLandingScreen(Activity activity) {
        // Skips navigation when the activity is null, finishing or destroyed, so no screen is
        // started from an ended activity.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // Calls start on the main activity class when a current certificate exists, otherwise on
            // the login class.
            if (AccountManager.INSTANCE.getCurrentCertificate() != null) {
                PBCMainActivity.start(activity);
            } else {
                PBCLoginActivity.start(activity);
            }
        }
    }

    public void promptOrRedirect(boolean showSessionExpiredPrompt,
                                 final Activity activity) {
        // With a null activity the prompt is skipped, and openLandingScreen then does nothing.
        if (showSessionExpiredPrompt && activity != null) {
            DialogHelper.showPositiveDialog(activity, 0, R.string.app_session_expired, R.string.app_relogin, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checked again because the activity may have ended while the dialog was open.
                    // In that case the click neither navigates nor dismisses.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        redirectToHome(SessionRedirector.this, activity);
                        dialog.dismiss();
                    }
                }
            }).show();
        } else {
            // simply open the landing screen without any prompt for the user
            openLandingScreen(activity);
        }
    }
}
