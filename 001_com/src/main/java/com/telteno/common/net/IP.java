package com.telteno.common.net;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;

import java.util.StringTokenizer;

/**
 * This class contains methods for checking if one or many IP addresses are valid IP addresses.
 */

public final class IP
{
    /**
     * The method receives one IP address in dot notation (a.b.c.d) and determines if the given IP address is a valid
     * IP address. Valid IP addresses are the items of the range 0.0.0.0 to 255.255.255.255. Note: Even if the return
     * value is <code>true</code>, some of the IP addresses may still not be valid in certain contexts. For example,
     * 0.0.0.0, 127.0.0.1, and 255.255.255.255.
     *
     * @param clientIP The IP address to be verified.
     * @return The return value is true if the given IP address is a valid IP address. If the given IP
     *         address is not valid, false is returned.
     */
    public static boolean isValid(String clientIP)
    {
        return isValid(clientIP, 0, clientIP.length());
    }


    /** 
     * The method receives one IP address in dot notation (a.b.c.d) and determines if the given IP address is a valid
     * IP address. Valid IP addresses are the items of the range 0.0.0.0 to 255.255.255.255. Note: Even if the return
     * value is <code>true</code>, some of the IP addresses may still not be valid in certain contexts. For example,
     * 0.0.0.0, 127.0.0.1, and 255.255.255.255.
     *
     * @param clientIP The string that containing the IP address to be verified.
     * @param ipBegin The index of the first character of the given IP.
     * @param ipEnd The index of the last (exclusive) character of the given IP.
     * @return The return value is true if the given IP address is a valid IP address. If the given IP
     *         address is not valid, false is returned.
     */
    public static boolean isValid(String clientIP, int ipBegin, int ipEnd)
    {
        try
        {
           // The search for a dot starts at ipBegin but is not bounded by ipEnd. A dot found at or
           // past ipEnd means this octet is missing within the slice.
           int end = clientIP.indexOf('.', ipBegin);
            if ((end == -1) || (end >= ipEnd))
            {
                return false;
            }
            
            int ip = IntegerUtils.parseInt(clientIP, ipBegin, end);
            if ((ip < 0) || (ip > 255))
            {
                return false;
            }
            int begin = end + 1;
            
            end = clientIP.indexOf('.', begin);
            if ((end == -1) || (end >= ipEnd))
            {
                return false;
            }
            
            ip = IntegerUtils.parseInt(clientIP, begin, end);
            if ((ip < 0) || (ip > 255))
            {
                return false;
            }
            begin = end + 1;
            
            end = clientIP.indexOf('.', begin);
            if ((end == -1) || (end >= ipEnd))
            {
                return false;
            }
            
            ip = IntegerUtils.parseInt(clientIP, begin, end);
            if ((ip < 0) || (ip > 255))
            {
                return false;
            }
            
            begin = end + 1;
            // The last octet runs up to ipEnd. Any extra dot, as in 1.2.3.4.5, lands in this
            // field, which then fails to parse as a number.
            ip = IntegerUtils.parseInt(clientIP, begin, ipEnd);
            return (ip >= 0) && (ip <= 255);
        }
        catch (FNumberFormatException ex)
        {
            return false;
        }
    }
    

    /**
     * The method receives one IP address in dot notation (a.b.c.d) and determines if the given IP address is a valid
     * IP address. Valid IP addresses are the items of the range 0.0.0.0 to 255.255.255.255. Note: Even if the return
     * value is <code>true</code>, some of the IP addresses may still not be valid in certain contexts. For example,
     * 0.0.0.0, 127.0.0.1, and 255.255.255.255.
     *
     * @param clientIP The IP address to be verified.
     * @param subnetsAllowed If this parameter is true the given IP can be also a subnet
     *                       (e.g. 192.168.0.0/16)
     * @param rangeAllowed If this parameter is true the given ip can also be an IP range
     *                     (e.g. 192.168.0.0-192.168.0.255) or a single IP address (e.g. 192.168.0.55)
     * @return The return value is true if the given IP address is a valid IP address. If the given IP
     *         address is not valid, false is returned.
     */
    public static boolean isValid(String clientIP, boolean subnetsAllowed, boolean rangeAllowed)
    {
        return isValid(clientIP, subnetsAllowed, rangeAllowed, 0, clientIP.length());
    }


