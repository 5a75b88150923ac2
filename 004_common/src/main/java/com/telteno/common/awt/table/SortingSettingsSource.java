/*
 * Holds a sort specification as two lists read and written separately: column indices in priority
 * order and their sorting directions.
 */
package com.telteno.common.awt.table;

import com.telteno.common.util.IntList;

import java.util.List;

public interface SortingSettingsSource {
    IntList getSortingOrder();
    void setSortingOrder(IntList indices);
    List<SortingDirection> getSortingDirections();
    void setSortingDirections(List<SortingDirection> sortingDirections);
}
