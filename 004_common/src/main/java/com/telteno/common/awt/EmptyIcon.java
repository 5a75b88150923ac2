/*
 * Icon with a fixed reported size that paints nothing by itself, or paints an optional inner icon
 * shifted by the given deltas, so a smaller icon can be placed inside a larger reserved area.
 */
package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class EmptyIcon implements Icon
{
    private final int height;
    private final int width;
    private final Icon innerIcon;
    private final int innerIconDeltaX;
    private final int innerIconDeltaY;

    public EmptyIcon(int aHeight, int aWidth)
    {
        this(aHeight, aWidth, null);
    }

    public EmptyIcon(int aHeight, int aWidth, Icon aInnerIcon)
    {
        this(aHeight, aWidth, aInnerIcon, 0, 0);
    }

    public EmptyIcon(int aHeight, int aWidth, Icon aInnerIcon, int aInnerIconDeltaX, int aInnerIconDeltaY)
    {
        height = aHeight;
        width = aWidth;
        innerIcon = aInnerIcon;
        innerIconDeltaX = aInnerIconDeltaX;
        innerIconDeltaY = aInnerIconDeltaY;
    }

    public int getIconHeight()
    {
        return height;
    }

    public int getIconWidth()
    {
        return width;
    }

    /**
     * The inner icon is drawn at its own size, and nothing here clips it to the reported width and
     * height; for example deltas 2 and 3 draw it at x+2, y+3.
     */
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        if (innerIcon != null)
        {
            innerIcon.paintIcon(c, g, x + innerIconDeltaX, y + innerIconDeltaY);
        }
    }
}
