package com.telteno.common.util.csv;

import java.io.IOException;
import java.util.List;

/**
 * Used to write fields of tabular form to some kind of output. The reason why row counting
 * is not required is that writers are not likely to care about number of rows. 
 */
public interface TableWriter
{
    /**
     * Performance-wise more efficient version of writeFields(Object...)
     * @param field1
     * @param field2
     */
    void writeFields(Object field1, Object field2);

    /**
     * Writes one set of fields as one row in the table
     * @param fields
     * @throws IOException 
     */
    void writeFields(Object... fields) throws IOException;
    
    /**
     * Writes one set of fields as one row in the table
     * @param fields
     * @throws IOException 
     */
    void writeFields(List<?> fields) throws IOException;
}
