package com.telteno.common.awt.table.item;

/**
 * Base class for {@link com.telteno.common.awt.table.item.BooleanItemProperty}.
 * Implements {@link BooleanItemProperty#setValue(Object, Object)},
 * allows to override {@link BooleanItemProperty#isEditable(Object)}
 * and leaves {@link BooleanItemProperty#getValue(Object)} unimplemented.
 */
public abstract class AbstractBooleanItemProperty<Item> extends AbstractItemProperty<Item> implements BooleanItemProperty<Item> {

    protected AbstractBooleanItemProperty(String name, String id) {
        super(name, id);
    }

    /**
     * Bridges the untyped table call to the Boolean overload; a non-Boolean value fails here with
     * ClassCastException.
     */
    public void setValue(Item item, Object value) {
        setValue(item, (Boolean) value);
    }

    /**
     * Stores nothing itself; it only rejects the call with UnsupportedOperationException when the
     * item is not editable, so subclasses must do the actual write.
     */
    public void setValue(Item item, Boolean value) {
        if (!isEditable(item)) {
            throw new UnsupportedOperationException();
        }
    }
}
