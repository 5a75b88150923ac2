/*
 * Adds string helpers on top of Apache Commons Lang StringUtils, which this class extends, so
 * every inherited static method can also be called through it. The helpers keep no state of their
 * own. They cover null-tolerant and range-based comparisons, ASCII case folding done by hand on
 * chars and on signed bytes, and conversions between strings and bytes. They also join collections
 * into one string, split a string into arrays, lists or sets with precompiled patterns, and do
 * small formatting and camel-case conversions. The only shared state is the immutable compiled
 * Pattern constants.
 */
package com.telteno.common.lang;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;

@SuppressWarnings("unused")
public abstract class StringUtils extends org.apache.commons.lang3.StringUtils
{
    /**
     * Each pattern is compiled once and reused. COMMA_SEPARATED_VALUES_PATTERN backs every
     * parseCommaSeparated method, and SPACE_SEPARATED_VALUES_PATTERN backs
     * getFirstItemFromSpaceSeparatedList. The two camel-case patterns feed toCamelHumps, whose
     * code reads capture group 1 of each match.
     */
    public static final Pattern SPACE_SEPARATED_VALUES_PATTERN = Pattern.compile("");
    public static final Pattern COMMA_SEPARATED_VALUES_PATTERN = Pattern.compile("");
    public static final Pattern SPACE_FOLLOWED_BY_CHAR = Pattern.compile("");
    public static final Pattern SNAKE_CASE_PATTERN = Pattern.compile("");
    
    private static final String DEFAULT_DELIMITER = "";

    /**
     * Compiled with DOTALL and MULTILINE and read only by convertToSingleLine.
     */
    private static final Pattern LINE_BREAK_PATTERN = Pattern.compile("", Pattern.DOTALL | Pattern.MULTILINE);

    /*
     * Case-insensitive comparison of two strings (two nulls are equal):
     */
    public static boolean equalIgnoreCase(String s1, String s2) {
        // Reference equality covers two nulls and the same instance. A null s1 with a non-null s2
        // gives false, and equalsIgnoreCase also returns false for a null s2.
        return s1 == s2 || s1 != null && s1.equalsIgnoreCase(s2);

    }

    /*
     * Substring comparison with no assumptions:
     * ------------------------------------------------------------------------
     */
    public static boolean substringsEqual(String s1, int begin1, int end1, String s2, int begin2, int end2) 
    {
        // Ranges are half-open [begin, end) and their lengths must match first. Indices are not
        // checked, so charAt throws for out-of-range ones.
        if (end1 - begin1 != end2 - begin2) {
            return false;
        } else {
            // Both ranges are walked from their last char backwards in step. For example, s1
            // "xabc" with [1,4) and s2 "abc" with [0,3) compare c/c, then b/b, then a/a, and
            // return true.
            int i = end1;
            int j = end2 - 1;
            while (--i >= begin1) {
                if (s1.charAt(i) != s2.charAt(j)) {
                    return false;   
                }
                j--;
            }
        }
        return true;
    }
    
    /**
     * Orders two half-open ranges like String.compareTo: the first differing char decides by its
     * numeric difference, and otherwise the shorter range sorts first. "abc" [0,3) against "abd"
     * [0,3) gives 'c' - 'd' = -1. "ab" [0,2) against "abc" [0,3) gives 2 - 3 = -1.
     */
    public static int compareSubstrings(String s1, int begin1, int end1, String s2, int begin2, int end2) 
    {
        int len1 = end1 - begin1;
        int len2 = end2 - begin2;
        int n = Math.min(len1, len2);    
        int i = begin1;
        int j = begin2;
        while (n-- != 0) {
            char c1 = s1.charAt(i++);
            char c2 = s2.charAt(j++);
            if (c1 != c2) {
                return c1 - c2;
            }
        }
        return len1 - len2;
    }
    

    /**
     * Uses the same order as compareSubstrings but ignores case. Differing chars are compared once
     * upper-cased, and again after lower-casing those forms, which catches letters whose
     * upper-case forms differ but lower-case forms agree. The returned value is the difference of
     * the lower-cased chars, so 'B' against 'a' gives 'b' - 'a' = 1.
     */
    public static int compareSubstringsIgnoreCase(String s1, int begin1, int end1, String s2, int begin2, int end2) 
    {
        int len1 = end1 - begin1;
        int len2 = end2 - begin2;
        int n = Math.min(len1, len2);    
        int i = begin1;
        int j = begin2;
        while (n-- != 0) {
            char c1 = s1.charAt(i++);
            char c2 = s2.charAt(j++);
            if (c1 != c2) {
                c1 = Character.toUpperCase(c1);
                c2 = Character.toUpperCase(c2);
                if (c1 != c2) {
                    c1 = Character.toLowerCase(c1);
                    c2 = Character.toLowerCase(c2);
                    if (c1 != c2) {
                        return c1 - c2;
                    }    
                }    
            }
        }
        return len1 - len2;
    }
    
