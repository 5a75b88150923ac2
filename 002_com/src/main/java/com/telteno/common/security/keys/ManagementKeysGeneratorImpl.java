package com.telteno.common.security.keys;

import com.telteno.common.security.SecurityUtils;
import com.telteno.common.security.SignatureAlgorithm;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

/**
 * The implementation of {@link ManagementKeysGenerator} interface. 
 * Key pairs are DSA key pairs of {@value #MANAGEMENT_KEY_SIZE} bits.
 * 
 * @see java.security.KeyPairGenerator
 * @see java.security.KeyPair
 */
public final class ManagementKeysGeneratorImpl implements ManagementKeysGenerator {
    
    private static final int MANAGEMENT_KEY_SIZE = 1024;

    private final KeyPairGenerator generator;
    
    public ManagementKeysGeneratorImpl() {
    	// Seeds the generator with 320 bytes from the static seed source rather than relying on
    	// default self-seeding.
    	byte[] seed = SecureRandom.getSeed(320);
    	SecureRandom secureRandom = new SecureRandom(seed);
        this.generator = SecurityUtils.getStandardKeyPairGenerator(SignatureAlgorithm.DSA);
        // Fixes the key size at 1024 bits for every pair this instance produces.
        this.generator.initialize(MANAGEMENT_KEY_SIZE, secureRandom);
    }

    /* (non-Javadoc)
     * @see com.telteno.common.security.keys.ManagementKeysGenerator#generateKeyPair()
     */
    @Override
    public KeyPair generateKeyPair() {
        // Every call returns a different pair drawn from the same seeded random source.
        return generator.generateKeyPair();
    }
}
