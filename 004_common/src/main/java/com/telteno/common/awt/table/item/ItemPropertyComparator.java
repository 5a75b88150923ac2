/*
 * Orders items by walking the sort columns in priority order and comparing each column's property
 * values, so a tie on one column falls through to the next. Settings are read on every call, so
 * changes take effect on the next sort.
 */
package com.telteno.common.awt.table.item;

import com.telteno.common.awt.table.SortingDirection;
import com.telteno.common.awt.table.SortingSettingsSource;
import com.telteno.common.util.IntList;

import java.util.Comparator;
import java.util.List;

/**
 * Is intended to be used for sorting {@link ItemPropertiesTableModel}.
 * Is able to consider sorting order and directions.
 */
public class ItemPropertyComparator<Item> implements Comparator<Item> {

    private final ItemPropertiesTableModel<Item> model;
    private final SortingSettingsSource sortingSettingsSource;

    public ItemPropertyComparator(ItemPropertiesTableModel<Item> model, SortingSettingsSource sortingSettingsSource) {
        this.model = model;
        this.sortingSettingsSource = sortingSettingsSource;
    }

    public int compare(Item item1, Item item2) {
        IntList sortingOrder = sortingSettingsSource.getSortingOrder();
        List<SortingDirection> sortingDirections = sortingSettingsSource.getSortingDirections();

        int comparisonResult;
        // Directions are read at the same index as the order, so the direction list must be at
        // least as long. A descending column swaps the arguments, and each result is clamped to -1
        // or 1; all ties give 0.
        for (int i = 0, size = sortingOrder.size(); i < size; i++) {
            int sortingColumn = sortingOrder.get(i);
            if (sortingDirections.get(i) == SortingDirection.ASCENDING) {
                comparisonResult = compare(item1, item2, sortingColumn);
            }
            else {
                comparisonResult = compare(item2, item1, sortingColumn);
            }

            if (comparisonResult > 0) return 1;
            if (comparisonResult < 0) return -1;
        }

        return 0;
    }

    private int compare(Item item1, Item item2, int column) {
        return model.getProperties().get(column).compareValuesFor(item1, item2);
    }
}
