package com.telteno.common.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parser for INI file from UTF-8 encoded stream
 */
public class IniFileParser
{
    /**
     * Starting size; the buffer doubles whenever a line is longer.
     */
    private static final int APPROX_LINE_LENGTH = 128;
    /**
     * Kept between calls so a grown buffer is reused, which makes the parser not usable from
     * several threads at once.
     */
    private byte[] lineBuffer = null;
    
    /**
     * Parses a stream of UTF-8 INI data to the content handler.
     * @param inputStream stream to parse; it is closed when parsing ends
     * @param handler content handler to use
     * @throws IOException
     * @throws IniFileParsingCanceledException when the parsing was cancelled by the handler
     */
    public void load(final InputStream inputStream, final IniFileBuilder handler) 
                 throws IOException, IniFileParsingCanceledException
    {
        byte[] buffer = lineBuffer;
        if ( buffer == null )
        {
            buffer = new byte[APPROX_LINE_LENGTH];
        }

        // The stream is closed in every case, including when the handler cancels.
        try ( final InputStream in = inputStream )
        {
            int bufferSize = 0;
            int c = in.read();

            scanLoop:
                while (true)
                {
                    switch (c)
                    {
                    // End of stream
                    case -1:
                    {
                        break scanLoop;
                    }

                    // Empty starting line (eat the LF), ignore comments
                    case 13:
                    // CR and LF each consume one character, so CRLF is handled as two empty lines.
                    case 10:
                    case 59:
                    {
                        // Semicolon comments only apply at the start of a line; a semicolon after
                        // a key is part of that key.
                        if ( c == 59 )
                        {
                            // Eat to end of line
                            do
                            {
                                c = in.read();
                            }
                            while ( c != -1 && c != 13 && c != 10 );
                        }
                        else
                        {
                            // Eat the newline
                            c = in.read();
                        }
                        break;
                    }

                    // Empty (blank in this case) lines.
                    case 9:
                    case 12:
                    // Leading tab, form feed and space are skipped one at a time.
                    case 32:
                    {
                        // Eat whitespace
                        c = in.read();
                        break;
                    }

                    default:
                    {
                        int bufferChar;

                        // Opening square bracket opens the name of a section.
                        // Fetch the section name
                        if ( c == 91 )
                        {
                            c = in.read();

                            // An unterminated header, with no ']' before the line end, is
                            // discarded without a callback.
                            while ( c != -1 && c != 13 && c != 10 && c != 93 )
                            {
                                if ( bufferSize == buffer.length )
                                {
                                    // Doubling starts from a size of at least 128, so the length
                                    // is never zero and always grows.
                                    final byte[] newBuffer = new byte[bufferSize<<1];
                                    System.arraycopy( buffer, 0, newBuffer, 0, bufferSize );
                                    buffer = newBuffer;
                                }

                                buffer[bufferSize++] = (byte) c;
                                c = in.read();
                            }
                            // "[]" reports a section with an empty name.
                            if ( c == 93 )
                            {
                                // Process section before filling the buffer again
                                // otherwise can reference non-existing data
                                handler.section( buffer, 0, bufferSize );
                            }
                            // Reset buffer
                            bufferSize = 0;

                            // Read to end of line
                            do
                            {
                                c = in.read();
                            }
                            while ( c != -1 && c != 13 && c != 10 );

                            break;
                        } // if character is '['

                        final int keyOffset;
                        final int keyLength;

                        final int valueOffset;
                        final int valueLength;

                        // Fetch the key name
                        while ( c != -1 && c != 13 && c != 10 && c != 61 )
                        {
                            if ( bufferSize == buffer.length )
                            {
                                final byte[] newBuffer = new byte[bufferSize<<1];
                                System.arraycopy( buffer, 0, newBuffer, 0, bufferSize );
                                buffer = newBuffer;
                            }

                            buffer[bufferSize++] = (byte) c;

                            c = in.read();
                        } // while

                        // A line without an equal-sign is dropped
                        if ( c != 61 )
                        {
                            // Reset buffer
                            bufferSize = 0;

                            // Move on to the next character
                            c = in.read();
                            break;
                        } // if

                        // Terminate loop at first non-whitespace char
                        // from back of string
                        while (bufferSize > 0)
                        {
                            bufferChar = buffer[bufferSize - 1];
                            // Trailing spaces, tabs and form feeds are trimmed from the key;
                            // leading ones were skipped before the key started.
                            if (!(bufferChar==32 || bufferChar==9 || bufferChar==12))
                            {
                                break;
                            }
                            --bufferSize;
                        }
                        // A line like "=value" with an empty key is skipped entirely.
                        if (bufferSize > 0)
                        {
                            // Remember how long the key is
                            keyOffset = 0;
                            keyLength = bufferSize;

                            // Eat whitespace between equal-sign and value
                            do
                            {
                                c = in.read();
                            }
                            while ( c == 32 || c == 9 || c == 12 );

                            // Fetch value
                            final int valueStart = bufferSize;

                            // The value is everything up to the line end, so '=' and ';' inside it
                            // are kept.
                            while ( c != -1 && c != 13 && c != 10 )
                            {
                                if ( bufferSize == buffer.length )
                                {
                                    final byte[] newBuffer = new byte[bufferSize<<1];
                                    System.arraycopy( buffer, 0, newBuffer, 0, bufferSize );
                                    buffer = newBuffer;
                                }

                                buffer[bufferSize++] = (byte) c;

                                c = in.read();
                            }

                            // Discard whitespace characters at the end of the string
                            while (bufferSize > 0)
                            {
                                bufferChar = buffer[bufferSize - 1];
                                if (!(bufferChar==32 || bufferChar==9 || bufferChar==12))
                                {
                                    break;
                                }
                                --bufferSize;
                            }

                            // valueStart..bufferSize contains value
                            valueOffset = valueStart;
                            // The key occupies 0..keyLength and the value keyLength..bufferSize in
                            // the same buffer.
                            valueLength = bufferSize-valueStart;

                            // Process entry before overwriting data with other entries
                            handler.entry( buffer, keyOffset, keyLength, valueOffset, valueLength );

                            // Reset buffer
                            bufferSize = 0;
                        }
                        else
                        {
                            // Reset buffer
                            bufferSize = 0;

                            // Otherwise, just drop the value and move directly to the next line.
                            c = in.read();
                        }
                    }
                }
            } // while c != -1
        }
        finally
        {
            // The possibly enlarged buffer is saved for the next load.
            lineBuffer = buffer;
        }
    }
}
