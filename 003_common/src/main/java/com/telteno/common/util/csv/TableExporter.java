package com.telteno.common.util.csv;

import java.io.IOException;

/**
 * Used for producing some kind of contents based on tabular data.
 */
public interface TableExporter
{

    /**
     * Exports the data using internal data provider.
     * @throws IOException 
     */
    void exportData() throws IOException;

}
