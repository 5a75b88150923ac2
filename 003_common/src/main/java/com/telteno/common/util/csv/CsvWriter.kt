/*
 * Writes rows of values to a Writer as delimited text, one line per call, each ending in CRLF.
 * Each value becomes a string, with null written as empty, and is wrapped in quotes when it
 * contains a substring from CHARS_REQUIRE_QUOTING.
 */
package com.telteno.common.util.csv

import java.io.Writer

class CsvWriter(val writer: Writer, val delimiter: Char) : TableWriter {

    override fun writeFields(field1: Any?, field2: Any?) {
        writer.write(convertField(field1))
        writer.write(delimiter.code)
        writer.write(convertField(field2))
        writer.write(NEW_LINE)
    }

    override fun writeFields(vararg fields: Any?) {
        return writeFields(fields.asList())
    }

    /**
     * An empty list still writes a bare CRLF.
     */
    override fun writeFields(fields: List<*>) {
        for ((i, field) in fields.withIndex()) {
            if (i > 0) {
                writer.write(delimiter.code)
            }

            writer.write(convertField(field))
        }

        writer.write(NEW_LINE)
    }

    /**
     * Converts value to write to its string representation and escapes value if necessary.
     * Escaping is done according to RFC 4180.
     */
    private fun convertField(field: Any?): String {
        val text = field?.toString() ?: ""

        // For example, a"b becomes "a""b": inner quotes are doubled and the whole value is
        // enclosed in quotes.
        return if (text.findAnyOf(CHARS_REQUIRE_QUOTING) != null) {
            '"' + field.toString().replace("\"", "\"\"") + '"'
        } else {
            text
        }
    }
}
