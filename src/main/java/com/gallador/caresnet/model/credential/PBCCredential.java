/*
 * Abstract login credential that pairs a fixed username and relationship type with a password that
 * can change; each subclass supplies the credential type header value from a Context.
 */
package com.gallador.caresnet.model.credential;

import android.content.Context;

import com.gallador.caresnet.util.RelationshipType;

import java.io.Serializable;

/**
 * Base class for username and password.
 **/
public abstract class PBCCredential implements Serializable {

    /**
     * Username and relationship type are final and set once in the constructor; only the password
     * can change, through setPassword.
     */
    private final String mUsername;
    private String mPassword;
    private final RelationshipType mRelationshipType;

    /**
     * Package-private, so only classes in this package can create credentials.
     */
    PBCCredential(String username, String password, RelationshipType relationshipType) {
        this.mUsername = username;
        this.mPassword = password;
        this.mRelationshipType = relationshipType;
    }

    /**
     * The value for the credential type header.
     **/
    public abstract String getCredentialTypeHeaderValue(Context context);

    public String getPassword() {
        return mPassword;
    }

    public RelationshipType getRelationshipType() {
        return mRelationshipType;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }
}
