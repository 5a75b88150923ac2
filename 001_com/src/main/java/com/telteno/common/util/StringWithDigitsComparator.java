package com.telteno.common.util;

import java.math.BigInteger;
import java.text.Collator;
import java.util.Comparator;

/**
 * Implementation of Comparator standard functionality
 * that makes sure natural sorting order of strings
 * that starts and contains digits sequences. The idea is to
 * sort properly various alphanumeric strings such as:
 * e.g. item1, item2, item3, ... item10, item11, item12
 * Or: 1.1, 1.2, 1.3, ..... 2.1, 2.2, 2.3, ..... 10.1, 10.2, 10.3.
 */
public final class StringWithDigitsComparator implements Comparator<String> {

    /**
     * The class holds no state, so one shared instance serves all callers.
     */
    private static final StringWithDigitsComparator SINGLETON = new StringWithDigitsComparator();

    /** Returns singleton instance of this class */
    public static StringWithDigitsComparator getInstance() {
        return SINGLETON;
    }

    /** Prevent instantiation */
    private StringWithDigitsComparator() {
    }

    /**
     * Special algorithm helps to compare strings
     * that starts and contains digits sequences
     * Examples of sorted string sequences using this algorithm:
     * item1, item2, item3, ... item10, item11, item12
     * 1.1, 1.2, 1.3, ..... 2.1, 2.2, 2.3, ..... 10.1, 10.2, 10.3.
     */
    @Override
    public int compare(String string1, String string2) {
        // Collator instances are not thread-safe, so a new one is made on every call. SECONDARY
        // strength ignores case but still separates accents, so "a" equals "A" and differs from
        // "á".
        Collator collator =  Collator.getInstance();
        collator.setStrength(Collator.SECONDARY);
        int j1 = 0;
        int j2 = 0;
        while (j1 < string1.length() && j2 < string2.length()) {
            // Runs of digits are compared by numeric value, so "item2" sorts before "item10".
            // Leading zeros are ignored by the value, so "a01b" and "a1b" compare as equal.
            if (Character.isDigit(string1.charAt(j1)) && Character.isDigit(string2.charAt(j2))) {
                // if there are digits starting from both the strings
                // read all of them to prepare numbers
                StringBuilder number1StrBuf = new StringBuilder().append(string1.charAt(j1));
                for (j1++;j1 < string1.length() && Character.isDigit(string1.charAt(j1)); j1++) {
                    number1StrBuf.append(string1.charAt(j1));
                }
                StringBuilder number2StrBuf = new StringBuilder().append(string2.charAt(j2));
                for (j2++;j2 < string2.length() && Character.isDigit(string2.charAt(j2)); j2++) {
                    number2StrBuf.append(string2.charAt(j2));
                }
                String number1Str = number1StrBuf.toString();
                String number2Str = number2StrBuf.toString();
                try {
                    // use Long number by default
                    long number1 = Long.parseLong(number1Str);
                    // Runs longer than a long fall through to BigInteger. Since the runs are
                    // always digits, BigInteger parsing only fails on non-ASCII digits that
                    // Character.isDigit accepts.
                    long number2 = Long.parseLong(number2Str);

                    if (number2 > number1) {
                        return -1;
                    } else if (number2 < number1) {
                        return 1;
                    } else {
                        // Equal numbers continue the loop with j1 and j2 already moved past their
                        // digit runs.
                        continue;
                    }
                } catch (NumberFormatException ex) {
                    // otherwise falls back to BigInteger
                    try {
                        return new BigInteger(number1Str).compareTo(
                                new BigInteger(number2Str));
                    } catch (NumberFormatException nfex) {
                        // otherwise simplest string comparation
                        return number1Str.compareTo(number2Str);
                    }
                }
            }
            // Other characters are compared one at a time through the collator, not by char code.
            String j1ch = string1.substring(j1, j1 + 1);
            String j2ch = string2.substring(j2, j2 + 1);
            // otherwise simplest character to character comparison
            if (collator.compare(j2ch, j1ch) > 0) {
                return -1;
            } else if (collator.compare(j2ch, j1ch) < 0) {
                return 1;
            }
            j1++;
            j2++;
        }
        // When one string is a prefix of the other, the shorter one sorts first.
        if (j1 == string1.length() && j2 == string2.length()) {
            return 0;
        } else if (j1 == string1.length()) {
            return -1;
        } else {
            return 1;
        }
    }

}
