package com.telteno.common.awt;

import javax.swing.JTable;

/**
 * The interface that provides additional rendering customization methods for {@link JTable} components.
 *
 * @see ObjectRenderingCustomizer
 */
public interface TableObjectRenderingCustomizer extends ObjectRenderingCustomizer {

    /**
     * Returns the object visual representation for the given table cell.
     *
     * @param table        Table to get the visual representation for.
     * @param object       Object to get visual representation for, or <code>null</code>.
     * @param row          The row number.
     * @param column       The column number.
     * @return The visual representation of the cell.
     */
    String getObjectVisualRepresentation(JTable table, Object object, int row, int column);

}
