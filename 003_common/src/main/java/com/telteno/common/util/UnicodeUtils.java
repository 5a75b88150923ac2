/*
 * Encodes and decodes text in a UTF-8 form that handles each Java char on its own: char 0 becomes
 * the two bytes C0 80, other chars take one to three bytes, and surrogate halves are written
 * separately, so four-byte sequences never appear and the decoder rejects them. Encoders target an
 * OutputStream, a ByteArray or a Spring DataBuffer, and getUtf8Length predicts how many bytes they
 * produce.
 */
package com.telteno.common.util;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.util.Objects;

import org.springframework.core.io.buffer.DataBuffer;

// Additional helper class for Unicode handling operations.
public abstract class UnicodeUtils {

    public final static String INCORRECTLY_UTF8_ENCODED_STRING = "\u00ef";

    /**
     * True only when every char fits in one byte and at least one is above 127; e.g. 'café' gives
     * true, while 'cafe' and the empty string give false.
     */
    public static boolean isLatin1(String str) {
        char[] b = str.toCharArray();
        int i = b.length;
        while (--i >= 0) {
            if ((0xFF00 & b[i]) != 0) {
                return false;
            }
        }
        return !isAscii(str);
    }

    public static boolean isAscii(String str) {
        char[] b = str.toCharArray();
        int i = b.length;
        while (--i >= 0) {
            if ((0xFF80 & b[i]) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Charsequence is encoded to byte array using UTF8.
     *
     * @param str sequence to be encoded
     * @return utf8 string
     */
    public static String encodeToUtf8(CharSequence str) {
        Objects.requireNonNull(str);
        // Four bytes of room per char, more than the three any char needs.
        ByteArray bytes = new ByteArray(str.length() << 2);
        addUtf8Bytes(str, bytes);

        return bytes.toAsciiString();
    }

    public static String decodeFromUtf8(String utfBytes) throws UTFDataFormatException {
        // Reverses encodeToUtf8, getting the bytes back through StringUtils.getAsciiBytes.
        return decodeFromUtf8(StringUtils.getAsciiBytes(utfBytes));
    }

    public static String decodeFromUtf8(byte[] utfBytes) throws UTFDataFormatException {
        return decodeFromUtf8(utfBytes, 0, utfBytes.length);
    }

    public static String decodeFromUtf8(byte[] utfBytes, int offset, int length) throws UTFDataFormatException {
        final int utfEndIndex = (offset + length);

        // A run of all-ASCII bytes is returned straight from StringUtils.getAsciiString; otherwise
        // decoding starts again at offset.
        int indexOfFirstByteThatNeedsConversion = offset;
        while (indexOfFirstByteThatNeedsConversion < utfEndIndex
                && (utfBytes[indexOfFirstByteThatNeedsConversion] & 0xFF) <= 127) {
            ++indexOfFirstByteThatNeedsConversion;
        }
        if (indexOfFirstByteThatNeedsConversion == utfEndIndex) {
            return StringUtils.getAsciiString(utfBytes, offset, length);
        }

        final StringBuilder builder = new StringBuilder(length);

        for (int i = offset; i < utfEndIndex; ) {
            int char1 = (int) utfBytes[i] & 0xFF;

            // The top four bits of the lead byte pick the length: 0 to 7 one byte, 12 and 13 two,
            // 14 three; continuation bytes (8 to 11) and 15 throw.
            switch (char1 >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // 0xxxxxxx
                    i++;
                    builder.append((char) char1);
                    break;
                case 12:
                case 13: {
                    // 110x xxxx   10xx xxxx
                    i += 2;
                    // The index is advanced before the check, so a sequence cut off by the end
                    // throws.
                    if (i > utfEndIndex) {
                        throw new UTFDataFormatException();
                    }

                    // Sign extension from the byte cast is harmless, since only bits of the low
                    // byte are masked below.
                    int char2 = (int) utfBytes[i - 1];

                    if ((char2 & 0xC0) != 0x80) {
                        throw new UTFDataFormatException();
                    }

                    // E.g. C3 A9 gives (0x03 << 6) | 0x29 = 0xE9, 'é'.
                    final char decodedChar = (char) (((char1 & 0x1F) << 6) | (char2 & 0x3F));

                    // A two-byte form must decode to a char that needs two bytes: C0 80 gives 0
                    // and is kept, matching how char 0 is written, while C1 81 gives 'A' and
                    // becomes two U+FFFD.
                    if (getUtf8Length(decodedChar) == 2) {
                        builder.append(decodedChar);
                    } else {
                        // overlong 2 byte sequence, so decoding to FFFD replacement characters
                        builder.append('\ufffd').append('\ufffd');
                    }

                    break;
                }
                case 14: {
                    // 1110 xxxx  10xx xxxx  10xx xxxx
                    i += 3;
                    if (i > utfEndIndex) {
                        throw new UTFDataFormatException();
                    }

                    int char2 = (int) utfBytes[i - 2];
                    int char3 = (int) utfBytes[i - 1];

                    if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80)) {
                        throw new UTFDataFormatException();
                    }

                    // E.g. E2 82 AC gives 0x20AC; E0 80 80 gives 0, whose length is 2, so it
                    // becomes three U+FFFD.
                    final char decodedChar3 = (char) (((char1 & 0x0F) << 12) | ((char2 & 0x3F) << 6) | (char3 & 0x3F));

                    if (getUtf8Length(decodedChar3) == 3) {
                        builder.append(decodedChar3);
                    } else {
                        // overlong 3 byte sequence, so decoding to FFFD replacement characters
                        builder.append('\ufffd').append('\ufffd').append('\ufffd');
                    }
                    break;
                }
                default:
                    // 10xx xxxx, or 4 byte sequence
                    throw new UTFDataFormatException();
            }
        }

        return builder.toString();
    }

    /**
     * The first test excludes 0, so char 0 falls to the two-byte branch as C0 80; chars above
     * 0x7FF take three bytes, e.g. 0x20AC gives E2 82 AC.
     */
    public static void writeUtf8(CharSequence str, OutputStream out) throws IOException {
        int c;
        final int length = str.length();

        for (int i = 0; i < length; ++i) {
            c = str.charAt(i);

            if (c >= 1 && c <= 127) {
                out.write(c);
            } else if (c > 2047) {
                out.write(0xE0 | ((c >> 12) & 0x0F));
                out.write(0x80 | ((c >> 6) & 0x3F));
                out.write(0x80 | (c & 0x3F));
            } else {
                out.write(0xC0 | ((c >> 6) & 0x1F));
                out.write(0x80 | (c & 0x3F));
            }
        }
    }

    /**
     * Same encoding as writeUtf8, appended to a ByteArray.
     */
    public static void addUtf8Bytes(CharSequence str, ByteArray out) {
        int c;
        final int length = str.length();

        for (int i = 0; i < length; ++i) {
            c = str.charAt(i);

            if (c >= 1 && c <= 127) {
                out.addByte(c);
            } else if (c > 2047) {
                out.addByte(0xE0 | ((c >> 12) & 0x0F));
                out.addByte(0x80 | ((c >> 6) & 0x3F));
                out.addByte(0x80 | (c & 0x3F));
            } else {
                out.addByte(0xC0 | ((c >> 6) & 0x1F));
                out.addByte(0x80 | (c & 0x3F));
            }
        }
    }

    /**
     * Same encoding again, written to a DataBuffer.
     */
    public static void addUtf8Bytes(CharSequence str, DataBuffer out) {
        int c;
        final int length = str.length();

        for (int i = 0; i < length; ++i) {
            c = str.charAt(i);

            if (c >= 1 && c <= 127) {
                out.write((byte) c);
            } else if (c > 2047) {
                out.write((byte) (0xE0 | ((c >> 12) & 0x0F)));
                out.write((byte) (0x80 | ((c >> 6) & 0x3F)));
                out.write((byte) (0x80 | (c & 0x3F)));
            } else {
                out.write((byte) (0xC0 | ((c >> 6) & 0x1F)));
                out.write((byte) (0x80 | (c & 0x3F)));
            }
        }
    }

    /**
     * Sums per-char lengths, e.g. 'aé€' gives 1 + 2 + 3 = 6, the byte count the encoders produce.
     */
    public static int getUtf8Length(CharSequence str) {
        int utfLen = 0;
        final int strLen = str.length();

        for (int i = 0; i < strLen; ++i) {
            utfLen += getUtf8Length(str.charAt(i));
        }

        return utfLen;
    }

    /**
     * Ranges mirror the encoders' branches, with 0 counting as 2.
     */
    public static int getUtf8Length(char c) {
        if ((c >= 0x0001) && (c <= 0x007F)) {
            return 1;
        } else if (c > 0x07FF) {
            return 3;
        } else {
            return 2;
        }
    }

}