    /**
     * The method receives one IP address in dot notation (a.b.c.d) and determines if the given IP address is a valid
     * IP address. Valid IP addresses are the items of the range 0.0.0.0 to 255.255.255.255. Note: Even if the return
     * value is <code>true</code>, some of the IP addresses may still not be valid in certain contexts. For example,
     * 0.0.0.0, 127.0.0.1, and 255.255.255.255.
     *
     * @param clientIP The IP address to be verified.
     * @param subnetsAllowed If this parameter is true the given IP can be also a subnet
     *                       (e.g. 192.168.0.0/16)
     * @param rangeAllowed If this parameter is true the given ip can also be an IP range
     *                     (e.g. 192.168.0.0-192.168.0.255) or a single IP address (e.g. 192.168.0.55)
     * @param strictSubnets If this parameter and subnetsAllowed are true the given
     *                      subnet MUST be
     *                      normalized, i.e. ip & subnetMask == ip (e.g. 192.168.0.55/16 == invalid)
     * @return The return value is true if the given IP address is a valid IP address. If the given IP
     *         address is not valid, false is returned.
     */
    public static boolean isValid(String clientIP, boolean subnetsAllowed, boolean rangeAllowed, boolean strictSubnets)
    {
        return isValid(clientIP, subnetsAllowed, rangeAllowed, strictSubnets, 0, clientIP.length());
    }


    /**
     * The method receives one IP address in dot notation (a.b.c.d) and determines if the given IP address is a valid
     * IP address. Valid IP addresses are the items of the range 0.0.0.0 to 255.255.255.255. Note: Even if the return
     * value is <code>true</code>, some of the IP addresses may still not be valid in certain contexts. For example,
     * 0.0.0.0, 127.0.0.1, and 255.255.255.255.
     *
     * @param clientIP The string containing the IP address to be verified.
     * @param subnetsAllowed If this parameter is true the given IP can be also a subnet
     *                       (e.g. 192.168.0.0/16)
     * @param rangeAllowed If this parameter is true the given IP can also be an IP range
     *                     (e.g. 192.168.0.0-192.168.0.255) or a single IP address (e.g. 192.168.0.55)
     * @param ipBegin The index of the first character of the given IP.
     * @param ipEnd The index of the last (exclusive) character of the given IP.
     * @return The return value is true if the given IP address is a valid IP address. If the given IP
     *         address is not valid, false is returned.
     */
    public static boolean isValid(String clientIP, boolean subnetsAllowed, boolean rangeAllowed, int ipBegin, int ipEnd)
    {
        return isValid(clientIP, subnetsAllowed, rangeAllowed, false, ipBegin, ipEnd);
    }


