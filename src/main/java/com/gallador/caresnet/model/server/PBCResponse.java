/*
 * Maps the server's JSON envelope through Gson. Each field's SerializedName gives its JSON key,
 * and the payload stays a raw JsonElement that the caller parses into a concrete type.
 */
package com.gallador.caresnet.model.server;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class PBCResponse {

    @SerializedName("errorcode") private String mErrorCode;
    @SerializedName("errorcodename") private String mErrorCodeName;
    @SerializedName("errormessage") private String mErrorMessage;
    /**
     * Errors and Value have getters but no setters here, unlike the other fields.
     */
    @SerializedName("Errors") private PBCError[] mErrors;
    /**
     * If the key is missing from the JSON this stays false, so such a response reads as
     * unsuccessful.
     */
    @SerializedName("Successful") private boolean mSuccessful;
    @SerializedName("Value") private JsonElement mValue;

    public PBCResponse() {
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorCodeName() {
        return mErrorCodeName;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public PBCError[] getErrors() {
        return mErrors;
    }

    public JsonElement getValue() {
        return mValue;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public void setErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    public void setErrorCodeName(String errorCodeName) {
        mErrorCodeName = errorCodeName;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public void setSuccessful(boolean successful) {
        mSuccessful = successful;
    }
}
