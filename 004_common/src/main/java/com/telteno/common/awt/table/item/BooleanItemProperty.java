package com.telteno.common.awt.table.item;

/**
 * Describes a boolean property of an item.
 */
public interface BooleanItemProperty<Item> extends ItemProperty<Item> {
    /**
     * Narrows the return type so the table model can report Boolean as the column class and render
     * the column as a checkbox.
     */
    Boolean getValue(Item item);
    void setValue(Item item, Boolean value);
}