    /*
     * Case-insensitive comparison of strings in ASCII format
     * (two nulls are equal):
     * ------------------------------------------------------------------------
     */
    public static boolean asciiStringsEqualIgnoreCase(final String s1, final String s2) 
    {
        if (s1 == s2) {
            return true;

        } else if (s1 == null || s2 == null) {
            return false;

        } else {
            int len = s1.length();
            // Lengths are checked first so the backward loop can index both strings with the same
            // i.
            if (s2.length() != len) {
                return false;
            } else {
                int i = len;
                while (--i >= 0) {
                    char c1 = s1.charAt(i);
                    // Only 'A' to 'Z' (65 to 90) are folded, by adding 32 to reach 'a' to 'z'.
                    // Every other char, including non-ASCII letters, must match exactly.
                    if (c1 >= 65 && c1 <= 90) { c1 += 32; }
                    char c2 = s2.charAt(i);
                    if (c2 >= 65 && c2 <= 90) { c2 += 32; }
                    if (c1 != c2) {
                        return false;
                    }
                }
                return true;
            }
        }
    }
    
    /**
     * Compares a range of s1 with the whole of s2. s2 must not be null, because its length is read
     * before the delegate's null checks.
     */
    public static boolean asciiStringsEqualIgnoreCase(final byte[] s1, final int offset1, final int length1, final byte[] s2) 
    {
        return asciiStringsEqualIgnoreCase(s1, offset1, length1, s2, 0, s2.length);
    }    
    
    public static boolean asciiStringsEqualIgnoreCase(final byte[] s1, final int offset1, final int length1, final byte[] s2, final int offset2, final int length2) 
    {
        // The shortcut needs the same array and an identical range. Two null arrays count as equal
        // only when the offsets and lengths passed also match; otherwise any null gives false.
        if (s1 == s2 && offset1 == offset2 && length1 == length2) {
            return true;

        } else if (s1 == null || s2 == null) {
            return false;

        } else if ((length2) != length1) {
            return false;
        
        } else {
            // i1 and i2 start one past the end of their ranges and move down together, so bytes
            // are compared from last to first.
            int i1 = length1 + offset1;
            int i2 = length1 + offset2;
            while (--i1 >= offset1) {
                i2--;
                byte c1 = s1[i1];
                // Bytes are signed, so non-ASCII bytes are negative, never fall in 65 to 90, and
                // are compared unchanged.
                if (c1 >= (byte)65 && c1 <= (byte)90) { c1 += 32; }
                byte c2 = s2[i2]; 
                if (c2 >= (byte)65 && c2 <= (byte)90) { c2 += 32; }
                if (c1 != c2) { return false; }
            }
            return true;
        }
    }
    
    /**
     * Tests whether the whole of s2 is a case-insensitive prefix of the range s1[offset1, offset1
     * + length1). Two nulls count as a match. An s2 longer than the range gives false without
     * reading any bytes.
     */
    public static boolean asciiStringStartsWithIgnoreCase(final byte[] s1, final int offset1, final int length1, final byte[] s2) 
    {
        if (s1 == null && s2 == null) {
            return true;

        } else if (s1 == s2 && offset1 == 0 && length1 == s2.length) {
            return true;
        
        } else if (s1 == null || s2 == null) {
            return false;
                    
        } else {
            final int len = s2.length;
            if (len > length1) {
                return false;
            } else {
                int i = len;
                while (--i >= 0) {
                    byte c1 = s1[i + offset1];
                    if (c1 >= (byte)65 && c1 <= (byte)90) { c1 += 32; }
                    byte c2 = s2[i]; 
                    if (c2 >= (byte)65 && c2 <= (byte)90) { c2 += 32; }
                    if (c1 != c2) { return false; }
                }
                return true;
            }
        }
    }
    
