package com.gallador.caresnet.view;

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

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gallador.caresnet.PBCCaresnetApplication;
import com.gallador.caresnet.R;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.util.PhoneCallHelper;
import com.gallador.caresnet.util.PhoneCallRequester;
import com.gallador.caresnet.util.SessionRedirector;
import app.lockscreen.SecureBaseActivity;

/**
 * The base fragment for caresnet Fragments. This provides dialog and progress helpers,
 * Firebase analytics screen tracking and event logging, and phone call processing.
 */
public abstract class BaseCaresnetFragment extends Fragment {
    private PhoneCallRequester permissionHelper;
    private SessionRedirector actionHelper;

    /**
     * Handles "intent-call-number" broadcasts, which carry the number in the "phone-number" extra.
     * It is registered in onResume and unregistered in onPause, so it only hears broadcasts sent between
     * those two calls.
     */
    private final BroadcastReceiver phoneCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String number = intent.getStringExtra("phone-number");

            // A missing or empty number is ignored. A call is prompted only when isAdded() is true,
            // isRemoving() is false and getActivity() is non-null.
            if (!TextUtils.isEmpty(number)) {
                if (isAdded() && !isRemoving()) {
                    if (getActivity() != null) {
                        PhoneCallHelper.promptCall(BaseCaresnetFragment.this, number);
                    }
                }
            }
        }
    };

    //---------------------------------------------------------------------------------------------
    // Abstract Methods
    //---------------------------------------------------------------------------------------------

    protected abstract String getScreenName();

    protected abstract String getActivityTitle();

    //---------------------------------------------------------------------------------------------
    // Analytics and Logging Methods
    //---------------------------------------------------------------------------------------------

    protected void logAnalyticsEvent(String category, String action) {
        // getActivity() must be non-null here, and its application must be a PBCCaresnetApplication. The
        // event is dropped when there is no FirebaseAnalytics instance.
        PBCCaresnetApplication application = (PBCCaresnetApplication) getActivity().getApplication();
        FirebaseAnalytics firebaseAnalytics = application.getAnalytics();

        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);
            // Every custom event uses the same name; the category and action parameters are what
            // tell events apart.
            firebaseAnalytics.logEvent("pbc_custom_event", bundle);
        }
    }

    //---------------------------------------------------------------------------------------------
    // Lifecycle methods
    //---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen tracking calls getActivity() through trackScreen, so getActivity() must already be
        // non-null at this point.
        trackCurrentScreen();
        ((SecureBaseActivity) getActivity()).resetClickTimer();
        // onRequestPermissionsResult, promptPermission, getActionHelper and performAction all use
        // these helpers, so they depend on onCreate having run first.
        permissionHelper = new PhoneCallRequester();
        actionHelper = new SessionRedirector();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Presses that arrive during the debounce window are reported as not handled.
        if (((SecureBaseActivity) getActivity()).isDebounced()) {
            return false;
        }

        // Sign-out goes through performAction, so a subclass that overrides performAction also
        // changes sign-out.
        if (menuItem.getItemId() == R.id.menu_main_signout) {
            performAction();
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(phoneCallReceiver);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Check if permission helper can handle results
        if (!permissionHelper.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults)) {
            // Only results that the permission helper does not claim are passed on to super.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(phoneCallReceiver, new IntentFilter("intent-call-number"));
        // The count is passed on even when it is negative. A count of zero or less also sets the
        // session message to the title, falling back to dashboard_title when getActivityTitle() is
        // null.
        if (getActivity() instanceof SecureBaseActivity && shouldUpdateActionBar()) {
            int itemCount = getItemCount();
            ((SecureBaseActivity) getActivity()).setToolbarProgress(itemCount);
            if (itemCount <= 0) {
                if (getActivityTitle() != null) {
                    ((SecureBaseActivity) getActivity()).onSessionMessage(getActivityTitle());
                } else {
                    ((SecureBaseActivity) getActivity()).onSessionMessage(getString(R.string.dashboard_title));
                }
            }
        }

        if (getActivity() != null) {
            // This runs even when shouldUpdateActionBar() is false, and a null title is passed
            // through unchanged.
            getActivity().setTitle(getActivityTitle());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.applyBottomInsets(view);
    }

    //---------------------------------------------------------------------------------------------
    // UI Methods
    //---------------------------------------------------------------------------------------------

    protected void promptPermission(String number) {
        permissionHelper.requestCall(this, number);
    }

    /**
     * showDialog, showFragment and showNestedFragment differ only in which SecureBaseActivity
     * method receives the fragment. All three do nothing unless getActivity() is a SecureBaseActivity and is
     * active.
     */
    public void showDialog(BasePBCFragment fragment, boolean addToBackStack, String fragmentTag) {
        if (!(getActivity() instanceof SecureBaseActivity)) {
            return;
        }

        if (AppUtils.isActivityActive(getActivity())) {
            ((SecureBaseActivity) getActivity()).showDetailFragment(fragment, addToBackStack, fragmentTag);
        }
    }

    public void showFragment(BaseCaresnetFragment fragment, boolean addToBackStack, String fragmentTag) {
        if (!(getActivity() instanceof SecureBaseActivity)) {
            return;
        }

        if (AppUtils.isActivityActive(getActivity())) {
            ((SecureBaseActivity) getActivity()).showFormFragment(fragment, addToBackStack, fragmentTag);
        }
    }

    protected void showNestedFragment(BaseCaresnetFragment fragment, boolean addToBackStack, String fragmentTag) {
        if (!(getActivity() instanceof SecureBaseActivity)) {
            return;
        }

        if (AppUtils.isActivityActive(getActivity())) {
            ((SecureBaseActivity) getActivity()).showTabletFormFragment(fragment, addToBackStack, fragmentTag);
        }
    }

    protected void dismissProgress() {
        if (getActivity() instanceof SecureBaseActivity) {
            ((SecureBaseActivity) getActivity()).dismissProgressDialog();
        }
    }

    /**
     * A null message shows the loading string instead.
     */
    protected void showAlert(String message) {
        if (getActivity() instanceof SecureBaseActivity) {
            if (message != null) {
                ((SecureBaseActivity) getActivity()).showProgressMessage(message);
            }else
                {
                ((SecureBaseActivity) getActivity()).showProgressMessage(getString(R.string.loading));
            }
        }
    }
    /**
     * Either argument may be null. A null message becomes the loading string, and a null listener
     * selects the overload that takes no listener.
     */
    protected void showAlertWithListener(String message,DialogInterface.OnShowListener onShowListener) {
        if (getActivity() instanceof SecureBaseActivity) {
            if (message != null && onShowListener != null) {
                ((SecureBaseActivity) getActivity()).showProgressMessage(message,onShowListener);
            }
            else if (message != null )
            {
                ((SecureBaseActivity) getActivity()).showProgressMessage(message);

            }else if(onShowListener != null)
            {
                ((SecureBaseActivity) getActivity()).showProgressMessage(getString(R.string.loading),onShowListener);

            }else
            {
                ((SecureBaseActivity) getActivity()).showProgressMessage(getString(R.string.loading));
            }
        }
    }

    protected void showDialogIfOnline(BasePBCFragment fragment) {
        // Online, the fragment is shown through showDialog and added to the back stack.
        // Otherwise only the fragment's offline error is shown.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            showDialog(fragment, true, getString(R.string.title_contact_details));
        } else {
            fragment.showOfflineError(getFragmentManager(), getString(R.string.general_error));
        }
    }

    protected void showToast(int msg) {
        if (getActivity() == null) {
            return;
        }

        DialogHelper.showMessageDialog(getActivity(), R.string.title_notice, msg).show();
    }

    protected void showErrors(final PBCError[] errors, String defaultMessage) {
        if (getActivity() == null) {
            return;
        }

        // A non-null defaultMessage is always shown as given, and errors are then ignored.
        if (defaultMessage == null) {
            if (errors == null || errors.length == 0) {
                defaultMessage = getString(R.string.warn_general_error);
            } else {
                StringBuilder builder = new StringBuilder();
                for(PBCError pbcError:errors)
                {
                    // Every error must have a non-null message. The marker is checked on each
                    // element, so it suppresses the dialog even when it follows other errors.
                    if(pbcError.getMessage().equals("VOLLEY_PAUSE_BYPASS"))
                    {
                        // this marker message suppresses the whole dialog
                        return;
                    }
                    if (builder.length() > 0) {
                        builder.append("\n");
                    }

                    // Messages may contain HTML, which is reduced to plain text and joined with
                    // newlines. For example, "A" and "<b>B</b>" become "A\nB".
                    builder.append(Html.fromHtml(pbcError.getMessage()).toString());
                }

                defaultMessage = builder.toString();
            }
        }

        DialogHelper.showInfoDialog(getActivity(), getString(R.string.title_notice), defaultMessage).show();
    }

    protected SessionRedirector getActionHelper() {
        return actionHelper;
    }

    /**
     * @return A count that is passed to the activity when the fragment resumes. Sub-classes may
     * override this; when it is not positive the activity is given the title.
     */
    protected int getItemCount() {
        // With this default of -1, onResume sets the session message unless a subclass overrides this
        // method.
        return -1;
    }

    /**
     * @return True while the activity is ignoring repeated input.
     */
    protected boolean isViewBusy() {
        // Unlike the show methods, this casts getActivity() without first checking its type.
        return ((SecureBaseActivity) getActivity()).isDebounced();
    }

    /**
     * Reports the screen name from getScreenName() to Firebase analytics.
     */
    private void trackCurrentScreen() {
        String screenName = getScreenName();
        trackScreen(screenName);
    }

    protected void trackScreen(String screenName) {
        PBCCaresnetApplication application = (PBCCaresnetApplication) getActivity().getApplication();
        FirebaseAnalytics firebaseAnalytics = application.getAnalytics();

        // Null or empty screen names are not reported.
        if (firebaseAnalytics != null && !TextUtils.isEmpty(screenName)) {
            firebaseAnalytics.setCurrentScreen(getActivity(), screenName, null);
        }
    }

    protected void performAction() {
        actionHelper.promptOrRedirect(true, getActivity());
    }

    protected boolean shouldUpdateActionBar() {
        return true;
    }
}
