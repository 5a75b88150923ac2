package com.telteno.common.util;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.StringUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

/**
 * A set of utility functions for implementing unicode specific stuff.
 *
 */
public final class UnicodeUtils {

    /**
     * Check if a string can be represented as pure Latin-1.
     * @param str A string
     * @return <code>true</code> if all characters of the string are in Latin-1 and at least one
     *         of them is outside ASCII
     */
    public static boolean isLatin1(String str) {
        // A null string throws NullPointerException here; an empty string has no non-ASCII
        // character, so it returns false.
        char[] chars = str.toCharArray();
        for (int i = chars.length; --i >= 0;) {
            /*
             * Reject any character whose high byte is non-zero
             */
            if ((chars[i] & 0xFF00) != 0) {
                return false;
            }
        }
        /*
         * A string made of ASCII characters only is not reported as Latin-1.
         */
        return !isASCII(str);
    }

    /**
     * Check if a string can be represented as ASCII bytes with Java without losing information.
     *
     * @param str A string
     * @return <code>true</code> if all characters of the string are in the range 0 - 127
     */
    public static boolean isASCII(String str) {
        char[] chars = str.toCharArray();
        for (int i = chars.length; --i >= 0;) {
            // Masking with 0xFF80 keeps every bit above 127, so 0x7F passes and 0x80 fails; an
            // empty string returns true.
            if ((chars[i] & 0xFF80) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts a string that is represented with two-bytes per character to a string that is
     * represented in UTF-8 format.
     * <p>
     * The resulting string contains only characters with values of 0 - 255, so it can converted
     * to bytes (e.g. with {@link String#getBytes()}) and represented as Ascii file entry names
     * in most platforms.
     *
     * @param str A string assuming two-byte characters
     * @return a string converted to UTF format
     */
    public static String unicode2UTF(String str) {
        if (str == null) {
            throw new NullPointerException();
        }
        // Each character takes at most three UTF bytes,
        // so four times the input size is enough
        ByteArray byteOut = new ByteArray(str.length() << 2);
        addUTFBytes(str, byteOut);
        return byteOut.toAsciiString();
    }

    /**
     * Converts a string into Latin-1 encoded byte sequence.
     *
     * @param str A string
     * @param outStream Stream where the data is written
     * @throws IOException if output fails
     */
    public static void writeLatin1(final String str, final DataOutputStream outStream)
        throws IOException {
        // Each char becomes one byte, so chars above 255 cannot be written without loss.
        final byte[] bytes = StringUtils.getAsciiBytes(str);
        outStream.write(bytes, 0, bytes.length);
    }

    /**
     * Converts a UTF-8 encoded string back to standard two-byte format.
     * <p>
     * Assumes that the string contains only characters 1 - 255 and contains valid UTF-8
     * sequences.
     *
     * @param utfAscii A string holding one UTF-8 byte per character
     * @return an utf string converted back to 2-byte format
     */
    public static String utf2Unicode(final String utfAscii) throws UTFDataFormatException {
        // Each char of the input must stand for exactly one UTF-8 byte.
        return utf2Unicode(StringUtils.getAsciiBytes(utfAscii));
    }

    /**
     * Converts a UTF-8 encoded string back to standard two-byte format.
     *
     * @param utf Valid UTF-8 string
     * @return an utf string converted back to 2-byte format
     */
    public static String utf2Unicode(final byte[] utf) throws UTFDataFormatException {
        return utf2Unicode(utf, 0, utf.length);
    }

    /**
     * Converts a UTF-8 encoded string back to standard two-byte format.
     *
     * @param utf Valid UTF-8 bytes
     * @param offset Starting index of the utf bytes
     * @param length Number of UTF-8 bytes
     * @return an utf string converted back to 2-byte format
     */
    public static String utf2Unicode(final byte[] utf, final int offset, final int length)
        throws UTFDataFormatException {

        // This is the end index, not the byte count; the builder capacity uses it too, which may
        // be more than needed but is never too small.
        final int utflen = offset + length;
        final StringBuilder buf = new StringBuilder(utflen);
        int byteIndex = offset;
        while (byteIndex < utflen) {
            final int c = utf[byteIndex] & 0xff;
            int char2, char3;
            // The top four bits of the lead byte give the sequence length: 0-7 one byte, 12-13 two
            // bytes, 14 three bytes.
            switch (c >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    /* 0xxxxxxx */
                    byteIndex++;
                    buf.append((char) c);
                    continue;
                case 12:
                case 13:
                    /* 110x xxxx 10xx xxxx */
                    byteIndex += 2;
                    // The index advances before the check, so a sequence cut short by the end
                    // throws instead of reading past the range.
                    if (byteIndex > utflen) {
                        throw new UTFDataFormatException();
                    }
                    char2 = utf[byteIndex - 1];
                    // A continuation byte must have the form 10xxxxxx; anything else is malformed.
                    if ((char2 & 0xC0) != 0x80) {
                        throw new UTFDataFormatException();
                    }
                    // Five bits from the lead byte and six from the continuation; C3 A9 gives
                    // (0x03 << 6) | 0x29 = 0xE9.
                    buf.append((char) (((c & 0x1F) << 6) | (char2 & 0x3F)));
                    continue;
                case 14:
                    /* 1110 xxxx 10xx xxxx 10xx xxxx */
                    byteIndex += 3;
                    if (byteIndex > utflen) {
                        throw new UTFDataFormatException();
                    }
                    char2 = utf[byteIndex - 2];
                    char3 = utf[byteIndex - 1];
                    if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80)) {
                        throw new UTFDataFormatException();
                    }
                    // Four plus six plus six bits fill one 16-bit char; E2 82 AC gives 0x20AC.
                    buf.append((char) (((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0)));
                    continue;
                // A lone continuation byte (8-11) or a four-byte lead (15) is rejected, so
                // characters needing four bytes cannot be decoded.
                default:
                    // 10xx xxxx, 1111 xxxx
                    throw new UTFDataFormatException();
            }
        }
        return buf.toString();
    }

    /**
     * Writes the utf bytes of this string into the given <code>OutputStream</code>.
     *
     * @param out
     *            Output stream
     * @throws IOException
     *             If there is an error while writing to <code>out</code>.
     */
    public static void writeUTF(final String str, final OutputStream out) throws IOException {
        int c, len = str.length();
        for (int i = 0; i < len; i++) {
            c = str.charAt(i);
            // Char 0 is left out of the one-byte range and written as the two bytes C0 80, so the
            // output never holds a zero byte.
            if ((c >= 0x0001) && (c <= 0x007F)) {
                out.write(c);
            } else if (c > 0x07FF) {
                out.write(0xE0 | ((c >> 12) & 0x0F));
                out.write(0x80 | ((c >> 6) & 0x3F));
                out.write(0x80 | ((c >> 0) & 0x3F));
            } else {
                out.write(0xC0 | ((c >> 6) & 0x1F));
                out.write(0x80 | ((c >> 0) & 0x3F));
            }
        }
    }

    /**
     * Adds bytes corresponding to the utf bytes of this string into this byte array.
     *
     * @param str
     *            A string to be added into this array
     * @throws RuntimeException
     *             If there is an error while writing to <code>out</code>.
     */
    public static void addUTFBytes(final String str, final ByteArray out) {
        try {
            // ByteArray is used as an OutputStream here, so the checked IOException is only
            // rethrown unchecked.
            writeUTF(str, out);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Return the number of bytes needed to write this string by {@link #writeUTF(String,
     * OutputStream)}.
     *
     * @return Number of bytes
     */
    public static int getUTFLength(final String str) {
        int c, len = str.length(), utflen = 0;
        for (int i = 0; i < len; i++) {
            c = str.charAt(i);
            // The same ranges as writeUTF must be kept here so the two stay in step; char 0 counts
            // as two bytes.
            if ((c >= 0x0001) && (c <= 0x007F)) {
                utflen++;
            } else if (c > 0x07FF) {
                utflen += 3;
            } else {
                utflen += 2;
            }
        }
        return utflen;
    }

    /** Never instantiated. */
    private UnicodeUtils() {
    }
}
