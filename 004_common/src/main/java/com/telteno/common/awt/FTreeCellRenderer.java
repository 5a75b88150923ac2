package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.TreeCellRenderer;

/**
 * One shared renderer configured again for every cell; its fields describe only the cell rendered
 * last.
 */
public class FTreeCellRenderer extends FLabel implements TreeCellRenderer
{
    /**
     * Colours and borders are read from UIManager once, when the class loads, so a later look and
     * feel change does not reach this instance.
     */
    private static FTreeCellRenderer sharedInstance = new FTreeCellRenderer();
    /**
     * Text color for selected cells
     */
    protected final Color textSelectionColor;
    /**
     * Text color for not-selected cells
     */
    protected final Color textNonSelectionColor;
    /**
     * Background color for selected cells
     */
    protected final Color backgroundSelectionColor;
    /**
     * Background color for selected cells when the tree is not focused
     */
    protected final Color backgroundSelectionWithoutFocusColor;

    public static FTreeCellRenderer getSharedInstance()
    {
        return sharedInstance;
    }

    /**
     * Border color for unselected cells (only visible when tree is focused)
     */
    protected final Color borderFocusColor = UIManager.getColor("TabbedPane.focus");
    /**
     * Border color for selected cells
     */
    protected final Color borderSelectionFocusColor = UIManager.getColor("Tree.selectionBorderColor");
    /**
     * Border used for selected cells when L&F implementation does not supply different selection and focus border
     */
    protected final Border selectionBorder = UIManager.getBorder("Tree.selectionBorderColor");

    /**
     * True if L&F wants full focus border around icon when focused; false if focus
     * border should only cover text
     */
    protected final boolean drawsFocusBorderAroundIcon;

    /**
     * True if cell is the one focused for tree
     */
    protected boolean cellHasFocus;
    /**
     * True if tree itself is focused
     */
    protected boolean treeHasFocus;
    /**
     * True if cell is selected
     */
    protected boolean selected;
    protected Object value;
    protected TreeObjectRenderingCustomizer customizer;

    protected FTreeCellRenderer()
    {
        setHorizontalAlignment(SwingConstants.LEFT);
        setVerticalAlignment(SwingConstants.CENTER);

        textSelectionColor = UIManager.getColor("Tree.selectionForeground");
        textNonSelectionColor = UIManager.getColor("Tree.textForeground");
        backgroundSelectionColor = UIManager.getColor("Tree.selectionBackground");
        backgroundSelectionWithoutFocusColor = UIManager.getColor("control");

        Object value = UIManager.get("Tree.drawsFocusBorderAroundIcon");
        // A missing key counts as false.
        drawsFocusBorderAroundIcon = value != null && ((Boolean) value).booleanValue();
    }

    /**
     * Configures this renderer for the given tree node, using the tree's
     * rendering customizer for text, icons, tooltip, colors and font.
     * The cell is treated as focused only when its row is the lead selection
     * row and the tree is the permanent focus owner.
     *
     * @param tree       JTree
     * @param value      Object
     * @param sel        boolean
     * @param expanded   boolean
     * @param leaf       boolean
     * @param row        int
     * @param cellHasFocus boolean
     * @return Component
     */
    public Component getTreeCellRendererComponent(
            final JTree tree,
            final Object value, final boolean sel, final boolean expanded,
            final boolean leaf, final int row, boolean cellHasFocus)
    {
        initObjectRenderingCustomizer(tree);

        boolean rowIsLead = false;

        if (tree.getSelectionModel().getLeadSelectionRow() == row)
        {
            rowIsLead = true;
        }

        // The focus flag the tree passes in is ignored; the cell counts as focused only when it is
        // the lead row and the tree is the permanent focus owner.
        cellHasFocus = rowIsLead && KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == tree;

        selected = sel;
        this.cellHasFocus = cellHasFocus;

        treeHasFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == tree;

        // A new CompoundIcon is built for each call, and null icons from the customizer are
        // skipped.
        CompoundIcon compIcon = new CompoundIcon();
        this.value = value;
        for (int i = 0,
                     iconCount = getObjectIconCount(value);
             i < iconCount; i++)
        {
            Icon icon = getObjectIcon(value, i, expanded);
            if (icon != null)
            {
                compIcon.addIcon(icon);
            }
        }

        setIcon(compIcon);
        setText(getObjectVisualRepresentation(tree, value, sel, expanded, leaf, row, cellHasFocus));
        setToolTipText(getObjectToolTipText(value));
        setEnabled(tree.isEnabled());

        Color foregroundColor;
        // A selected cell shows the selection text colour only while the tree has focus; otherwise
        // the customizer's colour is kept.
        if (sel && treeHasFocus)
        {
            foregroundColor = textSelectionColor;
        }
        else
        {
            // Fall back to the default text color when the customizer gives none
            foregroundColor = getObjectColor(value);

            if (foregroundColor == null)
            {
                foregroundColor = textNonSelectionColor;
            }
        }
        setForeground(foregroundColor);
        Color backgroundColor;
        if (selected)
        {
            if (treeHasFocus)
            {
                backgroundColor = backgroundSelectionColor;
            }
            else
            {
                backgroundColor = backgroundSelectionWithoutFocusColor;
            }
        }
        else
        {
            // The -1 is passed through as the customizer's third argument.
            backgroundColor = customizer.getObjectBackground(value, row, -1);
        }
        setBackground(backgroundColor);

        Font font = getFont(value);
        if (font == null)
        {
            //Fall back to the tree font
            font = tree.getFont();
        }
        setFont(font);

        return this;
    }

