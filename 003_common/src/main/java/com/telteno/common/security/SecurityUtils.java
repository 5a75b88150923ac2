package com.telteno.common.security;

import com.telteno.common.io.ByteArray;
import com.telteno.common.util.Platform;
import com.telteno.common.util.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Random;

import org.springframework.core.io.Resource;

public abstract class SecurityUtils {
    private static final int MANAGEMENT_KEY_SIZE = 1024;

    /**
     * DER bytes for an OBJECT IDENTIFIER tag with length 5 and its content.
     */
    public static final byte [] PUBLIC_KEY_START_JAVA11 = {
                // 7 bytes
                0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x0c    // OBJECT IDENTIFIER 1.3.14. ...
        };

    /**
     * Returns image of the given digest algorithm standard message digest. This method <b>will not</b> return null. Instead, if such instance cannot be
     * instantiated, a {@link RuntimeException} is thrown.
     *
     * @param alg   Digest algorithm description
     * @return instance of message digest
     */
    public static MessageDigest getStandardMessageDigest(DigestAlgorithm alg) {
        try {
            return MessageDigest.getInstance(alg.getAlgorithmName());
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(alg.getAlgorithmName() + " digest implementation must be available in JRE", ex);
        }
    }

    /**
     * Returns instance of the given signature algorithm standard signature. This method <b>will not</b> return null. Instead, if such instance cannot be
     * instantiated, a {@link RuntimeException} is thrown.
     *
     * @param alg   Signature algorithm description
     * @return instance of signature
     */
    public static Signature getStandardSignature(SignatureAlgorithm alg) {
        return getStandardSignature(alg.getAlgorithmName());
    }

    /**
     * Returns instance of the given named signature algorithm standard signature. This method <b>will not</b> return null. Instead, if such instance cannot be
     * instantiated, a {@link RuntimeException} is thrown
     *
     * @param algName Signature algorithm name
     * @return instance of signature
     */
    public static Signature getStandardSignature(String algName) {
        try {
            return Signature.getInstance(algName);
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(algName + " signature implementation must be available in JRE", ex);
        }
    }

    /**
     * Create {@link PublicKey} from given signature algorithm and published format
     *
     * @param alg Signature algorithm description for key
     * @param encodedKey published public key, stored in X509 standard form
     * @return {@link PublicKey} for the given encoded public key
     * @throws InvalidKeySpecException in case of corrupted encoded key
     */
    public static PublicKey decodePublicKey(SignatureAlgorithm alg, byte[] encodedKey) throws InvalidKeySpecException {
        KeyFactory keyFactory = getStandardKeyFactory(alg);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);

        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Returns instance of the key factory for the given algorithm. This method <b>will not</b> return null. Instead, if such instance cannot be
     * instantiated, a {@link RuntimeException} is thrown
     *
     * @param alg Signature algorithm description
     * @return instance of KeyFactory
     */
    public static KeyFactory getStandardKeyFactory(SignatureAlgorithm alg) {
        String algorithmName = alg.getAlgorithmName();

        try {
            return KeyFactory.getInstance(algorithmName);
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(algorithmName + " signature implementation must be available in JRE", ex);
        }
    }

    /**
     * Returns image of the asymmetric keys key pair generator. This method <b>will not</b> return null. Instead, if such instance cannot be instantiated, a
     * {@link RuntimeException} is thrown
     *
     * @param alg Signature algorithm description
     * @return instance of key pair generator
     */
    public static KeyPairGenerator getStandardKeyPairGenerator(SignatureAlgorithm alg) {
        String algorithmName = alg.getAlgorithmName();

        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithmName);

            // Every generator returned is initialized to 1024-bit keys.
            generator.initialize(MANAGEMENT_KEY_SIZE);

