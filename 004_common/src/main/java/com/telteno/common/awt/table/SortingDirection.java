/*
 * The two sort directions, each paired with a boolean: true for ASCENDING, the same meaning as a
 * set bit in FTableHeader's direction BitSets. reverse rejects null.
 */
package com.telteno.common.awt.table;

import com.telteno.common.lang.AssertionUtils;

public enum SortingDirection {
    ASCENDING(true), DESCENDING(false);

    public static SortingDirection reverse(final SortingDirection dir) {
        AssertionUtils.checkParamIsNotNull(dir);
        return (dir == ASCENDING) ? DESCENDING : ASCENDING;
    }

    private SortingDirection(final boolean value) {
        this.value = value;
    }

    public boolean toBoolean() {
        return value;
    }

    private final boolean value;
}
