package com.telteno.common.security.keys.test;

import com.telteno.common.security.keys.ManagementKeysGenerator;

import java.security.KeyPair;

/**
 * This ManagementKeysGenerator always returns the predefined key pair from {@link TestKeys}, for use in tests.
 *
 */
public class TestKeysGenerator implements ManagementKeysGenerator {

	@Override
	public KeyPair generateKeyPair() {
		// Always returns the same shared instance, so every caller sees an identical pair.
		return TestKeys.ROOT_KEY_PAIR;
	}

}
