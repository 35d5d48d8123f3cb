package com.gallador.caresnet.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallador.caresnet.R;

/**
 * Each value lives in its own SharedPreferences file whose key equals the file name. Per-user
 * values append the identifier formatted from encrypted_pass_user_identifier with certificate
 * number, first name and last name, so readers and writers must pass the same three values. A null
 * context skips writes and returns the default on reads.
 */
public abstract class PreferencesStore {

    /**
     * Resets all preference settings for the user
     *
     * @param context
     * @param certificateNumber
     */
    public static void resetUserPreferences(Context context,
                                            String certificateNumber,
                                            String patientFirstName,
                                            String patientLastName) {
        // Reset the flags
        setHasSeenFingerprintPrompt(context,
                certificateNumber,
                patientFirstName,
                patientLastName,
                false);
        // Writes go through apply(), which updates memory at once and saves to disk later.
        setFingerprintLoginEnabled(context,
                certificateNumber,
                patientFirstName,
                patientLastName,
                false);
        setAgreedToFingerprintTerms(context,
                certificateNumber,
                patientFirstName,
                patientLastName,
                false);

        // Putting null removes the key, so getEncryptedPassword returns null afterwards.
        saveEncryptedPassword(context,
                certificateNumber,
                patientFirstName,
                patientLastName,
                null);
        // The IV is stored once for the whole app, not per user, so this clears it for every user.
        // Terms-of-use agreement, saved certificate, policy, spouse flag and pause timestamp are
        // left as they are.
        saveEncryptionIv(context, null);
    }

    /**
     * Returns a previously saved encrypted password for the specified user, or {@code null}
     *
     * @param context           The context for which to retrieve the saved password
     * @param certificateNumber The certificate's number
     * @param patientFirstName The patient's first name
     * @param patientLastName The patient's last name
     * @return
     */
    public static String getEncryptedPassword(Context context,
                                                    String certificateNumber,
                                                    String patientFirstName,
                                                    String patientLastName) {
        String retString = null;
        if(context != null) {
            // The file name and the key share the same prefix plus identifier;
            // saveEncryptedPassword must build them identically.
            String userIdentifier = String.format(context.getString(R.string.encrypted_pass_user_identifier), certificateNumber, patientFirstName, patientLastName);
            SharedPreferences sharedPreferences = context.getSharedPreferences("ENCRYPTED_PASSWORD" + userIdentifier, Context.MODE_PRIVATE);
            retString = sharedPreferences.getString("ENCRYPTED_PASSWORD" + userIdentifier, retString);
        }
        return retString;
    }

    public static String getEncryptionIv(Context context) {
        String retString = null;
        if(context != null) {
            // Reads the single app-wide IV written by saveEncryptionIv.
            SharedPreferences sharedPreferences = context.getSharedPreferences("ENCRYPTION_IV", Context.MODE_PRIVATE);
            retString = sharedPreferences.getString("ENCRYPTION_IV", retString);
        }
        return retString;
    }

    /**
     * Determines if the user has enabled the fingerprint login option for the specified
     * certificate
     *
     * @param context
     * @param certificateNumber
     * @return
     */
    public static boolean isFingerprintLoginEnabled(Context context,
                                                    String certificateNumber,
                                                    String patientFirstName,
                                                    String patientLastName) {
        boolean retValue = false;
        if(context != null) {
            // Missing values read as false, so fingerprint login starts disabled for a new
            // identifier.
            String userIdentifier = String.format(context.getString(R.string.encrypted_pass_user_identifier), certificateNumber, patientFirstName, patientLastName);
            SharedPreferences sharedPreferences = context.getSharedPreferences("FINGERPRINT_LOGIN_ENABLED" + userIdentifier, Context.MODE_PRIVATE);
            retValue =
                    sharedPreferences.getBoolean("FINGERPRINT_LOGIN_ENABLED" + userIdentifier, retValue);
        }
        return retValue;
    }