    /**
     * Suffix counterpart of asciiStringStartsWithIgnoreCase: s2 is matched against the last
     * s2.length bytes of the range, with the same null rules.
     */
    public static boolean asciiStringEndsWithIgnoreCase(final byte[] s1, final int offset1, final int length1, final byte[] s2) 
    {
        if (s1 == null && s2 == null) {
            return true;

        } else if (s1 == s2 && offset1 == 0 && length1 == s2.length) {
            return true;
        
        } else if (s1 == null || s2 == null) {
            return false;
                    
        } else {
            final int len = s2.length;
            if (len > length1) {
                return false;
            } else {
                // For offset1 2, length1 10 and a 3-byte s2, suffixIndex is 9, so s1[9..11] is
                // compared with s2[0..2].
                int suffixIndex = offset1 + length1 - len;
                int i = len;
                while (--i >= 0) {
                    byte c1 = s1[suffixIndex + i];
                    if (c1 >= (byte)65 && c1 <= (byte)90) { c1 += 32; }
                    byte c2 = s2[i]; 
                    if (c2 >= (byte)65 && c2 <= (byte)90) { c2 += 32; }
                    if (c1 != c2) { return false; }
                }
                return true;
            }
        }
    }

    
    /**
     * Keeps the low 8 bits of each char through the deprecated String.getBytes(int, int, byte[],
     * int). No charset encoding takes place, and the array length always equals s.length().
     */
    public static byte[] getAsciiBytes(String s)
    {
        if (s == null) {
            throw new NullPointerException();
        } else {
            int length = s.length();
            byte[] bytes = new byte[length];
            s.getBytes(0, length, bytes, 0);
            return bytes;
        }
    }
    
    /**
     * Unlike getAsciiBytes, this encodes with UTF-8, so each non-ASCII character takes several
     * bytes.
     */
    public static byte[] getUtf8Bytes(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }
    
    /**
     * bytes must not be null, because its length is read before the delegate's own null check.
     */
    public static String getAsciiString(byte[] bytes)
    {
        return getAsciiString(bytes, 0, bytes.length);
    }


    @SuppressWarnings("deprecation")
    public static String getAsciiString(byte[] bytes, int offset, int length)
    {
        if (bytes == null) {
            throw new NullPointerException();
        } else {
            // The deprecated constructor with hibyte 0 maps each byte b to the char (b & 0xff).
            // Bytes 0x80 to 0xFF become U+0080 to U+00FF instead of being decoded, which undoes
            // getAsciiBytes for chars below 256.
            return new String(bytes, 0, offset, length);
        }
    }
    
    public static String getUtf8String(byte[] bytes)
    {
        return getUtf8String(bytes, 0, bytes.length);
    }
    
    /**
     * The String constructor replaces malformed UTF-8 sequences instead of throwing.
     */
    public static String getUtf8String(byte[] bytes, int offset, int length)
    {
        return new String(bytes, offset, length, StandardCharsets.UTF_8);
    }
    
    
    /**
     * Relies on isBlank, so whitespace-only strings become null as well as empty ones. For
     * example, " \t" returns null while " a " is returned unchanged.
     */
    public static String normalizeEmptyToNull(String s)
    {
        if (!isBlank(s)) {
            return s;
        } else {
            return null;
        }
    }

    public static String normalizeNullToEmpty(String s)
    {
        if (s != null) {
            return s;
        } else {
            return "";
        }
    }

	/**
	 * A fixed English locale makes the result independent of the default locale, some of which map
	 * letters such as 'I' differently. A null input passes through as null.
	 */
	public static String toLowerCase(String s)
	{
		return (s != null ? s.toLowerCase(Locale.ENGLISH) : null);
	}

	public static String toUpperCase(String s)
	{
		return (s != null ? s.toUpperCase(Locale.ENGLISH) : null);
	}

    /**
     * Every match of LINE_BREAK_PATTERN becomes one space. A null s throws when the matcher is
     * created.
     */
    public static String convertToSingleLine(String s)
    {
        return LINE_BREAK_PATTERN.matcher(s).replaceAll(" ");
    }
    
    /**
     * Trimming happens after the line conversion and before the two further regex replacements
     * with a single space.
     */
    public static String convertToSingleSpaceAndSingleLine(String s)
    {
        return convertToSingleLine(s).
                    trim().
                    replaceAll("", " ").
                    replaceAll("", " ");
    }
    
