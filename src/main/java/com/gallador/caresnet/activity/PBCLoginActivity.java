/*
 * Runs the login screen. On a fresh create it shows the welcome fragment under the back-stack name
 * "welcome-fragment". start() relaunches the activity with a return-home extra, which onResume
 * consumes once to pop that entry inclusively. A completed login opens the main activity and
 * finishes this one. It also sets up the rating prompt and tells its lock-screen base class that
 * it is a top-level screen.
 */
package com.gallador.caresnet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.login.WelcomeFragment;
import com.gallador.caresnet.view.PBCLoginFragment;

import app.lockscreen.SecureBaseActivity;
import rating.Notifier;

public class PBCLoginActivity extends SecureBaseActivity implements PBCLoginFragment.LoginListener {
    /**
     * Inverted by shouldLockOnPause; onResume sets it back to false each time the screen returns,
     * so the screen locks on pause by default.
     */
    private boolean skipLockOnPause = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, PBCLoginActivity.class);
        // CLEAR_TOP removes any activities above an existing instance in the task, and the extra
        // is the signal that onResume looks for.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("return-home", true);
        context.startActivity(intent);
    }

    @Override
    protected boolean isTopLevelScreen() {
        return true;
    }

    @Override
    protected boolean shouldLockOnPause() {
        return !skipLockOnPause;
    }

    @Override
    public void onLoginComplete() {
        startActivity(new Intent(this, PBCMainActivity.class));
        // Finishing here takes login off the back stack, so pressing Back from the main screen
        // does not return to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Notifier.with(this)
                .setPromptDelay(5)
                .setInstallDays((byte) 0)
                .setLaunchTimes((byte) 0)
                .setRemindInterval((byte) 1)
                .setRemindLaunchTimes((byte) 1)
                .setShowLaterButton(true)
                .setDebug(false)
                .setTitle("Rate Example Mobile")
                .setMessage(getString(R.string.text_rate))
                .setPositiveButton(getString(R.string.text_yes), (short) 1)
                .monitor();

        Notifier.showIfNeeded(this);

        // Only on a first creation: after recreation the fragment manager restores the welcome
        // fragment itself, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            showFormFragment(WelcomeFragment.newInstance(), false, "welcome-fragment");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        skipLockOnPause = false;

        if (getIntent().getBooleanExtra("return-home", false)) {
            // Removed before popping so that a later resume with the same intent does not pop the
            // stack a second time.
            getIntent().removeExtra("return-home");

            // Fragment transactions are skipped while the activity is finishing or destroyed.
            if (!isDestroyed() && !isFinishing()) {
                // 1 pops the welcome fragment inclusively
                getSupportFragmentManager().popBackStack("welcome-fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

}
