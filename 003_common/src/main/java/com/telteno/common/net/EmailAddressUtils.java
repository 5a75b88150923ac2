/*
 * Validates e-mail addresses by splitting at the first '@' and checking both sides with the DNS
 * name rules, so the local part follows the same character and dot rules as a host name.
 */
package com.telteno.common.net;

public abstract class EmailAddressUtils {

    public static boolean isValidEmailAddress(String address) {
        return isValidEmailAddress(address, 0, address.length());
    }


    public static boolean isValidEmailAddress(String address, int emailBegin, int emailEnd) {
        int atIndex = address.indexOf('@', emailBegin);
        return !atIsOutOfRange(atIndex, emailEnd) && !atIsOnTheEdge(atIndex, emailBegin, emailEnd)
                && DnsNameUtils.isValidDnsName(address, emailBegin, atIndex)
                && DnsNameUtils.isValidDnsName(address, atIndex + 1, emailEnd);
    }


    private static boolean atIsOnTheEdge(int atIndex, int emailBegin, int emailEnd) {
        return atIndex == emailBegin || atIndex == emailEnd - 1;
    }


    private static boolean atIsOutOfRange(int atIndex, int emailEnd) {
        return atIndex == -1 || atIndex >= emailEnd;
    }


    public static boolean isValidEmailAddressList(String addressList, String delimiter) {
        addressList = addressList.trim();
        final int len = addressList.length();
        if (len == 0) {
            return false;
        }
        // The delimiter is a regular expression; split drops trailing empty items, but an empty
        // item anywhere else fails.
        for (final String address : addressList.split(delimiter)) {
            if (!isValidEmailAddress(address.trim())) {
                return false;
            }
        }
        return true;
    }


    public static boolean isValidEmailAddressSpecialChar(char ch) {
        return DnsNameUtils.isValidDnsNameSpecialChar(ch) || ch == '@';
    }


    public static boolean isValidEmailAddressChar(char ch) {
        return DnsNameUtils.isValidDnsNameChar(ch) || ch == '@';
    }


    public static boolean emailAddressListsIntersect(String list1, String list2) {
        return DnsNameUtils.dnsNameListsIntersect(list1, list2);
    }

}
