/*
 * Builds the AES/CBC/PKCS7 ciphers that protect a saved password with a key held in the Android
 * Keystore under one fixed alias. onAttach creates the encrypting cipher when strong biometrics
 * are available, and the decrypting cipher when an encrypted password is already saved.
 * decryptValue and initDecryptCipher can rebuild the decrypting cipher later. createCipher gets
 * its key from getOrCreateSecretKey, which reuses the stored key or generates a new one that needs
 * user authentication. encryptAndStore saves the ciphertext and the cipher's IV as Base64 in
 * PreferencesStore, and the decrypting cipher reads back whichever IV was saved last.
 */
package com.gallador.caresnet.view;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.text.TextUtils;
import android.util.Base64;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.gallador.caresnet.util.PreferencesStore;
import com.gallador.caresnet.util.RelationshipType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.Executor;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * This is a base fragment for biometric login. It keeps the Android Keystore ciphers used to
 * encrypt and decrypt the stored credential and the biometric prompt info.
 */
public abstract class BaseBiometricLoginFragment extends BasePBCFragment {
    /**
     * Alias of the single Keystore entry that both ciphers use; deleting it in createCipher forces
     * a fresh key to be generated.
     */
    private static final String KEY_NAME = "fingerprint_login_key";

    /**
     * Either may stay null: encryptCipher is set only when strong biometrics are available,
     * decryptCipher only when an encrypted password is saved or a decrypt is requested.
     */
    protected Cipher encryptCipher, decryptCipher;

    protected Executor executor;
    protected BiometricPrompt biometricPrompt;
    /**
     * Built in onAttach together with encryptCipher, so it is null when strong biometrics are
     * unavailable.
     */
    protected BiometricPrompt.PromptInfo promptInfo;

    private KeyStore keyStore;
    private KeyGenerator keyGenerator;

