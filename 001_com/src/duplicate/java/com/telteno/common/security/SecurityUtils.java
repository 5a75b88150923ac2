package com.telteno.common.security;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.util.Resources;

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

public final class SecurityUtils
{
    /**
     * Signature algorithms with their standard JCA names.
     */
    public enum SignatureAlgorithm
    {
        DSA("DSA");


        private final String algorithmName;


        private SignatureAlgorithm(String algorithmName)
        {
            this.algorithmName = algorithmName;
        }


        String getAlgorithmName()
        {
            return algorithmName;
        }
    }


    /**
     * Message digest algorithms with their standard JCA names.
     */
    public enum DigestAlgorithm
    {
        MD5("MD5"),
        SHA1("SHA-1"),
        SHA256("SHA-256"),
        SHA384("SHA-384"),
        SHA512("SHA-512");


        private final String algorithmName;


        private DigestAlgorithm(String algorithmName)
        {
            this.algorithmName = algorithmName;
        }


        String getAlgorithmName()
        {
            return algorithmName;
        }
    }


    /**
     * Returns a new standard message digest instance.
     *
     * @throws RuntimeException if no implementation of {@code alg} is available
     */
    public static MessageDigest getStandardMessageDigest(DigestAlgorithm alg)
    {
        try
        {
            // The JCA name comes from the enum, so only the listed algorithms can be asked for. A
            // missing provider is a setup error and is rethrown unchecked.
            return MessageDigest.getInstance(alg.getAlgorithmName());
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new RuntimeException(
                    alg.getAlgorithmName() + " digest implementation must be available in JRE",
                    ex
            );
        }
    }


    /**
     * @throws RuntimeException if no implementation of {@code alg} is available
     */
    public static Signature getStandardSignature(SignatureAlgorithm alg)
    {
        try
        {
            return Signature.getInstance(alg.getAlgorithmName());
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new RuntimeException(
                    alg.getAlgorithmName() + " signature implementation must be available in JRE",
                    ex
            );
        }
    }


    /**
     * @throws RuntimeException if no implementation of {@code alg} is available
     */
    public static KeyFactory getStandardKeyFactory(SignatureAlgorithm alg)
    {
        final String algorithmName = alg.getAlgorithmName();
        try
        {
            return KeyFactory.getInstance(algorithmName);
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new RuntimeException(
                    algorithmName + " signature implementation must be available in JRE",
                    ex
            );
        }
    }


    /**
     * @throws RuntimeException if no implementation of {@code alg} is available
     */
    public static KeyPairGenerator getStandardKeyPairGenerator(SignatureAlgorithm alg)
    {
        final String algorithmName = alg.getAlgorithmName();
        try
        {
            return KeyPairGenerator.getInstance(algorithmName);
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new RuntimeException(
                    algorithmName + " signature implementation must be available in JRE",
                    ex
            );
        }
    }


    /**
     * The file must contain a public key in X509 encoding.
     *
     * @param alg  the algorithm associated with the key
     * @param file the key file
     * @throws KeyLoadingException if the key file couldn't be opened or read
     *                             for any reason, including IO errors and
     *                             permission problems
     */
    public static PublicKey loadPublicKey(SignatureAlgorithm alg, File file)
            throws KeyLoadingException
    {
        InputStream in = null;
        try
        {
            in = new FileInputStream(file);
            // The stream is closed inside the try so that a failing close is reported as a
            // KeyLoadingException. The finally block covers the earlier failure paths, and closing
            // an already closed FileInputStream has no effect.
            PublicKey publicKey = loadPublicKey(alg, in);
            in.close();
            return publicKey;
        }
        catch (IOException ex)
        {
            throw createKeyLoadingException(ex);
        }
        finally
        {
            IOUtils.closeSilently(in);
        }
    }


    /**
     * The stream must contain a public key in X509 encoding.
     *
     * @param alg the algorithm associated with the key
     * @param in  the stream from which to read the key
     * @throws KeyLoadingException if the stream couldn't be read
     *                             for any reason, e.g. IO error, or the
     *                             key couldn't be loaded
     */
    public static PublicKey loadPublicKey(SignatureAlgorithm alg, InputStream in)
            throws KeyLoadingException
    {
        try
        {
            // Every byte up to end of stream is read. The stream is not closed here, so the caller
            // keeps ownership of it.
            ByteArray bytes = new ByteArray();
            bytes.addAllStreamBytes(in, 2048);
            return loadPublicKey(alg, bytes);
        }
        catch (IOException ex)
        {
            throw createKeyLoadingException(ex);
        }
    }


