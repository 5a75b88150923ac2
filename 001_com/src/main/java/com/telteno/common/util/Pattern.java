package com.telteno.common.util;

/**
 * String pattern matching based on the &quot;*&quot; wildcard character.
 */
public final class Pattern {

    /**
     * Compares the given {@code str} against the given {@code pattern}. The
     * comparison is done by using the {@code matches} method and using the
     * default boolean value (currently {@code true}) for {@code caseSensitive}.
     * @see #matches(String, String, boolean)
     */
    public static boolean matches(final String str, final String pattern) throws IllegalArgumentException {
        return matches(str, pattern, true);
    }

    /**
     * Compares the given {@code str} against the given {@code pattern}. The
     * valid syntax of the {@code pattern} is as follows:
     * <pre>
     *   *     matches anything
     *   *xyz* anything + "xyz" + anything
     *   *xyz  pattern anything + "xyz" (minimum length is 3)
     *   xyz*  "xyz" + anything (minimum length is 3)
     *   x*z   "x" + anything + "z" (minimum length is 2)
     *   xyz   "xyz" exactly (no wildcard "*")
     * </pre>
     * Note that not more than one "*" is allowed per pattern. The only
     * exceptions are "*" alone, meaning &quot;match everything&quot;, and
     * "*xyz*", meaning &quot;contains&quot;.
     * @param str a non-{@code null} string
     * @param pattern a non-{@code null} pattern string
     * @param caseSensitive indicates whether the string comparison should be
     *                      case-sensitive ({@code true}) or case-insensitive
     *                      ({@code false})
     * @return {@code true} if {@code str} matches {@code pattern}; {@code false}
     *                      otherwise
     * @throws IllegalArgumentException if {@code pattern} contains illegal syntax
     */
    public static boolean matches(
            String str, String pattern, final boolean caseSensitive) throws IllegalArgumentException {
        // Both strings are lowercased with the default locale before any branch runs.
        if (!caseSensitive) {
            str = str.toLowerCase();
            pattern = pattern.toLowerCase();
        }
        // "*" must be tested before the both-ends branch, where it would leave an empty middle and
        // throw.
        if (pattern.equals("*")) {
            // "*" == match anything
            return true;
        } else if (pattern.startsWith("*") && pattern.endsWith("*")) {
            // *xyz* = anything + "xyz" + anything
            final String substring = pattern.substring(1, pattern.length() - 1);
            // "**" leaves an empty middle and is rejected, as is any further star, as in "*a*b*".
            if (substring.length() == 0 || substring.indexOf('*') != -1) {
                throw new IllegalArgumentException("invalid pattern: " + pattern);
            }
            if (str.indexOf(substring) != -1) {
                return true;
            }
            return false;
        } else if (pattern.startsWith("*")) {
            // *xyz = pattern anything + "xyz" (minimum length is 3)
            final String end = pattern.substring(1);
            // This branch is reached only when the pattern does not also end with '*', so end is
            // never empty.
            if (end.indexOf('*') != -1) {
                throw new IllegalArgumentException("invalid pattern: " + pattern);
            }
            if (str.endsWith(end)) {
                return true;
            }
            return false;
        } else if (pattern.endsWith("*")) {
            // xyz* = "xyz" + anything
            final String start = pattern.substring(0, pattern.length() - 1);
            if (start.indexOf('*') != -1) {
                throw new IllegalArgumentException("invalid pattern: " + pattern);
            }
            if (str.startsWith(start)) {
                return true;
            }
            return false;
        } else {
            final int indexOfAsterisk = pattern.indexOf('*');
            if (indexOfAsterisk != -1) {
                // x*y
                final String start = pattern.substring(0, indexOfAsterisk);
                final String end = pattern.substring(indexOfAsterisk + 1);
                if (start.indexOf('*') != -1 || end.indexOf('*') != -1) {
                    throw new IllegalArgumentException("invalid pattern: " + pattern);
                }
                // The length test prevents overlap: "ab*ba" against "aba" matches at both ends but
                // needs at least 4 characters, so it fails.
                if (str.startsWith(start)
                        && str.endsWith(end)
                        && start.length() + end.length() <= str.length()) {
                    return true;
                }
                return false;
            }
            // With no wildcard, only exact equality matches.
            if (str.equals(pattern)) {
                return true;
            } else {
                return false;
            }
        }
    }

    private Pattern() {
        // not meant to be instantiated
    }
}
