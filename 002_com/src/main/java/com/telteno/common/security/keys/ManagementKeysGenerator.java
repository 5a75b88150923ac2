package com.telteno.common.security.keys;

import java.security.KeyPair;

/**
 * Interface for {@link KeyPair}s generator.
 * 
 * @see java.security.KeyPairGenerator
 */
public interface ManagementKeysGenerator {
    
    /**
     * Generates a key pair.
     * @return newly generated key pair
     */
    KeyPair generateKeyPair();

}
