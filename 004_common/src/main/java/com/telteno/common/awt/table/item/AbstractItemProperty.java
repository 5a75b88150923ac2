package com.telteno.common.awt.table.item;

import com.telteno.common.lang.AssertionUtils;

/**
 * Base class for {@link ItemProperty}. Most implementations can be easily
 * derived from this class since it implements commonly used basics.
 */
public abstract class AbstractItemProperty<Item> implements ItemProperty<Item> {

    private final String name;
    private final String id;

    protected AbstractItemProperty(String name, String id) {
        AssertionUtils.checkParamIsNotNull(name, "name is null");
        AssertionUtils.checkParamIsNotNull(id, "id is null");
        this.name = name;
        this.id = id;
    }

    public final String getName() {
        return name;
    }

    /**
     * Read-only by default, which makes the base setValue throw.
     */
    public boolean isEditable(Item item) {
        return false;
    }

    public void setValue(Item item, Object value) {
        if (!isEditable(item)) {
            throw new UnsupportedOperationException();
        }
    }

    public final String getId() {
        return id;
    }

    /**
     * The simplest implementation relies on {@link #getValue(Object)}
     * @param item item
     * @return {@link #getValue(Object)}.toString() or "" if value is null.
     */
    public String getVisualValueRepresentation(Item item) {
        Object value = getValue(item);
        return value != null? value.toString() : "";
    }

    /**
     * The implementation depends on values in the properties. The main idea is to
     * use {@link Comparable} if possible
     * @param item1 item 1
     * @param item2 item 2
     * @return the value <tt>0</tt> if <tt>item1 == item2</tt>; a negative integer
     * if <tt>item1 &lt; item2</tt>; and a positive integer if
     * <tt>item1 &gt; item2</tt>
     */
    public int compareValuesFor(Item item1, Item item2) {
        Object value1 = getValue(item1);
        Object value2 = getValue(item2);
        
        // Also covers both values being null, so two nulls compare equal.
        if (value1 == value2) {
            return 0;
        }

        // Null sorts before any non-null value.
        if (value1 == null) {
            return -1;
        }

        if (value2 == null) {
            return 1;
        }

        // Strings compare case-insensitively, so "abc" and "ABC" give 0 here.
        if (value1 instanceof String && value2 instanceof String) {
            return String.CASE_INSENSITIVE_ORDER.compare((String) value1, (String) value2);
        }

        // Comparables of unrelated types can throw ClassCastException; that case falls through to
        // comparing the visual text.
        if (value1 instanceof Comparable && value2 instanceof Comparable) {
            try {
                return ((Comparable)value1).compareTo(value2);
            }
            catch (ClassCastException ignore) {
                // do nothing. let's try to compare string representations
            }
        }

        // Last resort for non-comparable values, compared by display text ignoring case.
        return getVisualValueRepresentation(item1).compareToIgnoreCase(getVisualValueRepresentation(item2));
    }
}