    /**
     * The byte array must contain a public key in X509 encoding.
     *
     * @param alg  the algorithm associated with the key
     * @param bytes the byte array from which to load the key
     * @throws KeyLoadingException if the key couldn't be loaded
     */
    public static PublicKey loadPublicKey(SignatureAlgorithm alg, ByteArray bytes)
            throws KeyLoadingException
    {
        try
        {
            X509EncodedKeySpec keySpec =
                    new X509EncodedKeySpec(bytes.getBytesCopy());
            // An unavailable algorithm surfaces as a RuntimeException from getStandardKeyFactory,
            // not as a KeyLoadingException. Only bytes that are not a valid X509 key become
            // KeyLoadingException.
            KeyFactory keyFactory = getStandardKeyFactory(alg);
            return keyFactory.generatePublic(keySpec);
        }
        catch (InvalidKeySpecException ex)
        {
            throw createKeyLoadingException(ex);
        }
    }


    private static KeyLoadingException createKeyLoadingException(Throwable ex)
    {
        // The default-language text and the localized text both come from the same
        // "keyLoadingError" resource, with the cause as its argument.
        return new KeyLoadingException(
                Resources.getDefaultString("keyLoadingError", ex),
                ex,
                Resources.get("keyLoadingError", ex)
        );
    }


    /**
     * @param publicKey the public key to store
     * @param file      the file on the file system
     * @throws IOException if an I/O error occurs
     */
    public static void storePublicKey(PublicKey publicKey, File file)
            throws IOException
    {
        OutputStream out = null;
        try
        {
            // FileOutputStream replaces any existing file content. Close is called inside the try
            // so that its IOException reaches the caller.
            out = new FileOutputStream(file);
            storePublicKey(publicKey, out);
            out.close();
        }
        finally
        {
            IOUtils.closeSilently(out);
        }
    }


    /**
     * @param publicKey the public key to store
     */
    public static ByteArray getPublicKeyBytes(PublicKey publicKey)
    {
        ByteArray bytes = new ByteArray();
        storePublicKey(publicKey, bytes);
        return bytes;
    }


    /**
     * @param publicKey the public key to store
     * @param bytes     the byte array to append the encoded public key to
     */
    public static void storePublicKey(PublicKey publicKey, ByteArray bytes)
    {
        try
        {
            // The cast is required. Without it the call resolves to this same overload and
            // recurses forever. IOException is rethrown unchecked so callers need not declare it.
            storePublicKey(publicKey, (OutputStream) bytes);
        }
        catch (IOException ex)
        {
            throw new RuntimeException(ex);
        }
    }


    /**
     * @param publicKey the public key to write
     * @param out       the stream to which to write the key
     * @throws IOException if the stream encounters an IO error
     */
    public static void storePublicKey(PublicKey publicKey, OutputStream out)
            throws IOException
    {
        out.write(getEncoded(publicKey));
    }


    public static byte[] getEncoded(Key key)
    {
        // Only DSA public keys are rewritten. Private keys and other algorithms keep the provider
        // encoding unchanged.
        byte[] encoded = key.getEncoded();
        // DSA public keys are rewritten to use the old algorithm OID
        if (key instanceof PublicKey && "DSA".equalsIgnoreCase(key.getAlgorithm()))
            return convertToOldPublicKeyFormat(encoded);
        else
            return encoded;
    }


