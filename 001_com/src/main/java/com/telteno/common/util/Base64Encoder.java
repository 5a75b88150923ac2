package com.telteno.common.util;

/**
 * A Base64 encoder.
 *
 * Encoder for Base64 which doesn't add any line breaks.
 */
public final class Base64Encoder
{
    /**
     * The standard Base64 alphabet, where index i is the character for 6-bit value i.
     */
    private static final char[] map = new char[64];

    static
    {
        int i = 0;
        for (char c = 'A'; c <= 'Z'; c++)
            map[i++] = c;
        for (char c = 'a'; c <= 'z'; c++)
            map[i++] = c;
        for (char c = '0'; c <= '9'; c++)
            map[i++] = c;
        map[i++] = '+';
        map[i] = '/';
    }

    /**
     * Encodes a byte[] into string representation the following way:<br>
     *
     * 6 bit on the input is represented by one character on the output.<br>
     * 3 byte on the input corresponds to 4 characters on the output.<br>
     * If there are only one or two byte left to be put in the output they
     * will be padded by nulls on the output.<br>
     * These nulls are represented by the equation sign ('=').<br>
     * Because of this padding the output can be larger than
     * content.length/3 * 4.<br>
     */
    public static String encode(byte[] buffer)
    {
        // Every 3 input bytes become 4 characters. A last group of 1 or 2 bytes is padded with
        // '=', so 5 bytes give 8 characters with one '='. Empty input gives an empty string.
        int numBytes = buffer.length;
        StringBuilder strBuffer = new StringBuilder((numBytes + numBytes) >> 1);

        for (int j = 0; j < numBytes; j += 3)
        {
            int len = ((j + 3) <= numBytes) ? 3 : (numBytes - j);
            encodeAtom(strBuffer, buffer, j, len);
        }

        return strBuffer.toString();
    }


    /**
     * Encodes one atom of one to three input bytes.
     */
    private static void encodeAtom(StringBuilder strBuffer, byte data[], 
                                   int offset, int len)
    {
        switch (len)
        {
            case 3:
            {
                // Java bytes are signed, so a byte such as 0xFF is read as -1. The shifts and
                // masks keep only the needed bits, so -1 >>> 2 & 0x3f is 63, still a valid index.
                int a = data[offset];
                int b = data[offset + 1];
                int c = data[offset + 2];
                strBuffer.append(map[(a >>> 2) & 0x3f]);
                strBuffer.append(map[((a << 4) & 0x30) + ((b >>> 4) & 0xf)]);
                strBuffer.append(map[((b << 2) & 0x3c) + ((c >>> 6) & 0x3)]);
                strBuffer.append(map[c & 0x3f]);
            }
            break;

            case 2:
            {
                int a = data[offset];
                int b = data[offset + 1];
                strBuffer.append(map[(a >>> 2) & 0x3f]);
                strBuffer.append(map[((a << 4) & 0x30) + ((b >>> 4) & 0xf)]);
                // The two low bits of the missing third byte are taken as zero.
                strBuffer.append(map[(b << 2) & 0x3c ]);
                strBuffer.append('=');
            }
            break;

            case 1:
            {
                int a = data[offset];
                strBuffer.append(map[(a >>> 2) & 0x3f]);
                strBuffer.append(map[(a << 4) & 0x30]);
                strBuffer.append('=');
                strBuffer.append('=');
            }
            break;

            default:
                // encode only passes lengths 1 to 3.
                throw new RuntimeException("invalid atom length: " + len);
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //
    //  CONSTRUCTOR
    //
    //
    ////////////////////////////////////////////////////////////////////////////


    private Base64Encoder()
    {
    }
}
