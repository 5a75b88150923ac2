/*
 * Shows a collection of items as a table and keeps the user's selection tied to items rather than
 * row numbers. The constructor wires a comparator that reads this table's own sorting settings, a
 * renderer that asks each property for its text, and a listener that re-sorts when sorting
 * changes. Fill and sort capture the selected items, reorder the model, then reselect those items
 * wherever they landed and scroll them into view.
 */
package com.telteno.common.awt.table.item;

import com.telteno.common.awt.DefaultObjectRenderingCustomizer;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.table.SortingChangeEvent;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.common.util.PropertiesStore;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

/**
 * 
 * For every item from the table model's collection of items there
 * is one row in the table where every column uses a property for its cells.
 * <p>
 * ItemsTable uses {@link ItemPropertiesTableModel} {@link ItemPropertyComparator}
 * as a comparator, {@link FTable#getSortingOrder()} and
 * {@link FTable#getSortingDirections()} as SortingSettings and
 * {@link ItemRenderingCustomizer} as default ObjectRenderingCustomizer.
 * 
 * @param <Item> the type of items in the table
 */
public class ItemsTable<Item> extends FTable {
    private Comparator<Item> comparator;
    /**
     * When true, fill sorts even if sorting is disabled; sort() ignores this flag.
     */
    private boolean alwaysSorted = false;

    public ItemsTable(List<? extends ItemProperty<Item>> properties) {
        this(properties, null);
    }

    public ItemsTable(List<? extends ItemProperty<Item>> properties, String name) {
        super(new ItemPropertiesTableModel<Item>(properties), null, null, name);

        // Passing this table as the settings source makes the comparator read its current sorting
        // order and directions on each comparison.
        comparator = new ItemPropertyComparator<Item>(getModel(), this);
        setTableObjectRenderingCustomizer(new ItemRenderingCustomizer<Item>(getModel()));

        // Any change of sort columns or directions re-sorts at once, keeping the selection.
        addSortingChangeListener(new SortingChangeListener() {
            public void sortingChanged(SortingChangeEvent event) {
                ItemsTable.this.sort();
            }
        });
    }

    public ItemPropertiesTableModel<Item> getModel() {
        return (ItemPropertiesTableModel<Item>) super.getModel();
    }

    public Comparator<Item> getComparator() {
        return comparator;
    }

    public void setComparator(Comparator<Item> comparator) {
        this.comparator = comparator;
    }

    public boolean isAlwaysSorted() {
        return alwaysSorted;
    }

    public void setAlwaysSorted(boolean alwaysSorted) {
        this.alwaysSorted = alwaysSorted;
    }

    /**
     * Selection is captured as items first, because after refilling the old row indices no longer
     * point at the same items; items absent from the new collection drop out of the selection.
     */
    public void fill(Collection<Item> items) {
        List<Item> selectedItems = getSelectedItems();

        ItemPropertiesTableModel<Item> model = getModel();
        model.fill(items);
        if (isSortingEnabled() || alwaysSorted) {
            model.sort(comparator);
        }

        setSelectedItems(selectedItems);
    }

    public void sort() {
        List<Item> selectedItems = getSelectedItems();

        ItemPropertiesTableModel<Item> model = getModel();
        model.sort(comparator);
        
        setSelectedItems(selectedItems);
    }

    public void cellUpdated(Item item, String columnId) {
        ItemPropertiesTableModel<Item> model = getModel();
        // An item not in the table fires nothing; a column not found gives -1, which is passed on as is.
        int row = model.getRowIndex(item);
        if (row != -1) {
            model.fireTableCellUpdated(row, model.findColumn(columnId));
        }
    }

    /**
     * One event covers every row but a single column; an unknown id gives -1, which
     * TableModelEvent treats as all columns.
     */
    public void columnUpdated(String columnId) {
        int rowCount = getRowCount();
        if (rowCount > 0) {
            ItemPropertiesTableModel<Item> model = getModel();
            int column = model.findColumn(columnId);
            model.fireTableChanged(new TableModelEvent(model, 0, rowCount - 1, column, TableModelEvent.UPDATE));
        }
    }

    public List<Item> getAllItems() {
        return getModel().getItems();
    }

    public List<Item> getSelectedItems() {
        return getModel().getItems(getSelectedRows());
    }

    public boolean isItemSelected(Item item) {
        return getSelectedItems().contains(item);
    }

    public Item getSelectedItem() {
        int selectedRow = getSelectedRow();
        // With rows 2 and 5 selected the result is null, not the item at row 2.
        return selectedRow == -1 || getSelectedRowCount() > 1? null : getModel().getItem(selectedRow);
    }

    /**
     * Returns false and leaves the selection untouched when the item is not in the model.
     */
    public boolean setSelectedItem(Item item) {
        int rowIndex = getModel().getRowIndex(item);
        if (rowIndex != -1 ) {
            setRowSelectionInterval(rowIndex, rowIndex);
            scrollRectToVisible(getCellRect(rowIndex, 0, true));
            return true;
        }
        
        return false;
    }

    /**
     * An empty list, or one with only absent items, leaves nothing selected and does not scroll.
     * The first-cell rectangles of found rows are merged, so scrolling tries to show the whole
     * span of selected items.
     */
    public void setSelectedItems(List<? extends Item> items) {
        clearSelection();

        Rectangle rect = null;
        for (Item item : items) {
            // indexOf uses equals, so with duplicate equal items only the first row is selected.
            int rowSelectionIndex = getModel().getItems().indexOf(item);
            if (rowSelectionIndex != -1) {
                addRowSelectionInterval(rowSelectionIndex, rowSelectionIndex);
                Rectangle cellRect = getCellRect(rowSelectionIndex, 0, true);
                if (rect == null) {
                    rect = cellRect;
                }
                else {
                    rect = rect.union(cellRect);
                }
            }
        }

        if (rect != null) {
            scrollRectToVisible(rect);
        }
    }

    /**
     * Column ids will be gotten from the properties.
     * @see {@link ItemProperty#getId()}
     * @param store the place where UI state is stored
     * @param tablePropPrefix the prefix which is put before all UI state properties.
     */
    public void restoreUiState(PropertiesStore store, String tablePropPrefix) {
        // Ids are gathered in model order, so the i-th id names the i-th model column.
        List<ItemProperty<Item>> properties = getModel().getProperties();
        List<String> columnIds = new ArrayList<String>(properties.size());
        for (ItemProperty<Item> property : properties) {
            columnIds.add(property.getId());
        }
        
        super.restoreUiState(store, tablePropPrefix, columnIds);
    }

    public static class ItemRenderingCustomizer<Item> extends DefaultObjectRenderingCustomizer {

        private final ItemPropertiesTableModel<Item> model;

        public ItemRenderingCustomizer(ItemPropertiesTableModel<Item> model) {
            this.model = model;
        }

        @Override
        public String getObjectVisualRepresentation(JTable table, Object value, int row, int column) {
            // The view column is converted to a model column because the user may move columns;
            // the row is used as a model row unchanged.
            ItemProperty<Item> itemProperty = model.getProperties().get(table.convertColumnIndexToModel(column));
            Item item = model.getItem(row);
            return itemProperty.getVisualValueRepresentation(item);
        }
    }
}
