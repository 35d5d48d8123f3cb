/*
 * Reads and writes string values in one private SharedPreferences file, which getPrefs fetches by
 * name on each call.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values share one private preferences file.
 */
public abstract class SharedPrefs {

    public static String getString2(Context context, final String name, final String def) {
        SharedPreferences settings = getPrefs(context);
        return settings.getString(name, def);
    }

    public static void putString(final Context context, final String name, final String value) {
        SharedPreferences settings = getPrefs(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(name, value);
        // apply updates memory at once and writes to disk in the background, so a following
        // getString2 already sees the value.
        editor.apply();
    }

    private static SharedPreferences getPrefs(Context context) {
       return context.getSharedPreferences("PacificBlueCross", Context.MODE_PRIVATE);
    }
}
