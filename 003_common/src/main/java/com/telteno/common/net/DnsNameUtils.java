/*
 * Checks host-style names, and space-separated lists of them, character by character without any
 * lookup. A name is split at dots into parts within a given [begin, end) range. Each part must be
 * non-empty, must not start with '-' or '.', must not end with '-', '.' or '_', and may hold only
 * Latin-1 letters and digits plus those three special characters.
 */
package com.telteno.common.net;

import java.util.StringTokenizer;

public abstract class DnsNameUtils {

    public static boolean isValidDnsName(String dnsName) {
        return isValidDnsName(dnsName, 0, dnsName.length());
    }


    /**
     * Example: for "ab.c" over 0..4 the loop checks "ab" and the final call checks "c"; "ab."
     * fails because its last part is empty. Dots beyond dnsEnd are ignored.
     */
    public static boolean isValidDnsName(String dnsName, int dnsBegin, int dnsEnd) {
        int begin = dnsBegin;
        int end = dnsName.indexOf('.', begin);
        if (end == -1 || end > dnsEnd) {
            end = dnsEnd;
        }
        while (end < dnsEnd) {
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
        int len = end - begin;
        if (len == 0) {
            return false;
        }
        if (len > 0) {
            if (isInvalidDnsStartingChar(dnsName.charAt(begin)) || isValidDnsNameSpecialChar(dnsName.charAt(end - 1))) {
                return false;
            }
        }
        for (int i = end; --i >= begin;) {
            if (!isValidDnsNameChar(dnsName.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    private static boolean isInvalidDnsStartingChar(char ch) {
        return ch == '-' || ch == '.';
    }


    public static boolean isValidDnsNameList(String dnsNameList) {
        final int len = dnsNameList.length();
        if (len == 0) {
            return false;
        }
        boolean firstItem = true;
        for (int begin = 0; begin < len;) {
            // Runs of spaces are skipped; a list of only spaces is invalid, while trailing spaces
            // after a name are accepted.
            for (; begin < len && dnsNameList.charAt(begin) == ' '; begin++);
            if (begin == len) {
                return !firstItem;
            }
            firstItem = false;
            int end = dnsNameList.indexOf(' ', begin);
            if (end == -1) {
                end = len;
            }
            if (!isValidDnsName(dnsNameList, begin, end)) {
                return false;
            }
            begin = end + 1;
        }
        return true;
    }


    public static boolean isValidDnsNameSpecialChar(char ch) {
        if (ch == '-') {
            return true;
        }
        if (ch == '.') {
            return true;
        }
        if (ch == '_') {
            return true;
        }
        return false;
    }


    public static boolean isValidDnsNameChar(char ch) {
        // The 0x100 bound keeps letters within Latin-1, so é passes but letters of other scripts
        // do not.
        return ch < 0x100 && Character.isLetterOrDigit(ch) || isValidDnsNameSpecialChar(ch);
    }


    /**
     * Tokens are split on any whitespace and compared ignoring case; every pair is tried, so the
     * cost grows with the product of the list sizes. Null or blank lists never intersect.
     */
    public static boolean dnsNameListsIntersect(String list1, String list2) {
        if (list1 == null || list1.trim().length() <= 0 || list2 == null || list2.trim().length() <= 0) {
            return false;
        }
        final StringTokenizer stList1 = new StringTokenizer(list1);
        while (stList1.hasMoreTokens()) {
            final String dns1 = stList1.nextToken();
            final StringTokenizer stList2 = new StringTokenizer(list2);
            while (stList2.hasMoreTokens()) {
                final String dns2 = stList2.nextToken();
                if (dns1.equalsIgnoreCase(dns2)) {
                    return true;
                }
            }
        }
        return false;
    }

}
