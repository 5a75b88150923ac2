/*
 * Adapts a list of items to a Swing table model where each row is one item and each column is one
 * property. Cell reads, edits and editability are delegated to the column's property applied to
 * the row's item. Properties are copied into an unmodifiable list and replaced only as a whole.
 * Rows change only through fill and sort, which fire row events so attached views stay in step.
 */
package com.telteno.common.awt.table.item;

import com.telteno.common.lang.AssertionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Models a table where every column shows some property of items (one
 * column for one property): for every item from a collection of items there
 * is one row in the table where every column uses a property for its cells.
 * Properties can be specific for a type of items (and could refer
 * context-specific data).
 *
 * @param <Item> type of items
 */
public class ItemPropertiesTableModel<Item> extends AbstractTableModel {

    private List<ItemProperty<Item>> properties;
    private final List<Item> items = new ArrayList<Item>();

    public ItemPropertiesTableModel(List<? extends ItemProperty<Item>> properties) {
        AssertionUtils.checkParamIsNotNull(properties);
        this.properties = Collections.unmodifiableList(new ArrayList<ItemProperty<Item>>(properties));
    }

    public int getRowCount() {
        return items.size();
    }

    public int getColumnCount() {
        return properties.size();
    }

    @Override
    public String getColumnName(int column) {
        return properties.get(column).getName();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Boolean columns report Boolean.class so a JTable can choose its checkbox renderer and
        // editor; other columns fall back to the default Object.class.
        if (properties.get(columnIndex) instanceof BooleanItemProperty) {
            return Boolean.class;
        }
        return super.getColumnClass(columnIndex);
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
        ItemProperty<Item> itemProperty = properties.get(columnIndex);
        Item item = getItem(rowIndex);
        return itemProperty.getValue(item);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        ItemProperty<Item> itemProperty = properties.get(columnIndex);
        Item item = getItem(rowIndex);
        return itemProperty.isEditable(item);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        ItemProperty<Item> itemProperty = properties.get(columnIndex);
        Item item = getItem(rowIndex);
        // If the property's setValue throws, no update event is fired.
        itemProperty.setValue(item, value);
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    public List<ItemProperty<Item>> getProperties() {
        return properties;
    }

    public void setItemProperties(List<? extends ItemProperty<Item>> properties) {
        this.properties = Collections.unmodifiableList(new ArrayList<ItemProperty<Item>>(properties));
        fireTableStructureChanged();
    }

    /**
     * Clearing fires a deletion of the old rows and adding fires an insertion of the new ones:
     * with 3 old and 2 new items, listeners see delete 0-2 then insert 0-1. An empty side has no
     * row range, so its event is skipped.
     */
    public void fill(Collection<Item> items) {
        int rowsDeleted = this.items.size();
        if (rowsDeleted > 0) {
            this.items.clear();
            fireTableRowsDeleted(0, rowsDeleted - 1);
        }

        if (items.size() > 0) {
            this.items.addAll(items);
            fireTableRowsInserted(0, items.size() - 1);
        }
    }

    public void sort(Comparator<Item> comparator) {
        Collections.sort(items, comparator);
        // Sorting keeps the row count, so every row is reported as updated rather than as a
        // structure change.
        fireTableRowsUpdated(0, items.size() - 1);
    }


    public List<Item> getItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * Items come back in the order of the given indices; an index out of range throws
     * IndexOutOfBoundsException from the list.
     */
    public List<Item> getItems(int[] rowIndexes) {
        List<Item> items = new ArrayList<Item>(rowIndexes.length);
        for (int rowIndex : rowIndexes) {
            items.add(this.items.get(rowIndex));
        }
        return items;
    }

    public Item getItem(int rowIndex) {
        return items.get(rowIndex);
    }

    /**
     * indexOf uses equals, so this gives the first equal item's row, or -1 if none.
     */
    public int getRowIndex(Item item) {
        return items.indexOf(item);
    }
}
