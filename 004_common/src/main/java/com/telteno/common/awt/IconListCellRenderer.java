package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * A ListCellRenderer that takes the icons, foreground, font and tool tip
 * of a cell from IconObject list elements. Several icons of one element are
 * combined into one icon. The "Tree.drawsFocusBorderAroundIcon" property
 * decides whether the focus border also surrounds the icons.
 */
public class IconListCellRenderer extends FLabel implements ListCellRenderer {
    // Fields
    // Data (internal)
    private static final IconListCellRenderer sharedInstance = new IconListCellRenderer();
    protected boolean selected;
    protected boolean focused;
    private boolean listFocused;

    // look&feel colors
    protected final Color textSelectionColor;
    protected final Color textNonSelectionColor;
    protected final Color backgroundSelectionColor;
    protected final Color backgroundSelectionNonfocusedColor;

    public static IconListCellRenderer getSharedInstance() {
        return sharedInstance;
    }

    // borders
    protected final Color borderFocusColor = UIManager.getColor("TabbedPane.focus");
    protected final Color borderSelectionFocusColor = UIManager.getColor("Tree.selectionBorderColor");
    protected final Border selectionBorder = UIManager.getBorder("Tree.selectionBorderColor");
    protected final boolean drawsFocusBorderAroundIcon;

    // Constructors
    /**
     * No-arg constructor, if not to use the default instance.
     */
    protected IconListCellRenderer() {
        setHorizontalAlignment(FLabel.LEFT);
        setVerticalAlignment(FLabel.CENTER);
        textSelectionColor = UIManager.getColor("List.selectionForeground");
        textNonSelectionColor = UIManager.getColor("List.foreground");
        backgroundSelectionColor = UIManager.getColor("List.selectionBackground");
        backgroundSelectionNonfocusedColor = UIManager.getColor("control");
        Object value = UIManager.get("Tree.drawsFocusBorderAroundIcon");
        // A missing UIManager key counts as false.
        drawsFocusBorderAroundIcon = (value != null && ((Boolean) value).booleanValue());
    }

    /**
     * Utility method for ListCellRenderer implementation.
     *
     * @param list     list
     * @param value    value of list item
     * @param index    index of list item
     * @param selected is cell selected
     * @param focused  does cell have focus
     *
     * @return ListCellRenderer appearance
     */
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean selected,
                                                  boolean focused) {
        boolean rowIsLead = (list.getSelectionModel().getLeadSelectionIndex() == index);
        // The focused argument is ignored and recomputed: a cell counts as focused only when it is
        // the lead selection and the list itself owns permanent focus.
        focused = rowIsLead &&
                  KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == list;
        this.selected = selected;
        this.focused = focused;
        listFocused =
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == list;
        IconObject object = null;
        String toolTipText = null;

        if (value instanceof IconObject) {
            object = (IconObject) value;
            toolTipText = object.getObjectToolTipText();
        }

        setIcon(createIcon(list, value, index, selected, focused));
        setText((value != null) ? value.toString() : "");
        setToolTipText(toolTipText);
        setEnabled(list.isEnabled());

        // Selection colors apply only when the list has focus. A selected cell in an unfocused
        // list keeps its object or default color.
        if (selected && listFocused) {
            setForeground(textSelectionColor);
        } else if (object != null) {
            Color color = object.getObjectColor();

            if (color == null) {
                color = textNonSelectionColor;
            }

            setForeground(color);
        } else {
            setForeground(textNonSelectionColor);
        }

        Font font = list.getFont();

        if (object != null) {
            Font objectFont = object.getObjectFont();

            if (objectFont != null) {
                font = objectFont;
            }
        }

        setFont(font);
        return this;
    }

    /**
     * Creates a CompoundIcon of all non-null icons of an IconObject value.
     * For other values the compound icon is empty.
     *
     * @param list  list
     * @param value value of list item
     * @param index index of list item
     * @param selected is cell selected
     * @param focused  does cell have focus
     *
     * @return list icon
     */
     protected Icon createIcon(JList list,
                              Object value,
                              int index,
                              boolean selected,
                              boolean focused) {
        CompoundIcon compIcon = new CompoundIcon();

        if (value instanceof IconObject) {
            IconObject object = (IconObject) value;

            int iconCount = object.getObjectIconCount();

            for (int i = 0; i < iconCount; i++) {
                // Icons are always requested in their unselected form, whatever the selected
                // state. Null icons are skipped, so the compound icon can be empty.
                Icon icon = object.getObjectIcon(i, false);

                if (icon != null) {
                    compIcon.addIcon(icon);
                }
            }
        }
        return compIcon;
        
    }

    /**
     * Paints the selection background behind the text and the focus border
     * before painting the label itself.
     */
    public void paintComponent(Graphics g) {
        Color bColor;

        if (selected) {
            bColor = listFocused ? backgroundSelectionColor : backgroundSelectionNonfocusedColor;
        } else {
            bColor = null;
        }

        Icon icon = getIcon();
        // The background starts one pixel left of the text, so for a 16-pixel icon and a gap of 4
        // the fill starts at x=19.
        int offset = icon != null ? icon.getIconWidth() + getIconTextGap() - 1 : 0;

        if (bColor != null) {
            g.setColor(bColor);

            if (getText() != null) {
                g.fillRect(offset, 0, getWidth() - offset, getHeight());
            }
        }

        if (focused) {
            // -1 means the offset is not set yet. Without drawsFocusBorderAroundIcon, the focus
            // border starts at the text and leaves the icon out.
            int imageOffset = -1;

            if (drawsFocusBorderAroundIcon) {
                imageOffset = 0;
            }

            if (imageOffset == -1) {
                imageOffset = getLabelStart();
            }

            if (borderSelectionFocusColor != null) {
                g.setColor(selected ? borderSelectionFocusColor : borderFocusColor);
                // drawRect covers width+1 pixels, so the width and height are reduced by 1 to stay
                // inside the component.
                g.drawRect(imageOffset, 0, getWidth() - 1 - imageOffset, getHeight() - 1);
            } else if (selectionBorder != null) {
                selectionBorder.paintBorder(this, g, imageOffset, 0, getWidth() - imageOffset, getHeight());
            }
        }

        super.paintComponent(g);
    }

    /**
     * Cell is two pixels higher and three pixels wider,
     * to make room for focus rectangle.
     *
     * @return preferred dimension
     */
    public Dimension getPreferredSize() {
        Dimension retDimension = super.getPreferredSize();

        // The extra 3 by 2 pixels leave room for the focus rectangle and the background offset.
        return retDimension == null ? null
                                    : new Dimension(retDimension.width + 3, retDimension.height + 2);
    }

    // Start of the text area, for drawing the focus rectangle
    private int getLabelStart() {
        Icon icon = getIcon();

        if ((icon != null) && (getText() != null)) {
            // Mirrors the offset used in paintComponent, but clamps the gap at 0 so a zero gap
            // does not start the border at -1.
            return icon.getIconWidth() + Math.max(0, getIconTextGap() - 1);
        }

        return 0;
    }
}
