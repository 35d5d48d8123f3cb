/*
 * Sends credentialed JSON requests through one shared Volley queue and turns every outcome into a
 * single callback carrying a JSON value and an error array. Callers first initialise the singleton
 * with a base URL and queue, and set a credential. They then call post, put, get or delete with a
 * path relative to that base. Server replies pass through onResponseHelper, which normalises their
 * error forms. Transport failures pass through convertError, which maps each kind of Volley
 * failure to one localised message.
 */
package app.claims;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallador.caresnet.R;
import com.gallador.caresnet.model.credential.PBCCredential;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.model.server.PBCResponse;
import com.gallador.caresnet.model.server.PBCVolleyError;
import com.gallador.caresnet.util.AppUtils;

import app.api.CredentialedJsonRequest;
import network.RequestFactory;

/**
 * A single-constant enum, so every caller shares the same queue, base URL and credential.
 */
public enum ServerManager {
    INSTANCE;


    private static final String E_TAG = "PBCSERVER_MANAGER_ERROR";

    public static final int TIMEOUT = 120000;
    private static final int EXTENDED_TIMEOUT = 90000;
    /**
     * Zero retries means each request is attempted exactly once, so the backoff multiplier of 1
     * passed alongside it has no effect.
     */
    private static final int RETRIES = 0;

    /**
     * Stays null until an initServerManager call; while it is null, requests are built but never
     * queued and their callbacks never fire.
     */
    private RequestQueue mQueue = null;
    private String mBaseUrl = null;

    /**
     * Read when a request is constructed, so a later setCredential affects only requests made
     * after it.
     */
    private PBCCredential mCredential = null;

    public static final String SERVER_MANAGER_CERTIFICATE = "SERVER_MANAGER_CERTIFICATE";

    /**
     * Returned as an error message rather than shown text, so callers can recognise a request that
     * got no response while the network was reported available.
     */
    public static final String VOLLEY_PAUSE_BYPASS = "VOLLEY_PAUSE_BYPASS";

    public void setCredential(PBCCredential credential) {
        mCredential = credential;
    }

    public PBCCredential getCredential() {
        return mCredential;
    }

    /**
     * Overwrites both fields unconditionally, unlike the Context overload, which only initialises
     * once.
     */
    public void initServerManager(String baseUrl, RequestQueue queue) {
        mBaseUrl = baseUrl;
        mQueue = queue;
    }

    /**
     * Sets up the queue and the member API's base URL once per process, from whichever activity
     * starts first.
     */
    public void initServerManager(Context context) {
        // The null check makes repeated calls no-ops, so the first caller's base URL and queue win
        // for the rest of the process.
        if (mQueue == null) {
            initServerManager(System.getProperty("caresnet.server", "https://api.insurer.example") + "/nightingaleapi/2026-R04/nightingale.svc/",
                    RequestFactory.create(context));
        }
    }

    public void post(final Context context, final String url, JsonObject jsonObject,
                     final ResponseCallback callback) {
        post(context, mBaseUrl, url, jsonObject, callback);
    }

    /**
     * The path is appended to serviceBaseUrl with no separator, so callers must supply exactly one
     * slash between them. The shown default base already ends in one.
     */
    public void post(final Context context, final String serviceBaseUrl, final String url,
                     JsonObject jsonObject, final ResponseCallback callback) {
        final String requestUrl = serviceBaseUrl + url;
        Request request = new CredentialedJsonRequest(context, Request.Method.POST, requestUrl, jsonObject,
                mCredential,
                new Response.Listener<PBCResponse>() {
                    @Override
                    public void onResponse(PBCResponse response) {
                        handleResponse(response);
                    }

                    public void handleResponse(PBCResponse response) {
                        deliverResponse(context, response, callback);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request reports a null value together with the converted
                        // errors.
                        if (callback != null) {
                            callback.onResult(null, errorsFor(ServerManager.this, context, error));
                        }
                    }
                }
        );
        // Gives a single attempt a 90-second socket timeout, which is shorter than the public
        // TIMEOUT that delete uses.
        request.setRetryPolicy(new DefaultRetryPolicy(EXTENDED_TIMEOUT, RETRIES, 1f));
        // The tag is one string per HTTP method, so cancelRequests with that string cancels every
        // pending request of that method.
        request.setTag(context.getString(R.string.volley_tag_post));
        if (mQueue != null) {
            mQueue.add(request);
        }
    }

    /**
     * Same flow as post, but always against mBaseUrl.
     */
    public void put(final Context context, final String url, final JsonObject jsonObject,
                    final ResponseCallback callback) {
        Request request = new CredentialedJsonRequest(context, Request.Method.PUT, mBaseUrl + url,
                jsonObject, mCredential,
                new Response.Listener<PBCResponse>() {
                    @Override
                    public void onResponse(PBCResponse response) {
                        handleResponse(response);
                    }

                    public void handleResponse(PBCResponse response) {
                        deliverResponse(context, response, callback);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onResult(null, errorsFor(ServerManager.this, context, error));
                        }
                    }
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(EXTENDED_TIMEOUT, RETRIES, 1f));
        request.setTag(context.getString(R.string.volley_tag_put));
        if (mQueue != null) {
            mQueue.add(request);
        }
    }

