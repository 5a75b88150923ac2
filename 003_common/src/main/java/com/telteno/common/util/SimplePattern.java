/*
 * Matches a string against a pattern holding at most one '*' as a wildcard: alone it matches
 * everything, at both ends it means contains, at one end starts-with or ends-with, inside it means
 * prefix plus suffix, and with no star the whole string must be equal. Any other star placement
 * throws IllegalArgumentException.
 */
package com.telteno.common.util;

import com.telteno.common.lang.StringUtils;

public abstract class SimplePattern {
    public static boolean stringMatchesSimplePattern(String str, String pattern)
            throws IllegalArgumentException {
        return stringMatchesSimplePattern(str, pattern, true);
    }

    public static boolean stringMatchesSimplePattern(String str, String pattern, boolean caseSensitive)
            throws IllegalArgumentException {
        // Both sides are lowercased, so case is ignored.
        if (!caseSensitive) {
            str = StringUtils.toLowerCase(str);
            pattern = StringUtils.toLowerCase(pattern);
        }

        if (pattern.equals("*")) {
            return true;
        }

        if (pattern.startsWith("*") && pattern.endsWith("*")) {
            String substring = pattern.substring(1, pattern.length() - 1);
            // '**' leaves an empty middle and is rejected, as is a middle holding another star.
            if (substring.length() == 0 || substring.indexOf('*') != -1) {
                throw new IllegalArgumentException("invalid pattern: " + pattern);
            }
            return str.contains(substring);
        }

        if (pattern.startsWith("*")) {
            String end = pattern.substring(1);
            if (end.indexOf('*') != -1) {
                throw new IllegalArgumentException("invalid pattern: " + pattern);
            }

            return str.endsWith(end);
        }

        if (pattern.endsWith("*")) {
            String start = pattern.substring(0, pattern.length() - 1);
            if (start.indexOf('*') != -1) {
                throw new IllegalArgumentException("invalid pattern: " + pattern);
            }

            return str.startsWith(start);
        }

        int indexOfAsterisk = pattern.indexOf('*');
        if (indexOfAsterisk != -1) {
            String start = pattern.substring(0, indexOfAsterisk);
            String end = pattern.substring(indexOfAsterisk + 1);

            if (start.indexOf('*') != -1 || end.indexOf('*') != -1) {
                throw new IllegalArgumentException("invalid pattern: " + pattern);
            }

            // The length check stops prefix and suffix from overlapping: 'ab*ba' against 'aba' has
            // both, but 2 + 2 > 3, so there is no match.
            return str.startsWith(start) && str.endsWith(end)
                    && start.length() + end.length() <= str.length();
        }

        return str.equals(pattern);
    }

    /**
     * Null and empty count as valid; otherwise the pattern is tried against an empty string only
     * to see whether it throws.
     */
    public static boolean isValidSimplePattern(String pattern) {
        if (!(pattern == null || pattern.length() == 0)) {
            try {
                SimplePattern.stringMatchesSimplePattern("", pattern);
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }

        return true;
    }
}
