/*
 * Wraps a parsed PBCResponse in a Volley error, so error handlers can read the server's error
 * details.
 */
package com.gallador.caresnet.model.server;

import com.android.volley.VolleyError;

public class PBCVolleyError extends VolleyError {
    private final PBCResponse mResponse;

    public PBCVolleyError(PBCResponse response) {
        mResponse = response;
    }

    public PBCResponse getResponse() {
        return mResponse;
    }
}