    public void get(final Context context, final String url, JsonObject jsonObject,
                    final ResponseCallback callback) {
        // A null context skips the request entirely, without calling back. The other verbs call
        // context.getString and have no such check.
        if (context != null) {
            Log.e(context.getString(R.string.volley_tag_get), url);
            Request request = new CredentialedJsonRequest(context, Request.Method.GET, mBaseUrl + url,
                    jsonObject, mCredential,
                    new Response.Listener<PBCResponse>() {
                        @Override
                        public void onResponse(PBCResponse response) {
                            handleResponse(response);
                        }

                        public void handleResponse(PBCResponse response) {
                            deliverResponse(context, response, callback);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (callback != null) {
                                callback.onResult(null, errorsFor(ServerManager.this, context, error));
                            }
                        }
                    }
            );
            request.setRetryPolicy(new DefaultRetryPolicy(EXTENDED_TIMEOUT, RETRIES, 1f));
            request.setTag(context.getString(R.string.volley_tag_get));
            if (mQueue != null) {
                mQueue.add(request);
            }
        }
    }

    /**
     * Behaves like the others, except that its retry policy uses TIMEOUT.
     */
    public void delete(final Context context, final String url,
                       JsonObject jsonObject, final ResponseCallback callback) {
        Request request = new CredentialedJsonRequest(context, Request.Method.DELETE, mBaseUrl + url,
                jsonObject,
                mCredential,
                new Response.Listener<PBCResponse>() {
                    @Override
                    public void onResponse(PBCResponse response) {
                        handleResponse(response);
                    }

                    public void handleResponse(PBCResponse response) {
                        deliverResponse(context, response, callback);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onResult(null, errorsFor(ServerManager.this, context, error));
                        }
                    }
                }
        );
        // Uses the 120-second TIMEOUT rather than EXTENDED_TIMEOUT, again with a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, RETRIES, 1f));
        request.setTag(context.getString(R.string.volley_tag_delete));
        if (mQueue != null) {
            mQueue.add(request);
        }
    }

    /**
     * The filter accepts every request, so pending requests of all tags are cancelled.
     */
    public void cancelAllRequests() {
        if (mQueue != null) {
            mQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    public void cancelRequests(String tag) {
        if (mQueue != null) {
            mQueue.cancelAll(tag);
        }
    }

    /**
     * Cancelling first, then stopping and restarting, leaves the same queue running with nothing
     * pending from before.
     */
    public void tearDownRequestQueue() {
        cancelAllRequests();
        stopRequestQueue();
        startRequestQueue();
    }

    public void startRequestQueue() {
        if (mQueue != null) {
            mQueue.start();
        } else {
            Log.e(E_TAG, "startRequestQueue: mQueue Null");
        }
    }

    public void stopRequestQueue() {
        if (mQueue != null) {
            mQueue.stop();
        } else {
            Log.e(E_TAG, "stopRequestQueue: mQueue Null");
        }
    }

    /**
     * Exactly one of two shapes reaches callers: a null value with errors for transport failures,
     * or the response value with possibly null errors for server replies.
     */
    public interface ResponseCallback {
        void onResult(JsonElement value, PBCError[] errors);
    }

    /**
     * Goes through INSTANCE, which is the only value of this enum, so this is the same object as
     * this.
     */
    private void deliverResponse(Context context, PBCResponse response, ResponseCallback callback) {
        INSTANCE.onResponseHelper(context, response, callback);
    }

    private void onResponseHelper(Context context, PBCResponse response,
                                  ResponseCallback callback) {
        PBCError[] errors;
        // Branch order matters. Success wins even if error fields are set. Next comes an empty
        // errors array, then a bare error code, and only after these is the raw errors array used.
        if (response.isSuccessful()) {
            errors = null;
        } else if (response.getErrors() != null && response.getErrors().length == 0) {
            errors = convertError(context, new ServerError());
        } else if (response.getErrorCode() != null) {
            PBCError error = new PBCError(response.getErrorMessage());
            error.setErrorNumber(response.getErrorCode());
            errors = new PBCError[]{error};
        } else {
            errors = response.getErrors();
        }
        // The value is delivered even when errors is non-null, so callers must check errors rather
        // than rely on value being null.
        if (callback != null) {
            callback.onResult(response.getValue(), errors);
        }
    }

    /**
     * Static helper taking the manager explicitly, used by the anonymous error listeners.
     */
    static private PBCError[] errorsFor(final ServerManager mgr, final Context context, final VolleyError error) {
        return mgr.convertError(context, error);
    }

    private PBCError[] convertError(final Context context, final VolleyError error) {
        // A PBCVolleyError that carries a parsed response keeps the server's own errors, which may
        // be null, instead of a generic message.
        if (error instanceof PBCVolleyError && ((PBCVolleyError) error).getResponse() != null) {
            return ((PBCVolleyError) error).getResponse().getErrors();
        }
        String message = context.getString(R.string.response_unknown_error);
        // Checked before the NetworkError/TimeoutError branch, so an NoConnectionError whose cause message matches the
        // timeout_error string is reported as an authorization error.
        if (error instanceof NoConnectionError
                && context.getString(R.string.timeout_error).equals(error.getCause().getMessage())) {
            message = context.getString(R.string.response_authorization_error);
        } else if (error instanceof NetworkError || error instanceof TimeoutError) {
            // no response although the network is up: report it as a paused request
            if (error.networkResponse == null && AppUtils.isNetworkAvailable(context)
                    && !(error instanceof NoConnectionError)) {
                message = VOLLEY_PAUSE_BYPASS;
            } else {
                message = context.getString(R.string.response_no_connection);
            }
        } else if (error.networkResponse != null && error.networkResponse.statusCode
                == 403) {
            message = context.getString(R.string.response_server_error_403);
        } else if (error.networkResponse != null && error.networkResponse.statusCode
                == 401) {
            message = context.getString(R.string.response_authorization_error);
        } else if (error.networkResponse != null && error.networkResponse.statusCode
                == 410) {
            message = context.getString(R.string.response_authorization_expired);
        }
        // Every non-PBCVolleyError path yields exactly one error with no error number set.
        return new PBCError[]{new PBCError(message)};
    }
}
