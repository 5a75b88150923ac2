/*
 * Extends JTable with right-click selection, double-click action events, keyboard scrolling
 * helpers, tool tips for clipped cell text, column auto-sizing, checkbox toggling for editable
 * Boolean columns, and saving and restoring of sorting and column state through a PropertiesStore.
 * JTable's constructor calls the factory methods overridden here, so a table built through these
 * constructors starts with an FTableColumnModel, an FTableHeader and an FListSelectionModel. The
 * state methods hand work to the header and column model, and the sorting methods throw
 * IllegalStateException when another header type is installed. Two fields link separate paths:
 * resizingMode, set by the header mouse listener and read by removeEditor, and lastKeyEvent, set
 * only while processKeyBinding runs and read by editCellAt. Editable Boolean cells never get an
 * editor; a click on the drawn checkbox or the space key flips the model value instead.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.table.CheckBoxTableCellRenderer;
import com.telteno.common.awt.table.FTableCellEditor;
import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.awt.table.FTableColumnModel;
import com.telteno.common.awt.table.FTableHeader;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.common.awt.table.SortingDirection;
import com.telteno.common.awt.table.SortingSettingsSource;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.IntList;
import com.telteno.common.util.PropertiesStore;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.BitSet;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Feature-full table implementation, which includes:
 * - Tool tips for cell values that do not fit into the column width.
 * - Saving and restoring of column states.
 * - Column sorting
 * - Column auto resizing, optionally stretching a column to fill the free place
 */
public class FTable extends JTable implements SortingSettingsSource
{
    /**
     * Shared by every FTable and read lazily from the UIManager "control" colour; updateUI sets it
     * back to null so the next read picks up the colour of the current look and feel.
     */
    private static Color nonFocusedSelectionBackground = null;

    /**
     * Bits are indexed by view column position, so the flag stays with a position rather than with
     * a column that is dragged elsewhere.
     */
    private final BitSet alwaysShowToolTipForColumns = new BitSet();
    /**
     * Master switch for tool tips built from cell values; a tool tip supplied by the renderer
     * component is still returned when this is false.
     */
    private boolean showToolTip = true;

    /**
     * Mouse listener on the table header that marks header resize gestures and auto-sizes a column
     * on a double-click near a header border.
     */
    private ColumnSizeAdjuster columnSizeAdjuster = null;
    /**
     * True while a press or double-click near a header border is being handled; removeEditor does
     * nothing while it is set, so the open editor stays in place during the gesture.
     */
    private boolean resizingMode = false;

    /**
     * Holds the key event being dispatched through processKeyBinding and is null at all other
     * times, which lets editCellAt(row, column) pass the triggering key on to editCellAt(row,
     * column, event).
     */
    private KeyEvent lastKeyEvent = null;

    /**
     * Repaints the whole table whenever it gains or loses focus, so any painting that depends on
     * focus state is refreshed at once.
     */
    private FocusListener tableFocusListener;

