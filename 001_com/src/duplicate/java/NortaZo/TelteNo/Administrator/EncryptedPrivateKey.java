/*
 * Protects a private key with a passphrase and stores it through Java object serialization.
 * Construction derives a 24-byte Triple-DES key from the passphrase by chaining SHA-1 digests,
 * encrypts the key's encoded bytes in CBC mode with PKCS5 padding, and keeps an MD5 digest of the
 * passphrase beside the ciphertext. The store overloads chain from File or OutputStream down to an
 * ObjectOutputStream over a ByteArray, and the load overloads chain from File, ByteArray or
 * InputStream down to readObject. On load, readObject restores the transient algorithm from its
 * stored ID. getPrivateKey then checks the passphrase digest before deriving the key again and
 * decrypting it into a DSA private key.
 */
package NortaZo.TelteNo.Administrator;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.AssertionUtils;
import com.telteno.common.security.InvalidPassphraseException;
import com.telteno.common.security.KeyLoadingException;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.security.crypto.DESedeUtils;
import com.telteno.common.util.Resources;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Utility class for encrypting private keys and storing them in files.
 */
public final class EncryptedPrivateKey implements Serializable {
    /**
     * Serves both as the prefix of the cipher transformation and as the SecretKeyFactory algorithm
     * name.
     */
    private static final String DES_EDE3_ALG_NAME = "DESede"; // a.k.a. "3DES"
    private static final String CIPHER_MODE_NAME = "CBC";
    private static final String PADDING_NAME = "PKCS5Padding";
    /**
     * Key derivation keeps hashing until at least this many digest bytes exist. With 20-byte SHA-1
     * output that takes two digests (40 bytes), of which the first 24 are kept.
     */
    private static final int KEY_LENGTH = 24; // 192 bits
    /**
     * The same fixed IV is used for encryption and decryption, so stored ciphertexts decrypt only
     * while this value stays unchanged.
     */
    private static final IvParameterSpec NULL_IV =
            new IvParameterSpec(new byte[8]);
    /**
     * Fixes the class version of the serialized form, so previously stored keys fail to
     * deserialize if this value changes.
     */
    private static final long serialVersionUID = 5531063837794700070L;

    /**
     * Constant denoting Triple-DES (EDE3) algorithm.
     */
    public static final EncryptionAlgorithm DES_EDE3 =
            new DesEdeEncryptionAlgorithm(0);

    /**
     * The MD5 digest of the passphrase bytes, compared in getPrivateKey before any decryption is
     * attempted.
     */
    private final byte[] passwordDigest;
    private final byte[] encryptedPrivateKey;
    /**
     * The serialized ID of the algorithm. readObject maps it back to an object because the
     * algorithm field itself is transient, and only the ID of DES_EDE3 is recognized.
     */
    private final byte encryptionMethod;
    private final int privateKeyLength;
    /**
     * Not serialized, so it is null after default deserialization until readObject assigns it.
     */
    private transient EncryptionAlgorithm encryptionAlgorithm;

    /**
     * Returns a new array of the same length as the input, and each caller wipes it in a finally
     * block after use.
     */
    private static byte[] getPassphraseBytes(char[] passphrase) {
        // each character is truncated to its low byte
        int passphraseLength = passphrase.length;
        byte[] passphraseBytes = new byte[passphraseLength];
        // Counts down from the end; an empty passphrase yields an empty array.
        for (int i = passphraseLength; --i >= 0;) {
            passphraseBytes[i] = (byte) passphrase[i];
        }
        return passphraseBytes;
    }

    /**
     * Recomputes the digest the same way createPassphraseDigest does and compares it with the
     * stored digest. Any mismatch, including a difference in length, returns false.
     */
    private static boolean isPassphraseValid(char[] passphrase,
                                             byte[] storedPassphraseDigest) {
        byte[] passphraseBytes = getPassphraseBytes(passphrase);
        try {
            MessageDigest md5 = SecurityUtils.getStandardMessageDigest(
                    SecurityUtils.DigestAlgorithm.MD5);
            md5.update(passphraseBytes);
            byte[] passphraseDigest = md5.digest(); // this calls reset() too
            return MessageDigest.isEqual(passphraseDigest,
                    storedPassphraseDigest);
        } finally {
            // Wipes the temporary byte copy whether or not digesting throws.
            Arrays.fill(passphraseBytes, (byte) 0);
        }
    }