    /**
     * Replaces the algorithm OID in an encoded DSA public key with the one in publicKeyBegin11,
     * then shrinks the two outer lengths to match. Input that already matches from index 8 on is
     * returned as is.
     */
    private static byte[] convertToOldPublicKeyFormat(byte[] encodedPublicKey)
    {
        // Encoded key header using the old OID 1.3.14.3.2.12
        final byte[] publicKeyBegin11 = {
                0x30, (byte) 0x82, 0x01, (byte) 0xB6,
                0x30, (byte) 0x82, 0x01, (byte) 0x2A,
                0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x0C
        };
        // the OID tag is at scanStart, followed by the OID length
        final int scanStart = 8;
        final int oidLengthIndex = scanStart + 1;
        // This is the OID length in the template, 15 - 9 - 1 = 5.
        final int algorithmIdentifierLength11 = publicKeyBegin11.length -
                oidLengthIndex - 1;

        // Lengths of which to fix
        final int lengthField1Index = 2;
        final int lengthField2Index = 6;

        // Bytes before scanStart are length fields, which legitimately differ, so the comparison
        // starts at the OID tag.
        for (int i = scanStart; i < publicKeyBegin11.length; ++i)
        {
            if (encodedPublicKey[i] != publicKeyBegin11[i])
            {
                int algorithmIdentifierLength = encodedPublicKey[oidLengthIndex];
                // Example: an encoded OID length of 7 gives lengthDiff 2. The result is 2 bytes
                // shorter, and both length fields drop by 2.
                int lengthDiff = algorithmIdentifierLength - algorithmIdentifierLength11;
                byte[] newEncoded =
                        new byte[encodedPublicKey.length - lengthDiff];
                System.arraycopy(
                        publicKeyBegin11, 0, newEncoded, 0, publicKeyBegin11.length);
                // Copies everything after the old OID so that it sits right behind the template's
                // shorter OID.
                System.arraycopy(
                        encodedPublicKey,
                        oidLengthIndex + algorithmIdentifierLength + 1,
                        newEncoded,
                        oidLengthIndex + algorithmIdentifierLength11 + 1,
                        encodedPublicKey.length -
                                (oidLengthIndex + algorithmIdentifierLength + 1)
                );

                // fix the sequence length
                byte firstByte = encodedPublicKey[lengthField1Index];
                byte secondByte = encodedPublicKey[lengthField1Index + 1];
                // Both length fields are read as two-byte big-endian values. This assumes the
                // input uses the same two-byte length form as the template.
                int sequenceLength =
                        (((firstByte & 0xFF) << 8) | secondByte & 0xFF) - lengthDiff;
                firstByte = (byte) ((sequenceLength & 0xFF00) >>> 8);
                secondByte = (byte) (sequenceLength & 0x00FF);
                newEncoded[lengthField1Index] = firstByte;
                newEncoded[lengthField1Index + 1] = secondByte;

                // fix the algorithm identifier length
                firstByte = encodedPublicKey[lengthField2Index];
                secondByte = encodedPublicKey[lengthField2Index + 1];
                algorithmIdentifierLength =
                        (((firstByte & 0xFF) << 8) | secondByte & 0xFF) - lengthDiff;
                firstByte = (byte) ((algorithmIdentifierLength & 0xFF00) >>> 8);
                secondByte = (byte) (algorithmIdentifierLength & 0x00FF);
                newEncoded[lengthField2Index] = firstByte;
                newEncoded[lengthField2Index + 1] = secondByte;

                return newEncoded;
            }
        }

        // already in the old format
        return encodedPublicKey;
    }


    public static boolean keysMatch(PublicKey publicKey, PrivateKey privateKey)
    {
        try
        {
            // DSA is always used, whatever the algorithm of the keys. A key of another type fails
            // in initSign or initVerify and is rethrown unchecked.
            Signature sign = getStandardSignature(SignatureAlgorithm.DSA);
            sign.initSign(privateKey);
            // The signed data only needs to be arbitrary. It is never stored, and the keys match
            // only if the public key verifies what the private key signed.
            byte[] garbage = new byte[20];
            new Random().nextBytes(garbage);
            sign.update(garbage);
            byte signature[] = sign.sign();
            sign.initVerify(publicKey);
            sign.update(garbage);
            return sign.verify(signature);
        }
        catch (InvalidKeyException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (SignatureException ex)
        {
            throw new RuntimeException(ex);
        }
    }


    /**
     * Null is allowed. The array is overwritten in place, so the caller must not use it
     * afterwards.
     */
    public static void cleanPassphrase(char[] passphrase)
    {
        if (passphrase != null)
            Arrays.fill(passphrase, '\0');
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //
    //  CONSTRUCTOR
    //
    //
    ////////////////////////////////////////////////////////////////////////////


    private SecurityUtils()
    {
    }
}