    /**
     * After a deletion that empties the selection, selects the row now sitting where the deleted
     * rows began.
     */
    private TableModelListener modelListener = new TableModelListener() {
        public void tableChanged(final TableModelEvent e)
        {
            // This listener is added after JTable's own, so it is told first and still sees the
            // selection from before the deletion.
            if (e.getType() == TableModelEvent.DELETE && !getSelectionModel().isSelectionEmpty()) {
                // Deferred so JTable's own handling of the deletion and the resulting selection
                // changes are finished before the check for an empty selection runs.
                EventQueueUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // if previous selected row is deleted and selection is empty
                        // then select the next row in place of that deleted one
                        if (getSelectionModel().isSelectionEmpty()) {
                            // Example: with 10 rows, deleting rows 4 to 5 gives first row 4 and 8
                            // remaining rows, so row 4 is selected; deleting rows 8 to 9 gives
                            // first row 8, which is clamped to the new last row 7.
                            int i = e.getFirstRow();
                            if (i < 0)  {
                                i = 0;
                            }

                            // A table emptied by the deletion gets no selection at all.
                            int rowCount = getRowCount();
                            if (rowCount > 0) {
                                if (i >= rowCount) {
                                    i = rowCount - 1;
                                }

                                setRowSelectionInterval(i, i);
                            }
                        }
                    }
                });
            }
        }
    };

    private TableObjectRenderingCustomizer tableObjectRenderingCustomizer = null;

    static {
        // Runs once when the class is loaded, before any FTable instance is created.
        UiUtils.installUiPatches();
    }

    /**
     * Each shorter constructor passes null for the remaining arguments; JTable then substitutes
     * its defaults through the create methods overridden below.
     */
    public FTable()
    {
        this(null);
    }

    public FTable(final TableModel dm)
    {
        this(dm, null);
    }

    public FTable(final TableModel dm, final TableColumnModel cm)
    {
        this(dm, cm, null);
    }

    public FTable(final TableModel dm, final TableColumnModel cm, final ListSelectionModel sm)
    {
        this(dm, cm, sm, null);
    }

    public FTable(final TableModel dm, final TableColumnModel cm, final ListSelectionModel sm, final String name)
    {
        // JTable's constructor calls setModel, setTableHeader, updateUI and createDefaultEditors
        // on this object before the body below runs.
        super(dm, cm, sm);

        // JTable's constructor sets the model before this class's field initializers run, so the
        // delete listener is attached to the initial model here.
        if (dataModel != null) {
            // During the super constructor setModel ran while modelListener was still null, so the
            // listener is registered here instead.
            dataModel.addTableModelListener(modelListener);
        }

        // The name defaults to null when the shorter constructors are used.
        setName(name);

        // Home & End keys scroll to the start and end of the table.
        registerKeyboardAction(new ActionListener() {
            // Home: in single selection mode selects the first column and scrolls left by one
            // horizontal block; otherwise selects row 0 and moves the vertical scroll bar to its
            // minimum. In the scroll helpers direction 1 means toward the start and -1 toward the
            // end.
            public void actionPerformed(final ActionEvent e)
            {
                if (getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
                    setColumnSelectionInterval(0, 0);
                    setHorizontalBlockIncrement(1);
                } else if (getRowCount() > 0) {
                    setRowSelectionInterval(0, 0);
                    setIncrement(1);
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0),
        WHEN_FOCUSED);

        // End: the mirror of Home, selecting the last column and scrolling one block right, or
        // selecting the last row and moving the vertical scroll bar to its maximum.
        registerKeyboardAction(new ActionListener() {
            public void actionPerformed(final ActionEvent e)
            {
                if (getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
                    setColumnSelectionInterval(getColumnCount() - 1, getColumnCount() - 1);
                    setHorizontalBlockIncrement(-1);
                } else if (getRowCount() > 0) {
                    setRowSelectionInterval(getRowCount() - 1, getRowCount() - 1);
                    setIncrement(-1);
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_END, 0),
        WHEN_FOCUSED);

        tableFocusListener = new FocusAdapter() {
            public void focusGained(final FocusEvent event)
            {
                repaint();
            }

            public void focusLost(final FocusEvent event)
            {
                repaint();
            }
        };
        addFocusListener(tableFocusListener);

        addMouseListener(new MouseAdapter()
        {
            // A right-button press selects the cell under the pointer so that a popup acts on it;
            // a row or column that is already selected keeps the existing multi-selection, and
            // Ctrl adds to the selection instead of replacing it.
            public void mousePressed(final MouseEvent e)
            {
                // Automatically select row and column when right mouse button pushed.
                if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                    // Focus is taken first so the table is the focus owner when a popup for the
                    // selection appears.
                    FTable.this.requestFocus();

                    int row = rowAtPoint(e.getPoint());
                    if (row != -1) {
                        // Use ctrl to add row selection
                        if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0) {
                            if (!isRowSelected(row)) {
                                setRowSelectionInterval(row, row);
                            }
                        }
                        else {
                            addRowSelectionInterval(row, row);
                        }
                    }

                    int column = columnAtPoint(e.getPoint());
                    if (column != -1) {
                        // Use ctrl to add column selection
                        if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0) {
                            if (!isColumnSelected(column)) {
                                setColumnSelectionInterval(column, column);
                            }
                        }
                        else {
                            addColumnSelectionInterval(column, column);
                        }
                    }
                }
            }

            // A left double-click on a cell fires an ActionEvent to listeners added with
            // addActionListener, except when it lands on the checkbox area of a toggleable Boolean
            // cell, where the click toggles the value instead.
            public void mouseClicked(final MouseEvent event)
            {
                if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() >= 2) {
                    Point point = event.getPoint();
                    final int row = rowAtPoint(point);
                    final int column = columnAtPoint(point);

                    if ( (row != -1) && (column != -1))
                    {
                        // fire action unless the double click hits a toggleable checkbox
                        if (! canToggleCell(row, column) ||
                            ! isToggleColumnEvent(row, column, event)) {
                                fireActionEvent();
                        }
                    }
                }
            }
        });

        // Sets the preferred viewport height and the minimum size to three rows of the current row
        // height.
        setMinimumVisibleRowCount(3);
    }

    /**
     * Moves modelListener from the old model to the new one, so a replaced model no longer
     * notifies this table, then sizes the new columns to their headers.
     */
    public void setModel(TableModel newModel)
    {
        TableModel oldModel = dataModel;

        if (oldModel != null) {
            oldModel.removeTableModelListener(modelListener);
        }

        super.setModel(newModel);

        // modelListener is still null when JTable's constructor calls this method, hence the
        // check.
        if (newModel != null && modelListener != null) {
            newModel.addTableModelListener(modelListener);
        }

        // The header may not exist yet during construction; setTableHeader then performs the
        // sizing once it is installed.
        if (dataModel != null && tableHeader != null) {
            adjustColumnWidths();
        }
    }

    /**
     * Moves the ColumnSizeAdjuster listener from the old header to the new one and then sizes the
     * columns to their headers.
     */
    public void setTableHeader(JTableHeader newHeader)
    {
        JTableHeader oldHeader = tableHeader;

        // The adjuster is created on demand here.
        if (columnSizeAdjuster == null) {
            columnSizeAdjuster = new ColumnSizeAdjuster();
        }

        if (oldHeader != null) {
            oldHeader.removeMouseListener(columnSizeAdjuster);
        }

        if (newHeader != null) {
            newHeader.addMouseListener(columnSizeAdjuster);
        }

        super.setTableHeader(newHeader);

        if (dataModel != null && tableHeader != null) {
            adjustColumnWidths();
        }
    }

    /**
     * Moves the selection anchor by one page of rows: direction 1 moves up, -1 moves down, any
     * other value does nothing. Assumes the table already has a parent and only acts when the
     * table's grandparent is a JScrollPane, the usual viewport-inside-scroll-pane layout.
     */
    final void setBlockIncrement(int direction)
    {
        if ( (direction == 1) || (direction == -1)) {
            int row = -1;

            // FTable in JScrollPane
            if (getParent().getParent() instanceof JScrollPane) {
                // The selection is read and then cleared before the target row is computed; the
                // cleared cell is repainted below.
                int rowA = getSelectedRow();
                int columnA = getSelectedColumn();
                clearSelection();

                if (rowA != -1) {
                    repaintAnchorCell(rowA, columnA);
                }

                Dimension intercellSpacing = getIntercellSpacing();
                int yIntercellSpacing = intercellSpacing.height;
                int rowHeight = getRowHeight();

                JScrollPane sp = (JScrollPane) getParent().getParent();
                JScrollBar sb = sp.getVerticalScrollBar();
                // Rows per page = block increment / (row height + vertical spacing). Example: 200
                // / (19 + 1) = 10 rows, so from row 25 direction -1 targets row 35 and direction 1
                // targets row 15, each clamped to the table's row range.
                int pageOffset = sb.getBlockIncrement(1);

                if (direction == -1) {
                    row = rowA + (pageOffset / (rowHeight + yIntercellSpacing));

                    if (row >= getRowCount()) {
                        row = getRowCount() - 1;
                    }
                }

                if (direction == 1) {
                    row = rowA - (pageOffset / (rowHeight + yIntercellSpacing));

                    if (row < 0) {
                        row = 0;
                    }
                }

                // With no prior selection rowA is -1, so direction -1 starts one row above the
                // top, and direction 1 is clamped to row 0.
                if (row != -1) {
                    clearSelection();

                    if (getSelectedColumn() != -1) {
                        moveAnchor(row, getSelectedColumn());
                    } else {
                        moveAnchor(row, row);
                    }

                    repaintAnchorCell();
                }
            }
        }
    }

    /**
     * Jumps the vertical scroll bar to its maximum for direction -1 or to its minimum for
     * direction 1 without changing the selection; the End and Home actions call it after selecting
     * the last or first row.
     */
    final void setIncrement(int direction)
    {
        if ( (direction == 1) || (direction == -1)) {
            // FTable in JScrollPane
            if (getParent().getParent() instanceof JScrollPane) {
                JScrollPane sp = (JScrollPane) getParent().getParent();
                JScrollBar sb = sp.getVerticalScrollBar();

                if (direction == -1) {
                    sb.setValue(sb.getMaximum());
                }
                else if (direction == 1) {
                    sb.setValue(sb.getMinimum());
                }

                repaint();
            }
        }
    }

    /**
     * Scrolls horizontally by one block increment, rightward for -1 and leftward for 1, clamped to
     * the scroll bar range. Example: value 300 and block 250 give 550 for -1 and 50 for 1; from
     * value 200, direction 1 computes -50 and goes to the minimum instead.
     */
    final void setHorizontalBlockIncrement(int direction)
    {
        if ( (direction == 1) || (direction == -1)) {
            // FTable in JScrollPane
            if (getParent().getParent() instanceof JScrollPane) {
                JScrollPane sp = (JScrollPane) getParent().getParent();
                JScrollBar sb = sp.getHorizontalScrollBar();

                int pageOffset = sb.getBlockIncrement(1);
                int value = sb.getValue();

                if (direction == -1) {
                    // The scroll bar model itself also limits the value to maximum minus extent.
                    if ((value + pageOffset) < sb.getMaximum()) {
                        sb.setValue(value + pageOffset);
                    } else {
                        sb.setValue(sb.getMaximum());
                    }
                }

                if (direction == 1) {
                    if ((value - pageOffset) > 0) {
                        sb.setValue(value - pageOffset);
                    } else {
                        sb.setValue(sb.getMinimum());
                    }
                }

                repaint();
            }
        }
    }

    /**
     * Repaints the cell at the first selected row and first selected column.
     */
    private void repaintAnchorCell()
    {
        int anchorRow = getSelectedRow();
        int anchorColumn = getSelectedColumn();
        Rectangle dirtyRect = getCellRect(anchorRow, anchorColumn, false);
        repaint(dirtyRect);
    }

    /**
     * Repaints a cell given by position, used for the cell that was selected before the selection
     * was cleared.
     */
    private void repaintAnchorCell(int anchorRow, int anchorColumn)
    {
        Rectangle dirtyRect = getCellRect(anchorRow, anchorColumn, false);
        repaint(dirtyRect);
    }

    /**
     * Places the anchor and lead at the given cell, first committing any edit in progress; if the
     * editor refuses to stop, nothing is selected and the selection stays as the caller left it.
     */
    private void moveAnchor(int row, int column)
    {
        if (isEditing()) {
            TableCellEditor cellEditor = getCellEditor();
            if (cellEditor != null) {
                boolean stopped = cellEditor.stopCellEditing();
                if (!stopped) {
                    return;
                }
            }
        }

        updateSelection(row, column, false, true);
    }

    /**
     * Scrolls the cell into view, then updates the column selection model before the row selection
     * model.
     */
    private void updateSelection(int rowIndex, int columnIndex, boolean deselect,
                                boolean reAnchor)
    {
        Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
        if (cellRect != null) {
            scrollRectToVisible(cellRect);
        }

        ListSelectionModel rsm = getSelectionModel();
        ListSelectionModel csm = getColumnModel().getSelectionModel();
        updateSelectionModel(csm, columnIndex, deselect, reAnchor);
        updateSelectionModel(rsm, rowIndex, deselect, reAnchor);
    }

    /**
     * With reAnchor, adds the index to the selection (or removes it and returns when deselect is
     * set); in every case that does not return early, the index becomes the lead. moveAnchor
     * always passes deselect false and reAnchor true.
     */
    private void updateSelectionModel(ListSelectionModel sm, int index,
                                boolean deselect, boolean reAnchor)
    {
        if (reAnchor) {
            if (deselect) {
                sm.removeSelectionInterval(index, index);
                return;
            } else {
                sm.addSelectionInterval(index, index);
            }
        }
        sm.setLeadSelectionIndex(index);
    }

    /**
     * Prefers the tool tip of the renderer component for the hovered cell. Failing that, it shows
     * the cell value's text when isToolTipActual reports the value does not fit, and otherwise
     * falls back to the table's own tool tip text, which also covers points outside any cell.
     */
    public String getToolTipText(MouseEvent event)
    {
        String tip = null;
        Point p = event.getPoint();

        // Locate the renderer under the event location
        int hitColumnIndex = columnAtPoint(p);
        int hitRowIndex = rowAtPoint(p);

        Object valueAt = null;

        if ((hitColumnIndex != -1) && (hitRowIndex != -1)) {
            valueAt = getValueAt(hitRowIndex, hitColumnIndex);

            TableColumn aColumn = getColumnModel().getColumn(hitColumnIndex);
            TableCellRenderer renderer = aColumn.getCellRenderer();
            if (renderer == null) {
                Class columnClass = getColumnClass(hitColumnIndex);
                renderer = getDefaultRenderer(columnClass);
            }

            // Get the renderer component and adjust the bounds
            Component component = renderer.getTableCellRendererComponent(this, valueAt, false, false, hitRowIndex, hitColumnIndex);

            if (component instanceof JComponent) {
                // The event is re-targeted to the renderer component but keeps the table
                // coordinates of the point.
                MouseEvent newEvent = new MouseEvent(
                    component, event.getID(), event.getWhen(), event.getModifiers(),
                    p.x,p.y, event.getClickCount(), event.isPopupTrigger());

                tip = ((JComponent) component).getToolTipText(newEvent);
            }
        }

        // No tip from the renderer get our own tip
        return tip ==  null ?  valueAt != null && isToolTipActual(hitRowIndex, hitColumnIndex) ?
            valueAt.toString() : getToolTipText() : tip;
    }

    /**
     * Decides whether a value tool tip is worth showing: never when value tips are off, outside a
     * cell, or over a toggleable Boolean cell; always for columns flagged with
     * setAlwaysShowToolTip; otherwise only when the renderer's preferred width exceeds the cell
     * width.
     */
    private boolean isToolTipActual(int rowIndex, int columnIndex)
    {
        if ((!showToolTip) || (rowIndex == -1) || (columnIndex == -1) || (canToggleCell(rowIndex, columnIndex))) {
            return false;
        }

        // Force to show tooltip even if displayed text is not clipped.
        // This action may show tooltip with zero margin size (if tooltip is not
        // overridded appropriately in table component.)
        if (getAlwaysShowToolTip(columnIndex)) {
            return true;
        }

        // Get column and its data
        TableColumnModel colModel = getColumnModel();
        TableColumn col = colModel.getColumn(columnIndex);
        // A null value yields false, so the table's own tool tip is used for it.
        Object value = getValueAt(rowIndex, columnIndex);

        // Null means the same tool tip which is assigned to the table control
        if (value != null) {
            // Certainly not that much perfect, but renders single component,
            // which we will need to get prefered width from to know if value
            // in its full form is too width for the column or not
            TableCellRenderer  renderer = col.getCellRenderer();
            if (renderer == null) {
                Class columnClass = getColumnClass( columnIndex );
                renderer = getDefaultRenderer(columnClass);
            }

            if (renderer != null) {
                // Example: a cell 80 pixels wide whose renderer prefers 120 pixels gives true; a
                // renderer preferring 60 pixels gives false.
                Component component = renderer.getTableCellRendererComponent(this, value, false, false, rowIndex, columnIndex);

                // Show tool tip only if table column is to narrow to show the whole value
                return getCellRect(rowIndex, columnIndex, false).width <
                    component.getPreferredSize().width;
            }
        }

        return false;
    }

    public final void setShowToolTip(boolean showToolTip)
    {
        this.showToolTip = showToolTip;
    }

    /**
     * columnIndex is a view position; BitSet rejects a negative index with
     * IndexOutOfBoundsException.
     */
    public final void setAlwaysShowToolTip(int columnIndex, boolean alwaysShowToolTip)
    {
        if (alwaysShowToolTip) {
            alwaysShowToolTipForColumns.set(columnIndex);
        } else {
            alwaysShowToolTipForColumns.clear(columnIndex);
        }
    }

    /**
     * Columns never flagged report false.
     */
    public final boolean getAlwaysShowToolTip(int columnIndex)
    {
        return alwaysShowToolTipForColumns.get(columnIndex);
    }

    /**
     * This method is written in the special reason, to change column width
     * if preferred width is bigger than current column width. Normally table
     * resides inside scroll pane without table-stretching capability, therefore
     * column would not be wider, even if call TableColumn.setWidth
     */
    public final void setColumnAutoResize(int columnIndex)
    {
        // Same as the three-argument form with fillAllPlace false and maxCharCount -1, so the
        // column is sized to its widest content.
        setColumnAutoResize(columnIndex, false);
    }

    /**
     * This method is written in the special reason, to change column width
     * if preferred width is bigger than current column width. Normally table
     * resides inside scroll pane without table-stretching capability, therefore
     * column would not be wider, even if call TableColumn.setWidth
     */
    public final void setColumnAutoResize(int columnIndex, boolean fillAllPlace)
    {
        // maxCharCount -1 makes getMaxWidth measure the column's actual data instead of a
        // character count.
        setColumnAutoResize(columnIndex, fillAllPlace, -1);
    }

    /**
     * This method is written in the special reason, to change column width
     * if preferred width is bigger than current column width. Normally table
     * resides inside scroll pane without table-stretching capability, therefore
     * column would not be wider, even if call TableColumn.setWidth
     */
    public final void setColumnAutoResize(int columnIndex, boolean fillAllPlace, int maxCharCount)
    {
        // Either stretches the column to absorb the free width of the parent, or sizes it to its
        // content plus the width of "w" as padding.
        TableColumnModel  model  = getColumnModel();
        TableColumn       column = model.getColumn(columnIndex);        

        if (fillAllPlace) {
            // Free width is measured against the parent, which is the viewport when the table sits
            // in a scroll pane, and may be negative when the columns already overflow.
            int delta = getWidth() - model.getTotalColumnWidth();
            Container cont = getParent();

            if (cont != null) {
                delta = cont.getWidth() - model.getTotalColumnWidth();
            }

            int width = column.getWidth();

            // Do not stretch column if data width is biger then delta+width
            int maxData = getMaxWidth(columnIndex, maxCharCount);
            // Example: parent 600, columns totalling 450 and this column 100 give delta 150, so
            // the column becomes 250 wide when its content needs at most 250; content needing 300
            // falls back to plain content sizing.
            if (maxData > delta + width) {
                setColumnAutoResize(columnIndex, false);
                return;
            }

            if (delta != 0) {
                updateColumnWidth(column, columnIndex, delta + width);

                if (tableHeader != null) {
                    tableHeader.resizeAndRepaint();
                }

                resizeAndRepaint();
            }
        } else {
            int maxWidth = getMaxWidth(columnIndex, maxCharCount);
            FontMetrics fontMetrics = getFontMetrics(getFont());
            // The width of "w" in the table font is added as padding so content does not touch the
            // cell border.
            updateColumnWidth(column, columnIndex, maxWidth + fontMetrics.stringWidth("w"));
        }
    }

    /**
     * -1 means measure the column's data; any other count measures the width of
     * StringUtils.nTimes("m", maxCharCount) in the table font.
     */
    private int getMaxWidth(int columnIndex, int maxCharCount)
    {
        return maxCharCount == -1 ? getMaxDataWidth(columnIndex) :
            getFontMetrics(getFont()).stringWidth(StringUtils.nTimes("m", maxCharCount));
    }

    /**
     * Returns the widest of the header renderer's preferred width, the open editor's preferred
     * width plus 5 when this column is being edited, and every non-null cell value's width. It
     * renders each row once, so the cost grows with the row count.
     */
    public int getMaxDataWidth(int columnIndex)
    {
        TableColumnModel  model  = getColumnModel();
        TableColumn       column = model.getColumn(columnIndex);

        TableCellRenderer cellRenderer = column.getCellRenderer();
        if (cellRenderer == null) {
          Class columnClass = getColumnClass(columnIndex);
          cellRenderer = getDefaultRenderer(columnClass);
        }

        TableCellRenderer columnRenderer = column.getHeaderRenderer();

        if ((columnRenderer == null) && (tableHeader != null)) {
          columnRenderer = tableHeader.getDefaultRenderer();
        }

        // Find max width
        int columnPrefWidth;

        if (columnRenderer != null) {
            Component columnRendererComponent = columnRenderer.getTableCellRendererComponent(this,
                column.getHeaderValue(), false, false, 0, columnIndex);
            columnPrefWidth = columnRendererComponent.getPreferredSize().width;
        }
        else {
            columnPrefWidth = 0;
        }

        int maxW = columnPrefWidth;
        String maxStr = "";

        // editingColumn is a view index like columnIndex, so the open editor counts only for the
        // column it sits in.
        if (isEditing() && (columnIndex == editingColumn) && (editorComp != null)) {
            int width = editorComp.getPreferredSize().width + 5;

            if (width > maxW) {
                maxW = width;
            }
        }

        // Without a renderer the longest string by character count is measured with the table
        // font, which need not be the widest string when drawn.
        if (cellRenderer == null) {
            // Get max string length in column
            int rowCount = getRowCount();

            for (int i = 0; i < rowCount; i++) {
                Object value = getValueAt(i, columnIndex);

                if (value != null) {
                    String valueStr = value.toString();

                    if (maxStr.length() < valueStr.length()) {
                        maxStr = valueStr;
                    }
                }
            }

            int stringWidth = getFontMetrics(getFont()).stringWidth(maxStr);

            if (maxW < stringWidth) {
                maxW = stringWidth;
            }
        }
        else {
            // Get max prefered width in grid
            int rowCount = getRowCount();

            for (int i = 0; i < rowCount; i++) {
                Object value = getValueAt(i, columnIndex);

                if (value != null) {
                    Component component = cellRenderer.getTableCellRendererComponent(
                        this, value, false, false, i, columnIndex);
                    int prefWidth = component.getPreferredSize().width;

                    if (maxW < prefWidth) {
                        maxW = prefWidth;
                    }
                }
            }
        }

        return maxW;
    }

    /**
     * Applies a target width that JTable's fitting can otherwise override. Each pass pins min and
     * max to the target so setPreferredWidth is not limited by the column's own bounds, restores
     * the bounds, and lets sizeColumnsToFit redistribute; passes repeat until the width stops
     * changing, at most 20 times.
     */
    private void updateColumnWidth(TableColumn column, int columnIndex, int width)
    {
        int oldWidth = -1;
        int againstInfinityCounter = 0;
        while (oldWidth != column.getWidth() && againstInfinityCounter != 20) {
            oldWidth = column.getWidth();
            int bakMaxWidth = column.getMaxWidth();
            int bakMinWidth = column.getMinWidth();
            column.setMaxWidth(width);
            column.setMinWidth(width);
            column.setPreferredWidth(width);
            column.setMaxWidth(bakMaxWidth);
            column.setMinWidth(bakMinWidth);

            sizeColumnsToFit(columnIndex);

            againstInfinityCounter++;
        }
    }

    /**
     * Widens JTable's protected resizeAndRepaint to public so code outside the table can request a
     * layout and repaint.
     */
    public void resizeAndRepaint()
    {
        revalidate();
        repaint();
    }

    /**
     * Returns the column whose right border lies within 3 pixels of the point, or -1. Example:
     * header column 2 spanning x 100 to 199 shrinks to 103 to 196; x 101 returns column 1 and x
     * 198 returns column 2, while x 150 returns -1.
     */
    private int getResizingColumnIndex(Point p, int column)
    {
        if (column == -1) {
            return -1;
        }

        if (tableHeader == null) {
            return -1;
        }

        Rectangle r = tableHeader.getHeaderRect(column);
        r.grow(-3, 0);

        if (r.contains(p)) {
            return -1;
        }

        int midPoint = r.x+r.width/2;
        // At the left edge of column 0 this yields -1, so there is no column to resize there.
        return (p.x < midPoint) ? column-1 : column;
    }

    /**
     * Moves keyboard focus into the editor component whenever a non-null editor is installed, so
     * typing goes straight into it.
     */
    public void setCellEditor(final TableCellEditor anEditor)
    {
        super.setCellEditor(anEditor);

        // Whenever cell editor is set, programmically give focus to it
        if (anEditor != null) {
            if (editorComp != null) {
                editorComp.requestFocus();
            }
        }
    }

    /**
     * Removes the editor by cancelling it, so the editor reports editingCanceled and that callback
     * does the actual removal. After a commit, JTable has already stored the value before calling
     * this, so only the removal remains.
     */
    public void removeEditor()
    {
        if (resizingMode) {
            return;
        }

        TableCellEditor cellEditor = getCellEditor();

        if (cellEditor != null) {
            cellEditor.cancelCellEditing();
        }
        else {
            // With no editor installed there is nothing to cancel, so JTable's removal runs
            // directly.
            super.removeEditor();
        }
    }

    /**
     * Invoked when editing is stopped.
     * The changes are discarded.
     */
    public void editingCanceled(ChangeEvent e)
    {
        // Calls JTable's removeEditor directly rather than the override, so cancelling does not
        // loop back into cancelCellEditing and the removal happens even while resizingMode is set.
        super.removeEditor();
    }

    /**
     * Memorize last key event for further editCellAt calls
     */
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
        int condition, boolean pressed)
    {
        // Special handle of F2 key
        if (e.getKeyCode() != KeyEvent.VK_F2) {
            // F2 is left out, so an edit started with F2 gets no triggering key event.
            lastKeyEvent = e;
        }

        boolean resut = super.processKeyBinding(ks, e, condition, pressed);

        // Cleared after dispatch so later programmatic editCellAt calls never see a stale key.
        lastKeyEvent = null;

        return resut;
    }

    /**
     * Scrolls the cell, including its spacing, into view before editing and forwards the key event
     * being dispatched, if any.
     */
    public boolean editCellAt(int row, int column)
    {
        scrollRectToVisible(getCellRect(row, column, true));

        return editCellAt(row, column, lastKeyEvent);
    }

    /**
     * Lazily cached and shared by all tables; updateUI resets the cache so the next call re-reads
     * the UIManager colour.
     */
    public static Color getNonFocusedSelectionBackground()
    {
        if (nonFocusedSelectionBackground == null) {
            nonFocusedSelectionBackground = UIManager.getColor("control");
        }

        return nonFocusedSelectionBackground;
    }

    /**
     * JTable's constructor also calls this, so the Tab bindings are installed at construction and
     * re-installed after every look and feel change.
     */
    public void updateUI()
    {
        super.updateUI();

        nonFocusedSelectionBackground = null;

        patchTab();
    }

    /**
     * Binds Tab and Shift+Tab in the ancestor input map to move keyboard focus to the next or
     * previous component, so these keys leave the table instead of stepping between cells, and
     * they also apply while a cell editor inside the table has focus.
     */
    private void patchTab()
    {
        InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "f-focusNext");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK), "f-focusPrev");

        getActionMap().put("f-focusNext", new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
            }
        });

        getActionMap().put("f-focusPrev", new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
            }
        });
    }

    protected TableColumnModel createDefaultColumnModel()
    {
        return new FTableColumnModel();
    }

    protected JTableHeader createDefaultTableHeader()
    {
        return new FTableHeader(columnModel);
    }

    protected void createDefaultRenderers()
    {
        super.createDefaultRenderers();

        // Object and Boolean columns use shared renderer instances, so every FTable draws them
        // with the same renderer objects.
        setDefaultRenderer(Object.class, FTableCellRenderer.getSharedInstance());
        setDefaultRenderer(Boolean.class, CheckBoxTableCellRenderer.getSharedInstance());
    }

    protected void createDefaultEditors()
    {
        super.createDefaultEditors();

        // JTable's constructor calls this, so the space-key toggling listener is registered on
        // every table built through the constructors.
        setDefaultEditor(Object.class, new FTableCellEditor());
        addKeyListener(new ToggleColumnHandler());
    }

    protected ListSelectionModel createDefaultSelectionModel()
    {
        return new FListSelectionModel();
    }

    /**
     * When columns are created from the model, sets each column's preferred width to its header
     * renderer's preferred width plus the width of "w" in the UIManager "Table.font", which may
     * differ from the table's own font. Only preferred widths change; the actual widths still
     * follow the resize mode.
     */
    private void adjustColumnWidths()
    {
        if (autoCreateColumnsFromModel) {
            FontMetrics fontMetrics = getFontMetrics(UIManager.getFont("Table.font"));
            int padding = fontMetrics.stringWidth("w");
            TableColumnModel columnModel = getColumnModel();
            int columnCount = columnModel.getColumnCount();
            for (int i = columnCount; --i >= 0;) {
                TableColumn column = columnModel.getColumn(i);
                TableCellRenderer renderer = column.getHeaderRenderer();
                if (renderer == null && tableHeader != null)
                    renderer = tableHeader.getDefaultRenderer();

                // Size the column to fit its header
                if (renderer != null) {
                    Component rendererComponent =
                        renderer.getTableCellRendererComponent(
                        this, column.getHeaderValue(), false, false, 0, i);
                    column.setPreferredWidth(rendererComponent.getPreferredSize().width + padding);
                }
            }
        }
    }

    /**
     * Restores sorting and column state with the column model's default handler for columns absent
     * from the stored order.
     */
    public void restoreUiState(PropertiesStore store, String tablePropPrefix)
    {
        restoreUiState(store, tablePropPrefix,
            FTableColumnModel.DEFAULT_NEW_COLUMN_ORDER_HANDLER);
    }

    /**
     * Writes the given column IDs as a temporary property before restoring, so the store holds
     * them when the restore runs.
     */
    public void restoreUiState(PropertiesStore store, String tablePropPrefix,
        List<String> columnIDs)
    {
        putDynamicColumnIds(store, tablePropPrefix, columnIDs);

        restoreUiState(store, tablePropPrefix,
            FTableColumnModel.DEFAULT_NEW_COLUMN_ORDER_HANDLER);
    }


    /**
     * Joins the IDs with commas under "<prefix>.columnIDs". Example: ["Name", "Due date", "a,b"]
     * becomes "Name,Due_date,a;b".
     */
    private void putDynamicColumnIds(PropertiesStore store, String tablePropPrefix,
        List<String> columnIDs)
    {
        int columnIDsCount = columnIDs.size();
        // Capacity of 8 characters per ID is only a first guess; the builder grows as needed.
        StringBuilder columnIDsProp = new StringBuilder(columnIDsCount*8);

        for (int i = 0; i < columnIDsCount; ++i ) {
            String columnID = columnIDs.get(i);
            columnID = replaceReservedChars(columnID);

            if (i > 0) {
                columnIDsProp.append(',');
            }
            columnIDsProp.append(columnID);
        }

        store.setTempProperty(tablePropPrefix + ".columnIDs",
            columnIDsProp.toString());
    }

    private String replaceReservedChars(String columnID)
    {
        // A comma inside an ID would split it in the joined list, so commas become ';' and spaces
        // become '_'.
        return columnID.replace(',', ';').replace(' ', '_');
    }

    /**
     * Restores sorting first, only when the header is an FTableHeader with sorting enabled, then
     * column states through an FTableColumnModel; for any other header or column model that part
     * is skipped silently.
     */
    public void restoreUiState(PropertiesStore store, String tablePropPrefix,
        FTableColumnModel.NewColumnOrderHandler newColumnOrderHandler)
    {
        if ( tableHeader instanceof FTableHeader )
        {
            FTableHeader fTableHeader = ( FTableHeader )tableHeader;

            if ( fTableHeader.isSortingEnabled() ) {
                fTableHeader.restoreSorting(store, tablePropPrefix);
            }
        }

        if ( columnModel instanceof FTableColumnModel ) {
            ((FTableColumnModel)columnModel).restoreColumnStates(store,
                tablePropPrefix, this, newColumnOrderHandler);
        }
    }

    /**
     * Mirror of restoreUiState: saves sorting when an FTableHeader with sorting enabled is
     * installed, then column states when the column model is an FTableColumnModel.
     */
    public void saveUiState(PropertiesStore store, String tablePropPrefix)
    {
        if ( tableHeader instanceof FTableHeader ) {
            FTableHeader fTableHeader = ( FTableHeader )tableHeader;

            if ( fTableHeader.isSortingEnabled() ) {
                fTableHeader.saveSorting(store, tablePropPrefix);
            }
        }

        if ( columnModel instanceof FTableColumnModel ) {
            ((FTableColumnModel)columnModel).saveColumnStates(store, tablePropPrefix);
        }
    }

    /**
     * Static, so it can be called without a table; joins each direction's toBoolean value with
     * commas under "<prefix>.sorting.direction.default", e.g. "true,false" for two directions.
     */
    public static void putDynamicDefaultSortingDirections(PropertiesStore store,
        String tablePropPrefix,
        List<SortingDirection> defSortingDirections)
    {
        int defSortingDirectionsCount = defSortingDirections.size();
        StringBuilder defSortingDirectionsProp =
            new StringBuilder(defSortingDirectionsCount*6);


        for (int i = 0; i < defSortingDirectionsCount; ++i ) {
            SortingDirection defSortingDirection = defSortingDirections.get(i);

            if (i > 0) {
                defSortingDirectionsProp.append(',');
            }

            defSortingDirectionsProp.append(defSortingDirection.toBoolean());
        }

        store.setTempProperty(tablePropPrefix + ".sorting.direction.default",
            defSortingDirectionsProp.toString());
    }


    public boolean noWidthsToRestore(PropertiesStore properties, String tablePropPrefix)
    {
        if (columnModel instanceof FTableColumnModel) {
            return ((FTableColumnModel)columnModel).noWidthsToRestore(properties, tablePropPrefix);
        } else {
            // Without an FTableColumnModel there is never anything to restore, so this reports
            // true.
            return true;
        }
    }

    public boolean columnOrderChangedAfterRestore()
    {
        if (columnModel instanceof FTableColumnModel) {
            return ((FTableColumnModel)columnModel).columnOrderChangedAfterRestore();
        } else {
            // Without an FTableColumnModel nothing is tracked, so the order is reported as
            // changed.
            return true;
        }
    }

    public boolean columnWidthsChangedAfterRestore()
    {
        if (columnModel instanceof FTableColumnModel) {
            return ((FTableColumnModel)columnModel).columnWidthsChangedAfterRestore();
        } else {
            return true;
        }
    }

    /**
     * Does nothing unless the column model is an FTableColumnModel.
     */
    public void resetColumnWidthsChangedAfterRestore()
    {
        if (columnModel instanceof FTableColumnModel) {
            ((FTableColumnModel)columnModel).resetColumnWidthsChangedAfterRestore();
        }
    }

    /*
     * column sorting support
     */

    public void setSortingEnabled(boolean sortingEnabled)
    {
        // This and every sorting method below throw IllegalStateException unless the header is an
        // FTableHeader, which includes the case of no header at all.
        if (tableHeader instanceof FTableHeader) {
            ((FTableHeader)tableHeader).setSortingEnabled(sortingEnabled);
        } else {
            throw new IllegalStateException("tableHeader is not a FTableHeader");
        }
    }

    public final boolean isSortingEnabled()
    {
        if (tableHeader instanceof FTableHeader) {
            return ((FTableHeader)tableHeader).isSortingEnabled();
        } else {
            throw new IllegalStateException("tableHeader is not a FTableHeader");
        }
    }

    public final IntList getSortingOrder()
    {
        if (tableHeader instanceof FTableHeader) {
            return ((FTableHeader)tableHeader).getSortingOrder();
        } else {
            throw new IllegalStateException("tableHeader is not a FTableHeader");
        }
    }

    public final void setSortingOrder(IntList sortingOrder)
    {
        if (tableHeader instanceof FTableHeader) {
            ((FTableHeader)tableHeader).setSortingOrder(sortingOrder);
        } else {
            throw new IllegalStateException("tableHeader is not a FTableHeader");
        }
    }

    public final List<SortingDirection> getSortingDirections()
    {
        if (tableHeader instanceof FTableHeader) {
            return ((FTableHeader)tableHeader).getSortingDirections();
        } else {
            throw new IllegalStateException("tableHeader is not a FTableHeader");
        }
    }

    public final void setSortingDirections(List<SortingDirection> sortingDirections)
    {
        if (tableHeader instanceof FTableHeader) {
            ((FTableHeader)tableHeader).setSortingDirections(sortingDirections);
        } else {
            throw new IllegalStateException("tableHeader is not a FTableHeader");
        }
    }

    public final void addSortingChangeListener(SortingChangeListener l)
    {
        if (tableHeader instanceof FTableHeader) {
            ((FTableHeader)tableHeader).addSortingChangeListener(l);
        } else {
            throw new IllegalStateException("tableHeader is not a FTableHeader");
        }
    }

    public final void removeSortingChangeListener(SortingChangeListener l)
    {
        if (tableHeader instanceof FTableHeader) {
            ((FTableHeader)tableHeader).removeSortingChangeListener(l);
        } else {
            throw new IllegalStateException("tableHeader is not a FTableHeader");
        }
    }

    /**
     * Return object responsable for rendering objects in the table.
     * It must be thread-safe object.
     *
     * @return object responsable for rendering objects in the table.
     *         Return instance of <code>DefaultObjectRenderingCustomizer</code> implementation
     *         if no special customizer has been set.
     */
    public TableObjectRenderingCustomizer getTableObjectRenderingCustomizer()
    {
        // A null customizer, whether never set or set to null, yields the shared
        // DefaultObjectRenderingCustomizer.INSTANCE.
        if (tableObjectRenderingCustomizer == null) {
            return DefaultObjectRenderingCustomizer.INSTANCE;
        } else {
            return tableObjectRenderingCustomizer;
        }
    }

    /**
     * Set <code>TableObjectRenderingCustomizer</code> to be used by table.
     *
     * @param tableObjectRenderingCustomizer object responsable for rendering objects in the table.
     *        Object instance must be thread safe.
     */
    public void setTableObjectRenderingCustomizer(TableObjectRenderingCustomizer tableObjectRenderingCustomizer)
    {
        this.tableObjectRenderingCustomizer = tableObjectRenderingCustomizer;
    }

    /////////////////////////////////////////////////////////////////////////
    // private classes
    /////////////////////////////////////////////////////////////////////////

    /**
     * Automatically adjust column width on mouse click
     */
    private final class ColumnSizeAdjuster extends MouseAdapter
    {
        /**
         * A left double-click within 3 pixels of a header border sizes the column left of that
         * border to its content; resizingMode is held across the call so removeEditor leaves any
         * open editor alone, and the event is marked consumed.
         */
        public void mouseClicked(final MouseEvent e)
        {
            Point point = e.getPoint();
            final int columnIndex = getColumnModel().getColumnIndexAtX(point.x);
            final int indexOfResizingColumn = getResizingColumnIndex(point, columnIndex);

            // getResizingColumnIndex already rejects points in the middle of a header cell; the
            // header rectangle check also requires the point to lie inside the header cell itself.
            if  (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() >= 2) &&
                (columnIndex != -1) && (indexOfResizingColumn != -1) &&
                (getTableHeader().getHeaderRect(columnIndex).contains(point)))
            {
                resizingMode = true;
                setColumnAutoResize(indexOfResizingColumn, false);
                e.consume();
                resizingMode = false;
            }
        }

        /**
         * Sets resizingMode on a press near a header border, so it stays set during a drag resize
         * until mouseReleased clears it.
         */
        public void mousePressed(final MouseEvent e)
        {
            Point point = e.getPoint();
            int columnIndex = getColumnModel().getColumnIndexAtX(point.x);
            int indexOfResizingColumn = getResizingColumnIndex(point, columnIndex);

            if ((columnIndex != -1) && (indexOfResizingColumn != -1) &&
                (getTableHeader().getHeaderRect(columnIndex).contains(point))) {
                resizingMode = true;
            }
        }

        public void mouseReleased(final MouseEvent event)
        {
            resizingMode = false;
        }

    }

    /**
     * Returns true only when a real editor was started. Out-of-range cells return false;
     * toggleable Boolean cells also return false and are toggled only by a mouse event on their
     * checkbox area, so key events never open an editor for them.
     */
    public boolean editCellAt(int row, int column, EventObject event)
    {
        boolean value = false;

        if (row >= 0 && row < getRowCount() && column >= 0 && column < getColumnCount()) {
            if (canToggleCell(row, column)) {
                if (isToggleColumnEvent(row, column, event)) {
                    toggleTableCell(row, column);
                }
            } else {
                value = super.editCellAt(row, column, event);
            }
        }

        return value;
    }

    /**
     * Only mouse events can toggle, and only when the point lies on the area where the checkbox is
     * drawn.
     */
    private boolean isToggleColumnEvent(int row, int column, EventObject event)
    {
        if (! (event instanceof MouseEvent))
            return false;

        Point point = ((MouseEvent) event).getPoint();
        return isInRendererComponent(point, row, column);
    }

    /**
     * Space toggles the toggleable cells of every selected row in the column that anchors the
     * column selection.
     */
    private final class ToggleColumnHandler extends KeyAdapter
    {
        public void keyPressed(final KeyEvent event)
        {
            if ((event.getKeyCode() == KeyEvent.VK_SPACE)) {
                int column = getColumnModel().getSelectionModel().getAnchorSelectionIndex();

                int [] selectedRows = getSelectedRows();
                for (int row :  selectedRows) {
                    if (canToggleCell(row, column)) {
                        toggleTableCell(row, column);
                    }
                }
            }
        }
    }

    /**
     * A cell is toggleable when its model column class is exactly Boolean and the cell is editable
     * at that view position.
     */
    private boolean canToggleCell(int row, int column)
    {
        return (getModel().getColumnClass(convertColumnIndexToModel(column)) == Boolean.class && isCellEditable(row, column));
    }

    /**
     * Rebuilds where the checkbox is drawn: vertical TOP or BOTTOM limits the area to one
     * row-height strip, horizontal LEFT or RIGHT to one preferred width, and the button's
     * preferred size is centred in that area. Renderers that are not buttons always give false.
     */
    private boolean isInRendererComponent(Point point, int row, int column)
    {
        // prepareRenderer configures the component as it would be for painting, so alignment and
        // size match what is on screen.
        TableCellRenderer cellRenderer = getCellRenderer(row, column);
        Component component = prepareRenderer(cellRenderer, row, column);

        if (component instanceof AbstractButton) {
            AbstractButton button = (AbstractButton) component;
            Dimension prefSize = component.getPreferredSize();

            Rectangle cellRect = getCellRect(row, column, true);

            if (button.getVerticalAlignment() == SwingConstants.TOP) {
                cellRect.height = getRowHeight();
            } else if (button.getVerticalAlignment() == SwingConstants.BOTTOM) {
                cellRect.y = cellRect.y + cellRect.height - getRowHeight();
                cellRect.height = getRowHeight();
            }

            if (button.getHorizontalAlignment() == SwingConstants.LEFT) {
                cellRect.width = prefSize.width;
            } else if (button.getHorizontalAlignment() == SwingConstants.RIGHT) {
                cellRect.x = cellRect.x + cellRect.width - prefSize.width;
                cellRect.width = prefSize.width;
            }

            // Example: a cell at x 200, width 100, y 40, height 20 with a 14 by 14 centred
            // checkbox gives the box x 243 to 256 and y 43 to 56; point (250, 50) hits it and
            // (210, 50) does not.
            int centerX = cellRect.x + cellRect.width / 2;
            int centerY = cellRect.y + cellRect.height / 2;
            int halfPrefWidth = prefSize.width / 2;
            int halfPrefHeight = prefSize.height / 2;
            int pointX = point.x;
            int pointY = point.y;

            return (pointX >= centerX - halfPrefWidth && pointX < centerX + halfPrefWidth
                    && pointY >= centerY - halfPrefHeight && pointY < centerY + halfPrefHeight);
        } else {
            return false;
        }
    }

    /**
     * Writes the inverted value straight to the model at the model column index; values that are
     * not Boolean, null included, are left untouched.
     */
    private void toggleTableCell(int row, int column)
    {
        int modelColumnIndex = convertColumnIndexToModel(column);

        Object prevValue = getModel().getValueAt(row, modelColumnIndex);

        if (prevValue instanceof Boolean) {
            Boolean prevBooleanValue = (Boolean)prevValue;

            getModel().setValueAt(!prevBooleanValue, row, modelColumnIndex);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // FTable action events.
    /////////////////////////////////////////////////////////////////////////

    public void addActionListener(ActionListener l)
    {
        // Listeners share JComponent's listenerList under the ActionListener key, separate from
        // other listener types kept there.
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l)
    {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Notifies the most recently added listener first; the event, with a null command, is built
     * only once a listener is found and then shared by all of them.
     */
    private void fireActionEvent()
    {
        ActionEvent actionEvent = null;

        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                if (actionEvent == null) {
                    actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
                }

                ((ActionListener) listeners[i + 1]).actionPerformed(actionEvent);
            }
        }
    }

    /**
     * Set the height of the table to "rowCount" number of visible rows;
     * @param rowCount the new height in terms of number of rows shown
     */
    public void setMinimumVisibleRowCount(int rowCount)
    {
        // Example: a row height of 16 and a count of 3 give a height of 48 with the current
        // viewport width; a later row height change does not update it.
        Dimension size = new Dimension(getPreferredScrollableViewportSize().width,
            getRowHeight()*rowCount);
        setPreferredScrollableViewportSize(size);
        setMinimumSize(size);
    }

    /**
     * Add the rows from "firstRow" to "lastRow", inclusive, to the viewport.
     * If "firstRow" and "lastRow" have the same value the row number "firstRow" will
     * be added to the viewport.
     * @param firstRow the first row to make visible
     * @param lastRow the last row to make visible
     * @see JComponent#scrollRectToVisible
     */
    public void ensureVisible(int firstRow, int lastRow)
    {
        // Scrolls to the union of the first row's first cell and the last row's last cell, so both
        // rows and the full table width are requested to be visible.
        Rectangle r = getCellRect(firstRow, 0, true);
        super.scrollRectToVisible(
            r.union(getCellRect(lastRow, getColumnCount() - 1, true))
        );
    }

    /**
     * Adds row "rowNum" to the viewport.
     * @param rowNum the row number to make visible
     * @see javax.swing.JComponent#scrollRectToVisible
     */
    public void ensureVisible(int rowNum)
    {
        // A single row is the range from that row to itself.
        ensureVisible(rowNum, rowNum);
    }

}
