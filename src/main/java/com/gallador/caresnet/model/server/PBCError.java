/*
 * Unchecked throwable that carries a server error message, with an optional error number and
 * severity.
 */
package com.gallador.caresnet.model.server;

public class PBCError extends Error {
    private final String mMessage;

    private String mErrorNumber;
    private String mSeverity;

    public PBCError(String message) {
        mMessage = message;
    }

    public String getErrorNumber() {
        return mErrorNumber;
    }

    /**
     * Overridden because the constructor never passes the message to super, so Throwable's own
     * message stays null.
     */
    @Override
    public String getMessage() {
        return mMessage;
    }

    public String getSeverity() {
        return mSeverity;
    }

    public void setErrorNumber(String errorNumber) {
        mErrorNumber = errorNumber;
    }

    public void setSeverity(String severity) {
        mSeverity = severity;
    }
}
