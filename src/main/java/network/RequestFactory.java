package network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Builds the Volley request queue that ServerManager sends every API request through.
 */
public final class RequestFactory {
    private RequestFactory() {
    }

    public static RequestQueue create(Context context) {
        return Volley.newRequestQueue(context.getApplicationContext());
    }
}
