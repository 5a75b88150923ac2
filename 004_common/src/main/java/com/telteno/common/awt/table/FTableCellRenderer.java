/*
 * Renders a JTable cell by configuring one reusable delegate component, an FLabel unless another
 * is set, and returning it. On each call the renderer stores the table, value, selection and focus
 * state in fields. It then asks a TableObjectRenderingCustomizer for the text, icons, tooltip,
 * font and colors, and clears the table and value fields again. Subclasses override the protected
 * hooks (setValue, getForeground, getBackground, isValueValid and the setters), which read those
 * fields, so the hooks only work during getTableCellRendererComponent. Because every cell property
 * is set anew on each call, one shared instance can serve many tables.
 */
package com.telteno.common.awt.table;

import com.telteno.common.awt.CompoundIcon;
import com.telteno.common.awt.DefaultObjectRenderingCustomizer;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.TableObjectRenderingCustomizer;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Default JTable cell renderer class that supports {@link TableObjectRenderingCustomizer}
 * and sets shared focus border.
 */
public class FTableCellRenderer implements TableCellRenderer {
    private static final FTableCellRenderer SHARED_INSTANCE = new FTableCellRenderer();

    /**
     * Returns shared instance of table cell renderer that can be used by clients.
     * The returned instance should not be modified from client code as it is used/modified
     * by other clients that use the shared instance too.
     */
    public static FTableCellRenderer getSharedInstance() {
        return SHARED_INSTANCE;
    }

    /**
     * Looked up once when the class loads, so the look and feel active at that moment decides
     * which border marks the focused cell.
     */
    protected static final Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");

    // Install UI patches for this renderer.
    static {
        UiUtils.installUiPatches();
    }

    /**
     * Per-call state filled by getTableCellRendererComponent and read by the hooks; table and
     * value are set back to null before that method returns, so they are null between calls.
     */
    protected Object value;
    protected JTable table;
    protected boolean selected;
    protected boolean tableHasFocus;
    protected boolean cellHasFocus;
    protected int row;
    protected int column;
    protected TableObjectRenderingCustomizer customizer;

    /**
     * Creates new instance of FTableCellRenderer that uses FLabel as a delegate.
     */
    public FTableCellRenderer() {
    }

    /**
     * Creates new instance of FTableCellRenderer.
     * @param delegate renderer delegate
     */
    public FTableCellRenderer(JComponent delegate) {
        setDelegate(delegate);
    }

    /**
     * Created lazily and returned for every cell, so each property must be set on every call or
     * the previous cell's value would show through.
     */
    private JComponent delegate = null;

    public void setDelegate(JComponent delegate) {
        this.delegate = delegate;
    }

    /**
     * A null delegate, whether from the no-argument constructor or from setDelegate(null), is
     * replaced by a new FLabel on first use.
     */
    public JComponent getDelegate() {
        if (delegate == null) {
            delegate = new FLabel();
        }
        return delegate;
    }

    // Initializes rendering customizer and some other things and sets delegate's properties
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        // Chosen first because setValue and the color hooks all read the customizer.
        initObjectRenderingCustomizer(table);

        this.table = table;
        this.value = value;
        this.selected = isSelected;
        this.row = row;
        this.column = column;
        // Cell focus is derived from the anchor indexes of the row and column selection models
        // rather than from the hasFocus argument, and it also requires the table itself to be the
        // permanent focus owner.
        final boolean rowIsAnchor = (table.getSelectionModel().getAnchorSelectionIndex() == row);
        final boolean colIsAnchor = (table.getColumnModel().getSelectionModel().getAnchorSelectionIndex() == column);
        this.cellHasFocus = rowIsAnchor && colIsAnchor && (KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == table);
        // Unlike cellHasFocus, this also counts a cell editor inside the table, so selection
        // colors stay in their focused form while a cell is being edited.
        this.tableHasFocus = tableOrEditorHasFocus(table);

        setValue(); // set base properties

        final Color foreground = getForeground();
        final Color background = getBackground();
        setColors(foreground, background);
        setBorder();
        // setOpaque compares against the table background, so it must run before the table field
        // is cleared below.
        setOpaque(background);