    /**
     * Opens the file and delegates to the stream overload, so I/O failures, including a missing
     * file, become KeyLoadingException.
     */
    public static EncryptedPrivateKey loadEncryptedPrivateKey(File file)
            throws KeyLoadingException {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            EncryptedPrivateKey encryptedPrivateKey =
                    loadEncryptedPrivateKey(in);
            // Closed explicitly so that a failure on close is reported through the catch; the
            // close in the finally block then runs a second time without reporting errors.
            in.close();
            return encryptedPrivateKey;
        } catch (IOException ex) {
            throw createKeyLoadingException(ex);
        } finally {
            IOUtils.closeSilently(in);
        }
    }

    /**
     * Reads from the ByteArray's input stream, the counterpart of the ByteArray that
     * storeEncryptedPrivateKey returns.
     */
    public static EncryptedPrivateKey loadEncryptedPrivateKey(
            ByteArray bytes) throws KeyLoadingException {
        return loadEncryptedPrivateKey(bytes.getInputStream());
    }

    /**
     * Adds buffering and object deserialization on top of the caller's stream, which is not closed
     * here. The ObjectInputStream constructor reads the stream header, so data not written by
     * ObjectOutputStream fails at this point.
     */
    public static EncryptedPrivateKey loadEncryptedPrivateKey(InputStream in)
            throws KeyLoadingException {
        try {
            return loadEncryptedPrivateKey(
                    new ObjectInputStream(new BufferedInputStream(in)));
        } catch (IOException ex) {
            throw createKeyLoadingException(ex);
        }
    }

    /**
     * Reads a single object. A missing class or an object of another type becomes
     * KeyLoadingException, while a RuntimeException thrown from readObject during this call passes
     * through unconverted.
     */
    public static EncryptedPrivateKey loadEncryptedPrivateKey(ObjectInputStream in)
            throws KeyLoadingException {
        try {
            return (EncryptedPrivateKey) in.readObject();
        } catch (IOException ex) {
            throw createKeyLoadingException(ex);
        } catch (ClassNotFoundException ex) {
            throw createKeyLoadingException(ex);
        } catch (ClassCastException ex) {
            throw createKeyLoadingException(ex);
        }
    }

    /**
     * Builds the exception with a default-locale message and a localized message taken from the
     * same resource key, and keeps the cause.
     */
    private static KeyLoadingException createKeyLoadingException(
            Throwable ex) {
        return new KeyLoadingException(
                Resources.getDefaultString("keyLoadingError", ex), ex,
                Resources.get("keyLoadingError", ex));
    }

    /**
     * Creates or truncates the file and writes the serialized form. Unlike the loaders, this
     * overload leaves failures as IOException.
     */
    public static void storeEncryptedPrivateKey(
            PrivateKey privateKey, char[] passphrase, File file)
            throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            storeEncryptedPrivateKey(privateKey, passphrase, out);
            out.close();
        } finally {
            IOUtils.closeSilently(out);
        }
    }

    /**
     * Serializes the whole object into memory first, then writes it in a single call; the stream
     * is left open for the caller.
     */
    public static void storeEncryptedPrivateKey(
            PrivateKey privateKey, char[] passphrase, OutputStream out)
            throws IOException {
        ByteArray bytes = storeEncryptedPrivateKey(privateKey, passphrase);
        out.write(bytes.getBytes(), 0, bytes.getSize());
    }

    public static ByteArray storeEncryptedPrivateKey(
            PrivateKey privateKey, char[] passphrase) {
        ByteArray bytes = new ByteArray();
        storeEncryptedPrivateKey(privateKey, passphrase, bytes);
        return bytes;
    }

    /**
     * IOExceptions are rethrown unchecked, so this overload and the one returning a ByteArray
     * declare no checked exceptions.
     */
    public static void storeEncryptedPrivateKey(
            PrivateKey privateKey, char[] passphrase, ByteArray bytes) {
        ObjectOutputStream objOut = null;
        try {
            objOut = new ObjectOutputStream(bytes);
            storeEncryptedPrivateKey(privateKey, passphrase, objOut);
            // Closing flushes the object stream's buffered data into the ByteArray before callers
            // read it.
            objOut.close();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            IOUtils.closeSilently(objOut);
        }
    }

    /**
     * Always uses DES_EDE3; another algorithm can only be chosen through the public constructor.
     */
    public static void storeEncryptedPrivateKey(
            PrivateKey privateKey, char[] passphrase, ObjectOutputStream objOut)
            throws IOException {
        objOut.writeObject(
                new EncryptedPrivateKey(privateKey, passphrase, DES_EDE3));
    }

    /**
     * Order matters here: the algorithm field must be set before encryptPrivateKey runs, because
     * generateSecretKey and getCipher read it. privateKeyLength is taken after encryption, which
     * still works because encryptPrivateKey zeroes the array's contents but not its length.
     */
    public EncryptedPrivateKey(PrivateKey privateKey, char[] passphrase,
                               EncryptionAlgorithm encryptionAlgorithm) {
        this.encryptionAlgorithm = encryptionAlgorithm;
        encryptionMethod = (byte) encryptionAlgorithm.getID();
        passwordDigest = createPassphraseDigest(passphrase);
        // createPrivateKey later decodes the decrypted bytes with PKCS8EncodedKeySpec, so this
        // encoding has to be in that form.
        byte[] privateKeyBytes = SecurityUtils.getEncoded(privateKey);
        encryptedPrivateKey = encryptPrivateKey(passphrase, privateKeyBytes);
        privateKeyLength = privateKeyBytes.length;
    }

    private byte[] createPassphraseDigest(char[] passphrase) {
        byte[] passphraseBytes = getPassphraseBytes(passphrase);
        try {
            MessageDigest md5 = SecurityUtils.getStandardMessageDigest(
                    SecurityUtils.DigestAlgorithm.MD5);
            md5.update(passphraseBytes);
            return md5.digest(); // this calls reset() too
        } finally {
            Arrays.fill(passphraseBytes, (byte) 0);
        }
    }

    /**
     * Derives the key and encrypts the bytes with the fixed IV. The plaintext array is zeroed in
     * every case, including the caller's copy passed in.
     */
    private byte[] encryptPrivateKey(char[] passphrase, byte[] privateKeyBytes) {
        try {
            SecretKey secretKey = generateSecretKey(passphrase);
            Cipher cipher = encryptionAlgorithm.getCipher();
            try {
                // With a 24-byte key, a restrictive JCE key-size policy can reject the key here.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, NULL_IV);
            } catch (InvalidKeyException ex) {
                throw new RuntimeException(
                        "maximum key size exceeded? install unlimited strength policy!",
                        ex);
            } catch (InvalidAlgorithmParameterException e) {
                throw new RuntimeException("wrong IV?", e);
            }
            try {
                // PKCS5 padding rounds the output up to the next multiple of 8 bytes, always
                // adding at least one byte. For example, 335 bytes of input give 336, and 336 give
                // 344.
                return cipher.doFinal(privateKeyBytes);
            } catch (IllegalBlockSizeException ex) {
                throw new RuntimeException("this cannot happen on encryption!",
                        ex);
            } catch (BadPaddingException ex) {
                throw new RuntimeException("this cannot happen on encryption!",
                        ex);
            }
        } finally {
            Arrays.fill(privateKeyBytes, (byte) 0);
        }
    }

    /**
     * A wrong passphrase is reported before any decryption takes place. A matching digest paired
     * with damaged ciphertext surfaces as KeyLoadingException instead.
     */
    public PrivateKey getPrivateKey(char[] passphrase) throws
            InvalidPassphraseException, KeyLoadingException {
        if (isPassphraseValid(passphrase, passwordDigest)) {
            return createPrivateKey(generateSecretKey(passphrase));
        } else {
            throw new InvalidPassphraseException();
        }
    }

    /**
     * Decodes the plaintext as PKCS#8 with a DSA key factory, so the stored key must be a DSA key.
     * The decrypted bytes are wiped whether or not decoding succeeds.
     */
    private PrivateKey createPrivateKey(SecretKey secretKey)
            throws KeyLoadingException {
        byte[] privateKeyBytes = decryptPrivateKey(secretKey);
        try {
            PKCS8EncodedKeySpec keySpec =
                    new PKCS8EncodedKeySpec(privateKeyBytes);
            KeyFactory keyFactory = SecurityUtils.getStandardKeyFactory(
                    SecurityUtils.SignatureAlgorithm.DSA);
            return keyFactory.generatePrivate(keySpec);
        } catch (InvalidKeySpecException ex) {
            throw createKeyLoadingException(ex);
        } finally {
            Arrays.fill(privateKeyBytes, (byte) 0);
        }
    }

    /**
     * Mirrors encryptPrivateKey with the same IV. Padding or block-size errors indicate a wrong
     * key or altered data and become KeyLoadingException, while cipher setup errors stay
     * unchecked.
     */
    private byte[] decryptPrivateKey(SecretKey secretKey)
            throws KeyLoadingException {
        Cipher cipher = encryptionAlgorithm.getCipher();
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, NULL_IV);
        } catch (InvalidKeyException ex) {
            throw new RuntimeException(
                    "maximum key size exceeded? install unlimited strength policy!",
                    ex);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException("wrong IV?", e);
        }
        try {
            return cipher.doFinal(encryptedPrivateKey);
        } catch (IllegalBlockSizeException ex) {
            throw createKeyLoadingException(ex);
        } catch (BadPaddingException ex) {
            throw createKeyLoadingException(ex);
        }
    }

    /**
     * Worked example with a 5-character passphrase p: D0 = SHA1(p) is 20 bytes, which is below 24,
     * so one loop pass hashes p||D0 (25 bytes) into D1. That makes the cumulated digest D0||D1 (40
     * bytes) and the additional data p||D0||D1 (45 bytes). The loop then stops and the first 24
     * bytes become key material.
     */
    private SecretKey generateSecretKey(char[] passphrase) {
        // generate SHA-1 hash on the password and use it repetitively to
        // generate sufficient amounts of data

        byte[] passphraseBytes = getPassphraseBytes(passphrase);
        try {
            MessageDigest sha = SecurityUtils.getStandardMessageDigest(
                    SecurityUtils.DigestAlgorithm.SHA1);
            sha.update(passphraseBytes);
            byte[] digest = sha.digest(); // this calls reset() too
            byte[] cumulatedDigest = digest;
            // Starts as the passphrase followed by its digest. Each pass appends the newest
            // digest, so every hash input differs from the one before.
            byte[] additionalData =
                    new byte[passphraseBytes.length + digest.length];
            System.arraycopy(passphraseBytes, 0, additionalData, 0,
                    passphraseBytes.length);
            System.arraycopy(digest, 0, additionalData, passphraseBytes.length,
                    digest.length);
            // The result depends only on the passphrase. That keeps it repeatable, which
            // decryption needs in order to reproduce the encryption key.
            while (cumulatedDigest.length < KEY_LENGTH) {
                sha.update(additionalData);

                byte[] digestOfAdditionalData = sha.digest();
                byte[] tempCumulatedDigest = cumulatedDigest;
                cumulatedDigest = new byte[tempCumulatedDigest.length +
                                          digestOfAdditionalData.length];
                System.arraycopy(tempCumulatedDigest, 0, cumulatedDigest, 0,
                        tempCumulatedDigest.length);
                System.arraycopy(digestOfAdditionalData, 0, cumulatedDigest,
                        tempCumulatedDigest.length,
                        digestOfAdditionalData.length);

                byte[] tempAdditionalData = additionalData;
                additionalData = new byte[tempAdditionalData.length +
                                          digestOfAdditionalData.length];
                System.arraycopy(tempAdditionalData, 0, additionalData, 0,
                        tempAdditionalData.length);
                System.arraycopy(digestOfAdditionalData, 0, additionalData,
                        tempAdditionalData.length,
                        digestOfAdditionalData.length);

                // Wipes the superseded intermediate arrays; their contents live on in the newly
                // allocated copies.
                Arrays.fill(digestOfAdditionalData, (byte) 0);
                Arrays.fill(tempCumulatedDigest, (byte) 0);
                Arrays.fill(tempAdditionalData, (byte) 0);
            }
            byte[] algorithmKeyBytes = new byte[KEY_LENGTH];
            System.arraycopy(cumulatedDigest, 0, algorithmKeyBytes, 0,
                    KEY_LENGTH);
            // generateStrongKey may change these bytes in place for parity or rewrite them, which
            // is why they are wiped only after it returns.
            SecretKey secretKey = encryptionAlgorithm.generateStrongKey(
                    algorithmKeyBytes);

            Arrays.fill(algorithmKeyBytes, (byte) 0);
            Arrays.fill(cumulatedDigest, (byte) 0);
            Arrays.fill(additionalData, (byte) 0);

            return secretKey;
        } finally {
            Arrays.fill(passphraseBytes, (byte) 0);
        }
    }

    /**
     * defaultReadObject fills the serialized fields first. The transient algorithm is then looked
     * up from the stored ID, and an unknown ID throws RuntimeException.
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        in.defaultReadObject();
        encryptionAlgorithm = EncryptionAlgorithm.getByID(encryptionMethod);
    }

    /**
     * Each algorithm carries a name for the cipher transformation and an int ID for serialization.
     * The private constructor restricts subclasses to nested classes of this class.
     */
    public static abstract class EncryptionAlgorithm {
        private final String name;
        private final int id;

        private EncryptionAlgorithm(String name, int id) {
            this.name = name;
            this.id = id;
        }

        private String getName() {
            return name;
        }

        private int getID() {
            return id;
        }

        abstract SecretKey generateStrongKey(byte[] algorithmKeyBytes);

        /**
         * Calls Cipher.getInstance on every call, producing a transformation such as
         * DESede/CBC/PKCS5Padding; a missing provider becomes an unchecked exception.
         */
        final Cipher getCipher() {
            String cipherName = getName();
            try {
                return Cipher.getInstance(cipherName + '/' + CIPHER_MODE_NAME +
                                          '/' + PADDING_NAME);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(cipherName +
                                           " cipher implementation must be available in JRE",
                                           e);
            } catch (NoSuchPaddingException e) {
                throw new RuntimeException(PADDING_NAME +
                                           " padding implementation must be available in JRE",
                                           e);
            }
        }

        @Override
        public String toString() {
            return getName();
        }

        /**
         * Only DES_EDE3 is recognized, so a new algorithm also needs an entry in this lookup
         * before stored keys that use it can be loaded.
         */
        private static EncryptionAlgorithm getByID(int id) {
            if (id == DES_EDE3.getID()) {
                return DES_EDE3;
            }

            throw new RuntimeException(
                    "unknown encryption algorithm ID: " + id);
        }
    }

    private static class DesEdeEncryptionAlgorithm extends EncryptionAlgorithm {
        DesEdeEncryptionAlgorithm(int id) {
            super(DES_EDE3_ALG_NAME, id);
        }

        @Override
        SecretKey generateStrongKey(byte[] algorithmKeyBytes) {
            // Adjusts the parity bits in place when they are not already set, and the assertion
            // confirms that the adjustment succeeded.
            if (!DESedeUtils.isKeyParityAdjusted(algorithmKeyBytes)) {
                DESedeUtils.adjustKeyParity(algorithmKeyBytes);
                AssertionUtils.assertTrue(
                        DESedeUtils.isKeyParityAdjusted(algorithmKeyBytes));
            }

            // When isWeakKey flags the key, the SHA-1 digest of the key overwrites its first 20
            // bytes and keeps the last 4. The recursive call then repeats the parity adjustment
            // and this check until a key is accepted.
            if (DESedeUtils.isWeakKey(algorithmKeyBytes)) {
                // re-do key with a digest algorithm
                MessageDigest sha = SecurityUtils.getStandardMessageDigest(
                        SecurityUtils.DigestAlgorithm.SHA1);
                sha.update(algorithmKeyBytes);
                byte[] digest = sha.digest(); // this calls reset() too
                // min(24, 20) = 20, so only the leading 20 bytes are replaced.
                System.arraycopy(digest, 0, algorithmKeyBytes, 0,
                        Math.min(algorithmKeyBytes.length, digest.length));
                return generateStrongKey(algorithmKeyBytes);
            } else {
                try {
                    SecretKeyFactory secretKeyFactory =
                            SecretKeyFactory.getInstance(DES_EDE3_ALG_NAME);
                    // DESedeKeySpec reads the first 24 bytes and throws InvalidKeyException when
                    // fewer are present.
                    return secretKeyFactory.generateSecret(
                            new DESedeKeySpec(algorithmKeyBytes));
                } catch (NoSuchAlgorithmException ex) {
                    throw new RuntimeException(DES_EDE3_ALG_NAME +
                                               " cipher implementation must be available in JRE",
                                               ex);
                } catch (InvalidKeySpecException ex) {
                    throw new RuntimeException(DES_EDE3_ALG_NAME +
                                               " key factory rejects DESedeKeySpec?!",
                                               ex);
                } catch (InvalidKeyException e) {
                    throw new RuntimeException(algorithmKeyBytes.length +
                            " != 24?!", e);
                }
            }
        }
    }
}