    /**
     * The method receives one IP address in dot notation (a.b.c.d) and determines if the given IP address is a valid
     * IP address. Valid IP addresses are the items of the range 0.0.0.0 to 255.255.255.255. Note: Even if the return
     * value is <code>true</code>, some of the IP addresses may still not be valid in certain contexts. For example,
     * 0.0.0.0, 127.0.0.1, and 255.255.255.255.
     *
     * @param clientIP The string containing the IP address to be verified.
     * @param subnetsAllowed If this parameter is true the given IP can be also a subnet
     *                       (e.g. 192.168.0.0/16)
     * @param rangeAllowed If this parameter is true the given IP can also be an IP range
     *                     (e.g. 192.168.0.0-192.168.0.255) or a single IP address (e.g. 192.168.0.55)
     * @param strictSubnets If this parameter and subnetsAllowed are true the given
     *                      subnet MUST be
     *                      normalized, i.e. ip & subnetMask == ip (e.g. 192.168.0.55/16 == invalid)
     * @param ipBegin The index of the first character of the given IP.
     * @param ipEnd The index of the last (exclusive) character of the given IP.
     * @return The return value is true if the given IP address is a valid IP address. If the given IP
     *         address is not valid, false is returned.
     */
    public static boolean isValid(String clientIP, boolean subnetsAllowed, boolean rangeAllowed, boolean strictSubnets, int ipBegin, int ipEnd)
    {
        if (rangeAllowed)
        {
            int hyphenIndex = clientIP.indexOf('-', ipBegin);
            // This is the last hyphen within the slice. If it equals the first hyphen, the slice
            // holds exactly one hyphen.
            int hyphenLastIndex = clientIP.lastIndexOf('-', ipEnd - 1);

            if (hyphenIndex == -1 || hyphenIndex >= ipEnd)
            {
                // With no hyphen in the slice, the check falls back to the subnet or plain rules
                // with ranges turned off.
                return isValid(clientIP, subnetsAllowed, false, strictSubnets, ipBegin, ipEnd);
            }
            else if (!isValid(clientIP, false, false, strictSubnets, ipBegin, hyphenIndex)
                     || !isValid(clientIP, false, false, strictSubnets, hyphenIndex + 1, ipEnd))
            {
                return false;
            }
            else
            {
                if (hyphenLastIndex == hyphenIndex)
                {
                    return validMask(clientIP, ipBegin, ipEnd);
                }
                return true;
            }
        }
        else if (subnetsAllowed)
        {
            int slashIndex = clientIP.indexOf('/', ipBegin);

            if (slashIndex == -1 || slashIndex >= ipEnd)
            {
                return isValid(clientIP, ipBegin, ipEnd);
            }
            else if (!isValid(clientIP, ipBegin, slashIndex))
            {
                return false;
            }

            try
            {
                int subnetBits = IntegerUtils.parseInt(clientIP, slashIndex + 1, ipEnd);

                if ((subnetBits < 0) || (subnetBits > 32))
                    return false;

                if (!strictSubnets)
                    return true;

                long subnetIP = ipStringToBinary(clientIP, ipBegin, slashIndex);
                if (subnetIP == -1)
                    return false;
                // With subnetBits 24 this is ~(2^8 - 1), which keeps the top 24 bits. With 0 it is
                // ~(2^32 - 1), so no address bit is kept and any address fits. The shift is done
                // on a long, because shifting an int by 32 would be a shift by 0.
                long subnetMask = ~((1L << (32 - subnetBits)) - 1L);
                return ((subnetMask & subnetIP) == subnetIP);
            }
            catch (FNumberFormatException ex)
            {
                return false;
            }
        }

        return isValid(clientIP, ipBegin, ipEnd);
    }


    /**
     * The method receives a string containing IP addresses separated by space character and verifies if the given IP
     * addresses are valid IP addresses. Valid IP addresses are the items of the range 0.0.0.0 to 255.255.255.255. If
     * only one IP address is given then it has to be a valid IP address. If many IP addresses are given then all the
     * addresses must be valid addresses. Note: Even if the return value is <code>true</code> some of the IP addresses
     * may still not be valid given the context. For example, 0.0.0.0, 127.0.0.1, and 255.255.255.255.
     *
     * @param clientIPList A list of IP addresses, separated by single <i>space</i> characters, such as 1.2.3.4 4.3.2.1.
     *                     IP addresses may contain leading zeros.
     * @return The return value is true if all the IP addresses are valid IP addresses. If clientIPList is empty or
     *         contains only spaces, or if at least one of the given IP addresses is not valid, false is returned.
     */
    public static boolean isValidList(String clientIPList)
    {
        return isValidList(clientIPList, false, false);
    }


