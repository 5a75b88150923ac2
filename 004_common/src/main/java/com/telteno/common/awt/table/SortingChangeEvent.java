/*
 * Event passed to SortingChangeListeners after the sort state changes, carrying the source header,
 * the sort order, the directions and an id. The directions pass through
 * FCollections.unmodifiableListCopy, while the order is kept as the very IntList it was given,
 * which FTableHeader keeps changing on later clicks.
 */
package com.telteno.common.awt.table;

import com.telteno.common.util.FCollections;
import com.telteno.common.util.IntList;

import java.util.EventObject;
import java.util.List;

public final class SortingChangeEvent extends EventObject {
    public static final int SORTING_CHANGED = 0;

    private final int id;

    private final IntList sortingOrder;
    private final List<SortingDirection> sortingDirections;

    public SortingChangeEvent(final Object source, final IntList sortingOrder, final List<SortingDirection> sortingDirections,
            final int id) {
        super(source);
        this.sortingOrder = sortingOrder;
        this.sortingDirections = FCollections.unmodifiableListCopy(sortingDirections);
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public IntList getSortingOrder() {
        return sortingOrder;
    }

    public List<SortingDirection> getSortingDirections() {
        return sortingDirections;
    }

    public String toString() {
        return getClass().getName() + "[ id=" + id + "; sortingOrder=" + sortingOrder + "; sortingDirections=" + sortingDirections + "; source=" +
                source + "]";
    }
}
