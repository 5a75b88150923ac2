package NortaZo.TelteNo.Administrator;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.FException;
import com.telteno.common.security.DigestAlgorithm;
import com.telteno.common.security.InvalidPassphraseException;
import com.telteno.common.security.KeyLoadingException;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.security.SignatureAlgorithm;
import com.telteno.common.security.crypto.DesEdeUtils;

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

import org.springframework.core.io.Resource;

/**
 * Serialized form of a passphrase-protected private key. The non-transient fields and
 * serialVersionUID are the stored format, so changing them makes existing files unreadable.
 */
final public class EncryptedPrivateKey implements Serializable
{
    private static final String DES_EDE3_ALG_NAME = "DESede";
    private static final String CIPHER_MODE_NAME = "CBC";
    private static final String PADDING_NAME = "PKCS5Padding";

    private static final int KEY_LENGTH = 24; // = 3 * DES key length.


    /**
     * DES has an 8-byte block, so the IV is 8 bytes. Encryption and decryption both use this fixed
     * IV, and stored keys can only be decrypted with the same value.
     */
    private static final IvParameterSpec NULL_IV = new IvParameterSpec(new byte[8]);


    public final static class InvalidFormatException extends FException
    {
        private static final long serialVersionUID = 3786050827829342636L;

        private InvalidFormatException(final Throwable cause)
        {
            super(cause);
        }
    }


    /**
     * Keeps only the low 8 bits of each char, so chars above 0xFF can produce the same bytes as
     * other passphrases. An empty passphrase gives an empty array.
     */
    private static byte[] getPassphraseBytes(char[] passphrase)
    {
        final int length = passphrase.length;
        final byte[] passphraseBytes = new byte[length];
        int index = length;
        while (--index >= 0)
        {
            passphraseBytes[index] = (byte) passphrase[index];
        }
        return passphraseBytes;
    }

    /**
     * Compares the MD5 of the passphrase with the digest stored at construction. The temporary
     * bytes are zeroed even if hashing throws.
     */
    private static boolean isPassphraseValid(final char[] passphrase,
                                             final byte[] storedPassphraseDigest)
    {
        // Avoid keeping the passphrase bytes hanging around in heap any longer
        // than we need to. Using char[] instead of String for
        // passphrase accomplishes also something for this.
        final byte[] passphraseBytes = getPassphraseBytes(passphrase);
        try
        {
            final MessageDigest md5 = SecurityUtils.getStandardMessageDigest(DigestAlgorithm.MD5);
            md5.update(passphraseBytes);
            final byte[] passphraseDigest = md5.digest();

            // MessageDigest.isEqual compares the full arrays. A stored digest of a different
            // length is simply unequal.
            return MessageDigest.isEqual(passphraseDigest, storedPassphraseDigest);
        }
        finally
        {
            Arrays.fill(passphraseBytes, (byte) 0);
        }
    }

    /**
     * Loads an encrypted private key from a file.
     *
     * @param file the file to load from.
     *
     * @return the loaded encrypted private key.
     *
     * @throws KeyLoadingException if the private key could not be loaded.
     */
    public static EncryptedPrivateKey
    loadEncryptedPrivateKey(File file) throws KeyLoadingException
    {
        try (final InputStream in = new FileInputStream(file))
        {
            return loadEncryptedPrivateKey(in);
        }
        catch (IOException ex)
        {
            throw SecurityUtils.createKeyLoadingException(ex);
        }
    }

    /**
     * Unlike the File overload, this method does not close the stream it opens.
     */
    public static EncryptedPrivateKey loadEncryptedPrivateKey(Resource resource) throws KeyLoadingException
    {
        try
        {
            return loadEncryptedPrivateKey(resource.getInputStream());
        }
        catch (IOException e)
        {
            throw SecurityUtils.createKeyLoadingException(e);
        }
    }

    /**
     * Loads an encrypted private key from an input stream.
     * @param in The input stream.
     * @return the loaded encrypted private key.
     * @throws KeyLoadingException if the private key could not be loaded.
     */
    public static EncryptedPrivateKey loadEncryptedPrivateKey(InputStream in) throws KeyLoadingException
    {
        try
        {
            // The ObjectInputStream constructor reads the stream header, so a non-serialized file
            // fails here with an IOException.
            return loadEncryptedPrivateKey(new ObjectInputStream(new BufferedInputStream(in)));
        }
        catch (IOException ex)
        {
            throw SecurityUtils.createKeyLoadingException(ex);
        }
    }

