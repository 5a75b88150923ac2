/*
 * Decodes and checks tokens made by RegistrationTokenGenerator. getDetails reverses the
 * generator's steps: Base64-decode, verify the trailing signature over nonce plus ciphertext,
 * decrypt the ciphertext with a public key, and read the four fields back in write order. A
 * malformed or forged token yields null. Each public query calls getDetails, then
 * isValidTokenDetails to match the caller's customer number and installation ID, and turns a
 * failure into -1, false or null.
 */
package com.telteno.common.registration;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.time.TimeSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * A decoder for registration tokens.
 *
 */
class RegistrationTokenVerifier implements TokenVerifier {

    /**
     * Shared with the generator; changing it makes tokens already issued unreadable.
     */
    static final int NONCE_LENGTH = 16;
    /**
     * Length of the trailing signature; the generator refuses to emit any other length and
     * getDetails slices exactly this many bytes off the end.
     */
    static final int SIGNATURE_LENGTH = 128;
    
    /**
     * Base64 X.509 keys parsed on each use; a malformed value surfaces as RuntimeException from
     * the query methods, not as a null or false result.
     */
    private final String decryptionPublicKey;
    private final String signatureVerificationPublicKey;
    private final TimeSource timeSource;

    /**
     * Constructor.
     *
     * @param timeSource the source of the current time
     * @param decryptionPublicKey the public key used for decrypting the token
     * @param signatureVerificationPublicKey the public key for verifying the signature of the token
     */
    public RegistrationTokenVerifier(TimeSource timeSource, String decryptionPublicKey, String signatureVerificationPublicKey) {
        Objects.requireNonNull(timeSource);
        Objects.requireNonNull(decryptionPublicKey);
        Objects.requireNonNull(signatureVerificationPublicKey);

        this.timeSource = timeSource;
        this.decryptionPublicKey = decryptionPublicKey;
        this.signatureVerificationPublicKey = signatureVerificationPublicKey;
    }

    /**
     * The comparison is exclusive, so a token is already invalid at its exact expiration
     * millisecond.
     */
    @Override
    public boolean isValid(String customerNumber, String installationId, String token) {
        long tokenExpirationTime = getExpirationTime(customerNumber, installationId, token);
        return timeSource.getTime() < tokenExpirationTime; // tokenExpirationTime == -1 means not valid
    }
    
    /**
     * Same checks as isValid without the time comparison, so an expired but matching token still
     * counts.
     */
    @Override
    public boolean isToken(String customerNumber, String installationId, String token) {
        long tokenExpirationTime = getExpirationTime(customerNumber, installationId, token);
        return (tokenExpirationTime != -1);
    }

    /**
     * Returns the stored, lower-cased customer number without matching it against anything; null
     * for an undecodable or forged token.
     */
    @Override
    public String getCustomerNumber(String token) {
        RegistrationTokenDetails tokenDetails = getDetails(token);
        return tokenDetails == null ? null : tokenDetails.getCustomerNumber();
    }

    /**
     * Returns the stored time even if it has passed; only a missing, forged or mismatched token
     * gives -1.
     */
    @Override
    public long getExpirationTime(String customerNumber, String installationId, String token) {
        RegistrationTokenDetails tokenDetails = getDetails(token);
        if (isValidTokenDetails(tokenDetails, customerNumber, installationId)) {
            return tokenDetails.getExpirationTime();
        } else {
            return -1;
        }
    }

    @Override
    public boolean requiresNotification(String customerNumber, String installationId, String token) {
        long tokenNotificationTime = getNotificationTime(customerNumber, installationId, token);
        // The > 0 test screens out the -1 mismatch result. With now 1450, a token with
        // notification 1400 and expiration 1500 needs notification, and still does after expiry,
        // since expiration is not checked here.
        return tokenNotificationTime > 0 && tokenNotificationTime < timeSource.getTime();
    }

    private long getNotificationTime(String customerNumber, String installationId, String token) {
        RegistrationTokenDetails tokenDetails = getDetails(token);
        if (isValidTokenDetails(tokenDetails, customerNumber, installationId)) {
            return tokenDetails.getNotificationTime();
        } else {
            return -1;
        }
    }