    /**
     * Gets whether the user has agreed to fingerprint login terms
     *
     * @param context
     * @param certificateNumber
     * @return
     */
    public static boolean hasAgreedToFingerprintTerms(Context context,
                                                      String certificateNumber,
                                                      String patientFirstName,
                                                      String patientLastName) {
        boolean retValue = false;
        if(context != null) {
            // Uses the USER_AGREED_TO_FINGERPRINT_TERMS_OF_USE prefix, separate from the general
            // USER_AGREED_TERMS_OF_USE prefix.
            String userIdentifier = String.format(context.getString(R.string.encrypted_pass_user_identifier), certificateNumber, patientFirstName, patientLastName);
            SharedPreferences sharedPreferences = context.getSharedPreferences("USER_AGREED_TO_FINGERPRINT_TERMS_OF_USE" + userIdentifier, Context.MODE_PRIVATE);
            retValue =
                    sharedPreferences.getBoolean("USER_AGREED_TO_FINGERPRINT_TERMS_OF_USE" + userIdentifier, retValue);
        }
        return retValue;
    }

    /**
     * Gets whether the user has seen the fingerprint prompt
     * @param context
     * @param certificateNumber
     * @param patientFirstName
     * @param patientLastName
     * @return
     */
    public static boolean hasSeenFingerprintPrompt(Context context,
                                                   String certificateNumber,
                                                   String patientFirstName,
                                                   String patientLastName) {
        boolean retValue = false;
        if(context != null) {
            String userIdentifier = String.format(context.getString(R.string.encrypted_pass_user_identifier), certificateNumber, patientFirstName, patientLastName);
            SharedPreferences sharedPreferences = context.getSharedPreferences("HAS_SEEN_FINGERPRINT_PROMPT" + userIdentifier, Context.MODE_PRIVATE);
            retValue =
                    sharedPreferences.getBoolean("HAS_SEEN_FINGERPRINT_PROMPT" + userIdentifier, retValue);
        }
        return retValue;
    }

