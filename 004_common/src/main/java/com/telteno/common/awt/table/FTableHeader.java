/*
 * Header for a Swing JTable that keeps a multi-column sort state and shows it as an arrow icon.
 * sortingOrder lists model column indices by priority, and bit i of sortingDirections (set means
 * ascending) belongs to slot i. A left click on a column makes it the primary sort column or flips
 * its direction, then the header repaints and notifies SortingChangeListeners. restoreSorting and
 * saveSorting move the state to and from a PropertiesStore under a caller-given key prefix. When
 * reordering is allowed and the column model is an FTableColumnModel, a ContextMenuShower is
 * attached, and a right-button press never starts a column drag.
 */
package com.telteno.common.awt.table;

import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.IntList;
import com.telteno.common.util.PropertiesStore;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.UIResource;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public final class FTableHeader extends JTableHeader implements SortingSettingsSource {
    static {
        // Runs once, when the class is initialized, before any header instance exists.
        UiUtils.installUiPatches();
    }

    /**
     * Each suffix is appended to the table prefix given to restoreSorting or saveSorting to form a
     * store key.
     */
    public static final String COLUMN_IDS_SUFFIX = ".columnIDs";
    public static final String SORTING_ORDER_SUFFIX = ".sorting.order";
    public static final String SORTING_DIRECTION_SUFFIX = ".sorting.direction";
    public static final String DEFAULT_SORTING_DIRECTION_SUFFIX = ".sorting.direction.default";

    /**
     * When false, sortingOrder, sortingDirections and sortingChanger are null, and every sorting
     * accessor throws IllegalStateException.
     */
    private boolean    sortingEnabled;
    /**
     * <p>
     * Model column indices in sorting priority order; the element at
     * index 0 is the primary sorting column.
     * </p>
     * <p>
     * The sorting direction of each entry is kept at the same index
     * in sortingDirections.
     * </p>
     */
    private IntList    sortingOrder;
    /**
     * Bit i set means slot i of sortingOrder sorts ascending; the bits carry no meaning on their
     * own.
     */
    private BitSet     sortingDirections;
    /**
     * Indexed by model column index rather than by sorting slot; null until restoreSorting has
     * run, which the click handler treats as all ascending.
     */
    private BitSet     defaultSortingDirections;
    /**
     * Column IDs loaded by restoreSorting; position k in this list is treated as model column
     * index k when the order is read and written.
     */
    private List<String> ids;

    /**
     * Listener currently attached to the header, or null when no context menu is active.
     */
    private ContextMenuShower contextMenuShower;

    /**
     * Set by setContextMenuShower; it is used instead of a new ContextMenuShower only the next
     * time the menu is installed.
     */
    private ContextMenuShower userContextMenuShower;

    /**
     * Click listener that exists only while sorting is enabled, so it can be removed again.
     */
    private SortingChanger     sortingChanger;

    public FTableHeader() {
        sortingEnabled = false;
        sortingOrder = null;
        sortingDirections = null;
        ids = null;
        sortingChanger = null;
        contextMenuShower = null;
        userContextMenuShower = null;
        // JTableHeader allows reordering by default, so this call goes through the overridden
        // setter and takes its remove branch; removing a null listener is a no-op in AWT.
        init();
    }

    public FTableHeader(final TableColumnModel cm) {
        super(cm);
        sortingEnabled = false;
        sortingOrder = null;
        sortingDirections = null;
        ids = null;
        sortingChanger = null;
        contextMenuShower = null;
        userContextMenuShower = null;
        init();
    }

    private void init() {
        // Reordering must be turned on explicitly, which also installs the context menu.
        setReorderingAllowed(false);
    }

    @Override
    public TableCellRenderer getDefaultRenderer() {
        // A new wrapper around the look-and-feel renderer is built on each call, so the arrow
        // always reflects the current state.
        return new SortingHeaderRendererDecorator(super.getDefaultRenderer());
    }

    public void setSortingEnabled(final boolean _sortingEnabled) {
        if (sortingEnabled != _sortingEnabled) {
            sortingEnabled = _sortingEnabled;
            // Enabling starts with an empty order and no directions; defaultSortingDirections and
            // ids from an earlier restore are kept.
            if (sortingEnabled) {
                sortingChanger = new SortingChanger();
                addMouseListener(sortingChanger);
                sortingOrder = new IntList();
                sortingDirections = new BitSet();
            } else {
                // Disabling drops the whole sort state, so re-enabling cannot bring back the
                // previous order.
                removeMouseListener(sortingChanger);
                sortingChanger = null;
                sortingOrder = null;
                sortingDirections = null;
            }
        }
    }

    public boolean isSortingEnabled() {
        return sortingEnabled;
    }

    /**
     * Returns the header's own list, which the click handler later changes in place.
     */
    public IntList getSortingOrder() {
        if (!sortingEnabled) {
            throw new IllegalStateException("sorting is disabled");
        }
        return sortingOrder;
    }

    public void setSortingOrder(final IntList allModelColumnIndices) {
        if (!sortingEnabled) {
            throw new IllegalStateException("sorting is disabled");
        }
        // sortingDirections is left untouched, so slot i keeps its old direction even if a
        // different column now occupies it.
        sortingOrder = new IntList(allModelColumnIndices);
        sortingChanged();
    }

    public List<SortingDirection> getSortingDirections() {
        if (!sortingEnabled) {
            throw new IllegalStateException("sorting is disabled");
        }
        // A live view: its size follows sortingOrder and its values follow the bits, so later
        // clicks show through it.
        return new SortingDirectionsList(sortingDirections, sortingOrder);
    }

    public List<SortingDirection> getDefaultSortingDirections() {
        if (!sortingEnabled) {
            throw new IllegalStateException("sorting is disabled");
        }
        // Sized by the column IDs rather than the sort order; index k is model column k.
        return new SortingDirectionsList(defaultSortingDirections, ids);
    }

    public void setSortingDirections(final List<SortingDirection> sortingDirections) {
        if (!sortingEnabled) {
            throw new IllegalStateException("sorting is disabled");
        }
        final int sortingColumnCount = sortingDirections.size();
        final BitSet sortingDirectionsSet = new BitSet(sortingColumnCount);
        for (int i = 0; i < sortingColumnCount; i++) {
            // Entry i becomes the direction of slot i of sortingOrder; any value other than
            // ASCENDING clears the bit.
            sortingDirectionsSet.set(i, sortingDirections.get(i) == SortingDirection.ASCENDING);
        }
        this.sortingDirections = sortingDirectionsSet;
        sortingChanged();
    }

    /**
     * Takes effect only when the context menu is next installed by setReorderingAllowed or
     * setColumnModel.
     */
    public void setContextMenuShower(ContextMenuShower contextMenuShower) {
        this.userContextMenuShower = contextMenuShower;
    }

    public void setReorderingAllowed(final boolean reorderingAllowed) {
        final boolean reorderingWasAllowed = getReorderingAllowed();
        if (reorderingWasAllowed != reorderingAllowed) {
            super.setReorderingAllowed(reorderingAllowed);

            // The context menu is offered only with an FTableColumnModel; in every other case any
            // attached shower is removed.
            if (reorderingAllowed && (getColumnModel() instanceof FTableColumnModel)) {
                if (userContextMenuShower == null) {
                    contextMenuShower = new ContextMenuShower();
                } else {
                    contextMenuShower = userContextMenuShower;
                }
                contextMenuShower.init(this);
                addMouseListener(contextMenuShower);
            } else {
                removeMouseListener(contextMenuShower);
                contextMenuShower = null;
            }
        }
    }

    /**
     * Rebuilds the context menu for the new model, because whether it applies depends on the
     * model's type.
     */
    @Override
    public void setColumnModel(TableColumnModel columnModel) {
        TableColumnModel prevColumnModel = getColumnModel();

        if (prevColumnModel != columnModel) {
            super.setColumnModel(columnModel);

            if (getReorderingAllowed() && (getColumnModel() instanceof FTableColumnModel)) {
                // The old listener is removed first so that a reused user shower is never
                // registered twice.
                removeMouseListener(contextMenuShower);
                if (userContextMenuShower == null) {
                    contextMenuShower = new ContextMenuShower();
                } else {
                    contextMenuShower = userContextMenuShower;
                }
                contextMenuShower.init(this);
                addMouseListener(contextMenuShower);
            } else {
                removeMouseListener(contextMenuShower);
                contextMenuShower = null;
            }
        }
    }

    /**
     * Button 3 is detected from the modifier mask of the press event.
     */
    protected void processMouseEvent(final MouseEvent e) {
        // a right-button press must not start column reordering
        if ((e.getID() == MouseEvent.MOUSE_PRESSED) && ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)) {
            final boolean reorderingAllowed = getReorderingAllowed();
            // super.setReorderingAllowed is called rather than the override, so the context-menu
            // listener is neither removed nor re-added around this single event.
            super.setReorderingAllowed(false);
            super.processMouseEvent(e);
            super.setReorderingAllowed(reorderingAllowed);
        } else {
            super.processMouseEvent(e);
        }
    }

    /**
     * Requires a column-IDs property; the order is then read, then default directions, then
     * directions, because each step needs the result of the one before.
     */
    public void restoreSorting(final PropertiesStore store, final String tablePropPrefix) throws IllegalArgumentException {
        if (!sortingEnabled) {
            throw new IllegalStateException("sorting is disabled");
        }

        {
            final String idsStr = store.getProperty(tablePropPrefix + COLUMN_IDS_SUFFIX);
            if (idsStr == null) {
                throw new IllegalArgumentException("missing '" + tablePropPrefix + COLUMN_IDS_SUFFIX + "' property");
            }
            // An ID string made only of commas and spaces yields an empty list and is rejected
            // just below.
            ids = parseIDs(idsStr);
            if (ids.size() == 0) {
                throw new IllegalArgumentException("empty or incorrectly formatted'" + tablePropPrefix + COLUMN_IDS_SUFFIX + "' property");
            }
        }

        // The default directions must be in place before initSortingDirection, which uses them for
        // slots without a stored direction.
        initSortingOrder(store, tablePropPrefix + SORTING_ORDER_SUFFIX, ids);
        initDefaultSortingDirection(store, tablePropPrefix + DEFAULT_SORTING_DIRECTION_SUFFIX, ids);
        initSortingDirection(store, tablePropPrefix + SORTING_DIRECTION_SUFFIX);
    }

    /**
     * IDs are separated by any mix of commas and spaces, and empty tokens are dropped; for example
     * "a, b,,c" yields a, b, c.
     */
    private static List<String> parseIDs(final String idsStr) {
        final StringTokenizer tokenizer = new StringTokenizer(idsStr, ", ");

        final int idCount = tokenizer.countTokens();
        final List<String> ids = new ArrayList<String>(idCount);

        for (int i = 0; i < idCount; i++) {
            final String id = tokenizer.nextToken();
            ids.add(id);
        }

        return ids;
    }

    private void initSortingOrder(final PropertiesStore store, final String sortingOrderPropertyName, final List<String> ids) {
        sortingOrder.clear();
        sortingOrder.ensureCapacity(ids.size());
        final String sortingOrderProperty = store.getProperty(sortingOrderPropertyName);
        if (sortingOrderProperty != null) {
            final StringTokenizer tokenizer = new StringTokenizer(sortingOrderProperty, ", ");
            while (tokenizer.hasMoreTokens()) {
                final String sortingColumn = tokenizer.nextToken();
                // An unknown ID is skipped, so stored order entries for columns that no longer
                // exist vanish without an error.
                int i = ids.indexOf(sortingColumn);
                if (i != -1) {
                    sortingOrder.add(i);
                }
            }
        }
    }

    /**
     * Builds one direction bit per column, indexed by position in ids; a missing property counts
     * as empty.
     */
    private void initDefaultSortingDirection(
            final PropertiesStore store, final String defaultSortingDirectionPropertyName, final List<String> ids) {
        String defaultSortingDirectionProperty = store.getProperty(defaultSortingDirectionPropertyName);
        if (defaultSortingDirectionProperty == null) {
            defaultSortingDirectionProperty = "";
        }
        final int columnCount = ids.size();
        {
            StringTokenizer tokenizer = new StringTokenizer(defaultSortingDirectionProperty, ", ");
            while (tokenizer.hasMoreTokens()) {
                String sortingDirection = tokenizer.nextToken();
                if (sortingDirection.equalsIgnoreCase("true") || sortingDirection.equalsIgnoreCase("false")) {
                    // NOP
                } else {
                    // A single token that is neither true nor false (in any letter case) makes the
                    // whole property be replaced by the store's default value.
                    defaultSortingDirectionProperty = store.getDefaultPropertyValue(defaultSortingDirectionPropertyName);
                    break;
                }
            }
        }
        this.defaultSortingDirections = new BitSet(columnCount);
        {
            int i;
            StringTokenizer tokenizer = new StringTokenizer(defaultSortingDirectionProperty, ", ");
            // Tokens fill columns in ID order; for example, with 4 columns and "false,true", bit 0
            // is clear and bit 1 is set.
            for (i = 0; i < columnCount && tokenizer.hasMoreTokens(); i++) {
                String sortingDirection = tokenizer.nextToken();
                if (sortingDirection.equalsIgnoreCase("true")) {
                    this.defaultSortingDirections.set(i);
                }
            }
            // Columns without a token default to ascending, so in that example bits 2 and 3 are
            // set as well.
            for (; i < columnCount; i++) {
                this.defaultSortingDirections.set(i);
            }
        }
    }

    /**
     * Uses the same validation and fallback to the store default as initDefaultSortingDirection,
     * but writes one bit per sortingOrder slot.
     */
    private void initSortingDirection(final PropertiesStore store, final String sortingDirectionPropertyName) {
        String sortingDirectionProperty = store.getProperty(sortingDirectionPropertyName);
        if (sortingDirectionProperty == null) {
            sortingDirectionProperty = "";
        }
        {
            StringTokenizer tokenizer = new StringTokenizer(sortingDirectionProperty, ", ");
            while (tokenizer.hasMoreTokens()) {
                String sortingDirection = tokenizer.nextToken();
                if (sortingDirection.equalsIgnoreCase("true") || sortingDirection.equalsIgnoreCase("false")) {
                    // NOP
                } else {
                    sortingDirectionProperty = store.getDefaultPropertyValue(sortingDirectionPropertyName);
                    break;
                }
            }
        }
        final int sortingColumnCount = sortingOrder.size();
        sortingDirections = new BitSet(sortingColumnCount);
        {
            int i;
            StringTokenizer tokenizer = new StringTokenizer(sortingDirectionProperty, ", ");
            for (i = 0; i < sortingColumnCount && tokenizer.hasMoreTokens(); i++) {
                String sortingDirection = tokenizer.nextToken();
                if (sortingDirection.equalsIgnoreCase("true")) {
                    sortingDirections.set(i);
                }
            }
            // A slot beyond the stored tokens takes the default direction of the column in that
            // slot, looked up by its model index.
            for (; i < sortingColumnCount; i++) {
                if (defaultSortingDirections.get(sortingOrder.getInt(i))) {
                    sortingDirections.set(i);
                }
            }
        }
    }

    /**
     * Writes only the order and directions; the column IDs and default directions stay as they are
     * in the store.
     */
    public void saveSorting(final PropertiesStore store, final String tablePropPrefix) {
        if (!sortingEnabled) {
            throw new IllegalStateException("sorting is disabled");
        }

        saveSortingOrder(store, tablePropPrefix + SORTING_ORDER_SUFFIX);
        saveSortingDirection(store, tablePropPrefix + SORTING_DIRECTION_SUFFIX);
    }

    /**
     * Writes column IDs, not indices, joined with commas, for example "name,date"; ids must
     * already be loaded whenever the order is non-empty.
     */
    private void saveSortingOrder(final PropertiesStore store, final String sortingOrderPropertyName) {
        final int sortingColumnCount = sortingOrder.size();
        final StringBuilder newSortingOrderBuffer = new StringBuilder(sortingColumnCount * 2);

        for (int i = 0; i < sortingColumnCount; i++) {
            if (i > 0) {
                newSortingOrderBuffer.append(',');
            }
            newSortingOrderBuffer.append(ids.get( sortingOrder.getInt(i) ));
        }

        String newSortingOrder = newSortingOrderBuffer.toString();

        store.setProperty(sortingOrderPropertyName, newSortingOrder);
    }

    /**
     * Each direction is written as "true" or "false", so the capacity hint allows five letters
     * plus a comma per slot.
     */
    private void saveSortingDirection(final PropertiesStore store, final String sortingDirectionPropertyName) {
        final int sortingColumnCount = sortingOrder.size();
        final StringBuilder newSortingDirectionsBuffer = new StringBuilder(sortingColumnCount * 6);

        for (int i = 0; i < sortingColumnCount; i++) {
            if (i > 0) {
                newSortingDirectionsBuffer.append(',');
            }
            newSortingDirectionsBuffer.append(sortingDirections.get(i));
        }

        String newSortingDirections = newSortingDirectionsBuffer.toString();
        store.setProperty(sortingDirectionPropertyName, newSortingDirections);
    }

    /**
     * Listeners share JComponent's listenerList with the standard Swing listeners, keyed by
     * SortingChangeListener.class.
     */
    public void addSortingChangeListener(final SortingChangeListener l) {
        listenerList.add(SortingChangeListener.class, l);
    }

    public void removeSortingChangeListener(final SortingChangeListener l) {
        listenerList.remove(SortingChangeListener.class, l);
    }

    /**
     * The event is built lazily, so no event object is created when there are no listeners, and
     * one event is shared by all of them.
     */
    private void fireSortingChanged() {
        SortingChangeEvent event = null;

        // NOTE listeners are notified in reverse order of registration
        final Object[] listeners = listenerList.getListenerList();
        // getListenerList holds class/listener pairs, so the loop steps by two and reads the
        // listener at i + 1.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SortingChangeListener.class) {
                try {
                    final SortingChangeListener l = (SortingChangeListener) listeners[i + 1];
                    if (event == null) {
                        event = new SortingChangeEvent(this,
                                getSortingOrder(),
                                getSortingDirections(),
                                SortingChangeEvent.SORTING_CHANGED);
                    }
                    l.sortingChanged(event);
                } catch (RuntimeException ex) {
                    // The failure is logged and the loop continues, so one faulty listener does
                    // not keep the rest from being notified.
                    ErrorLog.log(ex);
                }
            }
        }
    }

    /**
     * Handles clicks on the header while sorting is enabled; events already consumed by another
     * listener are ignored.
     */
    private final class SortingChanger extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            if (!e.isConsumed()) {
                Point p = e.getPoint();

                final TableColumnModel columnModel = getColumnModel();
                final int columnIndex = columnModel.getColumnIndexAtX(p.x);
                if (columnIndex != -1) {
                    Rectangle headerRect = getHeaderRect(columnIndex);
                    // The hit area shrinks by 3 pixels on each side: for a column spanning x 0 to
                    // 99, only clicks at x 3 to 96 sort, which leaves the edges used for resizing.
                    headerRect.grow(-3, 0);
                    if ((p.x >= headerRect.x) && (p.x < (headerRect.x + headerRect.width))) {
                        // Only the left button sorts; the click is consumed only in that case.
                        if (((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)) {
                            // sort
                            final int modelColumnIndex = columnModel.getColumn(columnIndex).getModelIndex();
                            boolean sortingDirection;
                            // Clicking the column that is already primary just flips the bit in
                            // slot 0.
                            if ((sortingOrder.size() != 0) && (sortingOrder.getInt(0) == modelColumnIndex)) {
                                sortingDirection = sortingDirections.get(0);
                                if (sortingDirection) {
                                    sortingDirections.clear(0);
                                } else {
                                    sortingDirections.set(0);
                                }
                            } else {
                                // move or insert at the beginning
                                int i = sortingOrder.indexOf(modelColumnIndex);
                                int directionsToMove;
                                // The column moves to slot 0, and the old directions of slots 0 to
                                // i-1 are shifted right by one below, dropping the direction it
                                // had before.
                                if (i == -1) {
                                    sortingOrder.insert(0, modelColumnIndex);
                                    // For a column not yet in the order, the number of bits to
                                    // shift comes from the highest set bit plus one.
                                    directionsToMove = sortingDirections.length();
                                } else {
                                    sortingOrder.move(i, 0);
                                    directionsToMove = i;
                                }
                                // Copies from the top down so that no bit is overwritten before it
                                // has been moved; for example, order 2,5,7 with directions asc,
                                // desc, asc and a click on 7 gives order 7,2,5 with directions
                                // default, asc, desc.
                                for (int j = directionsToMove; --j >= 0;) {
                                    sortingDirection = sortingDirections.get(j);
                                    if (sortingDirection) {
                                        sortingDirections.set(j + 1);
                                    } else {
                                        sortingDirections.clear(j + 1);
                                    }
                                }
                                final boolean defaultSortingDirection;
                                if (defaultSortingDirections == null) {
                                    defaultSortingDirection = true;
                                } else {
                                    defaultSortingDirection = defaultSortingDirections.get(modelColumnIndex);
                                }
                                if (defaultSortingDirection) {
                                    sortingDirections.set(0);
                                } else {
                                    sortingDirections.clear(0);
                                }
                            }
                            // Consumed so that other listeners sharing this header can tell the
                            // click was already handled.
                            e.consume();
                            sortingChanged();
                        }
                    }
                }
            }
        }
    }

    private void sortingChanged() {
        // Repaints synchronously so the new arrow is visible before listeners, which may start a
        // slow re-sort, are notified.
        paintImmediately(0, 0, getWidth(), getHeight());
        fireSortingChanged();
    }

    /**
     * Adds the sorting arrow to the look-and-feel header renderer; the UIResource marker lets
     * Swing treat it as a look-and-feel default.
     */
    private final class SortingHeaderRendererDecorator implements TableCellRenderer, UIResource {
        private final TableCellRenderer defaultRenderer;

        SortingHeaderRendererDecorator(TableCellRenderer defaultRenderer) {
            this.defaultRenderer = defaultRenderer;
        }

        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component comp = defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (comp instanceof JLabel) {
                JLabel label = (JLabel) comp;
                // Text goes to the left of the icon, so the arrow appears after the column title.
                label.setHorizontalTextPosition(SwingConstants.LEFT);
                Icon icon = getSortingDirectionIcon(column);
                label.setIcon(icon);
            }
            return comp;
        }

        /**
         * Returns null when sorting is disabled, which removes any arrow left by an earlier call.
         */
        private Icon getSortingDirectionIcon(int column) {
            Icon icon = null;

            if (isSortingEnabled()) {
                final IntList sortingOrder = getSortingOrder();

                // table is the header's own JTable field, and it converts the view column to the
                // model index that sortingOrder holds.
                final int modelColumnIndex = table.convertColumnIndexToModel(column);
                if ((sortingOrder.size() > 0) && (sortingOrder.getInt(0) == modelColumnIndex)) {
                    SortingDirection sortingDirection = getSortingDirections().get(0);
                    icon = (sortingDirection == SortingDirection.ASCENDING) ? SortingIcon.getAscIcon() : SortingIcon.getDescIcon();
                } else {
                    // Columns other than the primary one get an icon of the same size that paints
                    // nothing, so their titles do not shift when the arrow moves.
                    icon = SortingIcon.getSortingIconPlaceholder();
                }
            }

            return icon;
        }
    }

    /**
     * Presents a BitSet as a list of directions, with its size taken from another collection; the
     * bits are read each time, never copied.
     */
    private static final class SortingDirectionsList extends AbstractList<SortingDirection> {
        private final BitSet directions;
        private final Collection sizeSource;

        SortingDirectionsList(final BitSet directions, final Collection sizeSource) {
            this.directions = directions;
            this.sizeSource = sizeSource;
        }

        public SortingDirection get(final int index) {
            return directions.get(index) ? SortingDirection.ASCENDING : SortingDirection.DESCENDING;
        }

        public int size() {
            return sizeSource.size();
        }
    }
}
