package com.telteno.common.awt.table;

import com.telteno.common.awt.FCheckBox;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * An implementation of the TableCellRenderer interface which is primarily used
 * to render CheckBox controls.
 * <p>
 * For more general information about classes like this please refer to
 * FTableCellRenderer and its subclasses.
 */
public class CheckBoxTableCellRenderer extends FTableCellRenderer {

    /**
     * One instance shared by every caller; it is built with no tooltip text for either state.
     */
    private static final CheckBoxTableCellRenderer SHARED_INSTANCE = new CheckBoxTableCellRenderer();

    public static CheckBoxTableCellRenderer getSharedInstance() {
        return SHARED_INSTANCE;
    }

    private FCheckBox checkbox;
    private final String selectedToolTipText;
    private final String deselectedToolTipText;

    protected CheckBoxTableCellRenderer() {
        this(null, null);
    }

    protected CheckBoxTableCellRenderer(String selectedToolTipText, String deselectedToolTipText) {
        super();

        this.selectedToolTipText = selectedToolTipText;
        this.deselectedToolTipText = deselectedToolTipText;

        this.checkbox = new FCheckBox();
        checkbox.setHorizontalAlignment(SwingConstants.CENTER);
        checkbox.setVerticalAlignment(SwingConstants.CENTER);
        checkbox.setBorderPaintedFlat(true);
        // Opaque so the checkbox fills the whole cell with its own background.
        checkbox.setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean cellHasFocus, int row, int column) {

        // Boolean values are rendered with the checkbox; for anything else the
        // delegate is reset to null and the parent FTableCellRenderer decides.
        if (value instanceof Boolean) {
            setDelegate(checkbox);
        } else {
            setDelegate(null);
        }

        return super.getTableCellRendererComponent(table, value, isSelected, cellHasFocus, row, column);
    }

    @Override
    protected void setValue() {
        // Only Boolean values touch the checkbox; for other values the delegate was reset to null
        // and the checkbox is not shown.
        if (value instanceof Boolean) {
            boolean selected = ((Boolean) value).booleanValue();
            getCheckBox().setToolTipText(selected ? selectedToolTipText : deselectedToolTipText);
            getCheckBox().setSelected(selected);
            // Read-only cells show a disabled checkbox, so the user can see the value cannot be
            // toggled.
            getCheckBox().setEnabled(table.isCellEditable(row, column));
        }
    }

    /**
     * Used internally.
     */
    protected FCheckBox getCheckBox() {
        return checkbox;
    }
}
