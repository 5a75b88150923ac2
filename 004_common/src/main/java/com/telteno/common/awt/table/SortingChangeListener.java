/*
 * Callback that FTableHeader invokes after each sorting change.
 */
package com.telteno.common.awt.table;

import java.util.EventListener;

public interface SortingChangeListener extends EventListener {
    void sortingChanged(final SortingChangeEvent event);
}
