/*
 * Static string helpers built on Apache Commons Lang's StringUtils: null-tolerant and ASCII
 * case-insensitive comparisons on strings and byte ranges, byte conversions, parsing of comma- or
 * pattern-separated text into lists and sets, joining collections into delimited text, and number
 * formatting. The parse methods share one trim-then-split path. The compose methods share one
 * rule: a separator is written only once the builder already holds text. The compiled patterns and
 * case converters are immutable shared constants.
 */
package com.telteno.common.lang;

import com.telteno.common.util.Converter;

import java.nio.charset.StandardCharsets;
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

@SuppressWarnings("restriction")
public final class StringUtils extends org.apache.commons.lang3.StringUtils {

  /**
   * In MULTILINE mode $ matches just before a line terminator, the lazy .+? takes the terminator
   * (DOTALL lets . match it), and the match stops at the next line start or the end of input, so
   * "a\nb" becomes "a b".
   */
  private static final Pattern LINE_BREAK_PATTERN =
      Pattern.compile("$.+?(^|\\z)", Pattern.MULTILINE | Pattern.DOTALL);

  /**
   * Splits on a comma together with any whitespace around it, so "a , b" yields "a" and "b".
   */
  private static final Pattern COMMA_SEPARATED_VALUES_PATTERN =
      Pattern.compile("\\s*,\\s*");

  /**
   * Two null references give true, and a null s1 with a non-null s2 gives false. A non-null s1
   * defers to String.equalsIgnoreCase, which returns false for a null s2.
   */
  public static boolean equalIgnoreCase(final String s1, final String s2) {
    return s1 == s2 || s1 != null && s1.equalsIgnoreCase(s2);
  }

  /**
   * Checks that the range lengths match, then compares characters from the end backwards. Begin is
   * inclusive and end is exclusive, and an index out of range throws from charAt.
   */
  public static boolean substringsEqual(
      final String s1,
      final int begin1,
      final int end1,
      final String s2,
      final int begin2,
      final int end2) {
    if (end1 - begin1 != end2 - begin2) {
      return false;
    }
    // i starts at end1 and is decremented before use, so the first pair compared is s1[end1-1] and
    // s2[end2-1].
    for (int i = end1, j = end2 - 1; --i >= begin1; --j) {
      if (s1.charAt(i) != s2.charAt(j)) {
        return false;
      }
    }
    return true;
  }

  /**
   * The first differing char decides by its code difference, otherwise the shorter range sorts
   * first: "abc" vs "abd" gives 'c'-'d' = -1, and "ab" vs "abc" gives 2-3 = -1.
   */
  public static int compareSubstrings(
      final String s1,
      final int begin1,
      final int end1,
      final String s2,
      final int begin2,
      final int end2) {
    final int len1 = end1 - begin1;
    final int len2 = end2 - begin2;
    int n = Math.min(len1, len2);
    int i1 = begin1;
    int i2 = begin2;
    while (n-- != 0) {
      final char c1 = s1.charAt(i1++);
      final char c2 = s2.charAt(i2++);
      if (c1 != c2) {
        return c1 - c2;
      }
    }
    return len1 - len2;
  }

