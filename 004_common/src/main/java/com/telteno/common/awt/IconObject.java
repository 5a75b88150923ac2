package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

/**
 * An object that supplies icons, foreground color, font and tool tips
 * for its rendering in a list.
 */

public interface IconObject {
    /**
     * Number of icons. getObjectIcon is called for each index from 0 up to this count minus 1, and
     * may return null.
     */
    int getObjectIconCount();
    Icon getObjectIcon(int index, boolean selected);
    /**
     * Returning null here or from getObjectFont means the list defaults are used.
     */
    Color getObjectColor();
    Font getObjectFont();
    String getObjectToolTipText();
    String getObjectIconToolTipText(int index);
}
