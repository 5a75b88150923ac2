package com.telteno.common.awt;

import javax.swing.Icon;

/**
 * Icon of a fixed size; subclasses paint it.
 */
public abstract class AbstractIcon implements Icon
{
    /**
     * Both sizes are fixed at construction; subclasses paint within them.
     */
    private final int height;
    private final int width;

    /**
     * Note the order: height comes before width, as in {@link EmptyIcon}.
     */
    protected AbstractIcon(int height, int width)
    {
        this.height = height;
        this.width = width;
    }

    public int getIconHeight()
    {
        return height;
    }

    public int getIconWidth()
    {
        return width;
    }
}
