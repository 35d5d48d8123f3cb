/*
 * Decides when to ask the member to rate the app and shows that prompt as a dialog, keeping its
 * counters in the private preferences file rating_notifier so they outlive the process. A host
 * builds the single instance with with(), configures it through the chained setters, calls
 * monitor() on each launch and then calls showIfNeeded from an activity. showIfNeeded reads the
 * static instance, so it does nothing until with() has run. The conditions are checked when the
 * prompt is scheduled and again when it fires, and the dialog's buttons write the done flag or the
 * remind values back to the same preferences.
 */
package rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gallador.caresnet.R;

/**
 * The rate-the-app prompt. monitor() counts launches; showIfNeeded shows the prompt, after the
 * prompt delay in seconds, once the install days and launch count are reached and, after "Later",
 * once the remind interval in days and the remind launch count are reached as well.
 */
public final class Notifier {
    /**
     * The test setup writes the done key of this file directly to keep the prompt away, so the
     * file name and KEY_DONE must stay in step with it.
     */
    private static final String PREFS = "rating_notifier";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    /**
     * Written only by the Later button; while it is absent, shouldShow skips both remind
     * conditions.
     */
    private static final String KEY_REMIND_DATE = "remind_date";
    /**
     * monitor() counts this up on every launch and Later resets it to 0, so after Later it holds
     * the launches since that choice.
     */
    private static final String KEY_REMIND_LAUNCH = "remind_launch";
    private static final String KEY_DONE = "done";
    /**
     * 86,400,000 ms; as a long it turns the byte day counts into long products, e.g. 3 days gives
     * 259,200,000 ms with no int overflow.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static Notifier instance;

    private final Context appContext;
    private final SharedPreferences prefs;
    private int promptDelay;
    /**
     * Bytes cap the day and launch thresholds at 127; a threshold left unset stays 0, which makes
     * its condition hold at once.
     */
    private byte installDays;
    private byte launchTimes;
    private byte remindInterval;
    private byte remindLaunchTimes;
    private boolean showLaterButton;
    private boolean debug;
    private String title;
    private String message;
    private String positiveButton;

    private Notifier(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** One per application: the first call of each builds it. */
    public static synchronized Notifier with(Context context) {
        // A different application context builds a fresh instance, and the settings made on the
        // old one are not carried over.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new Notifier(context);
        }
        return instance;
    }

    public Notifier setPromptDelay(int seconds) {
        promptDelay = seconds;
        return this;
    }

    public Notifier setInstallDays(byte days) {
        installDays = days;
        return this;
    }

    public Notifier setLaunchTimes(byte times) {
        launchTimes = times;
        return this;
    }

    public Notifier setRemindInterval(byte days) {
        remindInterval = days;
        return this;
    }

    public Notifier setRemindLaunchTimes(byte times) {
        remindLaunchTimes = times;
        return this;
    }

    public Notifier setShowLaterButton(boolean show) {
        showLaterButton = show;
        return this;
    }

    public Notifier setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public Notifier setTitle(String title) {
        this.title = title;
        return this;
    }

    public Notifier setMessage(String message) {
        this.message = message;
        return this;
    }

    /** The text of the button that opens the store page; the order is not used. */
    public Notifier setPositiveButton(String text, short order) {
        positiveButton = text;
        return this;
    }

    /** Records this launch, and the install date on the first one. */
    public void monitor() {
        SharedPreferences.Editor editor = prefs.edit();
        // Only the first monitor() stores the install date, so later launches never move it.
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.putInt(KEY_REMIND_LAUNCH, prefs.getInt(KEY_REMIND_LAUNCH, 0) + 1);
        // apply() writes to disk in the background, but the in-memory preferences already hold the
        // new counts for a showIfNeeded call made right after.
        editor.apply();
    }

    boolean shouldShow() {
        // The done flag is checked first, so it blocks the prompt even in debug mode.
        if (prefs.getBoolean(KEY_DONE, false)) {
            return false;
        }
        long now = System.currentTimeMillis();
        // A missing install date defaults to now, giving a difference of 0, so this holds only
        // when installDays is 0.
        boolean installed = now - prefs.getLong(KEY_INSTALL_DATE, now) >= installDays * DAY_MILLIS;
        boolean launched = prefs.getInt(KEY_LAUNCH_TIMES, 0) >= launchTimes;
        // Example: after Later with remindInterval 2 and remindLaunchTimes 5, the prompt needs
        // both 2 days since that choice and 5 launches since it.
        boolean reminded = !prefs.contains(KEY_REMIND_DATE)
                || (now - prefs.getLong(KEY_REMIND_DATE, now) >= remindInterval * DAY_MILLIS
                && prefs.getInt(KEY_REMIND_LAUNCH, 0) >= remindLaunchTimes);
        return debug || (installed && launched && reminded);
    }

    public static void showIfNeeded(final Activity activity) {
        // The instance is read once, so the delayed task uses this object even if with() replaces
        // the instance meanwhile.
        final Notifier notifier = instance;
        if (notifier == null || !notifier.shouldShow()) {
            return;
        }
        // The delay is promptDelay seconds times 1000L, e.g. 5 gives 5000 ms, counted on the main
        // looper.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again when the delay ends: the activity may be closing, or a prompt
                // shown elsewhere may already have set done.
                if (!activity.isFinishing() && !activity.isDestroyed() && notifier.shouldShow()) {
                    notifier.show(activity);
                }
            }
        }, notifier.promptDelay * 1000L);
    }

    private void show(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, (dialog, which) -> {
                    // Done is written before the store is opened, so the member is not asked again
                    // even when no store app can open the page.
                    prefs.edit().putBoolean(KEY_DONE, true).apply();
                    openStore(activity);
                })
                .setNegativeButton(R.string.rate_never, (dialog, which) ->
                        prefs.edit().putBoolean(KEY_DONE, true).apply());
        // A dialog closed without any button writes nothing, so the prompt can come back on a
        // later call.
        if (showLaterButton) {
            builder.setNeutralButton(R.string.rate_later, (dialog, which) -> prefs.edit()
                    .putLong(KEY_REMIND_DATE, System.currentTimeMillis())
                    .putInt(KEY_REMIND_LAUNCH, 0)
                    .apply());
        }
        builder.show();
    }

    private static void openStore(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // Only logged; the prompt stays answered.
            Log.w("Notifier", "No store app", e);
        }
    }
}
