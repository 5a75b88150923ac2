/*
 * Checks host names label by label: the range is cut at each '.', and every label must be
 * non-empty, hold only letters or digits below 256 or '-', '.', '_', and neither start nor end
 * with one of those three. isValidList applies the same check to each space-separated name.
 */
package com.telteno.common.net;

@SuppressWarnings("restriction")
public final class DNSName {

  public static boolean isValid(String dnsName) {
    return isValid(dnsName, 0, dnsName.length());
  }

  /**
   * A '.' found beyond dnsEnd is clamped to dnsEnd, so only the given range is read. For "ab.cd"
   * the loop checks "ab" and the final call checks "cd". A trailing dot leaves an empty last
   * label, which fails.
   */
  public static boolean isValid(String dnsName, int dnsBegin, int dnsEnd) {
    int begin = dnsBegin;

    int end = dnsName.indexOf('.', begin);
    if (end == -1 || end > dnsEnd) {
      end = dnsEnd;
    }

    while(end < dnsEnd) {
      if (!isPartValid(dnsName, begin, end)) {
        return false;
      }
      begin = end + 1;
      end = dnsName.indexOf('.', begin);
      if (end == -1 || end > dnsEnd) {
        end = dnsEnd;
      }
    }

    return isPartValid(dnsName, begin, end);
  }

  private static boolean isPartValid(String dnsName, int begin, int end) {
    final int len = end - begin;
    if (len == 0) {
      return false;
    } else if (len > 0 &&
        (isValidSpecialChar(dnsName.charAt(begin)) ||
        isValidSpecialChar(dnsName.charAt(end - 1)))) {
      return false;
    }

    for (int i = end; --i >= begin;) {
      if (!isValidChar(dnsName.charAt(i))) {
        return false;
      }
    }

    return true;
  }

  /**
   * Runs of spaces are skipped, and an all-space string returns false. Trailing spaces after a
   * name are accepted, so "a.com  b.org " is valid.
   */
  public static boolean isValidList(String dnsNameList) {
    int len = dnsNameList.length();
    if (len == 0) {
      return false;
    }

    boolean firstItem = true;
    for (int begin = 0, end; begin < len; begin = end + 1) {
      while (begin < len && dnsNameList.charAt(begin) == ' ') {
        begin++;
      }

      if (begin == len) {
        return !firstItem;
      } else {
        firstItem = false;
      }

      end = dnsNameList.indexOf(' ', begin);
      if (end == -1) {
        end = len;
      }

      if (!isValid(dnsNameList, begin, end)) {
        return false;
      }
    }

    return true;
  }

  public static boolean isValidSpecialChar(char ch) {
    if (ch == '-') return true;
    if (ch == '.') return true;
    if (ch == '_') return true;
    return false;
  }

  public static boolean isValidChar(char ch) {
    return ch < 256 && Character.isLetterOrDigit(ch) || isValidSpecialChar(ch);
  }

  private DNSName() {
  }
}