    /**
     * If the AndroidKeyStore provider cannot be obtained, the exception is printed and keyStore
     * stays null.
     */
    public BaseBiometricLoginFragment() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a cipher for encryptMode, or null when the key was invalidated and decryption was
     * requested. In decrypt mode with no saved IV, the cipher is returned without being
     * initialized.
     */
    private Cipher createCipher(int encryptMode) {
        Cipher cipher = null;

        try {
            // The AndroidKeyStore instance must be loaded, here with no input stream, before its
            // entries can be read.
            keyStore.load(null);
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // Encryption is initialized without an IV, so the provider picks a fresh random IV
            // that encryptAndStore later reads with getIV.
            if (encryptMode == Cipher.ENCRYPT_MODE) {
                cipher.init(encryptMode, getOrCreateSecretKey());
            } else if (encryptMode == Cipher.DECRYPT_MODE) {
                // Decryption must use the IV saved by encryptAndStore, because CBC ciphertext can
                // only be reversed with the IV it was made with.
                String ivStr = PreferencesStore.getEncryptionIv(getActivity());
                if (ivStr != null) {
                    byte[] iv = Base64.decode(ivStr, Base64.DEFAULT);
                    IvParameterSpec ivSpec = new IvParameterSpec(iv);
                    cipher.init(encryptMode, getOrCreateSecretKey(), ivSpec);
                }
            }
        } catch (KeyPermanentlyInvalidatedException | UserNotAuthenticatedException keyException) {
            try {
                // The invalidated or unauthenticated key is removed so that getOrCreateSecretKey
                // generates a new one under the same alias. Passwords encrypted with the old key
                // can then no longer be decrypted.
                keyStore.deleteEntry(KEY_NAME);
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
            // Encryption continues with a newly generated key; decryption has no usable cipher.
            try {
                if (encryptMode == Cipher.ENCRYPT_MODE) {
                    cipher.init(encryptMode, getOrCreateSecretKey());
                } else {
                    cipher = null;
                }
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                cipher = null;
            }
        } catch (CertificateException | IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }

        return cipher;
    }

    /**
     * Looks the key up by alias first; any lookup error is printed and falls through to key
     * generation.
     */
    private SecretKey getOrCreateSecretKey() {
        SecretKey secretKey = null;

        try {
            keyStore.load(null);
            secretKey = (SecretKey) keyStore.getKey(KEY_NAME, null);

            if (secretKey != null) {
                return secretKey;
            }
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | UnrecoverableKeyException e) {
            e.printStackTrace();
        }

        try {
            keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            KeyGenParameterSpec keyGenSpec = new KeyGenParameterSpec.Builder(
                    KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .build();

            keyGenerator.init(keyGenSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

        secretKey = keyGenerator.generateKey();
        return secretKey;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Cipher and prompt setup happen only when a strong biometric can be used; otherwise
        // encryptCipher and promptInfo stay null.
        if (BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                == BiometricManager.BIOMETRIC_SUCCESS) {

            encryptCipher = createCipher(Cipher.ENCRYPT_MODE);

            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Biometric login")
                    .setSubtitle("Log in using your biometric credential")
                    .setNegativeButtonText("Cancel")
                    .setConfirmationRequired(false)
                    .build();
        }

        // Set whether or not strong biometrics are available.
        executor = ContextCompat.getMainExecutor(context);

        String username = PreferencesStore.getSavedPolicyNumber(context);
        String userId = PreferencesStore.getSavedCertificateNumber(context);
        boolean isSpouse = PreferencesStore.isSavedSpouse(context);
        // The saved relationship picks the key type: a saved spouse uses the Spouse description,
        // anyone else the Insured one. Together with the policy and certificate numbers, this
        // locates the stored password.
        String type = isSpouse ? RelationshipType.Spouse.getDescription() : RelationshipType.Insured.getDescription();
        final String pass = PreferencesStore.getEncryptedPassword(context, username, userId, type);

        // A decrypting cipher is built only when a password has been stored for this user.
        if (!TextUtils.isEmpty(pass)) {
            decryptCipher = createCipher(Cipher.DECRYPT_MODE);
        }
    }

    /**
     * Reads the Base64 ciphertext for the given username, userId and key and returns its UTF-8
     * plaintext, or null when nothing is stored or decryption throws.
     */
    protected String decryptValue(String username, String userId, String key) {
        String pass = PreferencesStore.getEncryptedPassword(getActivity(), username, userId, key);

        // The cipher is created on first use if onAttach did not create it.
        if (decryptCipher == null) {
            decryptCipher = createCipher(Cipher.DECRYPT_MODE);
        }

        try {
            if (!TextUtils.isEmpty(pass)) {
                byte[] encryptedBytes = Base64.decode(pass, Base64.DEFAULT);
                // Any failure here, including a cipher that was never initialized, is caught below
                // and yields null.
                byte[] bytes = decryptCipher.doFinal(encryptedBytes);
                return new String(bytes, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * This repeats the lookup done in onAttach so that decryptCipher can be rebuilt on demand.
     */
    protected void initDecryptCipher() {
        Context context = getContext();
        String username = PreferencesStore.getSavedPolicyNumber(context);
        String userId = PreferencesStore.getSavedCertificateNumber(context);
        boolean isSpouse = PreferencesStore.isSavedSpouse(context);
        String type = isSpouse ? RelationshipType.Spouse.getDescription() : RelationshipType.Insured.getDescription();
        final String pass = PreferencesStore.getEncryptedPassword(context, username, userId, type);

        if (!TextUtils.isEmpty(pass)) {
            decryptCipher = createCipher(Cipher.DECRYPT_MODE);
        }
    }

    /**
     * Uses the encryptCipher created in onAttach, so strong biometrics must have been available
     * when the fragment attached.
     */
    protected void encryptAndStore(String username, String userId, String key, String value) {
        try {
            // The IV comes from the cipher's initialization and is saved next to the ciphertext.
            // Only one IV is stored, with no username or key, so each call replaces it for every
            // stored password.
            byte[] iv = encryptCipher.getIV();
            byte[] encrypted = encryptCipher.doFinal(value.getBytes(StandardCharsets.UTF_8));

            PreferencesStore.saveEncryptedPassword(getActivity(), username, userId, key,
                    Base64.encodeToString(encrypted, Base64.DEFAULT));
            PreferencesStore.saveEncryptionIv(getActivity(), Base64.encodeToString(iv, Base64.DEFAULT));
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
    }
}
