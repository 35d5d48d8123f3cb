/*
 * Checks the launcher screen with no server and no login. PBCLoginActivity opens on the welcome
 * fragment with an empty toolbar menu, its login button opens the login dialog fragment, and its
 * help button, pressed after that dialog is dismissed, opens the login help dialog fragment. Each
 * click is followed by running the main looper, so the fragment transaction it starts is committed
 * before the fragment manager is searched by tag.
 */
package com.gallador.caresnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.gallador.caresnet.activity.PBCLoginActivity;
import com.gallador.caresnet.login.WelcomeFragment;
import com.gallador.caresnet.view.LoginHelpDialogFragment;
import com.gallador.caresnet.view.PBCLoginFragment;

import stubs.AndroidKeyStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
    }

    @Test
    public void launcherShowsWelcomeScreenWithItsWaysIn() {
        PBCLoginActivity activity = Robolectric.buildActivity(PBCLoginActivity.class).setup().get();
        // Clicks within 500 ms of the clock's start count as repeated taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Fragment welcome = activity.getSupportFragmentManager().findFragmentByTag("welcome-fragment");
        assertTrue(welcome instanceof WelcomeFragment);
        // no toolbar item that nothing answers: help is the screen's own button
        assertEquals(0, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());

        View login = activity.findViewById(R.id.welcome_login_button);
        login.performClick();
        // idle() runs the queued work without moving the clock, which commits the dialog fragment
        // before the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("login-dialog-fragment") instanceof PBCLoginFragment);

        ((PBCLoginFragment) activity.getSupportFragmentManager().findFragmentByTag("login-dialog-fragment")).dismiss();
        // Another second of clock time after the dismissal keeps the help tap out of the 500 ms
        // that follow the login tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.welcome_help_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The null check comes first, so a missing fragment fails on its own rather than as a bare
        // instanceof failure.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("login-help-fragment"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("login-help-fragment") instanceof LoginHelpDialogFragment);
    }
}
