/*
 * Serves as the abstract base for the app's screens, which can be shown as pages or as dialogs.
 * Subclasses supply a screen name and a title. onCreate records the screen in analytics and resets
 * the host's click timer. onResume updates the host toolbar unless the fragment was created as a
 * dialog, and it registers a local receiver for call requests that onPause unregisters. The
 * navigation and progress helpers forward to a SecureBaseActivity host. The error helpers turn
 * server errors into one message dialog.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.gallador.caresnet.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gallador.caresnet.PBCCaresnetApplication;
import com.gallador.caresnet.model.server.PBCError;
import app.lockscreen.SecureBaseActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.util.PhoneCallHelper;
import com.gallador.caresnet.util.PhoneCallRequester;
import com.gallador.caresnet.util.SessionRedirector;

public abstract class BasePBCFragment extends DialogFragment {

    /**
     * Its value is sent to analytics from onCreate; a null or empty name skips the analytics call.
     */
    protected abstract String getScreenName();

    /**
     * A null title makes onResume fall back to the default screen title string.
     */
    protected abstract String getTitleText();

    private long lastActivityTime = 0;

    /**
     * Handles call requests and permission results; it is assigned in onCreate.
     */
    private PhoneCallRequester permissionHelper;
    /**
     * Assigned in onCreate and used only by openHelp.
     */
    private SessionRedirector sessionHelper;
    
    /**
     * This always returns -1, so in onResume the defaultLevel <= 0 branch always runs when dialogCreated
     * is false.
     */
    private int getDefaultLevel() {
        return -1;
    }

    private void trackScreen() {
        setAnalyticsScreen(getScreenName());
    }
    
    protected void showPermissionRationale(final String phone) {
        // permissionHelper is created in onCreate. Calling this before onCreate fails on the null field.
        permissionHelper.requestCall(this, phone);
    }

    /**
     * When getActivity() is not a SecureBaseActivity, this and the other show/hide helpers do nothing.
     */
    protected void showPageFragment(BasePBCFragment fragment, boolean addToBackstack, String tag) {
        if (getActivity() instanceof SecureBaseActivity) {
            ((SecureBaseActivity)getActivity()).showDetailFragment(fragment, addToBackstack, tag);
        }
    }

    protected void showFragment(BaseCaresnetFragment fragment, boolean addToBackstack, String tag) {
        if (getActivity() instanceof SecureBaseActivity) {
            ((SecureBaseActivity)getActivity()).showFormFragment(fragment, addToBackstack, tag);
        }
    }

    protected void showOverlayFragment(BaseCaresnetFragment fragment, boolean addToBackstack, String tag) {
        if (getActivity() instanceof SecureBaseActivity) {
            ((SecureBaseActivity)getActivity()).showTabletFormFragment(fragment, addToBackstack, tag);
        }
    }

    protected void hideProgress() {
        if (getActivity() instanceof SecureBaseActivity)
            ((SecureBaseActivity)getActivity()).dismissProgressDialog();
    }
    
    /**
     * A null message falls back to the generic loading text rather than showing nothing.
     */
    protected void showProgress(String msg) {
        if (getActivity() instanceof SecureBaseActivity) {
            if (msg != null) {
            	((SecureBaseActivity)getActivity()).showProgressMessage(msg);
            } else {
            	((SecureBaseActivity)getActivity()).showProgressMessage(getString(R.string.loading_progress));
            }
        }
    }

    /**
     * Set true by onCreateDialog. onResume checks it so that dialog presentations leave the host
     * toolbar and session message alone.
     */
    protected boolean dialogCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracking and the timer reset need an attached SecureBaseActivity whose application is a
        // PBCCaresnetApplication.
        super.onCreate(savedInstanceState);

        // This casts getActivity() to SecureBaseActivity without an instanceof check, unlike the helpers
        // above.
        trackScreen();

        ((SecureBaseActivity)getActivity()).resetClickTimer();
        
        permissionHelper = new PhoneCallRequester();
        sessionHelper = new SessionRedirector();

    }

    public boolean isBusy() {
        // Returns false when getActivity() is null, so click guards let the click through in that case.
        return getActivity() != null && ((SecureBaseActivity)getActivity()).isDebounced();
    }

    /**
     * Returns false when the fragment has no activity, and otherwise delegates the answer to the
     * host.
     */
    public boolean isKeyguardSecureAndEnrolled() {
        return getActivity() != null && ((SecureBaseActivity)getActivity()).isKeyguardSecureAndEnrolled();
    }

    void showSessionExpiredDialog() {
        // Passes 0 as the title resource, then shows a confirm message whose button closes both
        // that dialog and this fragment's dialog.
        DialogHelper.showPositiveDialog(getActivity(), 0, R.string.close_screen_confirm_message,
                R.string.close_screen_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A second dismiss on getDialog() also closes the fragment's own dialog, when
                        // there is one.
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                    }
                }).show();
    }

    protected void setAnalyticsScreen(final String screen) {
        // Throws if the activity is null or its application is not a PBCCaresnetApplication. A
        // null analytics object is tolerated.
        FirebaseAnalytics analytics = ((PBCCaresnetApplication) getActivity().getApplication()).getAnalytics();
        if (analytics != null && !TextUtils.isEmpty(screen))
            analytics.setCurrentScreen(getActivity(), screen, null);
    }

    protected void openHelp() {
        sessionHelper.promptOrRedirect(true, getActivity());
    }

    /**
     * Despite its name, it shows a titled message dialog. It does nothing when the fragment is not
     * active.
     */
    void showErrorToast(final int msg) {
        if (!AppUtils.isFragmentActive(this)) return;
        DialogHelper.showMessageDialog(getActivity(), R.string.error_dialog_title, msg).show();
    }

    /**
     * A non-null msg is shown as given and the errors are ignored. A null or empty errors array
     * gives the generic message. Otherwise each message is stripped of HTML and joined with
     * newlines; for example "A" and "<b>B</b>" become "A\nB". Any error whose message equals
     * "VOLLEY_PAUSE_BYPASS" suppresses the whole dialog, even after earlier messages were
     * appended. Each message must be non-null for the equals call.
     */
    protected void showErrors(PBCError[] errors, String msg)
    {
        if (!AppUtils.isFragmentActive(this)) return;

        if (msg == null) {
            if (errors == null || errors.length == 0) {
                msg = getString(R.string.generic_error_message);
            } else {
                StringBuilder builder = new StringBuilder();
                for (PBCError error : errors) {
                    if (error.getMessage().equals("VOLLEY_PAUSE_BYPASS")) {
                        return;
                    }
                    if (builder.length() > 0) {
                        builder.append("\n");
                    }
                    builder.append(Html.fromHtml(error.getMessage()).toString());
                }

                msg = builder.toString();
            }
        }

        DialogHelper.showInfoDialog(getActivity(), getString(R.string.error_dialog_title), msg).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This cast has no instanceof check, and it swallows every menu item while the host is
        // debounced.
        if (((SecureBaseActivity)getActivity()).isDebounced()) {
            return false; // disable this it is too busy
        }

        int id = item.getItemId();
        if (id == R.id.menu_help) {
            openHelp();
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are only handled while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(phoneNumberReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The helper reports whether it consumed the result; only unconsumed results reach the
        // superclass.
        if (!permissionHelper.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so it acts only between those calls. It also needs
     * a non-empty "phone-number" extra, isAdded() true, isRemoving() false and getActivity() non-null.
     */
    private final BroadcastReceiver phoneNumberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String phone = intent.getStringExtra("phone-number");
            if (!TextUtils.isEmpty(phone) && isAdded() && !isRemoving() && getActivity() != null) {
                PhoneCallHelper.promptCall(BasePBCFragment.this, phone);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Listens for local "intent-call-number" broadcasts; the receiver reads the "phone-number"
        // extra from them.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(phoneNumberReceiver,
                new IntentFilter("intent-call-number"));

        // For page presentations this sets toolbar progress to the default level of -1 and posts
        // the title, or the default title, as the session message.
        if (getActivity() instanceof SecureBaseActivity) {
            if (!dialogCreated) {
                int defaultLevel = getDefaultLevel();
                ((SecureBaseActivity)getActivity()).setToolbarProgress(defaultLevel);
                if (defaultLevel <= 0) {
                    if (getTitleText() != null) {
                        ((SecureBaseActivity)getActivity()).onSessionMessage(getTitleText());
                    } else {
                        ((SecureBaseActivity)getActivity()).onSessionMessage(getString(R.string.default_screen_title));
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses overriding this must call super to keep the bottom insets.
        AppUtils.applyBottomInsets(view);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This must be set before onResume runs, or the host toolbar would be overwritten when the
        // fragment is shown as a dialog.
        dialogCreated = true;
        return super.onCreateDialog(savedInstanceState);
    }

    /** Shows the message in an alert with an OK button, through the given manager. */
    public void showOfflineError(FragmentManager manager, String message) {
        // The "message" key written here is the one OfflineErrorDialog reads back.
        OfflineErrorDialog dialog = new OfflineErrorDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.show(manager, "offline-error");
    }

    /** Shows this fragment as a dialog while the network is up, and the offline error otherwise. */
    public void showDialogIfOnline(FragmentManager manager, String tag) {
        // Uses the application context, so the network check does not depend on this fragment
        // being attached.
        Context context = PBCCaresnetApplication.getInstance();
        if (AppUtils.isNetworkAvailable(context)) {
            show(manager, tag);
        } else {
            showOfflineError(manager, context.getString(R.string.no_network_connection));
        }
    }

    /**
     * Builds a plain alert from its "message" argument. requireArguments throws if it is shown
     * without arguments, and the OK button has no listener beyond closing.
     */
    public static class OfflineErrorDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setMessage(requireArguments().getString("message"))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
