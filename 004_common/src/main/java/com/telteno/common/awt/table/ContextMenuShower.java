/*
 * A mouse listener for an FTableHeader that, on a popup trigger, rebuilds a check-box menu with
 * one item per named column and toggles column visibility through the header's FTableColumnModel.
 * init must set the header before any event arrives. Each item carries its column's position in
 * getAllColumns, and VisibilitySwitch reads that position back.
 */
package com.telteno.common.awt.table;

import com.telteno.common.awt.FCheckBoxMenuItem;
import com.telteno.common.awt.FPopupMenu;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.table.TableColumn;

public class ContextMenuShower extends MouseAdapter {

    ////////////////////////////////////////////////////////////////////////////
    //
    // Static
    //
    ////////////////////////////////////////////////////////////////////////////
    private static final class VisibilitySwitch implements ItemListener {

        private final FTableColumnModel columnModel;

        VisibilitySwitch(FTableColumnModel columnModel) {
            this.columnModel = columnModel;
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            // The listener fires on both select and deselect, so isSelected already holds the new
            // state; "index" is the Integer that showContextMenu stored.
            FCheckBoxMenuItem item = (FCheckBoxMenuItem) e.getSource();
            int index = (Integer) item.getClientProperty("index");
            columnModel.setColumnVisible(index, item.isSelected());
        }
    }
    ////////////////////////////////////////////////////////////////////////////
    //
    // Instance
    //
    ////////////////////////////////////////////////////////////////////////////
    protected final FPopupMenu contextMenu = new FPopupMenu();
    protected FTableHeader header;

    void init(FTableHeader header) {
        this.header = header;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        // The popup trigger comes on press on some platforms and on release on others, so both
        // handlers check for it.
        if (e.isPopupTrigger()) {
            showContextMenu(e.getX(), e.getY());
            e.consume();
        }
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showContextMenu(e.getX(), e.getY());
            e.consume();
        }
    }

    protected void showContextMenu(int x, int y) {
        FTableColumnModel columnModel = (FTableColumnModel) header.getColumnModel();
        ItemListener visibilitySwitch = new VisibilitySwitch(columnModel);
        // The menu is reused, so items left from an earlier showing are dropped first.
        contextMenu.removeAll();
        List allColumns = columnModel.getAllColumns();
        int columnCount = allColumns.size();
        int visibleColumnCount = 0;
        FCheckBoxMenuItem visibleColumnItem = null;
        for (int i = 0; i < columnCount; i++) {
            boolean visible = columnModel.isColumnVisible(i);
            Object headerValue = ((TableColumn) allColumns.get(i)).getHeaderValue();
            String columnName = headerValue != null ? headerValue.toString() : "";
            // Columns whose header is null or blank get no item, so they cannot be toggled here
            // and are not counted as visible.
            if (columnName.trim().length() > 0) {
                // The item gets its state before the listener is attached, so building the menu
                // fires no visibility change.
                FCheckBoxMenuItem item = new FCheckBoxMenuItem(columnName, visible);
                if (visible) {
                    ++visibleColumnCount;
                    visibleColumnItem = item;
                }
                item.addItemListener(visibilitySwitch);
                item.putClientProperty("index", i);
                contextMenu.add(item);
            }
        }
        // The last visible column cannot be hidden
        if (visibleColumnCount == 1) {
            visibleColumnItem.setEnabled(false);
        }
        // pack resizes the menu to fit the new items before it is shown at the click point.
        contextMenu.pack();
        contextMenu.show(header, x, y);
    }
}