    protected void initObjectRenderingCustomizer(final JTree tree)
    {
        if (tree instanceof FTree)
        {
            customizer = ((FTree) tree).getTreeObjectRenderingCustomizer();
        }
        else
        {
            //Default
            customizer = DefaultObjectRenderingCustomizer.INSTANCE;
        }
    }

    /**
     * Returns the visual representation of given object, as given by the
     * rendering customizer.
     *
     * @param tree       JTree
     * @param value      the value for the node
     * @param sel        boolean
     * @param expanded   boolean
     * @param leaf       boolean
     * @param row        int
     * @param cellHasFocus boolean
     * @return visual representation
     */
    protected String getObjectVisualRepresentation(
            final JTree tree,
            final Object value, final boolean sel, final boolean expanded,
            final boolean leaf, final int row, final boolean cellHasFocus)
    {
        return customizer.getObjectVisualRepresentation(tree, value, row);
    }

    /**
     * Returns the number of icons attached to the object.
     *
     * @param value Object
     * @return number of icons
     * @see #getObjectIcon(Object, int, boolean)
     */
    protected int getObjectIconCount(final Object value)
    {
        return customizer.getObjectIconCount(value);
    }

    /**
     * Returns the icon representing given value in given index.
     *
     * @param value    Object
     * @param iconIndex int
     * @param expanded boolean
     * @return Icon
     */
    protected Icon getObjectIcon(final Object value, final int iconIndex, final boolean expanded)
    {
        return customizer.getObjectIcon(value, iconIndex, expanded);
    }

    protected String getObjectToolTipText(final Object value)
    {
        return customizer.getObjectToolTipText(value);
    }

    protected String getObjectIconToolTipText(final Object value, final int index)
    {
        return customizer.getObjectIconToolTipText(value, index);
    }

    protected Font getFont(final Object value)
    {
        return customizer.getObjectFont(value);
    }

    protected Color getObjectColor(final Object value)
    {
        return customizer.getObjectForeground(value);
    }

    /**
     * The background fill starts at the text, so the icon is left unpainted.
     */
    public void paintComponent(final Graphics g)
    {
        int imageOffset = -1;
        Color bColor = getBackground();
        if (bColor != null)
        {
            imageOffset = getTextStart();
            g.setColor(bColor);
            g.fillRect(imageOffset, 0, getWidth() - 1 - imageOffset, getHeight());
        }

        // The focus rectangle is drawn after the background and before the label, so the text is
        // drawn on top.
        if (cellHasFocus)
        {
            if (drawsFocusBorderAroundIcon)
            {
                imageOffset = 0;
            }
            else if (imageOffset == -1)
            {
                imageOffset = getTextStart();
            }

            if (borderSelectionFocusColor != null)
            {
                g.setColor(selected ? borderSelectionFocusColor : borderFocusColor);
                // The colour fallback depends only on the selection border colour being present;
                // borderFocusColor may still be null.
                g.drawRect(imageOffset, 0, getWidth() - 1 - imageOffset, getHeight() - 1);
            }
            else if (selectionBorder != null)
            {
                selectionBorder.paintBorder(this, g, imageOffset, 0, getWidth() - 1 - imageOffset, getHeight());
            }
        }
        super.paintComponent(g);
    }

    protected int getTextStart()
    {
        Icon icon = getIcon();
        if (icon == null || getText() == null)
        {
            return 0;
        }

        return icon.getIconWidth() + Math.max(0, getIconTextGap() - 1);
    }

    /**
     * Width is computed again as text plus icon plus gap plus 2, e.g. 100 + 16 + 4 + 2 = 122;
     * without an icon the label's own size is used.
     */
    public final Dimension getPreferredSize()
    {
        Dimension retDimension = super.getPreferredSize();
        FontMetrics fm = getFontMetrics(getFont());
        if (getIcon() != null && fm != null)
        {
            retDimension.width = fm.stringWidth(getText())
                    + getIcon().getIconWidth()
                    + Math.max(0, getIconTextGap())
                    + 2; //Two pixels from end of text to selection border
        }

        return retDimension;
    }

    public String getToolTipText(final MouseEvent event)
    {
        // An icon with its own tooltip text takes priority over the node tooltip.
        int iconIndex = getIconIndex(event);
        if (iconIndex != -1)
        {
            String iconToolTip = getObjectIconToolTipText(value, iconIndex);
            if (iconToolTip != null)
            {
                return iconToolTip;
            }
        }
        return getToolTipText();
    }

    private int getIconIndex(final MouseEvent event)
    {
        Icon icon = getIcon();
        if (icon instanceof CompoundIcon)
        {
            return ((CompoundIcon) icon).getIconIndex(0, 0, event.getX(), event.getY());
        }
        return -1;
    }
}
