package com.telteno.common.util.csv;

import java.io.IOException;
import java.io.Writer;

/**
 * Implements writing CSV using provided separator.
 *
 * <p>Supports optional alignment chars (e.g. ' ').</p>
 *
 * @see CsvParser
 */
public final class CsvWriter {
    /**
     * Rows end with the platform line separator, so the output differs between systems.
     */
    private static final String NEW_LINE = System.getProperty("line.separator");

    private final Writer writer;
    private final char delimiter;
    private final int alignmentChar;

    /**
     * Create a csv writer
     *
     * @param writer the writer to write the lines into
     * @param delimiter the delimiter to be used in CSV file
     */
    public CsvWriter(Writer writer, char delimiter) {
        this(writer, delimiter, -1);
    }

    /**
     * Create a csv writer
     *
     * @param writer the writer to write the lines into
     * @param delimiter the delimiter to be used in CSV file
     * @param alignmentChar the character used for alignment
     */
    public CsvWriter(Writer writer, char delimiter, int alignmentChar) {
        this.writer = writer;
        this.delimiter = delimiter;
        this.alignmentChar = alignmentChar;
    }

    /**
     * Write fields to output
     *
     * @param fields the fields to be written
     * @throws IOException if writing fails
     */
    public void writeFields(String[] fields) throws IOException {
        for (int i = 0; i < fields.length; ++i) {
        	if (i > 0) {
        		writer.write(delimiter);
        		// The alignment char goes only after a delimiter, never before the first field.
        		// With ',' and ' ' the row is "a", "b".
        		if (alignmentChar != -1) {
        			writer.write(alignmentChar);
        		}
        	}
            final String field = convertField(fields[i]);
            writer.write(field);
        }
        writer.write(NEW_LINE);
    }

    private String convertField(String field) {
        // Every field is quoted and inner quotes doubled, which CsvParser reads back; a null field
        // throws NullPointerException.
        return '"' + field.replaceAll("\"", "\"\"") + '"';
    }
}
