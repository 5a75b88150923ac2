package com.telteno.common.awt.table.item;

/**
 * Property is an item that contains some internal data which can be
 * got, can compare two values of such property in two items and has
 * visual representation. The property is similar to JavaBeans
 * property but describes an item or a group of items (there can be
 * a set of such properties for one item) instead of representing
 * a data that belongs to the item in a 'getter/setter' manner.
 */
public interface ItemProperty<Item> {
    /**
     * All property ids must be unique inside a set of property for one item.
     * @return the id of this property.
     */
    String getId();

    /**
     * Used as the column header.
     */
    String getName();

    Object getValue(Item item);

    boolean isEditable(Item item);

    void setValue(Item item, Object value);

    String getVisualValueRepresentation(Item item);

    /**
     * Negative, zero or positive like Comparator.compare; the comparator relies on this sign.
     */
    int compareValuesFor(Item item1, Item item2);
}