    public static EncryptedPrivateKey loadEncryptedPrivateKey(ObjectInputStream ois) throws KeyLoadingException
    {
        try
        {
            // A stream holding some other object type gives a ClassCastException, which is
            // reported as a KeyLoadingException. An unknown algorithm ID thrown from readObject is
            // a RuntimeException and is not converted.
            return (EncryptedPrivateKey)ois.readObject();
        }
        catch (IOException | ClassCastException | ClassNotFoundException ex)
        {
            throw SecurityUtils.createKeyLoadingException(ex);
        }
    }

    /**
     * Stores an encrypted private key to a file.
     *
     * Encrypt a private key with a passphrase and store it to a file, to be
     * recovered with loadEncryptedPrivateKey.
     *
     * @param privateKey The private key to encrypt.
     * @param passphrase The passphrase to encrypt the private key with
     * @param file The file to which the encrypted private key is saved.
     *
     * @throws IOException if the encrypted private key could not be stored in
     * the given file.
     */
    public static void storeEncryptedPrivateKey(PrivateKey privateKey,
                                                char[] passphrase,
                                                File file)
        throws IOException
    {
        try (final OutputStream out = new FileOutputStream(file))
        {
            storeEncryptedPrivateKey(privateKey, passphrase, out);
        }
    }

    /**
     * Stores an encrypted private key to a stream.
     *
     * Encrypt a private key with a passphrase and store it to a stream.
     *
     * @param privateKey  The private key to encrypt.
     * @param passphrase  The passphrase to encrypt the private key with
     * @param out         The stream to which the encrypted private key is saved.
     *
     * @throws IOException if the encrypted private key could not be stored in
     * the stream.
     */
    public static void storeEncryptedPrivateKey(final PrivateKey privateKey,
                                                final char[] passphrase,
                                                final OutputStream out)
        throws IOException
    {
        // The whole serialized form is built in memory first, then written in one call. The
        // caller's stream is not closed.
        ByteArray bytes = storeEncryptedPrivateKey(privateKey, passphrase);
        out.write(bytes.getBytes(), 0, bytes.getSize());
    }

    public static ByteArray storeEncryptedPrivateKey(PrivateKey privateKey,
                                                     char[] passphrase)
    {
        ByteArray bytes = new ByteArray();
        storeEncryptedPrivateKey(privateKey, passphrase, bytes);
        return bytes;
    }