  /**
   * Differing chars are compared again after upper-casing and then after lower-casing, which
   * matches letters whose case mappings are not one-to-one. The result is the lower-cased
   * difference.
   */
  public static int compareSubstringsIgnoreCase(
      final String s1,
      final int begin1,
      final int end1,
      final String s2,
      final int begin2,
      final int end2) {
    final int len1 = end1 - begin1;
    final int len2 = end2 - begin2;
    int n = Math.min(len1, len2);
    int i1 = begin1;
    int i2 = begin2;
    while (n-- != 0) {
      char c1 = s1.charAt(i1++);
      char c2 = s2.charAt(i2++);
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

  /**
   * Only 'A' to 'Z' are folded, so non-ASCII letters must match exactly. A length mismatch returns
   * before any character is read.
   */
  public static boolean asciiStringsEqualIgnoreCase(final String s1, final String s2) {
    if (s1 == s2) {
      return true;
    }

    if (s1 != null && s2 != null) {
      final int len = s1.length();
      if (s2.length() != len) {
        return false;
      }

      for (int i = len; --i >= 0;) {
        char c1 = s1.charAt(i);
        if (c1 >= 'A' && c1 <= 'Z') {
          c1 += 'a' - 'A';
        }
        char c2 = s2.charAt(i);
        if (c2 >= 'A' && c2 <= 'Z') {
          c2 += 'a' - 'A';
        }
        if (c1 != c2) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Compares the range of s1 against the whole of s2, so s2 must not be null because its length is
   * read here.
   */
  public static boolean asciiStringsEqualIgnoreCase(final byte[] s1, final int offset1,
      final int length1, final byte[] s2) {
    return asciiStringsEqualIgnoreCase(s1, offset1, length1, s2, 0, s2.length);
  }

  /**
   * Bytes above 0x7F are negative as Java bytes, so they never fall in the folded 'A' to 'Z'
   * range. The same array with equal offset and length short-circuits to true, and so do two
   * nulls.
   */
  public static boolean asciiStringsEqualIgnoreCase(final byte[] s1, final int offset1,
      final int length1, final byte[] s2, final int offset2, final int length2) {
    if (s1 == s2 && offset1 == offset2 && length1 == length2) {
      return true;
    }

    if (s1 != null && s2 != null) {
      if (length2 != length1) {
        return false;
      }

      // i1 and i2 walk both ranges backwards in step, from the last index down to their offsets.
      for (int i1 = length1 + offset1, i2 = length1 + offset2; --i1 >= offset1;) {
        --i2;
        byte c1 = s1[i1];
        if (c1 >= 'A' && c1 <= 'Z') {
          c1 += 'a' - 'A';
        }
        byte c2 = s2[i2];
        if (c2 >= 'A' && c2 <= 'Z') {
          c2 += 'a' - 'A';
        }
        if (c1 != c2) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Tests whether s1[offset1, offset1+length1) begins with all of s2, ignoring ASCII case. An
   * empty s2 matches any non-null s1, and an s2 longer than the range never matches.
   */
  public static boolean asciiStringStartsWithIgnoreCase(final byte[] s1, final int offset1,
      final int length1, final byte[] s2) {

    // handle null arguments
    if (s1 == null && s2 == null) {
      return true;
    }

    // handle identical arguments
    if (s1 == s2 && offset1 == 0 && length1 == s2.length) {
      return true;
    }

    // Exactly one null falls through to the final false.
    if (s1 != null && s2 != null) {
      final int len = s2.length;
      if (len > length1) {
        return false;
      }

      for (int i = len; --i >= 0;) {
        byte c1 = s1[i + offset1];
        if (c1 >= 'A' && c1 <= 'Z') {
          c1 += 'a' - 'A';
        }
        byte c2 = s2[i];
        if (c2 >= 'A' && c2 <= 'Z') {
          c2 += 'a' - 'A';
        }
        if (c1 != c2) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * s2 is compared against the last s2.length bytes of the range. With offset1 2, length1 6 and a
   * 3-byte s2, suffixIndex is 2+6-3 = 5, so s1[5..7] are compared.
   */
  public static boolean asciiStringEndsWithIgnoreCase(final byte[] s1, final int offset1,
      final int length1, final byte[] s2) {

    // handle null arguments
    if (s1 == null && s2 == null) {
      return true;
    }

    // handle identical arguments
    if (s1 == s2 && offset1 == 0 && length1 == s2.length) {
      return true;
    }

    if (s1 != null && s2 != null) {
      final int len = s2.length;
      if (len > length1) {
        return false;
      }

      final int suffixIndex = offset1 + length1 - len;
      for (int i = len; --i >= 0;) {
        byte c1 = s1[suffixIndex + i];
        if (c1 >= 'A' && c1 <= 'Z') {
          c1 += 'a' - 'A';
        }
        byte c2 = s2[i];
        if (c2 >= 'A' && c2 <= 'Z') {
          c2 += 'a' - 'A';
        }
        if (c1 != c2) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * The deprecated getBytes(int,int,byte[],int) keeps only the low 8 bits of each char, giving one
   * byte per char with no charset encoding.
   */
  public static byte[] getAsciiBytes(final String s) {
    if (s == null) {
      throw new NullPointerException();
    }
    final int length = s.length();
    final byte[] bytes = new byte[length];
    s.getBytes(0, length, bytes, 0);
    return bytes;
  }

  public static String getAsciiString(final byte[] bytes) {
    return getAsciiString(bytes, 0, bytes.length);
  }

  public static String getAsciiString(final byte[] bytes, final int offset, final int length) {
    if (bytes == null) {
      throw new NullPointerException();
    }
    // The deprecated constructor with hibyte 0 turns each byte b into the char (b & 0xFF).
    return new String(bytes, 0, offset, length);
  }

  /**
   * Calls this class's own isEmpty(String), so a whitespace-only string also counts as empty.
   */
  public static boolean isNullOrEmpty(final String s) {
    return s == null || isEmpty(s);
  }

  /**
   * Any other string is returned unchanged and untrimmed.
   */
  public static String normalizeEmptyToNull(final String s) {
    if (isNullOrEmpty(s)) {
      return null;
    } else {
      return s;
    }
  }

  public static String intern(final String s) {
    if (s == null) {
      return null;
    } else {
      return s.intern();
    }
  }

  /**
   * trim drops chars up to U+0020 first, so blank text counts as empty, and null throws. For a
   * String argument this overload is chosen over the inherited isEmpty(CharSequence).
   */
  public static boolean isEmpty(final String s) {
    return s.trim().length() == 0;
  }

  public static boolean isMultilineString(final String s) {
    for (int i = s.length(); --i >= 0;) {
      if (Character.getType(s.charAt(i)) == Character.LINE_SEPARATOR) {
        return true;
      }
    }
    return false;
  }

  /**
   * The mask 0xFF80 keeps bits 7 and up, so any char above 0x7F gives false. An empty string gives
   * true.
   */
  public static boolean isAsciiString(final String s) {
    for (int i = s.length(); --i >= 0;) {
      final char c = s.charAt(i);
      if ((c & 0xFF80) != 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * The mask 0xFF00 rejects chars above 0xFF, and an empty string gives true.
   */
  public static boolean isLatin1String(final String s) {
    for (int i = s.length(); --i >= 0;) {
      final char c = s.charAt(i);
      if ((c & 0xFF00) != 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * A null input throws from matcher.
   */
  public static String convertToSingleLine(final String s) {
    return LINE_BREAK_PATTERN.matcher(s).replaceAll(" ");
  }

  /**
   * The returned list is read-only and keeps the values' order and repeats.
   */
  public static List<String> parseCommaSeparatedValuesAsList(final String s) {
    return Collections.unmodifiableList(parseCommaSeparatedValues(s));
  }

  /**
   * The values pass through a HashSet before being wrapped read-only, so repeats collapse and
   * order is lost.
   */
  public static Set<String> parseCommaSeparatedValuesAsSet(final String s) {
    return Collections.unmodifiableSet(new HashSet<String>(parseCommaSeparatedValues(s)));
  }

  public static void addParsedCommaSeparatedValues(
      final String s, final Collection<String> values) {
    values.addAll(parseCommaSeparatedValues(s));
  }

  /**
   * Trimming first stops outer spaces from producing empty values, and blank input gives an empty
   * list rather than one empty string. Pattern.split drops trailing empty values, so "a,b," yields
   * [a, b], while a leading comma keeps an empty first value. The result is a fixed-size list
   * backed by the split array.
   */
  private static List<String> parseCommaSeparatedValues(String s) {
    s = s.trim();
    if (s.length() == 0) {
      return Collections.<String> emptyList();
    }
    return Arrays.asList(COMMA_SEPARATED_VALUES_PATTERN.split(s));
  }

  /**
   * Wraps each item in single quotes, so [a, b] gives 'a', 'b'.
   */
  public static String composeCommaSeparatedString(final Collection<?> items) {
    return composeCommaSeparatedString(items, "'");
  }

  /**
   * A null quotes writes items bare, and an empty collection gives an empty string.
   */
  public static String composeCommaSeparatedString(
      final Collection<?> items, final String quotes) {
    final StringBuilder builder = new StringBuilder();
    for (final Object item : items) {
      if (builder.length() > 0) {
        builder.append(", ");
      }
      if (quotes != null) {
        builder.append(quotes);
      }
      builder.append(item);
      if (quotes != null) {
        builder.append(quotes);
      }
    }
    return builder.toString();
  }

  /**
   * For [a, b, c] with a limit of 2, the counter reaches 0 at c, giving 'a', 'b'... with the dots
   * added straight after the last quote. With exactly two items no ellipsis is added. An empty
   * collection or a limit below 1 makes the condition passed to checkParam false.
   */
  public static String composeCommaSeparatedString(
      final Collection<?> items, int maxItemsToProcess) {
    AssertionUtils.checkParam(items.size() > 0);
    AssertionUtils.checkParam(maxItemsToProcess > 0);

    final StringBuilder builder = new StringBuilder();
    for (final Object item : items) {

      // The post-decrement means the test sees how many items were still allowed before this one.
      if (maxItemsToProcess-- <= 0) {
        builder.append("...");
        break;
      }

      if (builder.length() > 0) {
        builder.append(", ");
      }

      builder.append("'");
      builder.append(item);
      builder.append("'");
    }

    return builder.toString();
  }

  /**
   * Every item, including the last, is followed by "\n".
   */
  public static String composeNewLineSeparatedString(final Collection<?> items) {
    final StringBuilder builder = new StringBuilder();
    for (final Object item : items) {
      builder.append(item);
      builder.append("\n");
    }
    return builder.toString();
  }

  /**
   * Uses the default locale, unlike toLowerCase below, which pins Locale.ENGLISH. A null name
   * throws.
   */
  public static final Converter<String, String> TO_LOWER_CASE_CONVERTER =
      new Converter<String, String>() {
        public String convert(final String name) {
          return name.toLowerCase();
        }
      };

  public static final Converter<String, String> TO_UPPER_CASE_CONVERTER =
      new Converter<String, String>() {
        public String convert(final String name) {
          return name.toUpperCase();
        }
      };

  /**
   * The builder is pre-sized to n times the length, so a negative n makes that capacity negative
   * and throws. An n of 0 gives an empty string.
   */
  public static String nTimes(final String s, final int n) {
    final StringBuilder b = new StringBuilder(n * s.length());
    for (int i = 0; i < n; ++i) {
      b.append(s);
    }
    return b.toString();
  }

  /**
   * The rest of the string is lower-cased in the default locale, so "hELLO" becomes "Hello". An
   * empty name is returned as is.
   */
  public static String firstCharToTitleCase(final String name) {
    String titleCaseName;
    if (name.length() > 0) {
      titleCaseName = Character.toTitleCase(name.charAt(0)) + name.substring(1).toLowerCase();
    } else {
      titleCaseName = name;
    }
    return titleCaseName;
  }

    public static String getUtf8String(byte[] bytes)
    {
        return getUtf8String(bytes, 0, bytes.length);
    }

    /**
     * This constructor replaces malformed UTF-8 sequences with the replacement character instead
     * of throwing.
     */
    public static String getUtf8String(byte[] bytes, int offset, int length)
    {
        return new String(bytes, offset, length, StandardCharsets.UTF_8);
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
	 * Locale.ENGLISH keeps the result independent of the default locale, and null passes through.
	 */
	public static String toLowerCase(String s)
	{
		return (s != null ? s.toLowerCase(Locale.ENGLISH) : null);
	}

	public static String toUpperCase(String s)
	{
		return (s != null ? s.toUpperCase(Locale.ENGLISH) : null);
	}

    public static String composeCompactCommaSeparatedString(Collection<?> items)
    {
        return composeSeparatedString(items, "");
    }

    public static String composeSeparatedString(Collection<?> items, String delimiter)
    {
        return composeSeparatedString(items, delimiter, null);
    }

    /**
     * Items are written through their string form, so a null item appears as "null".
     */
    public static String composeSeparatedString(Collection<?> items, String delimiter, String quote)
    {
        Objects.requireNonNull(items);
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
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

    public static Set<String> parseCommaSeparatedValuesAsOrderedSet(String s)
    {
        return parseSeparatedValuesAsOrderedSet(s, COMMA_SEPARATED_VALUES_PATTERN);
    }

    /**
     * The LinkedHashSet keeps each value's first occurrence in input order and drops later
     * repeats, so "b, a, b" gives [b, a].
     */
    public static Set<String> parseSeparatedValuesAsOrderedSet(String s, Pattern separatorPattern)
    {
        return parseSeparatedValuesAsSet(s, separatorPattern, new LinkedHashSet<>());
    }

    private static Set<String> parseSeparatedValuesAsSet(String s, Pattern separatorPattern, Set<String> set)
    {
        Collections.addAll(set, parseSeparatedValues(s, separatorPattern));
        return set;
    }

    /**
     * Blank input gives the shared empty array rather than an array holding one empty string.
     */
    public static String[] parseSeparatedValues(String s, Pattern separatorPattern)
    {
        s = s.trim();
        if (s.length() == 0) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        } else {
            return separatorPattern.split(s);
        }
    }

    /**
     * Removes all space characters from the string.
     * @param str
     * @return
     */
    public static String removeSpaces(String str) {
        // Only U+0020 is removed, so tabs and other whitespace stay.
        return str.replace(" ", "");
    }

    /**
     * The leading group takes length % 3 digits, or 3 when that is 0, and a comma precedes each
     * later group of three. For -1234567 the sign length is 1 with 7 digits, giving a lead group
     * of 1 and 2 commas, so the result is "-1,234,567". For 999 the comma count drops to 0 and the
     * text returns unchanged.
     */
    public static String formatNumberWithCommas(long n) {
        String s = Long.toString(n);
        int signLength = n < 0 ? 1 : 0;
        int length = s.length() - signLength;
        int leadGroupLength = length % 3;
        int commaCount = length / 3;
        if (leadGroupLength == 0) {
            leadGroupLength = 3;
            commaCount--;
        }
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
     * The pattern is compiled on each call, so an invalid regex throws PatternSyntaxException.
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

  private StringUtils() {}
}
