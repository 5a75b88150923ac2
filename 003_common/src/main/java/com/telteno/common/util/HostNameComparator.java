package com.telteno.common.util;

import com.telteno.common.lang.StringUtils;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * HostNameComparator
 * <br />The comparator is used to compare two host names.<br />
 * If the host names both ends with numeric ids, the ids are used for comparison.<br />
 * Otherwise case insensitive string comparison is used for compaing the host names.<br />
 */
public final class HostNameComparator implements Comparator<String>
{
    /**
     * Stands for a missing numeric suffix, so a name with no trailing digits sorts before the same
     * prefix with any number, even zero.
     */
    private static final BigInteger MINUS_ONE = BigInteger.ONE.negate();
    private static final HostNameComparator SINGLETON = new HostNameComparator();
    
    public static HostNameComparator getInstance()
    {
        return SINGLETON;
    }
    
    private HostNameComparator()
    {
    }

    @Override
    public int compare(String s1, String s2)
    {
        // Same reference, or both null, is equal; otherwise null sorts before any non-null name.
        if (s1==s2)
            return 0;
        if (s1==null)
            return -1;
        if (s2==null)
            return 1;
        
        // find trailing numerics
        final int i1 = findNumericSuffixBeginning(s1);
        // Index where the trailing digit run starts; equals the length when the name does not end
        // in a digit.
        final int i2 = findNumericSuffixBeginning(s2);
        // compare stuff before trailing numerics
        int res = StringUtils.compareSubstringsIgnoreCase(s1, 0, i1, s2, 0, i2);
        // Prefixes differ ignoring case, so the numbers are never consulted: "b1" sorts after
        // "a99".
        if (res!=0)
        {
            return res;
        }
        
        // compare numeric ids. Missing id is always less than anything
        BigInteger num1 = parseBigInteger(s1.substring(i1));
        // BigInteger keeps arbitrarily long digit runs from overflowing, so
        // "host99999999999999999999" still compares numerically.
        BigInteger num2 = parseBigInteger(s2.substring(i2));
        // Numeric order, not text order: "host9" sorts before "host10".
        if (!num1.equals(num2))
        {
            // compareTo returns only -1, 0 or 1.
            return num1.compareTo(num2);
        }
        
        // zero pads were different -> more pads <=> greater.
        return s1.length()-i1-(s2.length()-i2);
    }

    /**
     * An empty suffix maps to -1 so it is below every parsed value, including 0.
     */
    private BigInteger parseBigInteger(String s)
    {
        return s.isEmpty() ? MINUS_ONE : new BigInteger(s);
    }

    /**
     * Scans backwards over digits; the result is in 0..length, and 0 means the whole string is
     * digits.
     */
    private int findNumericSuffixBeginning(String s)
    {
        int i = s.length();
        while (--i>=0)
        {
            // Character.isDigit also accepts non-ASCII digits, which BigInteger parses as well.
            if (!Character.isDigit(s.charAt(i)))
            {
                break;
            }
        }
        return i+1;
    }

}