    /**
     * Retrieves the timestamp in milliseconds for when the app was last paused; returns
     * {@code -1} if no value was found
     *
     * @param context
     * @return
     */
    public static Long getAppLastPausedTimestamp(Context context) {
        // Returns a boxed Long of -1 when the context is null or no timestamp was saved.
        Long retValue = -1L;

        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("APP_LAST_PAUSED_TIMESTAMP", Context.MODE_PRIVATE);
            retValue =
                    sharedPreferences.getLong("APP_LAST_PAUSED_TIMESTAMP", retValue);
        }
        return retValue;
    }

    /**
     * Retrieves the last saved certificate number for the app, or an empty string if none was found
     * @param context
     * @return
     */
    public static String getSavedCertificateNumber(Context context) {
        // Returns an empty string, not null, when nothing was saved or the context is null.
        String retValue = "";

        if(context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SAVED_CERTIFICATE_NUMBER", Context.MODE_PRIVATE);
            retValue =
                    sharedPreferences.getString("SAVED_CERTIFICATE_NUMBER", retValue);
        }
        return retValue;
    }

    public static boolean isSavedSpouse(Context context) {
        // Missing value reads as false.
        boolean isSpouse = false;

        if(context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SAVED_IS_SPOUSE", Context.MODE_PRIVATE);
            isSpouse =
                    sharedPreferences.getBoolean("SAVED_IS_SPOUSE", isSpouse);
        }
        return isSpouse;
    }

    /**
     * Retrieves the last saved policy number for the app, or an empty string if none was found
     * @param context
     * @return
     */
    public static String getSavedPolicyNumber(Context context) {
        // Returns an empty string, not null, when nothing was saved or the context is null.
        String retValue = "";

        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SAVED_POLICY_NUMBER", Context.MODE_PRIVATE);
            retValue =
                    sharedPreferences.getString("SAVED_POLICY_NUMBER", retValue);
        }
        return retValue;
    }

    /**
     * Determines if the user has agreed to the terms of use for the specified certificate
     *
     * @param context
     * @param certificateNumber
     * @param patientFirstName The patient's first name
     * @param patientLastName The patient's last name
     * @return
     */
    public static boolean hasAgreedTermsOfUse(Context context,
                                              String certificateNumber,
                                              String patientFirstName,
                                              String patientLastName) {
        boolean retValue = false;
        if(context != null) {
            // Uses USER_AGREED_TERMS_OF_USE, which setAgreedTermsOfUse writes and
            // resetUserPreferences leaves unchanged.
            String userIdentifier = String.format(context.getString(R.string.encrypted_pass_user_identifier), certificateNumber, patientFirstName, patientLastName);
            SharedPreferences sharedPreferences = context.getSharedPreferences("USER_AGREED_TERMS_OF_USE" + userIdentifier, Context.MODE_PRIVATE);
            retValue =
                    sharedPreferences.getBoolean("USER_AGREED_TERMS_OF_USE" + userIdentifier, retValue);
        }
        return retValue;
    }

    /**
     * Saves an encrypted password for the specified user
     *
     * @param context           The context in which to save the password
     * @param certificateNumber The certificate's number
     * @param patientFirstName The patient's first name
     * @param patientLastName The patient's last name
     * @param encryptedPassword The password to save, encrypted
     */
    public static void saveEncryptedPassword(Context context,
                                             String certificateNumber,
                                             String patientFirstName,
                                             String patientLastName,
                                             String encryptedPassword) {
        if(context != null) {
            // Must match the file name and key built in getEncryptedPassword; any difference makes
            // saved passwords unreadable.
            String userIdentifier = String.format(context.getString(R.string.encrypted_pass_user_identifier), certificateNumber, patientFirstName, patientLastName);
            SharedPreferences sharedPreferences = context.getSharedPreferences("ENCRYPTED_PASSWORD" + userIdentifier, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("ENCRYPTED_PASSWORD" + userIdentifier, encryptedPassword);
            editor.apply();
        }
    }

    public static void saveEncryptionIv(Context context, String encodedIv) {
        if(context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ENCRYPTION_IV", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Putting null removes the stored IV.
            editor.putString("ENCRYPTION_IV", encodedIv);
            editor.apply();
        }
    }

    /**
     * Toggles fingerprint login for the specified user
     *
     * @param context
     * @param certificateNumber
     * @param enabled
     */
    public static void setFingerprintLoginEnabled(Context context,
                                                  String certificateNumber,
                                                  String patientFirstName,
                                                  String patientLastName,
                                                  boolean enabled) {
        if(context != null) {
            String userIdentifier = String.format(context.getString(R.string.encrypted_pass_user_identifier), certificateNumber, patientFirstName, patientLastName);
            SharedPreferences sharedPreferences = context.getSharedPreferences("FINGERPRINT_LOGIN_ENABLED" + userIdentifier, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("FINGERPRINT_LOGIN_ENABLED" + userIdentifier, enabled);
            editor.apply();
        }
    }

    /**
     * Sets the flag if the user has agreed to fingerprint login terms
     *
     * @param context
     * @param certificateNumber
     * @param agreed
     */
    public static void setAgreedToFingerprintTerms(Context context,
                                                   String certificateNumber,
                                                   String patientFirstName,
                                                   String patientLastName,
                                                   boolean agreed) {
        if(context != null) {
            String userIdentifier = String.format(context.getString(R.string.encrypted_pass_user_identifier), certificateNumber, patientFirstName, patientLastName);
            SharedPreferences sharedPreferences = context.getSharedPreferences("USER_AGREED_TO_FINGERPRINT_TERMS_OF_USE" + userIdentifier, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("USER_AGREED_TO_FINGERPRINT_TERMS_OF_USE" + userIdentifier, agreed);
            editor.apply();
        }
    }

    /**
     * Sets whether the user has seen the fingerprint prompt
     * @param context
     * @param certificateNumber
     * @param patientFirstName
     * @param patientLastName
     * @param needsVerification
     */
    public static void setHasSeenFingerprintPrompt(Context context,
                                                   String certificateNumber,
                                                   String patientFirstName,
                                                   String patientLastName,
                                                   boolean needsVerification) {
        if (context != null) {
            String userIdentifier = String.format(context.getString(R.string.encrypted_pass_user_identifier), certificateNumber, patientFirstName, patientLastName);
            SharedPreferences sharedPreferences = context.getSharedPreferences("HAS_SEEN_FINGERPRINT_PROMPT" + userIdentifier, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The needsVerification value is stored as the flag that hasSeenFingerprintPrompt
            // reads.
            editor.putBoolean("HAS_SEEN_FINGERPRINT_PROMPT" + userIdentifier, needsVerification);
            editor.apply();
        }
    }

    /**
     * Saves the timestamp in milliseconds for when the app was last paused
     *
     * @param context
     * @param timestamp
     */
    public static void setAppLastPausedTimestamp(Context context, long timestamp) {
        if(context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("APP_LAST_PAUSED_TIMESTAMP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("APP_LAST_PAUSED_TIMESTAMP", timestamp);
            editor.apply();
        }
    }

    /**
     * Saves the certificate number of the user logging in
     * @param context The context in which to save the data
     * @param certificateNumber The user's certificate number
     */
    public static void saveCertificateNumber(Context context, String certificateNumber) {
        // Null or empty numbers are ignored, so this cannot clear a saved certificate number.
        if(context != null && certificateNumber != null && !certificateNumber.isEmpty()) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SAVED_CERTIFICATE_NUMBER", Context.MODE_PRIVATE);
            // Writes only when the value differs from the stored one.
            if(!sharedPreferences.getString("SAVED_CERTIFICATE_NUMBER", "").equals(certificateNumber)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("SAVED_CERTIFICATE_NUMBER", certificateNumber);
                editor.apply();
            }
        }
    }

    public static void saveIsSpouse(Context context, boolean isSpouse) {
        if(context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SAVED_IS_SPOUSE", Context.MODE_PRIVATE);
            // A missing value reads as false, so saving false on first use writes nothing and
            // still reads back false.
            if(sharedPreferences.getBoolean("SAVED_IS_SPOUSE", false) != isSpouse) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("SAVED_IS_SPOUSE", isSpouse);
                editor.apply();
            }
        }
    }

    /**
     * Saves the policy number of the user logging in
     * @param context The context in which to save the data
     * @param policyNumber The user's policy number
     */
    public static void savePolicyNumber(Context context, String policyNumber) {
        // Null or empty numbers are ignored, so this cannot clear a saved policy number.
        if (context != null && policyNumber != null && !policyNumber.isEmpty()) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SAVED_POLICY_NUMBER", Context.MODE_PRIVATE);
            if(!sharedPreferences.getString("SAVED_POLICY_NUMBER", "").equals(policyNumber)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("SAVED_POLICY_NUMBER", policyNumber);
                editor.apply();
            }
        }
    }

    /**
     * Saves the flag that the user has agreed to the terms of use for the specified certificate
     *
     * @param context
     * @param certificateNumber
     * @param patientFirstName The patient's first name
     * @param patientLastName The patient's last name
     */
    public static void setAgreedTermsOfUse(Context context,
                                           String certificateNumber,
                                           String patientFirstName,
                                           String patientLastName) {
        if(context != null) {
            String userIdentifier = String.format(context.getString(R.string.encrypted_pass_user_identifier), certificateNumber, patientFirstName, patientLastName);
            SharedPreferences sharedPreferences = context.getSharedPreferences("USER_AGREED_TERMS_OF_USE" + userIdentifier, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Always writes true; nothing in this class clears this flag.
            editor.putBoolean("USER_AGREED_TERMS_OF_USE" + userIdentifier, true);
            editor.apply();
        }
    }
}
