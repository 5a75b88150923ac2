package com.telteno.common.util.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements parsing provided CSV with provided separator.
 *
 * <p>Supports an optional comment char.</p>
 *
 * @see CsvWriter
 */
public final class CsvParser {
    private final char delimiter;
    /**
     * Held as int so that -1 can mean "no comment char" without taking any real char value.
     */
    private final int commentChar;
    private final BufferedReader reader;

    private String curLine;
    private int curPosition;

    /**
    * Create a csv parser
    *
    * @param reader the reader to read the lines from
    * @param delimiter the delimiter to be used in CSV file
    */
    public CsvParser(Reader reader, char delimiter) {
        this(reader, delimiter, -1);
    }

    /**
    * Create a csv parser
    *
    * @param reader the reader to read the lines from
    * @param delimiter the delimiter to be used in CSV file
    * @param commentChar the comment character used in the file; lines starting with it give no fields
    */
    public CsvParser(Reader reader, char delimiter, int commentChar) {
        this.delimiter = delimiter;
        this.commentChar = commentChar;

        // An existing BufferedReader is reused so that lines it has already buffered are not lost.
        if (reader instanceof BufferedReader) {
            this.reader = (BufferedReader) reader;
        } else {
            this.reader = new BufferedReader(reader);
        }
    }

    /**
    * @return the fields on next line in the CSV file
    * @throws IOException if I/O fails
    */
    public String[] getNextFields() throws IOException {
        // Returns null only at end of input; a blank line gives an empty array, not null.
        final String s = getNextLine();
        if (s != null) {
            curLine = s;
            curPosition = 0;
            return split();
        } else {
            return null;
        }
    }

    private String[] split() throws IOException {
        // Only the first character of the line is checked, so a comment char after leading spaces
        // does not start a comment.
        if (commentChar != -1 && peekNextChar() == commentChar) {
            return new String[0];
        }

        final List<String> fields = new ArrayList<>();

        while (inputAvailable()) {
            fields.add(getField());
        }
        // The loop stops when input runs out, which drops the empty field after a trailing
        // delimiter, so it is added here. For "a," the fields are "a" and "".
        if (curLine.endsWith(String.valueOf(delimiter))) {
            fields.add("");
        }
        String[] fieldsArray = new String[fields.size()];
        fieldsArray = fields.toArray(fieldsArray);
        return fieldsArray;
    }

    private String getField() throws IOException {
        skipWhitespaces();

        int curChar;
        final StringBuilder buf = new StringBuilder();
        // Trimming stops at the end of the last quoted part, so spaces inside quotes stay; '"a " '
        // yields "a ".
        int minTrailingSpaceIndex = 0;
        while ((curChar = getNextChar()) != -1) {
            if (curChar == '"') {
                getQuotedText(buf);
                minTrailingSpaceIndex = buf.length();
            } else if (curChar == delimiter) {
                break;
            } else {
                buf.append((char) curChar);
            }
        }
        // Trim trailing spaces
        int maxTrailingSpaceIndex = buf.length() - 1;
        while (maxTrailingSpaceIndex >= minTrailingSpaceIndex
            && Character.isWhitespace(buf.charAt(maxTrailingSpaceIndex))) {
            --maxTrailingSpaceIndex;
        }
        buf.setLength(maxTrailingSpaceIndex + 1);
        return buf.toString();
    }

    private void skipWhitespaces() {
        // At end of line peekNextChar gives -1, which cast to char is not whitespace, so the loop
        // stops.
        while (Character.isWhitespace((char) peekNextChar())) {
            getNextChar();
        }
    }

    private void getQuotedText(final StringBuilder buf) throws IOException {
        while (true) {
            // A quoted field may span lines: the next line is joined with '\n' and that newline
            // goes into the field.
            if (!inputAvailable()) {
                final String s = getNextLine();
                if (s != null) { // Append new line
                    curLine += '\n' + s;
                    // This reads the joined '\n', which is the first char of the appended part.
                    buf.append((char) getNextChar());
                } else { // EOF
                    // An unclosed quote at end of input ends the field with what was read so far.
                    return;
                }
            } else {
                final int curChar = getNextChar();
                if (curChar == '"') { // Check if next is quote too
                    // A doubled quote "" stands for one literal quote; the second one is skipped.
                    if (peekNextChar() != '"') { // End of quoted text
                        break;
                    }
                    ++curPosition;
                }
                buf.append((char) curChar);
            }
        }
    }

    private String getNextLine() throws IOException {
        return reader.readLine();
    }

    private int peekNextChar() {
        if (inputAvailable()) {
            return curLine.charAt(curPosition);
        }
        return -1;
    }

    private int getNextChar() {
        if (inputAvailable()) {
            return curLine.charAt(curPosition++);
        }
        return -1;
    }

    private boolean inputAvailable() {
        return curPosition < curLine.length();
    }
}
