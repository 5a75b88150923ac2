/*
 * Helpers for 24-byte triple-DES keys: checking and forcing odd parity on every byte, and testing
 * each of the three 8-byte DES parts against the JDK weak-key list. The JDK checks throw a checked
 * InvalidKeyException when fewer than 24 bytes follow offset 0, and these helpers rethrow it
 * unchecked.
 */
package com.telteno.common.security.crypto;

import java.security.InvalidKeyException;

import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public abstract class DesEdeUtils {
    public static boolean isKeyParityAdjusted(final byte[] keyBytes) {
        try {
            return DESedeKeySpec.isParityAdjusted(keyBytes, 0);
        } catch (final InvalidKeyException e) {
            throw new RuntimeException(keyBytes.length + " != 24?!", e);
        }
    }

    /**
     * Works in place on the first 24 bytes, and a shorter array throws
     * ArrayIndexOutOfBoundsException. It counts set bits 7..1 and then picks bit 0 so the byte's
     * total is odd. For example, 0x00 has zero set bits, so it becomes 0x01, while 0x02 has one
     * set bit and stays 0x02.
     */
    public static void adjustKeyParity(final byte[] keyBytes) {
        for (int i = 0; i < 24; i++) {
            final int keyByte = keyBytes[i] & 0xFF;

            int setBitsCount = 0;
            for (int j = 7; j >= 1; j--) {
                final boolean bitIsSet = ((keyByte >>> j) & 1) == 1;
                if (bitIsSet) {
                    setBitsCount++;
                }
            }

            final boolean oddNumberOfBitsAreSet = (setBitsCount & 1) == 1;
            final int adjustedKeyByte = oddNumberOfBitsAreSet ? keyByte & ~1 : keyByte | 1;
            keyBytes[i] = (byte) adjustedKeyByte;
        }
    }

    public static boolean isWeakKey(final byte[] keyBytes) {
        try {
            // Checks the three DES subkeys at offsets 0, 8 and 16, and any single weak part makes
            // the whole key weak.
            return DESKeySpec.isWeak(keyBytes, 0) || DESKeySpec.isWeak(keyBytes, 8) ||
                    DESKeySpec.isWeak(keyBytes, 16);
        } catch (final InvalidKeyException e) {
            throw new RuntimeException(keyBytes.length + " != 24?!", e);
        }
    }
}
