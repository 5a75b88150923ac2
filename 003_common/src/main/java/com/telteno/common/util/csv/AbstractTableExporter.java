/*
 * Writes a table through a TableWriter: one header row from getTableHeader, then one row per index
 * drawn from the iterator, each built by getRowContent. Subclasses supply just those two methods.
 */
package com.telteno.common.util.csv;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractTableExporter implements TableExporter {
	
	private final TableWriter tableWriter;
	/**
	 * exportData consumes this iterator, so a second export writes only the header.
	 */
	private final Iterator<Integer> rowIndices;
	
	protected AbstractTableExporter(TableWriter tableWriter, Iterator<Integer> rowIndices) {
		this.tableWriter = tableWriter;
		this.rowIndices = rowIndices;
	}
	
	/* (non-Javadoc)
	 * @see com.telteno.common.util.csv.TableExporter#exportData()
	 */
	@Override
	public void exportData() throws IOException {
		
		// Add table header
		tableWriter.writeFields(getTableHeader());
		
		// Add each row of table
		while (rowIndices.hasNext()) {
			tableWriter.writeFields(getRowContent(rowIndices.next()));
		}
	}
	
	protected abstract List<String> getTableHeader();
	
	protected abstract List<String> getRowContent(int rowIndex);
}
