/*
 * Checks addresses of the form local@domain, where both halves must pass DNSName's label rules.
 * Lists of them are space-separated and checked as DNSName.isValidList does.
 */
package com.telteno.common.net;

@SuppressWarnings("restriction")
public final class EmailAddress {

  public static boolean isValid(String address) {
    return isValid(address, 0, address.length());
  }

  /**
   * The first '@' in the range is used, and it may not be the range's first or last char. A second
   * '@' lands in the domain half and fails there, and a local part such as "a+b" fails too.
   */
  public static boolean isValid(String address, int emailBegin, int emailEnd) {
    int atIndex = address.indexOf('@', emailBegin);
    if (atIndex == -1 || atIndex >= emailEnd ||
        atIndex == emailBegin || atIndex == emailEnd - 1) {
      return false;
    }

    return DNSName.isValid(address, emailBegin, atIndex) &&
        DNSName.isValid(address,  atIndex + 1, emailEnd);
  }

  public static boolean isValidList(String addressList) {
    int len = addressList.length();
    if (len == 0) {
      return false;
    }

    boolean firstItem = true;
    for (int begin = 0, end; begin < len; begin = end + 1) {
      while (begin < len && addressList.charAt(begin) == ' ') {
        begin++;
      }

      if (begin == len) {
        return !firstItem;
      } else {
        firstItem = false;
      }

      end = addressList.indexOf(' ', begin);
      if (end == -1) {
        end = len;
      }

      if (!isValid(addressList, begin, end)) {
        return false;
      }
    }

    return true;
  }

  public static boolean isValidSpecialChar(char ch) {
    return DNSName.isValidSpecialChar(ch) || ch == '@';
  }

  public static boolean isValidChar(char ch) {
    return DNSName.isValidChar(ch) || ch == '@';
  }

  private EmailAddress() {
  }
}
