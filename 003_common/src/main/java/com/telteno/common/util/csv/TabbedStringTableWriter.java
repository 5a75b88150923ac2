/*
 * Accumulates rows in one in-memory buffer, with each row's fields joined by tabs and ended by a
 * newline. getResult returns everything written so far and can be called repeatedly.
 */
package com.telteno.common.util.csv;

import java.util.List;

/**
 * Can be used for creating a result with tab-separated fields as a single string.
 */
public final class TabbedStringTableWriter implements TableWriter
{
    private final StringBuilder builder;

    public TabbedStringTableWriter()
    {
        this(1 << 12); // = 4096 characters
    }
    
    public TabbedStringTableWriter(int initialCapacity)
    {
        builder = new StringBuilder(initialCapacity);
    }

    public void writeFields(Object field1, Object field2)
    {
        // Fields go through StringBuilder.append(Object), so a null field appears as the text
        // null.
        this.builder.append(field1);
        this.builder.append('\t');
        this.builder.append(field2);
        this.builder.append('\n');
    }

    public void writeFields(Object... fields)
    {
        for (int i = 0; i < fields.length; i++)
        {
            if (i > 0)
            {
                this.builder.append('\t');
            }
            this.builder.append(fields[i]);
        }

        this.builder.append('\n');
    }

    public void writeFields(List<?> fields)
    {
        // An empty list still writes a bare newline, which gives an empty row.
        for (int i = 0; i < fields.size(); i++)
        {
            if (i > 0)
            {
                this.builder.append('\t');
            }
            this.builder.append(fields.get(i));
        }

        this.builder.append('\n');
    }

    public String getResult()
    {
        return builder.toString();
    }
}