    public static void storeEncryptedPrivateKey(PrivateKey privateKey,
                                                char[] passphrase,
                                                ByteArray bytes)
    {
        // Closing the object stream flushes its buffered data into bytes before they are returned.
        // IOException is rethrown unchecked.
        try (final ObjectOutputStream objOut = new ObjectOutputStream(bytes))
        {
            storeEncryptedPrivateKey(privateKey, passphrase, objOut);
        }
        catch (IOException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public static void storeEncryptedPrivateKey(final PrivateKey privateKey,
                                                final char[] passphrase,
                                                final ObjectOutputStream objOut)
        throws IOException
    {
        // New keys are always stored with DES_EDE3.
        objOut.writeObject(new EncryptedPrivateKey(privateKey, passphrase, DES_EDE3));
    }
    
    /**
     * Constructs a new EncryptedPrivateKey from an existing, plain text key.
     *
     * @param privateKey         The private key to encrypt.
     * @param passphrase         The passphrase to encrypt the private key with
     * @param encryptionAlgorithm The algorithm to cryptographically protect the
     *                            key with.
     */
    public EncryptedPrivateKey(final PrivateKey privateKey,
                               final char[] passphrase,
                               final EncryptionAlgorithm encryptionAlgorithm)
    {
        super();

        // Must be set before encryptPrivateKey, which uses it to derive the key and to get the
        // cipher.
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.encryptionMethod = (byte)encryptionAlgorithm.getID();

        this.passwordDigest = createPassphraseDigest(passphrase);

        final byte[] privateKeyBytes = privateKey.getEncoded();
        // encryptPrivateKey zeroes privateKeyBytes. Its length is still valid on the next line,
        // because only the contents are cleared.
        this.encryptedPrivateKey = encryptPrivateKey(passphrase, privateKeyBytes);
        this.privateKeyLength = privateKeyBytes.length;
    }

    /**
     * We store digest, so the passphrase bytes do not need to hang around in
     * heap for extended periods.
     */
    private byte[] createPassphraseDigest(final char[] passphrase)
    {
        // Avoid keeping the passphrase bytes hanging around in heap any longer
        // than we need to. Using char[] instead of String for
        // passphrase accomplishes also something for this.
        final byte[] passphraseBytes = getPassphraseBytes(passphrase);
        try
        {
            final MessageDigest md5 = SecurityUtils.getStandardMessageDigest(DigestAlgorithm.MD5);
            md5.update(passphraseBytes);
            return md5.digest();
        }
        finally
        {
            Arrays.fill(passphraseBytes, (byte) 0);
        }
    }

    private byte[] encryptPrivateKey(char[] passphrase, byte[] privateKeyBytes)
    {
        try
        {
            final SecretKey secretKey = generateSecretKey(passphrase);
            final Cipher cipher = encryptionAlgorithm.getCipher();
            try
            {
                // Exceptions here are configuration problems, not bad input, so they are rethrown
                // unchecked.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, NULL_IV);
            }
            catch (final InvalidKeyException ex)
            {
                throw new RuntimeException("maximum key size exceeded? install unlimited strength policy!", ex);
            }
            catch (InvalidAlgorithmParameterException ex)
            {
                throw new RuntimeException("wrong IV?", ex);
            }

            try
            {
                return cipher.doFinal(privateKeyBytes);
            }
            catch (final IllegalBlockSizeException | BadPaddingException ex)
            {
                throw new RuntimeException("this cannot happen on encryption!", ex);
            }
        }
        finally
        {
            // Clears the encoded plain key whether or not encryption succeeded.
            Arrays.fill(privateKeyBytes, (byte) 0);
        }
    }

    /**
     * This method is expensive.
     *
     * @throws InvalidPassphraseException if the passphrase is incorrect.
     * @throws InvalidFormatException if the stored key bytes are not valid.
     */
    public PrivateKey getPrivateKey(char[] passphrase)
        throws InvalidPassphraseException, InvalidFormatException
    {
        // The passphrase digest is checked first, so a wrong passphrase gives
        // InvalidPassphraseException instead of a padding failure during decryption.
        if (isPassphraseValid(passphrase, this.passwordDigest))
        {
            final SecretKey secretKey = generateSecretKey(passphrase);
            return createPrivateKey(secretKey);
        }
        else
        {
            throw new InvalidPassphraseException();
        }
    }

    private PrivateKey createPrivateKey(SecretKey secretKey) throws InvalidFormatException
    {
        final byte[] privateKeyBytes = decryptPrivateKey(secretKey);
        try
        {
            final PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(privateKeyBytes);
            // The stored key is always decoded as a DSA key.
            final KeyFactory privateKeyFactory = SecurityUtils.getStandardKeyFactory(SignatureAlgorithm.DSA);
            return privateKeyFactory.generatePrivate(spec);
        }
        catch (final InvalidKeySpecException ex)
        {
            throw new InvalidFormatException(ex);
        }
        finally
        {
            Arrays.fill(privateKeyBytes, (byte) 0);
        }
    }

    private byte[] decryptPrivateKey(SecretKey secretKey) throws InvalidFormatException
    {
        final Cipher cipher = encryptionAlgorithm.getCipher();
        try
        {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, NULL_IV);
        }
        catch (final InvalidKeyException ex)
        {
            throw new RuntimeException("maximum key size exceeded? install unlimited strength policy!", ex);
        }
        catch (InvalidAlgorithmParameterException ex)
        {
            throw new RuntimeException("wrong IV?", ex);
        }

        try
        {
            // With a matching passphrase, a padding or block-size failure means the stored
            // ciphertext is damaged, so it is reported as InvalidFormatException.
            return cipher.doFinal(encryptedPrivateKey);
        }
        catch (final IllegalBlockSizeException | BadPaddingException ex)
        {
            throw new InvalidFormatException(ex);
        }   
    }

    /**
     * Derives the 24-byte DESede key from the passphrase. Any change here makes previously stored
     * keys undecryptable.
     */
    private SecretKey generateSecretKey(char[] passphrase)
    {
        // Avoid keeping the passphrase bytes hanging around in heap any longer
        // than we need to. Using char[] instead of String for
        // passphrase accomplishes also something for this.
        final byte[] passphraseBytes = getPassphraseBytes(passphrase);
        try
        {
            MessageDigest sha = SecurityUtils.getStandardMessageDigest(DigestAlgorithm.SHA1);

            sha.update(passphraseBytes);

            // digest() also resets sha, so the same instance can be reused inside the loop.
            byte[] keyBytes = sha.digest();
            byte[] additionalDataBytes = new byte[passphraseBytes.length + keyBytes.length];
            System.arraycopy(passphraseBytes, 0, additionalDataBytes, 0, passphraseBytes.length);
            System.arraycopy(keyBytes, 0, additionalDataBytes, passphraseBytes.length, keyBytes.length);

            // SHA-1 gives 20 bytes and KEY_LENGTH is 24, so the loop runs exactly once. For a
            // 5-char passphrase, additionalDataBytes is 5 + 20 = 25 bytes. The loop appends SHA-1
            // of those 25 bytes, giving 40 key bytes.
            while (keyBytes.length < KEY_LENGTH)
            {
                sha.update(additionalDataBytes);

                final byte[] digestOfAdditionalData = sha.digest();

                final byte[] tempKeyBytes = keyBytes;

                keyBytes = new byte[tempKeyBytes.length
                                             + digestOfAdditionalData.length];

                System.arraycopy(tempKeyBytes, 0, keyBytes, 0, tempKeyBytes.length);
                System.arraycopy(digestOfAdditionalData,
                                 0,
                                 keyBytes,
                                 tempKeyBytes.length,
                                 digestOfAdditionalData.length);

                final byte[] tempAdditionalDataBytes = additionalDataBytes;

                additionalDataBytes = new byte[tempAdditionalDataBytes.length + digestOfAdditionalData.length];

                System.arraycopy(tempAdditionalDataBytes, 0, additionalDataBytes, 0, tempAdditionalDataBytes.length);
                System.arraycopy(digestOfAdditionalData,
                                 0,
                                 additionalDataBytes,
                                 tempAdditionalDataBytes.length,
                                 digestOfAdditionalData.length);

                Arrays.fill(digestOfAdditionalData, (byte) 0);
                Arrays.fill(tempKeyBytes, (byte) 0);
                Arrays.fill(tempAdditionalDataBytes, (byte) 0);
            }

            // Takes the first 24 of the 40 bytes. These are all 20 bytes of SHA-1(passphrase)
            // followed by the first 4 bytes of SHA-1(passphrase || SHA-1(passphrase)).
            final byte[] algorithmKeyBytes = new byte[KEY_LENGTH];
            System.arraycopy(keyBytes, 0, algorithmKeyBytes, 0, KEY_LENGTH);

            // generateStrongKey may modify algorithmKeyBytes in place. The array is zeroed
            // afterwards in either case.
            final SecretKey secretKey = encryptionAlgorithm.generateStrongKey(algorithmKeyBytes);

            Arrays.fill(algorithmKeyBytes, (byte) 0);
            Arrays.fill(keyBytes, (byte) 0);
            Arrays.fill(additionalDataBytes, (byte) 0);

            return secretKey;
        }
        finally
        {
            Arrays.fill(passphraseBytes, (byte) 0);
        }
    }
    
/*===========================================================================*\
 *  Private instance variables
\*===========================================================================*/

    /** MD5 hash of the passphrase. */
    private final byte[] passwordDigest;

    /**
     * Ciphertext from DESede/CBC/PKCS5Padding. Its length is always a multiple of 8.
     */
    private final byte[] encryptedPrivateKey;

    /**
     * Persisted algorithm ID, cast to a byte. IDs therefore must fit in a byte to round-trip.
     */
    private final byte encryptionMethod;

    private final int privateKeyLength;

    /**
     * Not serialized. readObject restores it from encryptionMethod.
     */
    private transient EncryptionAlgorithm encryptionAlgorithm;

/*===========================================================================*\
 *  Class API
\*===========================================================================*/

    public static final EncryptionAlgorithm DES_EDE3 = new DesEdeEncryptionAlgorithm(0);

    /**
     * The constructor is private, so only nested classes can define algorithms.
     */
    public abstract static class EncryptionAlgorithm
    {
        private final String name;
        private final int id;

        private EncryptionAlgorithm(final String name, final int id)
        {
            this.name = name;
            this.id = id;
        }

        private String getName() { return this.name; }

        private int getID() { return this.id; }

        abstract SecretKey generateStrongKey(final byte[] secretKeyBytes);

        final Cipher getCipher()
        {
            final String cipherName = getName();
            
            try
            {
                // A new Cipher is created on each call, so instances are never shared between
                // operations.
                return Cipher.getInstance(cipherName + '/' + CIPHER_MODE_NAME + '/' + PADDING_NAME);
            }
            catch (final NoSuchAlgorithmException ex)
            {
                throw new RuntimeException(cipherName + " cipher implementation must be available in JRE", ex);
            }
            catch (final NoSuchPaddingException ex)
            {
                throw new RuntimeException(PADDING_NAME + " padding implementation must be available in JRE", ex);
            }
        }

        public String toString()
        {
            return getName();
        }

        /**
         * Only DES_EDE3 (ID 0) is recognized. Any other stored ID makes deserialization fail with
         * a RuntimeException.
         */
        private static EncryptionAlgorithm getByID(final int id)
        {
            if (id == DES_EDE3.getID())
            {
                return DES_EDE3;
            }
            else
            {
                throw new RuntimeException("unknown encryption algorithm ID: "
                                           + id);
            }
        }
    }

    private static class DesEdeEncryptionAlgorithm extends EncryptionAlgorithm
    {
        DesEdeEncryptionAlgorithm(final int id)
        {
            super(DES_EDE3_ALG_NAME, id);
        }

        /**
         * Sets DES parity bits in place before the weak-key check, so the check and the key spec
         * see parity-adjusted bytes.
         */
        SecretKey generateStrongKey(final byte[] secretKeyBytes)
        {
            if (!DesEdeUtils.isKeyParityAdjusted(secretKeyBytes))
            {
                DesEdeUtils.adjustKeyParity(secretKeyBytes);
                AssertUtils.assertTrue(DesEdeUtils.isKeyParityAdjusted(secretKeyBytes));
            }

            // If the key is weak, the first 20 bytes are replaced with their SHA-1 and the last 4
            // are kept. Then parity and the weak-key test are applied again recursively until the
            // key passes.
            if (DesEdeUtils.isWeakKey(secretKeyBytes))
            {
                final MessageDigest sha = SecurityUtils.getStandardMessageDigest(DigestAlgorithm.SHA1);
                sha.update(secretKeyBytes);
                final byte[] digest = sha.digest();
                System.arraycopy(digest, 0, secretKeyBytes, 0,
                                 secretKeyBytes.length > digest.length ? digest.length : secretKeyBytes.length);
                return generateStrongKey(secretKeyBytes);
            }
            else
            {
                try
                {
                    final SecretKeyFactory secretKeyFactory
                        = SecretKeyFactory.getInstance(DES_EDE3_ALG_NAME);

                    // DESedeKeySpec reads the first 24 bytes. It throws InvalidKeyException only
                    // if fewer than 24 are given.
                    return secretKeyFactory.generateSecret(new DESedeKeySpec(secretKeyBytes));
                }
                catch (final NoSuchAlgorithmException ex)
                {
                    throw new RuntimeException(DES_EDE3_ALG_NAME + " cipher implementation must be available in JRE", ex);
                }
                catch (final InvalidKeySpecException ex)
                {
                    throw new RuntimeException(DES_EDE3_ALG_NAME + " key factory rejects DESedeKeySpec?!", ex);
                }
                catch (final InvalidKeyException ex)
                {
                    throw new RuntimeException(secretKeyBytes.length + " != " + KEY_LENGTH + "?!", ex);
                }
            }
        }
    }


    /**
     * Runs during deserialization, after the persisted fields are read. This is why it can rebuild
     * the transient algorithm from the stored ID.
     */
    private void readObject(final ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        
        this.encryptionAlgorithm = EncryptionAlgorithm.getByID(this.encryptionMethod);
    }


    /**
     * Must stay unchanged, or existing serialized keys fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 5531063837794700070L; // java.io.Serializable
}