            return generator;
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(algorithmName + " signature implementation must be available in JRE", ex);
        }
    }

    /**
     * Check that public and private keys match.
     *
     * @param publicKey public key of the pair
     * @param privateKey private key of the pair
     * @return true if provided private and public keys belong to the same key pair and can be used to decrypt and encrypt messages; means, public key was
     *         generated on the basis of the private key
     */
    public static boolean keysMatch(PublicKey publicKey, PrivateKey privateKey) {
        // Signs a random 20-byte probe with the private key and verifies it with the public key; a
        // mismatched or unusable key gives false instead of an exception.
        try {
            byte [] probe = new byte[20];

            new Random().nextBytes(probe);

            // The signature name is built from the private key's algorithm, so valueOf throws if
            // that algorithm has no SignatureAlgorithm constant.
            Signature sign =
                    getStandardSignature(DigestAlgorithm.SHA1.getAlgorithmNameForSignature() +
                            "with" + SignatureAlgorithm.valueOf(privateKey.getAlgorithm()));

            sign.initSign(privateKey);
            sign.update(probe);

            byte[] signature = sign.sign();

            sign.initVerify(publicKey);
            sign.update(probe);

            return sign.verify(signature);
        } catch (InvalidKeyException | SignatureException ex) {
            return false;
        }
    }

    /**
     * Overwrites the passphrase in place so it stays out of memory longer than needed; null is
     * ignored.
     */
    public static void cleanPassphrase(char[] passphrase) {
        if (passphrase != null) {
            Arrays.fill(passphrase, (char) 0);
        }
    }

    /**
     * Load public key from file in standard format
     *
     * @param alg signature algorithm for the key
     * @param file file representing a public key in standard X509 input format
     * @return PublicKey
     * @throws KeyLoadingException in case of error
     */
    public static PublicKey loadPublicKey(SignatureAlgorithm alg, File file) throws KeyLoadingException {
        try {
            try (InputStream in = new FileInputStream(file)) {
                return loadPublicKey(alg, in);
            }
        } catch (IOException ex) {
            throw createKeyLoadingException(ex);
        }
    }

    /**
     * Load public key from input stream in standard format
     *
     * @param alg signature algorithm for the key
     * @param in input stream representing a public key in standard X509 input format
     * @return PublicKey
     * @throws KeyLoadingException in case of error
     */
    public static PublicKey loadPublicKey(SignatureAlgorithm alg, InputStream in) throws KeyLoadingException {
        try {
            ByteArray bytes = new ByteArray(512);

            // 512 is the initial capacity; the whole stream is read before decoding.
            bytes.addAllStreamBytes(in);

            return loadPublicKey(alg, bytes);
        } catch (IOException ex) {
            throw createKeyLoadingException(ex);
        }
    }

    /**
     * Load public key from resource in standard format
     *
     * @param alg signature algorithm for the key
     * @param resource public key resource in standard X509 input format
     * @return PublicKey
     * @throws KeyLoadingException in case of error
     */
    public static PublicKey loadPublicKey(SignatureAlgorithm alg, Resource resource) throws KeyLoadingException {
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(ResourceUtils.getResourceAsBytes(resource));

            KeyFactory keyFactory = getStandardKeyFactory(alg);

            return keyFactory.generatePublic(keySpec);
        } catch (InvalidKeySpecException ex) {
            throw createKeyLoadingException(ex);
        }
    }

    public static KeyLoadingException createKeyLoadingException(Throwable ex) {
        return new KeyLoadingException(ResourceUtils.getDefaultResourceString("cannotLoadKey", ex), ex, ResourceUtils.getResourceString("cannotLoadKey", ex));
    }

    /**
     * Store public key to the file in x509 standard format
     *
     * @param publicKey the public key to store
     * @param file the File for the key to store
     * @throws IOException in case of error
     */
    public static void storePublicKey(PublicKey publicKey, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
           storePublicKey(publicKey, out);
        }
    }

    public static ByteArray getPublicKeyBytes(PublicKey publicKey) {
        ByteArray bytes = new ByteArray();

        storePublicKey(publicKey, bytes);

        return bytes;
    }

    /**
     * Store public key to the byte array in x509 standard format
     *
     * @param publicKey the public key to store
     * @param out the ByteArray for the key to store
     */
    public static void storePublicKey(PublicKey publicKey, ByteArray out) {
        try {
            storePublicKey(publicKey, (OutputStream) out);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Store public key to the stream in x509 standard format
     *
     * @param publicKey the public key to store
     * @param out the OutputStream for the key to store
     * @throws IOException in case of error
     */
    public static void storePublicKey(PublicKey publicKey, OutputStream out) throws IOException {
        // Goes through getEncoded so DSA public keys are written in the older encoding.
        out.write(getEncoded(publicKey));
    }

    public static byte[] getEncoded(Key key) {
        byte[] encoded = key.getEncoded();

        // Only DSA public keys are rewritten; every other key is returned as encoded by the
        // provider.
        if (key instanceof PublicKey && "DSA".equalsIgnoreCase(key.getAlgorithm())) {
            return convertToOldPublicKeyFormat(encoded);
        }

        return encoded;
    }

    /**
     * Convert a newer DSA public key encoding to the old form.
     *
     * @param encodedPublicKey public key encoding in the newer format
     *
     * @return equivalent encoded public key in old format
     */
    public static byte[] convertToOldPublicKeyFormat(byte[] encodedPublicKey) {
        // The first 8 bytes are two long-form SEQUENCE headers with 2-byte lengths; comparison
        // starts at the OID tag.
        byte [] publicKeyBegin11 = {
                // 15 bytes
                0x30, (byte) 0x82, 0x01, (byte) 0xb6,       // Sequence of length 0x01b6, 438 byte
                0x30, (byte) 0x82, 0x01, 0x2a,              // Sequence of length 0x012a, 298 byte
                0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x0c    // OBJECT IDENTIFIER 1.3.14. ...
        };

        int scanStart = 8; // Points to the OBJECT IDENTIFIER tag

        int oidLengthIndex = scanStart + 1;

        // OID length in the old format
        int oidLength11 = publicKeyBegin11.length - oidLengthIndex - 1;

        int lengthField1Index = 2;
        int lengthField2Index = 6;

        // Any difference in the OID part triggers the rewrite; an identical prefix returns the
        // input unchanged.
        for (int i = scanStart; i < publicKeyBegin11.length; ++i) {
            if (encodedPublicKey[i] != publicKeyBegin11[i]) {
                // Copy the beginning
                int oidLength = encodedPublicKey[oidLengthIndex]; // Byte length up to 127

                int lengthDiff = oidLength - oidLength11;

                // The result shrinks by the OID size difference; a 7-byte OID gives lengthDiff 2
                // and a result 2 bytes shorter.
                byte [] newEncoded = new byte[encodedPublicKey.length - lengthDiff];

                System.arraycopy(publicKeyBegin11, 0, newEncoded, 0, publicKeyBegin11.length);

                // Copies everything after the new OID so it sits right after the 5-byte old OID.
                System.arraycopy(encodedPublicKey, oidLengthIndex + oidLength + 1, newEncoded, oidLengthIndex + oidLength11 + 1, encodedPublicKey.length - (oidLengthIndex + oidLength + 1));

                // Adjust length of the outer sequences

                byte byte0 = encodedPublicKey[lengthField1Index];
                byte byte1 = encodedPublicKey[lengthField1Index + 1];
                int length1 = ((byte0 & 0xFF) << 8) | (byte1 & 0xFF);

                // Both outer SEQUENCE lengths contain the OID, so each drops by the same
                // lengthDiff; 0x01b8 becomes 0x01b6 for a diff of 2.
                length1 -= lengthDiff;

                byte0 = (byte) ((length1 & 0xff00) >>> 8);
                byte1 = (byte) (length1 & 0xff);

                newEncoded[lengthField1Index] = byte0;
                newEncoded[lengthField1Index + 1] = byte1;

                byte byte2 = encodedPublicKey[lengthField2Index];
                byte byte3 = encodedPublicKey[lengthField2Index + 1];
                int length2 = ((byte2 & 0xFF) << 8) | (byte3 & 0xFF);

                length2 -= lengthDiff;

                byte2 = (byte) ((length2 & 0xff00) >>> 8);
                byte3 = (byte) (length2 & 0xff);

                newEncoded[lengthField2Index] = byte2;
                newEncoded[lengthField2Index + 1] = byte3;

                return newEncoded;
            }
        }

        return encodedPublicKey;
    }


    /**
     * Enables the fastest seed generation.
     */
    public static void enableFastSecureRandom() {
            // The extra "./" in the Unix path is kept as written, since the property value is
            // given as a path string.
            if (Platform.currentPlatform().isUnix()) {
                    System.setProperty("java.security.egd", "file:/dev/./urandom");
            } else if (Platform.currentPlatform().isWindows()) {
                    System.setProperty("java.security.egd", "file:/dev/urandom");
            }
    }
}