        final JComponent delegate = getDelegate();
        // Clearing these keeps a shared renderer from holding the last table and value alive; no
        // hook may be called after this point.
        this.table = null; // release reference
        this.value = null; // release reference
        return delegate;
    }

    /**
     * An FTable supplies its own customizer; any other JTable gets
     * DefaultObjectRenderingCustomizer.INSTANCE.
     */
    protected void initObjectRenderingCustomizer(JTable table) {
        if (table instanceof FTable) {
            customizer = ((FTable) table).getTableObjectRenderingCustomizer();
        } else {
            customizer = DefaultObjectRenderingCustomizer.INSTANCE;
        }
    }

    /**
     * isValueValid returns true here, so the red invalid colors appear only in subclasses that
     * override it.
     */
    protected Color getForeground() {
        final Color ret;
        if (isValueValid()) {
            ret = getValidValueForeground();
        } else {
            ret = getInvalidValueForeground();
        }
        return ret;
    }

    /**
     * Only a selected cell in a focused table uses the selection foreground; a selected cell in an
     * unfocused table gets the customizer's color, or the table foreground when that is null.
     */
    protected Color getValidValueForeground() {
        if (selected && tableHasFocus) {
            return table.getSelectionForeground();
        }
        Color foreground = customizer.getObjectForeground(value);
        if (foreground == null) {
            foreground = table.getForeground();
        }
        return foreground;
    }

    protected Color getInvalidValueForeground() {
        if (selected && tableHasFocus) {
            return Color.pink;
        } else {
            return Color.red;
        }
    }

    /**
     * Selection overrides the customizer. A selected cell uses the table's selection background
     * while the table has focus and FTable's non-focused selection background otherwise.
     */
    protected Color getBackground() {
        if (selected) {
            if (tableHasFocus) {
                return table.getSelectionBackground();
            } else {
                return FTable.getNonFocusedSelectionBackground();
            }
        }
        Color background = customizer.getObjectBackground(value, row, column);
        if (background == null) {
            background = table.getBackground();
        }
        return background;
    }

    // Returns true if the table itself or some its cell editor have focus
    private static boolean tableOrEditorHasFocus(JTable jTable) {
        Component permanentFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // While editing, focus usually sits in the editor component, which is a descendant of the
        // table, so that case counts as table focus too.
        return (permanentFocusOwner == jTable) || (jTable.isEditing() && jTable.isAncestorOf(permanentFocusOwner));
    }

    protected void setValue() {
        setText(customizer.getObjectVisualRepresentation(table, value, row, column));

        // A new CompoundIcon is set even when the icon count is zero, so the previous cell's icon
        // on the shared delegate is always replaced; null icons are skipped.
        final CompoundIcon compIcon = new CompoundIcon();
        int iconCount = customizer.getObjectIconCount(value);
        for (int i = 0; i < iconCount; i++) {
            Icon icon = customizer.getObjectIcon(value, i, false);
            if (icon != null) {
                compIcon.addIcon(icon);
            }
        }
        setIcon(compIcon);

        setToolTipText(customizer.getObjectToolTipText(value));

        final Font font = customizer.getObjectFont(value);
        if (font != null) {
            setFont(font);
        } else {
            // Falls back to the table font so a custom font from the previous cell does not carry
            // over to this one.
            setFont(getFont());
        }
    }

    protected void setFont(Font font) {
        getDelegate().setFont(font);
    }

    protected Font getFont() {
        return table.getFont();
    }

    protected void setText(String text) {
        // Text is applied only to JLabel delegates, after StringUtils.convertToSingleLine; other
        // delegates keep their text unchanged.
        if (getDelegate() instanceof JLabel) {
            if (text != null) {
                text = StringUtils.convertToSingleLine(text);
            }
            ((JLabel) getDelegate()).setText(text);
        }
    }

    protected void setIcon(Icon icon) {
        if (getDelegate() instanceof JLabel) {
            ((JLabel) getDelegate()).setIcon(icon);
        }
    }

    protected void setToolTipText(String toolTipText) {
        getDelegate().setToolTipText(toolTipText);
    }

    protected void setBorder() {
        // Always set, so focus from a previous cell is removed; the empty border keeps 1 pixel of
        // padding on each side.
        getDelegate().setBorder(cellHasFocus ? focusBorder : noFocusBorder);
    }

    protected static final Border noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    protected void setOpaque(Color background) {
        // Paint own background only when it differs from the table background
        final boolean doOpaque = !(background == null || background.equals(table.getBackground()));
        // Example: an unselected cell whose customizer returns no background gets
        // table.getBackground(), so the delegate stays transparent; a selected cell gets the
        // selection background and becomes opaque.
        getDelegate().setOpaque(doOpaque);
    }

    protected void setColors(Color foreground, Color background) {
        // A null color leaves the delegate's previous color in place.
        if (foreground != null) {
            getDelegate().setForeground(foreground);
        }
        if (background != null) {
            getDelegate().setBackground(background);
        }
    }

    /**
     * Hook for subclasses; returning false switches the foreground to red, or pink on a focused
     * selection.
     */
    protected boolean isValueValid() {
        return true;
    }

}
