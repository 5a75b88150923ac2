/*
 * Builds registration tokens. The customer number, installation ID, expiration time and
 * notification time are serialized with DataOutputStream and RSA-encrypted with one private key. A
 * random nonce is put in front, the result is signed with a second private key, and the whole is
 * Base64-encoded. The layout (nonce, ciphertext, signature) is exactly what
 * RegistrationTokenVerifier.getDetails splits apart, so the two classes share NONCE_LENGTH and
 * SIGNATURE_LENGTH. Both keys are held as Base64 strings and parsed into PrivateKey objects on
 * every generate call.
 */
package com.telteno.common.registration;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.time.TimeSource;

import java.io.DataOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * An encoder for registration tokens.
 *
 */
public class RegistrationTokenGenerator implements TokenGenerator {

    /**
     * Shared by all instances; supplies a fresh nonce per token, so two tokens with identical
     * details still differ as strings.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Base64 PKCS#8 RSA keys, decoded only inside generate, so a malformed key fails at the first
     * generate call as a RuntimeException, not in the constructor.
     */
    private final String encryptionPrivateKey;
    private final String signingPrivateKey;
    private final TimeSource timeSource;

    /**
     * The constructor.
     *
     * @param timeSource the source of the current time
     * @param encryptionPrivateKey the private key for encrypting the token
     * @param signingPrivateKey the private key for signing the token
     */
    public RegistrationTokenGenerator(TimeSource timeSource, String encryptionPrivateKey, String signingPrivateKey) {
        Objects.requireNonNull(timeSource);
        Objects.requireNonNull(encryptionPrivateKey);
        Objects.requireNonNull(signingPrivateKey);

        this.timeSource = timeSource;
        this.encryptionPrivateKey = encryptionPrivateKey;
        this.signingPrivateKey = signingPrivateKey;
    }

    @Override
    public String generate(String customerNumber, String installationId, long validityPeriod, long notificationPeriod) {
        // Null IDs are rejected. A negative validityPeriod is allowed and yields a token whose
        // expiration time is already in the past.
        Objects.requireNonNull(customerNumber);
        Objects.requireNonNull(installationId);
        // Keeps notificationTime at or after the current time; e.g. now 1000, validity 500,
        // notification 100 gives expiration 1500 and notification 1400.
        AssertUtils.checkParam(validityPeriod >= notificationPeriod);
        
        // The verifier lower-cases its inputs too, so customer and installation matching is
        // case-insensitive.
        customerNumber = StringUtils.toLowerCase(customerNumber);
        installationId = StringUtils.toLowerCase(installationId);
        
        try {
            long expirationTime = timeSource.getTime() + validityPeriod;
            long notificationTime = expirationTime - notificationPeriod;

            // First, get token details in a byte array, encrypt, and sign it

            ByteArray tokenBytes = new ByteArray();
            // writeUTF adds a 2-byte length prefix, so customer "abc" and installation "*" give 5
            // + 3 + 8 + 8 = 24 plaintext bytes; the verifier reads the fields back in this same
            // order.
            DataOutputStream out = new DataOutputStream(tokenBytes);
            out.writeUTF(customerNumber);
            out.writeUTF(installationId);
            out.writeLong(expirationTime);
            out.writeLong(notificationTime);

            // PKCS#1 v1.5 encrypts a single block here, so the serialized details must fit in the
            // key modulus size minus 11 bytes; a too-long customer number makes doFinal throw
            // IllegalBlockSizeException, rethrown below as RuntimeException.
            Cipher cipher = createAsymmetricCipher(getEncryptionPrivateKey(), Cipher.ENCRYPT_MODE);
            ByteArray encryptedTokenBytes = new ByteArray();
            // The nonce precedes the ciphertext and is covered by the signature; the verifier
            // skips these first NONCE_LENGTH bytes before decrypting.
            byte[] nonce = new byte[RegistrationTokenVerifier.NONCE_LENGTH];
            SECURE_RANDOM.nextBytes(nonce);
            encryptedTokenBytes.addBytes(nonce);
            encryptedTokenBytes.addBytes(cipher.doFinal(tokenBytes.getBytes(), 0, tokenBytes.getSize()));
            
            // The signature covers nonce plus ciphertext and is appended last, so the verifier
            // finds it as the final SIGNATURE_LENGTH bytes.
            Signature signature = createSignature();
            signature.initSign(getSigningPrivateKey());
            signature.update(encryptedTokenBytes.getBytes(), 0, encryptedTokenBytes.getSize());
            final byte[] sign = signature.sign();
            // An RSA signature is as long as the key modulus, so this rejects any signing key
            // whose signatures are not the 128 bytes the verifier slices off.
            if (sign.length != RegistrationTokenVerifier.SIGNATURE_LENGTH) {
                throw new RuntimeException("Signature length " + sign.length + " != " + RegistrationTokenVerifier.SIGNATURE_LENGTH);
            }
            encryptedTokenBytes.addBytes(sign);
            
            // Then encode it as text

            return Base64.getEncoder().encodeToString(encryptedTokenBytes.getBytesCopy());
        } catch (IOException | InvalidKeyException | SignatureException | IllegalBlockSizeException | BadPaddingException ex) {
            // Checked crypto and stream failures become unchecked; generate never returns null.
            throw new RuntimeException(ex);
        }
    }

    /**
     * The transformation must match the verifier's, which decrypts these same bytes.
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

    /**
     * The MIME decoder ignores line breaks, so keys stored as wrapped Base64 text decode as well.
     */
    private PrivateKey getEncryptionPrivateKey() {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(encryptionPrivateKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(bytes));
        } catch (IllegalArgumentException | InvalidKeySpecException | NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Must name the same algorithm as the verifier's createSignature, or verification fails.
     */
    private Signature createSignature() {
        try {
            return Signature.getInstance("SHA256withRSA");
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    private PrivateKey getSigningPrivateKey() {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(signingPrivateKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(bytes));
        } catch (IllegalArgumentException | InvalidKeySpecException | NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }
}
