package com.telteno.common.security.crypto;

import java.security.InvalidKeyException;

import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Checks on triple-DES keys made of three 8-byte DES keys. Only the first 24 bytes are looked at.
 */
public final class DESedeUtils
{
    /**
     * @param key must contain three concatenated DES keys, i.e. 24 bytes
     * @return true if all the three DES keys are parity adjusted
     */
    public static boolean isKeyParityAdjusted(byte[] key)
    {
        try
        {
            // The JCA check throws InvalidKeyException when fewer than 24 bytes are given. That
            // case is rethrown unchecked.
            return DESedeKeySpec.isParityAdjusted(key, 0);
        }
        catch (InvalidKeyException ex)
        {
            throw new RuntimeException(key.length + " != 24?!", ex);
        }
    }


    /**
     * @param key must contain three concatenated DES keys, i.e. 24 bytes
     */
    public static void adjustKeyParity(byte[] key)
    {
        // Sets bit 0 of each byte so that the byte has an odd number of set bits. Example: 0x00
        // becomes 0x01, and 0x02 stays 0x02. Fewer than 24 bytes throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 24; ++i)
        {
            int b = key[i] & 0xFF;
            int count = 0;
            // Bit 0 is left out of the count because it is the parity bit being decided.
            for (int j = 7; j >= 1; j--)
            {
                boolean bitIsSet = ((b >>> j) & 1) == 1;
                if (bitIsSet)
                    count += 1;
            }
            boolean oddNumberOfBitsAreSet = (count & 1) == 1;

            int set;
            if (oddNumberOfBitsAreSet)
                set = b & ~1;
            else
                set = b | 1;

            key[i] = (byte) set;
        }
    }


    /**
     * @param key must contain three concatenated DES keys, i.e. 24 bytes
     */
    public static boolean isWeakKey(byte[] key)
    {
        try
        {
            // The key is weak if any one of the three DES keys, at offsets 0, 8 and 16, is weak.
            return DESKeySpec.isWeak(key, 0) ||
                    DESKeySpec.isWeak(key, 8) ||
                    DESKeySpec.isWeak(key, 16);
        }
        catch (InvalidKeyException ex)
        {
            throw new RuntimeException(key.length + " != 24?!", ex);
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //
    //  CONSTRUCTOR
    //
    //
    ////////////////////////////////////////////////////////////////////////////


    private DESedeUtils()
    {
    }
}