    /**
     * The method receives a string containing IP addresses separated by space character and verifies if the given IP
     * addresses are valid IP addresses. Valid IP addresses are the items of the range 0.0.0.0 to 255.255.255.255. If
     * only one IP address is given then it has to be a valid IP address. If many IP addresses are given then all the
     * addresses must be valid addresses. Note: Even if the return value is <code>true</code> some of the IP addresses
     * may still not be valid given the context. For example, 0.0.0.0, 127.0.0.1, and 255.255.255.255.
     *
     * @param ipList A list of IP addresses, separated by single <i>space</i> characters, such as 1.2.3.4 4.3.2.1.
     *               IP addresses may contain leading zeros and subnets (e.g. 192.168.1.0/23 234.23.4.3)
     * @param subnetsAllowed If this parameter is true the given IP addresses can also be subnets
     *                       (e.g. ipList = 192.168.0.0/16)
     * @param rangeAllowed If this parameter is true the given IPs can also be IP ranges
     *                     (e.g. ipList = 192.168.0.0-192.168.0.5)
     * @return The return value is true if all the IP addresses are valid IP addresses. If ipList is empty or
     *         contains only spaces, or if at least one of the given IP addresses is not valid, false is returned.
     */
    public static boolean isValidList(String ipList, boolean subnetsAllowed, boolean rangeAllowed)
    {
        final int len = ipList.length();

        if (len == 0)
            return false;

        int begin, end;
        boolean firstItem = true;
        for (begin = 0; begin < len; begin = end + 1)
        {
            while (begin < len && ipList.charAt(begin) == ' ')
                ++begin;

            // Only trailing spaces are left. The list is valid if at least one item came before
            // them, and a list of only spaces is invalid.
            if (begin == len)
                return !firstItem;

            firstItem = false;

            end = ipList.indexOf(' ', begin);

            if (end == -1)
                end = len;

            if (!isValid(ipList, subnetsAllowed, rangeAllowed, begin, end))
                return false;
        }

        return true;
    }


    /**
     * The method receives two strings containing IP addresses separated by space character and verifies if the given IP
     * addresses match each other.
     *
     * @param ipList1 A list of IP addresses, separated by space character e.g 1.2.3.4 5.6.7.8.
     *                IP addresses may contain leading zeros.
     * @param ipList2 A list of IP addresses, separated by space character e.g 1.2.3.4 5.6.7.8.
     *                IP addresses may contain leading zeros.
     * @return The return value is true in success - in case if at least one ip from the first list matches one ip from
     *         the second list kind, false - otherwise.
     */
    public static boolean intersect(String ipList1, String ipList2)
    {
        if (ipList1 == null || ipList1.trim().length() == 0 || ipList2 == null || ipList2.trim().length() == 0)
        {
            return false;
        }

        StringTokenizer stIPAddress1 = new StringTokenizer(ipList1);
        while (stIPAddress1.hasMoreTokens())
        {
            String nextIPAddress1 = stIPAddress1.nextToken();
            StringTokenizer stIPAddress2 = new StringTokenizer(ipList2);
            while (stIPAddress2.hasMoreTokens())
            {
                String nextIPAddress2 = stIPAddress2.nextToken();
                StringTokenizer stIPField1 = new StringTokenizer(nextIPAddress1, ".");
                StringTokenizer stIPField2 = new StringTokenizer(nextIPAddress2, ".");
                boolean equalsIP = true;
                int countEqualsField = 0;
                while (stIPField1.hasMoreTokens() == true && stIPField2.hasMoreTokens() == true)
                {
                    try
                    {
                        int ip1 = IntegerUtils.parseInt(stIPField1.nextToken());
                        int ip2 = IntegerUtils.parseInt(stIPField2.nextToken());
                        if (ip1 != ip2)
                        {
                            equalsIP = false;
                            break;
                        }
                    }
                    catch (FNumberFormatException nfe)
                    {
                    }

                    countEqualsField++;
                }

                // Only four fields counts as a match, so a shorter token such as 1.2.3 never
                // matches. A longer token stops comparing after its partner runs out.
                if (equalsIP == true && countEqualsField == 4)
                {
                    return true;
                }
            }
        }

        return false;
    }


    /**
    * The method receives one IP address in dot notation (a.b.c.d) and returns an IP address in a "normalized" form
    * without leading zeros.  If the input contains not a valid IP address, the method returns the original input
    * string.
    *
    * @param ip A string, such as 0.0.1.1.
    * @return The return value is a "normalized" IP address (without leading zeros) that corresponds to the input string.
    *       In case of error, the original string is returned unchanged.
    */
    public static String normalize(String ip)
    {
        String normalizedIP = normalize(ip, 0, ip.length());
        if (normalizedIP == null)
            return ip;
        return normalizedIP;
    }


