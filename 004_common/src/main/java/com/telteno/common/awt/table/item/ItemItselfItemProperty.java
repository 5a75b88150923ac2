package com.telteno.common.awt.table.item;

/**
 * A suitable property for {@link ItemPropertiesTableModel} that
 * always returns an item itself on {@link #getValue(Object)}.
 * The most suitable use is together with a specific
 * object rendering customizer set for a table.
 *
 * Hint: unless items are {@link Comparable}, sorting falls back to
 * {@link java.lang.Object#toString()} of the items.
 */
public class ItemItselfItemProperty<Item> extends AbstractItemProperty<Item> {
    public ItemItselfItemProperty(String name, String id) {
        super(name, id);
    }

    /**
     * Returns the row item itself, so ordering uses its Comparable or, failing that, its toString.
     */
    public Item getValue(Item item) {
        return item;
    }
}
