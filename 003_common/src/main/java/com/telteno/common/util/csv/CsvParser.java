/*
 * Splits delimiter-separated text into string arrays, one record per getNextFields call. Each call
 * loads a line into curLine and resets curPosition. split then pulls fields through getField,
 * which hands a field that starts with a double quote to getQuotedText. That method may join
 * further lines onto curLine when quoted text spans a line break.
 */
package com.telteno.common.util.csv;

import com.telteno.common.lang.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Used for parsing csv (comma separated values) files of any kind. Allows line breaks in
 * quoted text, if needed.
 */
public final class CsvParser
{
    private final char delimiter;
    private final BufferedReader reader;
    private final boolean skipBlankLines;

    private String curLine;
    private int curPosition;

    public CsvParser(Reader reader, char delimiter)
    {
        this(reader, delimiter, false);
    }

    public CsvParser(Reader reader, char delimiter, boolean skipBlankLines)
    {
        this.delimiter = delimiter;
        this.skipBlankLines = skipBlankLines;

        if (reader instanceof BufferedReader)
        {
            this.reader = (BufferedReader)reader;
        }
        else
        {
            // Other readers are wrapped so that readLine is available; a BufferedReader passed in
            // is used directly.
            this.reader = new BufferedReader(reader);
        }
    }

    public String[] getNextFields() throws IOException
    {
        String s = (skipBlankLines) ? getNextNonBlankLine() : getNextLine();
        if (s != null)
        {
            curLine = s;
            curPosition = 0;
            return split();
        }
        return null;
    }

    private String[] split() throws IOException
    {
        List<String> fields = new ArrayList<>();
        // An empty line yields no fields, so an empty array is returned.
        while (inputAvailable())
        {
            fields.add(getField());
        }
        // Each field consumes its trailing delimiter, so a final empty field has to be added here:
        // "a,b," gives a and b from the loop, then "". The check runs on curLine, which includes
        // any lines joined for quoted text.
        if (curLine.endsWith(String.valueOf(delimiter)))
        {
            fields.add("");
        }
        return fields.toArray(new String[0]);
    }

    private String getField() throws IOException
    {
        StringBuilder buf = new StringBuilder();
        int minTrailingSpaceIndex = 0;

        boolean quoted = false;
        if (peekNextChar() == '"')
        {
            curPosition++;
            quoted = true;
            getQuotedText(buf);
            // The trailing-space trimming below may only reach back to this index, so spaces
            // inside the quotes survive.
            minTrailingSpaceIndex = buf.length();
        }

        int curChar;
        while ((curChar = getNextChar()) != -1 && curChar != delimiter)
        {
            buf.append((char)curChar);
        }

        if (quoted)
        {
            int maxTrailingSpaceIndex = buf.length() - 1;
            while (maxTrailingSpaceIndex >= minTrailingSpaceIndex &&
                Character.isSpaceChar(buf.charAt(maxTrailingSpaceIndex)))
            {
                maxTrailingSpaceIndex--;
            }

            buf.setLength(maxTrailingSpaceIndex + 1);
        }

        String field = buf.toString();

        // Example: "x" followed by two spaces and a comma gives a buffer of x plus two spaces with
        // a minimum index of 1, which is trimmed to x. An unquoted " b" keeps its leading space.
        if (StringUtils.isBlank(field))
        {
            return "";
        }

        return field;
    }

    private void getQuotedText(StringBuilder buf) throws IOException
    {
        while (true)
        {
            if (!inputAvailable())
            {
                String s = getNextLine();
                if (s != null)
                {
                    // For a line break inside quotes, the next line is joined with a newline and
                    // curPosition now points at that newline, so the newline is copied into the
                    // field.
                    curLine += '\n' + s;
                    buf.append((char)getNextChar());
                    continue;
                }
                else
                {
                    // An unterminated quote ends the field at end of input.
                    return;
                }
            }

            int curChar = getNextChar();

            if (curChar == '"')
            {
                // A doubled quote is an escaped quote: the second one is skipped and a single
                // quote is appended.
                if (peekNextChar() == '"')
                {
                    curPosition++;
                }
                else
                {
                    return;
                }
            }

            buf.append((char)curChar);
        }
    }

    private String getNextLine() throws IOException
    {
        return reader.readLine();
    }

    private String getNextNonBlankLine() throws IOException
    {
        String line = reader.readLine();
        while (line != null && StringUtils.isBlank(line))
        {
            line = reader.readLine();
        }

        return line;
    }

    private int peekNextChar()
    {
        if (inputAvailable())
        {
            return curLine.charAt(curPosition);
        }
        else
        {
            return -1;
        }
    }

    private int getNextChar()
    {
        if (inputAvailable())
        {
            return curLine.charAt(curPosition++);
        }
        else
        {
            return -1;
        }
    }

    private boolean inputAvailable()
    {
        return curPosition < curLine.length();
    }
}