    /**
    * The method receives one IP address in dot notation (a.b.c.d) and returns an IP address in a "normalized" form
    * without leading zeros.
    *
    * @param ip A string containing a dot notation ip address (ex: 0.0.1.1.).
    * @param ipBegin The index of the first character of the given IP.
    * @param ipEnd The index of the last (exclusive) character of the given IP.
    * @return The return value is a "normalized" IP address (without leading zeros) that corresponds to the input string.
    *       If the input string contains an invalid IP address or needs no normalization, null is returned instead.
    */
    public static String normalize(String ip, int ipBegin, int ipEnd)
    {
        try
        {
            boolean needToNormalize = false;

            int end = ip.indexOf('.', ipBegin);
            if ((end == -1) || (end >= ipEnd))
                return null;

            int ip1 = IntegerUtils.parseInt(ip, ipBegin, end);
            if ((ip1 < 0) || (ip1 > 255))
                return null;

            // Each check covers one octet from its start. needsNormalization looks at just the
            // first two characters, so ipEnd only guards against reading past the whole address.
            if (needsNormalization(ip, ipBegin, ipEnd))
                needToNormalize = true;

            int start = end + 1;
            end = ip.indexOf('.', start);
            if ((end == -1) || (end >= ipEnd))
                return null;

            int ip2 = IntegerUtils.parseInt(ip, start, end);
            if ((ip2 < 0) || (ip2 > 255))
                return null;

            if (needsNormalization(ip, start, ipEnd))
                needToNormalize = true;

            start = end + 1;
            end = ip.indexOf('.', start);

            if ((end == -1) || (end >= ipEnd))
                return null;

            int ip3 = IntegerUtils.parseInt(ip, start, end);
            if ((ip3 < 0) || (ip3 > 255))
                return null;

            if (needsNormalization(ip, start, ipEnd))
                needToNormalize = true;

            start = end + 1;
            int ip4 = IntegerUtils.parseInt(ip, start, ipEnd);
            if ((ip4 < 0) || (ip4 > 255))
                return null;

            if (needsNormalization(ip, start, ipEnd))
                needToNormalize = true;

            // If no octet has a leading zero, null tells the caller to keep its own string. The
            // public overload then returns the input unchanged.
            if (!needToNormalize)
            {
                // The IP address was valid, but there is no need to normalize it
                return null;
            }

            return new StringBuilder(15).append(ip1).append('.').append(ip2).append('.').append(ip3).append('.').
                    append(ip4).toString();

        }
        catch (FNumberFormatException ex)
        {
            return null;
        }
    }


    // True if the part starting at i has a leading zero followed by another digit
    private static boolean needsNormalization(String ip, int i, int end)
    {
        if (ip.charAt(i) != '0')
            return false;

        ++i;
        if(i < end)
        {
            char nextChar = ip.charAt(i);
            return nextChar >= '0' && nextChar <= '9';
        }

        return false;
    }


    /**
     * The check covers only the first hyphen in the slice, comparing its two sides as 32-bit
     * values. A slice with no hyphen is accepted.
     */
    public static boolean validMask(String clientIP, int ipBegin, int ipEnd)
    {
        clientIP = clientIP.substring(ipBegin, ipEnd);

        int index = clientIP.indexOf('-');

        if (index != -1)
        {
            long ipRangeLowerBound = ipStringToBinary(clientIP, 0, index);
            long ipRangeUpperBound = ipStringToBinary(clientIP, index + 1, clientIP.length());
            if (ipRangeLowerBound == -1 || ipRangeUpperBound == -1)
                return false;

            // The range is valid if the lower bound is smaller than or equal to the upper bound
            return ipRangeLowerBound <= ipRangeUpperBound;
        }

        return true;
    }


