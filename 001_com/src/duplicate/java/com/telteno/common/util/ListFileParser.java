package com.telteno.common.util;

import com.telteno.common.io.AsciiLineReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class to parse a (line-oriented) plain ASCII file (like blacklist or whitelist) to/as
 * {@code List} or {@code Set}. Results are returned as an immutable {@code List} or {@code Set}.
 */
public final class ListFileParser {

    private static final String DEFAULT_COMMENT_PREFIX = "#";


    /**
     * Parses lines from the given {@code InputStream} into a {@code List} which is then returned.
     * The following rules are applied:
     * <pre>
     * <ol>
     * <li>empty lines (all white space character lines) are skipped</li>
     * <li>lines starting with "#" are skipped</li>
     * <li>returned lines are not trimmed (empty lines are skipped)</li>
     * <li>returned lines are not converted to uppercase or lowercase</li>
     * </ol>
     * </pre>
     * The caller is guaranteed to not receive {@code null} values for the lines (although they
     * can be empty). Please note that line (String) equality can be case sensitive or insensitive,
     * depending on the context.
     * @param in line-oriented plain ASCII input stream
     * @return non-null immutable list of lines
     * @throws IOException if an I/O error occurs
     */
    public static List<String> parseAsList(final InputStream in) throws IOException {
        return parseAsList(in, true, DEFAULT_COMMENT_PREFIX);
    }

    /**
     * Similar to {@link #parseAsList(InputStream)}, but allows to override the default parsing
     * rules.
     * @param in line-oriented plain ASCII input stream
     * @param skipEmptyLines if {@code true} then empty lines (all white space character lines)
     *                       are skipped, otherwise parsed
     * @param commentPrefix comment line start or {@code null} if comment lines are parsed
     * @return non-null immutable list of lines
     * @throws IOException if an I/O error occurs
     */
    public static List<String> parseAsList(final InputStream in, final boolean skipEmptyLines, final String commentPrefix) throws IOException {
        // Each call wraps the stream in its own reader and never closes it, so closing the stream
        // stays with the caller.
        final AsciiLineReader reader = new AsciiLineReader(in);
        final List<String> list = new ArrayList<String>();
        String line;
        // parseLine returns null only at end of input, so the loop stops there and skipped lines
        // never reach the list.
        while ((line = parseLine(reader, skipEmptyLines, commentPrefix)) != null) {
            list.add(line);
        }
        // Lines keep file order and duplicates; the wrapper rejects later changes by callers.
        return Collections.unmodifiableList(list);
    }

    /**
     * Identical to {@link #parseAsList(InputStream)} except that the results are returned as a
     * {@code Set}.
     * @param in line-oriented plain ASCII input stream
     * @return an immutable {@code Set} containing the non-null ASCII strings which were parsed
     *         from the input stream (can be empty)
     * @throws IOException if an I/O error occurs
     */
    public static Set<String> parseAsSet(final InputStream in) throws IOException {
        return parseAsSet(in, true, DEFAULT_COMMENT_PREFIX);
    }

    /**
     * Similar to {@link #parseAsSet(InputStream)}, but allows to override the default parsing
     * rules.
     * @param in line-oriented plain ASCII input stream
     * @param skipEmptyLines if {@code true} then empty lines (all white space character lines)
     *                       are skipped, otherwise parsed
     * @param commentPrefix comment line start or {@code null} if comment lines are parsed
     * @return non-null immutable set of lines
     * @throws IOException if an I/O error occurs
     */
    public static Set<String> parseAsSet(final InputStream in, final boolean skipEmptyLines, final String commentPrefix) throws IOException {
        final AsciiLineReader reader = new AsciiLineReader(in);
        final Set<String> set = new HashSet<String>();
        String line;
        // Duplicate lines collapse to one entry; matching is exact, so "a" and "A" are both kept.
        while ((line = parseLine(reader, skipEmptyLines, commentPrefix)) != null) {
            set.add(line);
        }
        return Collections.unmodifiableSet(set);
    }

    /**
     * Returns the next line that passes both filters, or null at end of input. The empty-line test
     * runs before the comment test; with skipEmptyLines false, a blank line is returned unless it
     * starts with commentPrefix.
     */
    private static String parseLine(
            final AsciiLineReader reader,
            final boolean skipEmptyLines,
            final String commentPrefix) throws IOException {
        for (;;) {
            final String line = reader.readAsciiLine();
            if (line == null) {
                return null;
            }
            // trim drops characters up to U+0020, so a line of only spaces or tabs counts as
            // empty, but a returned line is never trimmed: "  abc " comes back with its spaces.
            if (skipEmptyLines && line.trim().length() <= 0) {
                // skip this line
                continue;
            }
            // The prefix is matched at column 0 only, so "  # x" is not a comment and is returned
            // as is.
            if (commentPrefix != null && line.startsWith(commentPrefix)) {
                // skip this line
                continue;
            }
            return line;
        }
    }

    /**
     * Similar to {@link #parseAsSet(InputStream, boolean, String)}, but reads from the given
     * {@code Reader} instead, and is hence not restricted to ASCII.
     * @param in line-oriented reader
     * @param skipEmptyLines if {@code true} then empty lines (all white space character lines)
     *                       are skipped, otherwise parsed
     * @param commentPrefix comment line start or {@code null} if comment lines are parsed
     * @return non-null immutable set of lines
     * @throws IOException if an I/O error occurs
     */
    public static Set<String> parseAsSet(final Reader in, final boolean skipEmptyLines, final String commentPrefix) throws IOException {
        final BufferedReader reader;
        // An existing BufferedReader is read directly rather than wrapped in a second buffer, so
        // the caller's reader is the one that advances.
        if (in instanceof BufferedReader) {
            reader = (BufferedReader) in;
        } else {
            reader = new BufferedReader(in);
        }
        final Set<String> set = new HashSet<String>();
        String line;
        while ((line = parseLine(reader, skipEmptyLines, commentPrefix)) != null) {
            set.add(line);
        }
        return Collections.unmodifiableSet(set);
    }

    /**
     * Same filter rules as the ASCII variant, but lines come from BufferedReader.readLine, which
     * ends a line at \n, \r or \r\n and drops the terminator.
     */
    private static String parseLine(
            final BufferedReader reader,
            final boolean skipEmptyLines,
            final String commentPrefix) throws IOException {
        for (;;) {
            final String line = reader.readLine();
            if (line == null) {
                return null;
            }
            if (skipEmptyLines && line.trim().length() <= 0) {
                // skip this line
                continue;
            }
            if (commentPrefix != null && line.startsWith(commentPrefix)) {
                // skip this line
                continue;
            }
            return line;
        }
    }

    private ListFileParser() {
        // not meant to be instantiated
    }
}
