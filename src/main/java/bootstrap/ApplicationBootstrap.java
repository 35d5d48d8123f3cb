package bootstrap;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Process-wide set-up, run from every activity's onCreate; only the first call does the work.
 */
public final class ApplicationBootstrap {
    private static boolean initialized;

    private ApplicationBootstrap() {
    }

    public static synchronized void init(Context appContext) {
        if (initialized) {
            return;
        }
        initialized = true;
        // The library's own start-up provider is not in this manifest, so Firebase starts here.
        FirebaseApp.initializeApp(appContext);
    }
}
