/*
 * Keeps two views of the columns: the visible ones held by DefaultTableColumnModel, and
 * allColumns, which also holds hidden columns in the order they would appear. restoreColumnStates
 * rebuilds both from a PropertiesStore under a key prefix, using the model column IDs, the saved
 * order, the widths by position in that order and the excluded IDs. saveColumnStates writes the
 * order, widths and excluded IDs back. Moves, width changes and visibility toggles keep allColumns
 * in step with the view, and two flags record whether order or widths changed since the last
 * restore so that unchanged values are not rewritten.
 */
package com.telteno.common.awt.table;

import com.telteno.common.lang.AssertionUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.PropertiesStore;

import java.awt.Component;
import java.awt.FontMetrics;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class FTableColumnModel extends DefaultTableColumnModel {

    /**
     * True once moveColumn has changed the order; restoreColumnStates resets it.
     */
    public boolean columnOrderChangedAfterRestore() {
        return columnOrderChangedAfterRestore;
    }

    public boolean columnWidthsChangedAfterRestore() {
        return columnWidthsChangedAfterRestore;
    }

    /**
     * After this, saves skip the widths until another width change is seen.
     */
    public void resetColumnWidthsChangedAfterRestore() {
        columnWidthsChangedAfterRestore = false;
    }

    /**
     * Keys are formed as prefix plus suffix. The IDs property lists the model columns in model
     * order, so an ID's position in it is its model index.
     */
    public static final String COLUMN_ORDER_SUFFIX = ".column.order";
    public static final String COLUMN_IDS_SUFFIX = ".columnIDs";
    public static final String COLUMN_WIDTH_SUFFIX = ".column.width";

    public static final String EXCLUDED_COLUMNS_SUFFIX = ".column.excluded";

    /**
     * Called for each model ID missing from the saved order. It must insert the ID into
     * orderedColumnIDs and keep columnWidths aligned by position, because widths are read by index
     * in that order.
     */
    public interface NewColumnOrderHandler {
        void insertNewColumn(String columnId, List<String> allColumnIDs, List<String> orderedColumnIDs, List<Integer> columnWidths);
    }

    public static final NewColumnOrderHandler DEFAULT_NEW_COLUMN_ORDER_HANDLER = new NewColumnOrderHandler() {
        @Override
        public void insertNewColumn(String columnId, List<String> allColumnIDs, List<String> orderedColumnIDs, List<Integer> columnWidths) {
            // Example: ids [a,b,c,d], order [c,a], widths [50,80]. For b, the ID before it is a at
            // order index 1, so order becomes [c,a,b] and widths [50,80,0]. For d, the ID before
            // it is c at index 0, giving [c,d,a,b] and [50,0,80,0].
            int position = allColumnIDs.indexOf(columnId);
            if (position == 0) {
                orderedColumnIDs.add(0, columnId);
                columnWidths.add(0, 0);
            } else if (position > 0) {
            	String idBefore = allColumnIDs.get(position - 1);
            	int indexOfIdBefore = orderedColumnIDs.indexOf(idBefore);
            	// Because addNewColumns walks the IDs in model order, the preceding ID is either
            	// already in the saved order or was inserted just before.
            	if (indexOfIdBefore >= 0) {
            		int size = orderedColumnIDs.size();
            		orderedColumnIDs.add(indexOfIdBefore + 1, columnId);
            		// A width is inserted only when the widths list covered every ordered ID
            		// before the insertion; a shorter list is left as it is.
            		if (columnWidths.size() >= size) {
            			columnWidths.add(indexOfIdBefore + 1, 0);
            		}
            	}
            } else {
                // An ID that is not in allColumnIDs goes to the end with width 0.
                orderedColumnIDs.add(columnId);
                columnWidths.add(0);
            }
        }
    };

    /**
     * Contains all columns of this model, both visible and excluded ones.
     * <p/>
     * Columns that are excluded from the view are kept here so that they can be made
     * visible again and so that their identifiers can be saved.
     */
    private final List<TableColumn> allColumns = new ArrayList<TableColumn>(3);

    /**
     * Both flags are set by user-visible changes after a restore and read by
     * saveColumnOrderAndWidths.
     */
    private boolean columnOrderChangedAfterRestore = false;
    private boolean columnWidthsChangedAfterRestore = false;

	/**
     * Restores column ordering and visible columns from given <code>properties</code> using
     * DEFAULT_NEW_COLUMN_ORDER_HANDLER as column ordering handler.
     *
     * @param properties PropertiesStore
     * @param tablePropPrefix
     */
    public void restoreColumnStates(PropertiesStore properties, String tablePropPrefix, JTable table) {
        restoreColumnStates(properties, tablePropPrefix, table, DEFAULT_NEW_COLUMN_ORDER_HANDLER);
    }

    /**
     * Restores column ordering and visible columns from given <code>properties</code>.
     *
     *
     * @param properties PropertiesStore
	 * @param tablePropPrefix
	 * @param table Table that content is being restored.
	 * @param newColumnOrderHandler Implementation of NewColumnOrderHandler used
	 * to handle ordering of 'new' columns (e.g columns that appears first time and has no
	 * any ordering preferences in <code>properties</code>).
     * @throws IllegalArgumentException if there are no any information for restoring column ordering state in
     * <code>properties</code>
     */
    public void restoreColumnStates(PropertiesStore properties, String tablePropPrefix, JTable table, NewColumnOrderHandler newColumnOrderHandler) throws IllegalArgumentException {
		// The handler is checked before any property is read.
		AssertionUtils.checkParamIsNotNull(newColumnOrderHandler, "newColumnOrderHandler is null");
        String columnIdsPropValue = properties.getProperty(tablePropPrefix + COLUMN_IDS_SUFFIX);
        if (columnIdsPropValue == null) {
            throw new IllegalArgumentException("missing '" + tablePropPrefix + COLUMN_IDS_SUFFIX + "' property");
        }

        List<String> ids = parseIDs(columnIdsPropValue);
        // Both exceptions are thrown before removeAllColumns, so a failed restore leaves the
        // current columns untouched.
        if (ids.size() == 0) {
            throw new IllegalArgumentException("empty or incorrectly formatted '" + tablePropPrefix + COLUMN_IDS_SUFFIX + "' property");
        }

        columnOrderChangedAfterRestore = false;
        columnWidthsChangedAfterRestore = false;

        // Missing properties give an empty order, widths or excluded set. Example: with only IDs
        // [a,b] stored, a goes in at 0 and b after a, giving order [a,b] and widths [0,0], so
        // every column is shown in model order at its default width.
        List<String> idsOrder = parseOrder(properties.getProperty(tablePropPrefix + COLUMN_ORDER_SUFFIX));
        List<Integer> widths = parseWidths(properties.getProperty(tablePropPrefix + COLUMN_WIDTH_SUFFIX));
        Set<String> excludedIDs = parseExcluded(properties.getProperty(tablePropPrefix + EXCLUDED_COLUMNS_SUFFIX));

        // Both the view and allColumns are emptied before the rebuild, so repeated restores do not
        // duplicate columns.
        removeAllColumns();

        // Add any new columns
		addNewColumns(ids, idsOrder, widths, newColumnOrderHandler);

		// Add existing columns to this model in an expected order
        createColumns(table, ids, idsOrder, excludedIDs, widths);
    }

	/**
	 * The list passed in is changed in place; the returned list is that same object.
	 */
	private List<String> addNewColumns(List<String> ids, List<String> idsOrder, List<Integer> widths, NewColumnOrderHandler newColumnOrderHandler) {
		for (String id : ids) {
			if (!idsOrder.contains(id)) {
				newColumnOrderHandler.insertNewColumn(id, ids, idsOrder, widths);
			}
		}
		return idsOrder;
	}

	/**
	 * viewIndex also advances past saved IDs that are no longer in the model, so each remaining
	 * column is still paired with the width saved at its own position.
	 */
	private void createColumns(JTable table, List<String> ids, List<String> idsOrder, Set<String> excludedIDs, List<Integer> widths) {
		int viewIndex = 0;
        for (; viewIndex < idsOrder.size(); viewIndex++) {
            String id = idsOrder.get(viewIndex);
            // Stale IDs in the saved order give -1 here and are skipped.
            int modelIndex = ids.indexOf(id);
            if (modelIndex != -1) {
                createTableColumn(table, modelIndex, id, excludedIDs, getSavedWidth(viewIndex, widths));
            }
        }
	}

	private int getSavedWidth(int viewIndex, List<Integer> widths) {
		return viewIndex < widths.size() ? widths.get(viewIndex) : 0;
	}

	private void createTableColumn(JTable table, int modelIndex, String id, Set<String> excludedIDs, int savedWidth) {
		String columnName = table.getModel().getColumnName(modelIndex);

		// A saved width of 0, used for new, missing or unparsable entries, falls back to a width
		// computed from the header.
		int width = savedWidth > 0 ? savedWidth : calcDefaultColumnWidth(table, columnName);
        FTableColumn column = new FTableColumn(modelIndex, width);

		column.setHeaderValue(columnName);
		column.setIdentifier(id);
		// Excluded columns go only into allColumns, so they are not shown and get no width
		// listener until setColumnVisible inserts them; visible ones go through addColumn into
		// both lists.
		if (excludedIDs.contains(id)) {
		    allColumns.add(column);
		} else {
		    addColumn(column);
		}
	}

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        // The superclass listens to every visible column, so any width change, whether from the
        // user or from code, marks the widths as changed.
        if (evt.getPropertyName().equals("width")) {
            columnWidthsChangedAfterRestore = true;
        }
    }

    /**
     * The width is the header renderer's preferred width plus the width of one "w" as padding, or,
     * without a header renderer, the width of the name with "www" appended.
     */
    private int calcDefaultColumnWidth(JTable table, String columnName) {
        FontMetrics fm = table.getFontMetrics(table.getFont());

        TableCellRenderer tcr = table.getTableHeader().getDefaultRenderer();
        if (tcr != null) {
            Component comp = tcr.getTableCellRendererComponent(table, columnName, false, false, -1, -1);
            return comp.getPreferredSize().width + fm.stringWidth("w");
        }
        return fm.stringWidth(columnName + "www");
    }

    private static List<String> parseIDs(String idsPropValue) {
        return StringUtils.parseCommaSeparatedValuesAsList(idsPropValue);
    }

    private static List<String> parseOrder(String orderPropValue) {
        List<String> idsOrder = new ArrayList<String>();
        if (orderPropValue != null) {
            idsOrder.addAll(StringUtils.parseCommaSeparatedValuesAsList(orderPropValue));
        }
        return idsOrder;
    }

    /**
     * An entry that is not a number becomes 0, so later widths keep their positions and that
     * column falls back to its default width.
     */
    private static List<Integer> parseWidths(String widthsPropValue) {
        ArrayList<Integer> widths = new ArrayList<Integer>();
        if (widthsPropValue != null) {
            List<String> widthStrings = StringUtils.parseCommaSeparatedValuesAsList(widthsPropValue);
            for (String widthString : widthStrings) {
                try {
                    widths.add(new Integer(widthString));
                } catch (NumberFormatException ex) {
                    widths.add(0);
                }
            }
        }
        return widths;
    }

    /**
     * The empty set is only read by createTableColumn, never changed.
     */
    private static Set<String> parseExcluded(String excludedPropValue) {
        if (excludedPropValue != null) {
            return StringUtils.parseCommaSeparatedValuesAsSet(excludedPropValue);
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Does given <code>properties</code> lack information about column widths for table with
     * given prefix?
     *
     * @param properties PropertiesStore
     * @param tablePropPrefix Table property prefix
     * @return <code>true</code> if <code>properties</code> contains no width property for table with given <code>tablePropPrefix</code>.
     */
    public boolean noWidthsToRestore(PropertiesStore properties, String tablePropPrefix) {
        return properties.getProperty(tablePropPrefix + COLUMN_WIDTH_SUFFIX) == null;
    }

    @Override
    public void addColumn(TableColumn tableColumn) {
        // Normal adds and removes keep allColumns in step with the view; removeColumn drops the
        // column from both lists, unlike setColumnVisible(false), which keeps it in allColumns.
        super.addColumn(tableColumn);
        allColumns.add(tableColumn);
    }

    @Override
    public void removeColumn(TableColumn tableColumn) {
        super.removeColumn(tableColumn);
        allColumns.remove(tableColumn);
    }

    public void removeAllColumns() {
        // allColumns is cleared first, then visible columns are removed through super from the
        // last index down, so the indexes stay valid and the override's extra allColumns.remove is
        // not needed.
        allColumns.clear();
        int i = getColumnCount();
        while (--i >= 0) {
            super.removeColumn(getColumn(i));
        }
    }

    @Override
    public void moveColumn(int columnIndex, int newIndex) {

        // Fetched before the move, because afterwards columnIndex may point at another column.
        TableColumn tableColumn = getColumn(columnIndex);
        super.moveColumn(columnIndex, newIndex);
        if (columnIndex != newIndex) {
            columnOrderChangedAfterRestore = true;

            // The moved column is placed in allColumns right after the column now before it in the
            // view, or at the front for view index 0. Example: allColumns [a,x,b,c] with x hidden
            // and view [a,b,c]; moving c to view index 1 gives allColumns [a,c,x,b].
            if (newIndex > 0) {
                TableColumn columnBefore = getColumn(newIndex - 1);
                allColumns.remove(tableColumn);
                int indexOfColumnBefore = allColumns.indexOf(columnBefore);
                allColumns.add(indexOfColumnBefore + 1, tableColumn);
            } else {
                allColumns.remove(tableColumn);
                allColumns.add(0, tableColumn);
            }
        }
    }

    public final boolean isColumnVisible(int allColumnsIndex) {
        TableColumn tableColumn = allColumns.get(allColumnsIndex);
        // tableColumns is the superclass's list of visible columns, while the argument indexes
        // allColumns, which also counts hidden columns.
        return tableColumns.indexOf(tableColumn) != -1;
    }

    /**
     * Example: allColumns [a,b,c] with view [a,c]; showing b (index 1) finds a as the nearest
     * earlier visible column at view 0 and inserts b at view position 1, giving [a,b,c]. If no
     * earlier column is visible, the column goes to view position 0.
     */
    public final void setColumnVisible(int allColumnsIndex, boolean newVisible) {
        if (newVisible) {
            if (isColumnVisible(allColumnsIndex) == newVisible) {
                return; // Already visible - do nothing
            }
            TableColumn tableColumn = allColumns.get(allColumnsIndex);
            int position = -1;
            int i = allColumnsIndex;
            while (--i >= 0) {
                if (isColumnVisible(i)) {
                    TableColumn prevColumn = allColumns.get(i);
                    position = tableColumns.indexOf(prevColumn) + 1;
                    break;
                }
            }
            if (position == -1) {
                position = 0;
            }
            insertColumnToView(tableColumn, position);
        } else {
            TableColumn tableColumn = allColumns.get(allColumnsIndex);
            // Hidden through super, so the column stays in allColumns and can be shown again or
            // saved as excluded.
            super.removeColumn(tableColumn);
        }
    }

    /**
     * Does what the superclass's addColumn does, but at a chosen position. Registering this model
     * as a listener lets width changes set the width flag, and totalColumnWidth = -1 makes the
     * superclass recompute the total width.
     */
    private void insertColumnToView(TableColumn tableColumn, final int position) {
        tableColumns.insertElementAt(tableColumn, position);
        tableColumn.addPropertyChangeListener(this);
        totalColumnWidth = -1;

        // Notify listeners that a column was added
        fireColumnAdded(new TableColumnModelEvent(this, 0, position));
    }

    /**
     * Returns the list of all columns registered by this model, including excluded ones.
     *
     * @return List
     */

    public final List<TableColumn> getAllColumns() {
        // The field itself is returned, so changes made by callers alter this model's column list.
        return allColumns;
    }

    /**
     * Returns an index into allColumns, hidden columns included. The search runs from the end, so
     * with duplicate identifiers the last match wins; a null or unknown identifier throws
     * IllegalArgumentException.
     */
    public final int getVirtualColumnIndex(Object columnID) {
        if (columnID == null) {
            throw new IllegalArgumentException("identifier is null");
        }
        List<TableColumn> allColumns = this.allColumns;
        int i = allColumns.size();
        while (--i >= 0) {
            TableColumn column = allColumns.get(i);
            if (columnID.equals(column.getIdentifier())) {
                return i;
            }
        }
        throw new IllegalArgumentException("No column with given identifier found: " + columnID);
    }

    /**
     * Order and widths are written only if they changed since the last restore, while the excluded
     * list is written on every call.
     */
    public final void saveColumnStates(PropertiesStore properties, String tablePropPrefix) {
        // save column ordering and widths
        saveColumnOrderAndWidths(properties, tablePropPrefix);
        saveExcludedColumns(properties, tablePropPrefix);
    }


    private void saveColumnOrderAndWidths(PropertiesStore properties, String tablePropPrefix) {
        if (columnOrderChangedAfterRestore || columnWidthsChangedAfterRestore) {

            List<TableColumn> allColumns = this.allColumns;
            final int allColumnCount = allColumns.size();
            // All columns in allColumns order, hidden ones included, are written, so a restore
            // puts hidden columns back in place; a column without an identifier is left out of
            // both lists, which keeps them aligned.
            StringBuilder colOrder = new StringBuilder(allColumnCount * 10); // approx 10 chars per column name
            StringBuilder colWidths = new StringBuilder(allColumnCount * 4); // approx 4 chars per column width
            for (int i = 0; i < allColumnCount; i++) {
                TableColumn column = allColumns.get(i);
                Object id = column.getIdentifier();
                if (id != null) {
                    if (colOrder.length() > 0) {
                        colOrder.append(',');
                    }
                    colOrder.append(id);

                    if (colWidths.length() > 0) {
                        colWidths.append(',');
                    }
                    colWidths.append(column.getWidth());
                }
            }

            // The order is written with the widths as well, since widths are read by view index.
            if (columnOrderChangedAfterRestore || columnWidthsChangedAfterRestore) {
                properties.setProperty(tablePropPrefix + COLUMN_ORDER_SUFFIX, colOrder.toString());
            }
            // When only the order changed, the previously stored widths property is left as it
            // was.
            if (columnWidthsChangedAfterRestore) {
                properties.setProperty(tablePropPrefix + COLUMN_WIDTH_SUFFIX, colWidths.toString());
            }
        }
    }

    private void saveExcludedColumns(PropertiesStore properties, String tablePropPrefix) {
        // Every column in allColumns that is not in the view is written as excluded; when none is
        // hidden an empty value is stored, replacing any earlier exclusion list.
        Set<TableColumn> visibleColumns = new HashSet<TableColumn>();
        int i = getColumnCount();
        while (--i >= 0) {
            TableColumn column = getColumn(i);
            visibleColumns.add(column);
        }

        List<TableColumn> allColumns = this.allColumns;
        final int allColumnCount = allColumns.size();
        StringBuilder excluded = new StringBuilder(allColumnCount * 10); // approx 10 chars per column name
        for (i = 0; i < allColumnCount; i++) {
            TableColumn column = allColumns.get(i);
            if (!visibleColumns.contains(column)) {
                Object id = column.getIdentifier();
                if (id != null) {
                    if (excluded.length() > 0) {
                        excluded.append(',');
                    }
                    excluded.append(id);
                }
            }
        }
        properties.setProperty(tablePropPrefix + EXCLUDED_COLUMNS_SUFFIX, excluded.toString());
    }
}
