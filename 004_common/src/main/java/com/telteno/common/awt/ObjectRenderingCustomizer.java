package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

/**
 * Supplies the icons, colours, font and tooltips for each row or cell of a displayed object.
 */
public interface ObjectRenderingCustomizer 
{
    /**
     * How many icons to show in this row/cell.
     * @param obj object represented by row/cell.
     * @return how many icons to show.
     */
    public int getObjectIconCount(Object obj);

    /**
     * Gets icon for this row/cell.
     * @param obj object represented by row/cell.
     * @param index icon index.
     * @param isMouseOver whether mouse currently is over row/cell.
     * @return icon which to show.
     */
    public Icon getObjectIcon(Object obj, int index, boolean isMouseOver);


    /**
     * Gets foreground color for row/cell.
     * @param obj object represented by row/cell.
     * @return foreground color which to show.
     */
    public Color getObjectForeground(Object obj);

    /**
     * Gets background color for row/cell.
     * @param obj object represented by row/cell.
     * @param row row
     * @param column column
     * @return background color which to show.
     */
    public Color getObjectBackground(Object obj, int row, int column);
   
    
    /**
     * Gets font to show text in row/cell.
     * @param obj object represented by row/cell.
     * @return font to use.
     */
    public Font getObjectFont(Object obj);

    
    /**
     * Gets tooltip text to show when mouse is over row/cell.
     * @param obj object represented by row/cell.
     * @return tooltip text.
     */
    public String getObjectToolTipText(Object obj);

    /**
     * Gets tooltip text to show when mouse is over one of the icons in row/cell.
     * @param obj object represented by row/cell.
     * @param index icon index.
     * @return tooltip text.
     */
    public String getObjectIconToolTipText(Object obj, int index);
    
}
