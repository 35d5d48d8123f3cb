package com.gallador.caresnet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gallador.caresnet.activity.PBCLoginActivity;
import com.gallador.caresnet.activity.PBCMainActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.claims.AccountManager;
import app.claims.ClaimManager;
import app.claims.ServerManager;
import stubs.AndroidKeyStoreStandIn;
import stubs.StandInServer;

/**
 * Runs the app from its launcher activity against the stand-in server, and drives it the way a
 * member would: taps, typed text, and waits for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestSupport {
    public static final String POLICY = "10001";
    public static final String CERTIFICATE = "200001";
    public static final String PASSWORD = "Passw0rd!";

    protected StandInServer server;

    @Before
    public void startStandIns() throws Exception {
        // Each test starts like a new process: no member session is left from the one before.
        Method clearAll = AccountManager.class.getDeclaredMethod("clearAll");
        clearAll.setAccessible(true);
        clearAll.invoke(AccountManager.INSTANCE);
        ClaimManager.INSTANCE.clearAll();
        ServerManager.INSTANCE.setCredential(null);
        ServerManager.INSTANCE.initServerManager(null, null);
        // Each test has its own app directories: FileProvider's paths must be read afresh.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        server = StandInServer.start();
        server.reset();
        AndroidKeyStoreStandIn.install();
        // The rate-the-app prompt is answered already, so that it does not cover the screens.
        RuntimeEnvironment.getApplication().getSharedPreferences("rating_notifier", 0).edit().putBoolean("done", true).commit();
    }

    /** Runs what is due on the main looper. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on, running what falls due: past the 500 ms that tell two taps apart. */
    protected static void pause(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Settles until the condition holds, giving the stand-in server time to answer. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** The controller of the activity the app shows now, moved on like the system would. */
    protected static ActivityController<? extends Activity> current;

    protected static PBCLoginActivity launch() {
        ActivityController<PBCLoginActivity> controller = Robolectric.buildActivity(PBCLoginActivity.class).setup();
        current = controller;
        PBCLoginActivity activity = controller.get();
        pause(600);
        return activity;
    }

    protected static Fragment fragment(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The view with the id in the fragment's own view or dialog. */
    protected static View view(Fragment fragment, int id) {
        View found = fragment.getView() == null ? null : fragment.getView().findViewById(id);
        if (found == null && fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
            found = ((DialogFragment) fragment).getDialog().findViewById(id);
        }
        assertNotNull("no view " + id + " in " + fragment, found);
        return found;
    }

    /** The views of the type in the tree under v, in order. */
    protected static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The view of the type under root that shows exactly the text. */
    protected static <T extends TextView> T withText(View root, Class<T> type, String text) {
        for (T v : all(root, type)) {
            if (v.getText().toString().equals(text)) {
                return v;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " '" + text + "'");
    }

    protected static void type(Fragment fragment, int id, String text) {
        ((EditText) view(fragment, id)).setText(text);
    }

    /** The view with the id, which must be shown on screen with a size, as a member sees it. */
    protected static View onScreen(Fragment fragment, int id) {
        View shown = view(fragment, id);
        assertTrue("not on screen: " + shown, shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0);
        return shown;
    }

    protected static void tap(Fragment fragment, int id) {
        pause(600);
        assertTrue(onScreen(fragment, id).performClick());
        settle();
    }

    /** The message of the newest dialog on screen, or null without one. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static void dismissDialog() {
        ShadowDialog.getLatestDialog().dismiss();
        settle();
    }

    /** Opens the login dialog from the welcome screen and logs in with the given values. */
    /** Opens the log-in dialog from the welcome screen. */
    protected static Fragment openLogIn(PBCLoginActivity activity) {
        activity.findViewById(R.id.welcome_login_button).performClick();
        pause(600);
        return fragment(activity, "login-dialog-fragment");
    }

    protected static Fragment submitLogin(PBCLoginActivity activity, String policy, String certificate, String password) {
        return submitLogin(openLogIn(activity), policy, certificate, password);
    }

    /** Fills the open log-in dialog and taps Log in. */
    protected static Fragment submitLogin(Fragment login, String policy, String certificate, String password) {
        assertNotNull("login dialog", login);
        type(login, R.id.policy_id, policy);
        type(login, R.id.certificate_id, certificate);
        type(login, R.id.password, password);
        tap(login, R.id.login_button);
        return login;
    }

    /** Logs in from the start and returns the main activity the login opens. */
    protected static PBCMainActivity logIn(String policy, String certificate, String password) {
        PBCLoginActivity activity = launch();
        submitLogin(activity, policy, certificate, password);
        waitFor("the main screen to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return startedMain(activity);
    }

    /** Logs in, accepts the product terms and waits for the members area. */
    protected static PBCMainActivity logInToMembersArea(String policy, String certificate, String password) {
        PBCMainActivity main = logIn(policy, certificate, password);
        tap(fragment(main, main.getString(R.string.FRAG_PRODUCT_TERMS)), R.id.button_accept_terms);
        waitFor("the members area", () -> fragment(main, "members-area-fragment") != null);
        return main;
    }

    /** Starts the main activity that the current one asked for, pausing the current one first. */
    protected static PBCMainActivity startedMain(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        ActivityController<? extends Activity> previous = current;
        if (previous != null) {
            previous.pause();
        }
        ActivityController<PBCMainActivity> controller = Robolectric.buildActivity(PBCMainActivity.class, intent).setup();
        current = controller;
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
        settle();
        return controller.get();
    }
}
