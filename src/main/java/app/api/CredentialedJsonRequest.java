/*
 * Sends a Volley JSON request with credential-based headers and turns both success and error
 * bodies into PBCResponse objects. getHeaders adds Basic authentication and a credential-type
 * header when a credential is present. parseNetworkResponse wraps the body as a successful Volley
 * response. parseNetworkError replaces Volley errors that carry a body with a PBCVolleyError
 * holding the parsed server message.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.gallador.caresnet.model.credential.PBCCredential;
import com.gallador.caresnet.model.server.PBCResponse;
import com.gallador.caresnet.model.server.PBCVolleyError;
import com.gallador.caresnet.util.PBCJsonConverter;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CredentialedJsonRequest extends JsonRequest {

    private final PBCCredential credential;
    private final Context context;

    public CredentialedJsonRequest(Context context, int method, String url, JsonObject requestBody,
                                   PBCCredential credential,
                                   Response.Listener listener, Response.ErrorListener errorListener) {
        // A null body is passed on as null, so the request is sent without content.
        super(method, url, requestBody == null ? null : requestBody.toString(), listener, errorListener);
        this.context = context;
        this.credential = credential;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Errors with no network response, such as a timeout or no connection, are passed on
        // unchanged.
        if (null != volleyError.networkResponse) {
            try {
                String jsonString = new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));

                PBCResponse pbcResponse = PBCJsonConverter.fromJsonString(context, jsonString, PBCResponse.class);
                return new PBCVolleyError(pbcResponse);

            } catch (UnsupportedEncodingException | JsonParseException e) {
                // If the error body cannot be decoded or parsed, the original Volley error is
                // kept.
                return volleyError;
            }
        }
        return volleyError;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {

        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            PBCResponse pbcResponse;

            // there are always only two scenarios
            // 1. a response that is only status code 200 -> no error message and successful
            // 2. a response that has some json for the error message
            if (TextUtils.isEmpty(jsonString) && response.statusCode == 200) {
                pbcResponse = new PBCResponse();
                pbcResponse.setSuccessful(true);
                pbcResponse.setErrorMessage("");

            } else {

                pbcResponse = PBCJsonConverter.fromJsonString(context, jsonString, PBCResponse.class);
            }

            // Any body that parses is reported as a Volley success, including server error
            // messages, so callers must check the PBCResponse itself.
            return Response.success(pbcResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map getHeaders() {

        if (credential != null) {
            HashMap<String, String> headers = new HashMap<>();
            // A null or empty password skips the Authorization header, while the credential-type
            // and User-Agent headers are still sent.
            if (credential.getPassword() != null && !credential.getPassword().equalsIgnoreCase("")) {
                // For username "u" and password "p", the string "u:p" encodes to "dTpw", giving
                // "Basic dTpw". getBytes uses the platform default charset, and NO_WRAP keeps the
                // value on one line.
                String auth = "Basic " + Base64.encodeToString(String.format("%s:%s", credential.getUsername(),
                        credential.getPassword()).getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
            }
            headers.put("pbc-credential-type", credential.getCredentialTypeHeaderValue(context));
            // Combines a fixed app name and version with the system http.agent property.
            headers.put("User-Agent", String.format("%s/%s %s", "caresnet", "3.1.72", System.getProperty("http.agent")));
            return headers;
        }

        // With no credential, no headers are added at all.
        return Collections.EMPTY_MAP;
    }
}
