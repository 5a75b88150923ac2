package com.telteno.common.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides asciiLine reading from a data input stream.
 */
public final class AsciiLineReader {

    // -------------------------------------------------------------------------
    // Variables
    // -------------------------------------------------------------------------

    private final InputStream in;
    /**
     * Holds one byte read past a lone CR so the next call sees it first; -1 means nothing is held.
     */
    private int unreadByte = -1;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * A constructor for reading lines as ascii Strings from the given
     * input stream.
     * @param in The inputStream.
     */
    public AsciiLineReader(InputStream in) {
        this.in = in;
    }

    // -------------------------------------------------------------------------
    // AsciiLineReader Methods
    // -------------------------------------------------------------------------

    /**
     * Reads an asciiLine terminated by CRLF, CR or LF. Null is returned if
     * the stream has ended. If stream is closed in middle of a asciiLine an
     * asciiLine without linefeed is returned.
     * @return The reads asciiLine, not containing linefeed characters CR or
     *     LF.
     * @throws IOException if I/O problems occur.
     */
    public String readAsciiLine() throws IOException {
        // Only the initial capacity; the buffer grows for longer lines.
        ByteArray ba = new ByteArray(128);
        while (true) {
            int b = read();
            switch (b) {
                // At end of stream with bytes already buffered, control falls through to the '\n'
                // case and returns the partial line.
                case -1:
                    if (ba.getSize() == 0) {
                        return null;
                    }
                case '\n':
                    return ba.toAsciiString();
                case '\r':
                    // Looks ahead one byte so CRLF counts as one terminator; any other byte is
                    // kept for the next line.
                    int nextByte = read();
                    // An end of stream after CR is not stored, because -1 already means "no
                    // pending byte" and the next read returns -1 again.
                    if (nextByte != '\n' && nextByte != -1) {
                        unreadByte = nextByte;
                    }
                    return ba.toAsciiString();
                default:
                    ba.addByte(b);
            }
        }
    }

    /**
     * Hands out the pushed-back byte before reading the stream, so bytes stay in order.
     */
    private int read() throws IOException {
        if (unreadByte != -1) {
            int result = unreadByte;
            unreadByte = -1;
            return result;
        } else {
            return in.read();
        }
    }

}