    public static String composeCommaSeparatedString(Collection<?> items)
    {
        return composeCommaSeparatedString(items, null);
    }
    
    public static String composeCompactCommaSeparatedString(Collection<?> items)
    {
        return composeSeparatedString(items, "");
    }
    
    /**
     * When quote is non-null, it is written before and after every item, and the delimiter is
     * fixed.
     */
    public static String composeCommaSeparatedString(Collection<?> items, String quote)
    {
        return composeSeparatedString(items, "", quote);
    }
    
    public static String composeSeparatedString(Collection<?> items, String delimiter)
    {
        return composeSeparatedString(items, delimiter, null);
    }
    
    /**
     * Items are appended as String.valueOf would render them, so null items appear as "null". An
     * empty collection gives an empty string, and a null collection is rejected.
     */
    public static String composeSeparatedString(Collection<?> items, String delimiter, String quote)
    {
        Objects.requireNonNull(items);
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            // The delimiter depends on the builder already holding text. Leading items that render
            // as empty text therefore add no delimiter: items ["", "a"] with delimiter "," and no
            // quote give "a".
            if (builder.length() > 0) {
                builder.append(delimiter);
            }
            if (quote != null) {
                builder.append(quote);
            }
            builder.append(item);
            if (quote != null) {
                builder.append(quote);
            }
        }
        return builder.toString();
    }
    
    public static List<String> parseCommaSeparatedValuesAsList(String s)
    {
        return parseSeparatedValuesAsList(s, COMMA_SEPARATED_VALUES_PATTERN);
    }
    
    public static List<String> parseSeparatedValuesAsList(String s, Pattern separatorPattern)
    {
        // Arrays.asList is fixed-size, so its contents are copied into an ArrayList that the
        // caller can grow or shrink.
        return new ArrayList<>(Arrays.asList(parseSeparatedValues(s, separatorPattern)));
    }
    
    public static Set<String> parseCommaSeparatedValuesAsSet(String s)
    {
        return parseSeparatedValuesAsSet(s, COMMA_SEPARATED_VALUES_PATTERN);
    }
    
    public static Set<String> parseCommaSeparatedValuesAsOrderedSet(String s)
    {
        return parseSeparatedValuesAsOrderedSet(s, COMMA_SEPARATED_VALUES_PATTERN);
    }
    
    /**
     * HashSet drops duplicates and keeps no order. The ordered variant below uses LinkedHashSet to
     * keep the order of first occurrence.
     */
    public static Set<String> parseSeparatedValuesAsSet(String s, Pattern separatorPattern)
    {
        return parseSeparatedValuesAsSet(s, separatorPattern, new HashSet<>());
    }
    
    public static Set<String> parseSeparatedValuesAsOrderedSet(String s, Pattern separatorPattern)
    {
        return parseSeparatedValuesAsSet(s, separatorPattern, new LinkedHashSet<>());
    }
    
    /**
     * Adds into the set the caller chose, so that set's type decides ordering and how duplicates
     * are handled.
     */
    private static Set<String> parseSeparatedValuesAsSet(String s, Pattern separatorPattern, Set<String> set)
    {
        Collections.addAll(set, parseSeparatedValues(s, separatorPattern));
        return set;
    }
    
    public static String[] parseCommaSeparatedValues(String s)
    {
        return parseSeparatedValues(s, COMMA_SEPARATED_VALUES_PATTERN);
    }

    public static String[] parseSeparatedValues(String s, Pattern separatorPattern)
    {
        // Trimming first lets blank input return an empty array instead of split's result for
        // empty input, a one-element array holding "". Pattern.split drops trailing empty strings,
        // and a null s throws here.
        s = s.trim();
        if (s.length() == 0) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        } else {
            return separatorPattern.split(s);
        }
    }
    
    public static String getFirstItemFromSpaceSeparatedList(String list) {
        // A null list is rejected before trim is called.
        Objects.requireNonNull(list);
        return SPACE_SEPARATED_VALUES_PATTERN.split(list.trim())[0];
    }
	
    /**
     * Removes all space characters from the string.
     * @param str
     * @return
     */
    public static String removeSpaces(String str) {
        // Only U+0020 is removed; tabs, line breaks and other whitespace stay.
        return str.replace(" ", "");
    }

    /**
     * The builder is sized to the final length up front. "ab" with n = 3 gives "ababab", and n = 0
     * gives an empty string.
     */
    public static String nTimes(String s, int n) {
        StringBuilder b = new StringBuilder(n * s.length());
        for (int i = 0; i < n; i++) {
            b.append(s);
        }
        return b.toString();
    }

    /**
     * A null str, or one no longer than length, is returned as it is. Otherwise only the first
     * length chars are kept, so ("abcdef", 3) gives "abc".
     */
    public static String truncate(String str, int length) {
        if (str != null && str.length() > length) {
            return str.substring(0, length);
        } else {
            return str;
        }
    }

    public static String addTrailingSlash(String value) {
        return value + (value.endsWith("") ? "" : "");
    }

    /**
     * Splits the string into an array using apache StringUtils#split.
     * @param values
     * @return
     */
    public static String[] stringToArray(String values) {
        return StringUtils.split(values, "");
    }

    /**
     * Appends a fixed suffix only when the string is cut. Unlike truncate, a null string throws.
     */
    public static String truncateWithThreeDots(String string, int length) {
        if (string.length() > length) {
            return string.substring(0, length) + "";
        } else {
            return string;
        }
    }

    /**
     * Title-cases the first char and lower-cases the rest with the English locale, so "hELLO"
     * gives "Hello". An empty name is returned as it is, and null throws.
     */
    public static String firstCharToTitleCase(String name) {
        final String titleCaseName;
        if (name.length() > 0) {
            titleCaseName = Character.toTitleCase(name.charAt(0)) + toLowerCase(name.substring(1));
        } else {
            titleCaseName = name;
        }
        return titleCaseName;
    }

    public static String stripFileSystemIncompatibleCharacters(String string) {
        return string.
                replace("", "").
                replaceAll("", "");
    }

    /**
     * Groups digits by hand, independent of locale. The digits after any minus sign split into a
     * lead group of 1 to 3 digits, followed by full groups of three that are each preceded by a
     * comma. For -1234567: s is "-1234567", signLength is 1, there are 7 digits, the lead group is
     * 7 % 3 = 1 and commaCount is 2, giving "-" + "1" + ",234" + ",567".
     */
    public static String formatNumberWithCommas(long n) {
        String s = Long.toString(n);
        int signLength = n < 0 ? 1 : 0;
        int length = s.length() - signLength;
        int leadGroupLength = length % 3;
        int commaCount = length / 3;
        // When the digit count is a multiple of 3, the lead group is a full 3 and one comma fewer
        // is needed. So 123456 gives "123,456".
        if (leadGroupLength == 0) {
            leadGroupLength = 3;
            commaCount--;
        }
        // Numbers of up to three digits, such as 999 or -42, need no comma and are returned as
        // Long.toString gave them.
        if (commaCount == 0) {
            return s;
        }
        else {
            StringBuilder builder = new StringBuilder(s.substring(0, signLength));
            int i = signLength;
            while (--leadGroupLength >= 0) {
                builder.append(s.charAt(i++));
            }
            while (--commaCount >= 0) {
                builder.append(',');
                builder.append(s.charAt(i++));
                builder.append(s.charAt(i++));
                builder.append(s.charAt(i++));
            }
            return builder.toString();
        }
    }

    /**
     * Compiles regex on every call, so an invalid pattern throws PatternSyntaxException. The
     * result is the start index of the first match, or -1.
     */
    public static int indexOfRegex(String str, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return matcher.start();
        } else {
            return -1;
        }
    }

    public static String spaceContainsToCamelHumps(String source) {
        return toCamelHumps(SPACE_FOLLOWED_BY_CHAR, source);
    }
    
    public static String snakeCaseToCamelHumps(String source) {
        return toCamelHumps(SNAKE_CASE_PATTERN, source);
    }
    
    /**
     * Lower-cases the whole source, then replaces each whole match with its first capture group,
     * trimmed and upper-cased. Any part of a match outside that group is dropped.
     */
    private static String toCamelHumps(Pattern regexPattern, String source)
    {
        Matcher matcher = regexPattern.matcher(toLowerCase(source));
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String group = matcher.group(1).trim();
            matcher.appendReplacement(
                    buffer,
                    toUpperCase(group));
        }
        // An input with no match returns the original source, not the lower-cased text, so it
        // keeps its case.
        if (buffer.length() == 0) {
            return source;
        }
        // Copies the text after the last match, which appendReplacement leaves out.
        matcher.appendTail(buffer);
        return buffer.toString();
    }
}
