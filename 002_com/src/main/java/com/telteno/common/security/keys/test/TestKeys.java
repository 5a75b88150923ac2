/*
 * Loads a fixed DSA key pair once, at class initialization, from the classpath resources space.pub
 * and space.prv. The public key is decoded directly and the private key is decrypted with a
 * passphrase. Any loading failure stops class initialization.
 */
package com.telteno.common.security.keys.test;

import NortaZo.TelteNo.Administrator.EncryptedPrivateKey;

import com.telteno.common.security.InvalidPassphraseException;
import com.telteno.common.security.KeyLoadingException;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.security.SignatureAlgorithm;
import com.telteno.common.util.ResourceUtils;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * This class provides a predefined key pair, loaded from resources, to be used in tests.
 *
 */
public final class TestKeys {

    /**
     * Management key set.
     */
    public static final KeyPair TEST_KEY_PAIR;

    /**
     * Both constants are assigned the same KeyPair instance, which TestKeysGenerator returns.
     */
    public static final KeyPair ROOT_KEY_PAIR;
    
    static {
        try {
            PublicKey manPublic = SecurityUtils.loadPublicKey(SignatureAlgorithm.DSA, ResourceUtils.getResourceAsByteArray("space.pub"));

            // Decryption fails with InvalidPassphraseException unless this passphrase matches the
            // one space.prv was written with.
            PrivateKey manPrivate = EncryptedPrivateKey.loadEncryptedPrivateKey(ResourceUtils.getResourceAsByteArray("space.prv"))
              .getPrivateKey(" " .toCharArray());

            TEST_KEY_PAIR = ROOT_KEY_PAIR = new KeyPair(manPublic, manPrivate);
        } catch (final KeyLoadingException | EncryptedPrivateKey.InvalidFormatException | InvalidPassphraseException e) {
            // Rethrown unchecked, so the first use of TestKeys raises ExceptionInInitializerError.
            throw new RuntimeException(e);
        }
    }

}