    /**
     * Checks that customerNumber and installationId match tokenDetails.
     * Installation ID from the token may be {@link RegistrationTokenConstants#GENERIC_INSTALLATION_ID}.
     *
     * @param tokenDetails the decoded token details, may be null
     * @param customerNumber the customer number that should match the token
     * @param installationId the installation ID that should match the token
     * @return true if the given registration token details are valid, otherwise false
     */
    private boolean isValidTokenDetails(RegistrationTokenDetails tokenDetails, String customerNumber, String installationId) {

        // If token does not contain customer number, or it does not match
        // the given one, the registration token is useless.
        customerNumber = StringUtils.toLowerCase(StringUtils.normalizeNullToEmpty(customerNumber));
        // Null becomes empty and both are lower-cased to match the generator's stored form.
        installationId = StringUtils.toLowerCase(StringUtils.normalizeNullToEmpty(installationId));

        // Example: a token for ("acme", "*") matches customer "ACME" with any installation ID; a
        // token for ("acme", "x1") matches only installation "x1" or "X1".
        return tokenDetails != null
            && customerNumber.equals(tokenDetails.getCustomerNumber())
            && (installationId.equals(tokenDetails.getInstallationId())
                || RegistrationTokenConstants.GENERIC_INSTALLATION_ID.equals(tokenDetails.getInstallationId()));
    }

    @Override
    public RegistrationTokenDetails getDetails(String token) {
        // Empty input decodes to zero bytes and is rejected by the length check below.
        token = StringUtils.normalizeNullToEmpty(token);
        try {
            // First, decode text into a byte array, decrypt, and verify it

            ByteArray encryptedTokenBytes = new ByteArray(Base64.getMimeDecoder().decode(token));
            // Anything shorter than 144 bytes has no room for ciphertext; returning here also
            // keeps the slice lengths below from going negative.
            if (encryptedTokenBytes.getSize() < NONCE_LENGTH + SIGNATURE_LENGTH) {
                return null;
            } else {
                Signature signature = createSignature();
                signature.initVerify(getSignatureVerificationPublicKey());
                // Covers every byte before the signature, i.e. nonce plus ciphertext, as the
                // generator signed; it runs first so a tampered token is never decrypted.
                signature.update(encryptedTokenBytes.getBytes(), 0, encryptedTokenBytes.getSize() - SIGNATURE_LENGTH);
                if (!signature.verify(encryptedTokenBytes.getBytesCopy(encryptedTokenBytes.getSize() - SIGNATURE_LENGTH, SIGNATURE_LENGTH))) {
                    return null;
                } else {
                    PublicKey decryptionPublicKey = getDecryptionPublicKey();
                    Cipher cipher = createAsymmetricCipher(decryptionPublicKey, Cipher.DECRYPT_MODE);
                    ByteArray decryptedTokenBytes = new ByteArray();
                    // The ciphertext is the middle slice at offset NONCE_LENGTH; e.g. a 272-byte
                    // token gives 272 − 144 = 128 ciphertext bytes.
                    decryptedTokenBytes.addBytes(cipher.doFinal(encryptedTokenBytes.getBytes(), NONCE_LENGTH, encryptedTokenBytes.getSize() - NONCE_LENGTH - SIGNATURE_LENGTH));

                    // Then get token details from that decrypted byte array

                    DataInputStream in = new DataInputStream(decryptedTokenBytes.getInputStream());
                    // A truncated plaintext throws EOFException, caught below as IOException;
                    // bytes after the fourth field are ignored.
                    String tokenCustomerNumber = in.readUTF();
                    String tokenInstallationId = in.readUTF();
                    long tokenExpirationTime = in.readLong();
                    long tokenNotificationTime = in.readLong();

                    return new RegistrationTokenDetails(tokenCustomerNumber, tokenInstallationId, tokenExpirationTime, tokenNotificationTime);
                }
            }
        } catch (IllegalArgumentException | SignatureException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | IOException ex) {
            // Malformed Base64, malformed signature bytes, failed decryption and short plaintext
            // all end as null.
            return null; // Invalid token
        }
    }

    /**
     * Must name the same algorithm as the generator's signature.
     */
    private Signature createSignature() {
        try {
            return Signature.getInstance("SHA256withRSA");
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Wrapped as RuntimeException, which getDetails does not catch, so a bad configured key is not
     * reported as a bad token.
     */
    private PublicKey getSignatureVerificationPublicKey() {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(signatureVerificationPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(bytes));
        } catch (IllegalArgumentException | InvalidKeySpecException | NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Parsed afresh on each getDetails call, like the verification key.
     */
    private PublicKey getDecryptionPublicKey() {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(decryptionPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(bytes));
        } catch (IllegalArgumentException | InvalidKeySpecException | NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Decrypts with the public key what the generator encrypted with its private key; the
     * transformation must match the generator's.
     */
    private Cipher createAsymmetricCipher(Key key, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(mode, key);
            return cipher;
        } catch (InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }
}
