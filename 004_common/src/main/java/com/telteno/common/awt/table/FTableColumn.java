/*
 * A TableColumn whose only addition is a toString that lists its model index, identifier, header
 * value, resizability, widths, header and cell renderers and cell editor; the constructors pass
 * straight through to TableColumn.
 */
package com.telteno.common.awt.table;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class FTableColumn extends TableColumn {
    public FTableColumn() {
        super();
    }

    public FTableColumn(int modelIndex) {
        super(modelIndex);
    }

    public FTableColumn(int modelIndex, int width) {
        super(modelIndex, width);
    }

    public FTableColumn(int modelIndex, int width, TableCellRenderer cellRenderer, TableCellEditor cellEditor) {
        super(modelIndex, width, cellRenderer, cellEditor);
    }

    @Override
    public String toString() {
        // Most values are read from TableColumn's protected fields, but preferredWidth goes
        // through its getter.
        return getClass().getSimpleName() + " ["
                + "modelIndex=" + modelIndex
                + "; identifier=" + identifier
                + "; headerValue=" + headerValue
                + "; isResizable=" + isResizable
                + "; width=" + width
                + "; minWidth=" + minWidth
                + "; maxWidth=" + maxWidth
                + "; preferredWidth=" + getPreferredWidth()
                + "; headerRenderer=" + headerRenderer
                + "; cellRenderer=" + cellRenderer
                + "; cellEditor=" + cellEditor
                + ']';
    }
}
