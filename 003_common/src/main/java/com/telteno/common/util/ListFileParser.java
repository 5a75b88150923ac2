package com.telteno.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Simple parser for files which list lines of plain text.
 * This class is able to parse UTF-8 text-files.
 * The file is allowed to contain comment-lines.
 */
public abstract class ListFileParser {

    private static final String DEFAULT_COMMENT_PREFIX = "#";

    /**
     * Reads a text-file into string list.
     * @param inputStream The input stream to read
     * @return A list of lines parsed from the file, may be empty
     */
    public static List<String> parseAsList(InputStream inputStream) throws IOException {
        return parseAsList(inputStream, true, DEFAULT_COMMENT_PREFIX);
    }

    /**
     * @param inputStream The input stream to read
     * @param skipEmptyLines Define if empty lines should be skipped
     * @param commentPrefix Define if you want to skip lines beginning with certain string
     * @return Parsed lines
     */
    public static List<String> parseAsList(InputStream inputStream, boolean skipEmptyLines,
                                           String commentPrefix)
            throws IOException {

        // The stream is not closed here; the caller keeps ownership of it.
        final BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        List<String> list = new ArrayList<String>();
        String line;
        while ((line = parseLine(buffer, skipEmptyLines, commentPrefix)) != null) {
            list.add(line);
        }
        return list;
    }

    public static Set<String> parseAsSet(InputStream inputStream) throws IOException {
        return parseAsSet(inputStream, true, DEFAULT_COMMENT_PREFIX);
    }

    /**
     * Duplicate lines collapse into one entry and the file order is lost.
     */
    private static Set<String> parseAsSet(InputStream inputStream, boolean skipEmptyLines,
                                          String commentPrefix)
            throws IOException {

        final BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        Set<String> set = new HashSet<>();
        String line;
        while ((line = parseLine(buffer, skipEmptyLines, commentPrefix)) != null) {
            set.add(line);
        }
        return set;
    }

    /**
     * Reads lines until one is accepted or the reader ends.
     * @param buffer BufferedReader containing the file
     * @return Next line that is not skipped, or null at end of reader
     */
    private static String parseLine(BufferedReader buffer, boolean skipEmptyLines,
                                    String commentPrefix)
            throws IOException {

        String line;
        while ((line = buffer.readLine()) != null) {
            // An all-whitespace line counts as empty, but accepted lines are returned untrimmed.
            // An indented comment line such as "  #x" is not skipped, because the prefix test is
            // made on the raw line.
            if (!skipEmptyLines || line.trim().length() > 0) {
                // A null commentPrefix turns off comment skipping.
                if (commentPrefix == null || !line.startsWith(commentPrefix)) {
                    return line;
                }
            }
        }
        return null;
    }
}
