/*
 * Decodes Base64 text into bytes. The string entry point wraps the bytes from
 * StringUtils.getAsciiBytes in an in-memory stream. The stream decoder then calls decodeAtom
 * repeatedly, 72 characters per pass, until decodeAtom throws StreamExhaustedException at end of
 * input. Each atom reads up to four characters through the reverse table and writes one to three
 * bytes, fewer when '=' padding appears.
 */
package com.telteno.common.util;

import com.telteno.common.lang.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Base64Decoder
{
    /**
     * Serves only as an end-of-input signal: decodeAtom throws it and the stream decode loop
     * catches it to stop.
     */
    private static final class StreamExhaustedException extends IOException
    {
    }

    private static final int BYTES_PER_ATOM = 4;
    private static final int BYTES_PER_LINE = 72;

    /**
     * Maps each 6-bit value 0 to 63 to its character: A-Z, a-z, 0-9, '+', '/'.
     */
    private static final byte[] pem_array = new byte[64];
    /**
     * Reverse table indexed by the character code masked to 0..255.
     */
    private static final byte[] pem_convert_array =
            new byte[256];

    static {
        int i = 0;
        for (int ch = 'A'; ch <= 'Z'; ch++)
            pem_array[i++] = (byte) ch;

        for (int ch = 'a'; ch <= 'z'; ch++)
            pem_array[i++] = (byte) ch;

        for (int ch = '0'; ch <= '9'; ch++)
            pem_array[i++] = (byte) ch;

        pem_array[i++] = '+';
        pem_array[i] = '/';

        for (i = 0; i < 255; i++)
            pem_convert_array[i] = -1;

        // Each alphabet character gets its index, for example 'a' gets 26; entries 0 to 254 that
        // are not overwritten keep -1.
        for (i = 0; i < 64; i++)
            pem_convert_array[pem_array[i]] = (byte) i;
    }


    /**
     * The in-memory streams give no real I/O failure, so IOException is wrapped unchecked;
     * Base64FormatException still reaches the caller.
     */
    public static byte[] decode(String inputString) throws Base64FormatException
    {
        try
        {
            ByteArrayInputStream inStream =
                    new ByteArrayInputStream(StringUtils.getAsciiBytes(inputString));
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            decode(inStream, outStream);
            return outStream.toByteArray();
        }
        catch (IOException ex)
        {
            // this case is unexpected
            throw new RuntimeException("unexpected IOException", ex);
        }
    }


    private static void decode(InputStream inStream, OutputStream outStream)
            throws Base64FormatException, IOException
    {
        try
        {
            // There is no exit condition: decoding ends only when an exception leaves decodeAtom.
            while (true)
            {
                int totalLength = BYTES_PER_LINE;

                // read the data off the stream
                int i = 0;
                // Here i stops at 68 after 17 atoms, and 68 + 4 == 72 takes the first branch,
                // giving 18 atoms per pass.
                while ((i + BYTES_PER_ATOM) < totalLength)
                {
                    decodeAtom(inStream, outStream, BYTES_PER_ATOM);
                    i += BYTES_PER_ATOM;
                }

                // this is the case if the line has an exact multiple of
                // BYTES_PER_ATOM on its length
                if ((i + BYTES_PER_ATOM) == totalLength)
                    decodeAtom(inStream, outStream, BYTES_PER_ATOM);
                else
                {
                    // decode the remaining bytes of the line
                    decodeAtom(inStream, outStream, totalLength - i);
                }
            }
        }
        catch (StreamExhaustedException ex)
        {
            // end of input reached
        }
    }


    /**
     * Returns -1 if the stream was already at its end, otherwise the count read, which is below
     * len if the stream ended early.
     */
    private static int readFully(InputStream in, byte[] buffer,
                                 int offset, int len) throws IOException
    {
        for (int i = 0; i < len; i++)
        {
            int q = in.read();
            if (q == -1)
                return ((i == 0) ? -1 : i);

            buffer[i + offset] = (byte) q;
        }
        return len;
    }


    private static void decodeAtom(InputStream inStream, OutputStream outStream, int rem)
            throws Base64FormatException, IOException
    {
        byte a = -1, b = -1, c = -1, d = -1;
        int i;
        byte[] decodeBuffer = new byte[BYTES_PER_ATOM];

        // Two characters carry 12 bits, the least that holds one byte.
        if (rem < 2) {
            throw new Base64FormatException(
                Resources.getDefaultString("notEnoughBytes"),
                Resources.get("notEnoughBytes"));
        }

        // Line breaks are skipped only before an atom's first character; end of stream here ends
        // decoding normally.
        do
        {
            i = inStream.read();

            if (i == -1)
                throw new StreamExhaustedException();

        }
        while ((i == '\n') || (i == '\r'));

        decodeBuffer[0] = (byte) i;

        // If only the first character was left, decoding ends and that character yields nothing;
        // otherwise rem becomes the number of characters read, 2 to 4.
        i = readFully(inStream, decodeBuffer, 1, rem - 1);
        if (i == -1)
            throw new StreamExhaustedException();
        rem = i + 1;

        // A '=' in fourth place cuts the atom to three characters and one in third place cuts it
        // to two, so "QQ==" counts as two.
        if (rem > 3 && decodeBuffer[3] == '=')
            rem = 3;
        if (rem > 2 && decodeBuffer[2] == '=')
            rem = 2;
        switch (rem)
        {
            case 4:
                d = pem_convert_array[decodeBuffer[3] & 0xff];
                c = pem_convert_array[decodeBuffer[2] & 0xff];
                b = pem_convert_array[decodeBuffer[1] & 0xff];
                a = pem_convert_array[decodeBuffer[0] & 0xff];
                break;
            case 3:
                c = pem_convert_array[decodeBuffer[2] & 0xff];
                b = pem_convert_array[decodeBuffer[1] & 0xff];
                a = pem_convert_array[decodeBuffer[0] & 0xff];
                break;
            case 2:
                b = pem_convert_array[decodeBuffer[1] & 0xff];
                a = pem_convert_array[decodeBuffer[0] & 0xff];
                break;
        }
        // Output bytes join 6-bit values across character borders: for "QQ==", a = b = 16, giving
        // (16 << 2) | (16 >>> 4) = 65.
        switch (rem)
        {
            case 4:
                outStream.write(((a << 2) & 0xfc) | ((b >>> 4) & 3));
                outStream.write(((b << 4) & 0xf0) | ((c >>> 2) & 0xf));
                outStream.write(((c << 6) & 0xc0) | (d & 0x3f));
                break;
            case 3:
                outStream.write(((a << 2) & 0xfc) | ((b >>> 4) & 3));
                outStream.write(((b << 4) & 0xf0) | ((c >>> 2) & 0xf));
                break;
            case 2:
                outStream.write(((a << 2) & 0xfc) | ((b >>> 4) & 3));
                break;
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //
    //  CONSTRUCTOR
    //
    //
    ////////////////////////////////////////////////////////////////////////////


    private Base64Decoder()
    {
    }
}