    /**
     * The method receives an IP address and an IP address pattern in dot notation (a.b.c.d). The IP address pattern
     * may contain an IP address, an IP address range, or a subnet. The method checks if the given IP address matches
     * with the given IP address pattern.
     *
     * @param ip An IP address in dot notation format, such as "127.0.0.1".
     * @param ipPattern An IP address, an IP address range, or a CIDR notation subnet. For example, "192.168.1.2",
     *                  "10.38.88.10-10.38.88.55", or "0.0.0.0/0".
     *
     * @return The method returns true, if the given IP address matches to the given IP address pattern. Otherwise, the
     *         method returns false.
     */
    public static boolean ipMatches(String ip, String ipPattern)
    {
        // An address string is turned into an unsigned 32-bit value held in a long, so -1 can only
        // mean a parse failure.
        long binaryIP = ipStringToBinary(ip);

        if (binaryIP == -1)
            return false;   // Invalid ip

        // The pattern is tried first as a range, then as a subnet, then as a single address. A
        // hyphen takes precedence even if a slash is also present.
        int index = ipPattern.indexOf('-');

        if (index != -1)
        {
            long ipRangeLowerBound = ipStringToBinary(ipPattern, 0, index);
            long ipRangeUpperBound = ipStringToBinary(ipPattern, index + 1, ipPattern.length());

            if (ipRangeLowerBound == -1 || ipRangeUpperBound == -1)
            {
                // Invalid ip range
                return false;
            }

            // Both range ends are inclusive.
            return binaryIP >= ipRangeLowerBound && binaryIP <= ipRangeUpperBound;
        }
        
        if ((index = ipPattern.indexOf('/')) != -1)
        {
            long subnetIP;
            int subnetBits;
            
            try
            {
                subnetIP = ipStringToBinary(ipPattern, 0, index);
                subnetBits = IntegerUtils.parseInt(ipPattern, index + 1, ipPattern.length());

                if (subnetIP == -1)
                    return false;
                
                if (subnetBits < 0 || subnetBits > 32)
                    return false;
            }
            catch (FNumberFormatException ex)
            {
                return false;
            }

            long subnetMask = ~((1L << (32 - subnetBits)) - 1L);

            // Checks if the ip address belongs to the given subnet
            return (subnetMask & subnetIP) == (subnetMask & binaryIP);
        }
        
        long binaryIPPattern = ipStringToBinary(ipPattern);
        if (binaryIPPattern == -1)
        {
            // Invalid ip pattern
            return false;
        }
        return binaryIPPattern == binaryIP;
    }


    public static long ipStringToBinary(String ip)
    {
        if (ip == null)
            return -1;
        return ipStringToBinary(ip, 0, ip.length());
    }


    public static long ipStringToBinary(String ip, int ipBegin, int ipEnd)
    {
        if (ip == null)
            return -1;

        try
        {
            long ret = 0;

            int partBeginIndex = ipBegin , partEndIndex;

            int ipItem;

            // i runs from 3 down to 0, which is the byte position of each octet. Octets a, b and c
            // end at a dot, and octet d ends at ipEnd.
            for (int i = 4; --i >= 0;)
            {
                if (i > 0)
                {
                    partEndIndex = ip.indexOf('.', partBeginIndex);
                    // A dot exactly at ipEnd is allowed here, since only "greater than" is
                    // rejected. The fourth field would then start past ipEnd and be left to the
                    // parser.
                    if (partEndIndex == -1 || partEndIndex > ipEnd)
                        return -1;
                }
                else
                    partEndIndex = ipEnd;

                ipItem = IntegerUtils.parseInt(ip, partBeginIndex, partEndIndex);

                if (ipItem < 0 || ipItem > 255)
                    return -1;

                // The cast to long comes before the shift. This keeps octet a at bit 24 from
                // turning the value negative when a is 128 or more.
                ret |= ((long) ipItem) << (8 * i);

                partBeginIndex = partEndIndex + 1;
            }

            return ret;
        }
        catch (FNumberFormatException nfe)
        {
            return -1;
        }
    }

    private IP()
    {
        // Nothing to do
    }
}
