package notification;

import android.app.Activity;
import android.widget.Toast;

/**
 * A transient in-app message, shown as a Toast over the given activity.
 */
public final class Notifier {

    private final Activity activity;
    private String text;

    private Notifier(Activity activity) {
        this.activity = activity;
    }

    public static Notifier create(Activity activity) {
        return new Notifier(activity);
    }

    public Notifier setText(String text) {
        this.text = text;
        return this;
    }

    public void show() {
        // Nothing is shown without an activity or a text.
        if (activity == null || text == null) {
            return;
        }
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}
