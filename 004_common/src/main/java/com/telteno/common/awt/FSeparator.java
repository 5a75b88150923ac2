package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * FSeparator draws a separating line, either in colors derived from the
 * current background or in a given color and thickness.
 * 
 * @see JSeparator
 */
public final class FSeparator extends FPanel
{
    // layout information
    private final Dimension	dimension;
    private final boolean	isHorizontal;
    private final Color		color;
    private final int 		thickness;

    /**
     * Creates a new horizontal <code>FSeparator</code>. By default the line
     * is drawn in colors derived from the current background color.
     */
    public FSeparator()
    {
        this(true);
    }

    /**
     * Creates a new <code>FSeparator</code> with the specified
     * <code>orientation</code>. Pale color will be used.
     * 
     * @param isHorizontal <code>true</code> if the horizontal line is
     *        drawn; <code>false</code> if a vertical line is drawn.
     */
    public FSeparator(final boolean isHorizontal)
    {
        this(isHorizontal, null, -1);
    }

    /**
     * Creates a new <code>FSeparator</code> wit the given arguments.
     * 
     * @param isHorizontal <code>true</code> if the horizontal line is
     *        drawn; <code>false</code> if a vertical line is drawn.
     * @param lineColor <code>color</code> to draw.
     * @param thickness <code>int</code> the pixel thickness we will paint
     *        the line.
     */
    public FSeparator(
                      final boolean isHorizontal,
                      final Color lineColor,
                      final int thickness)
    {
        this(isHorizontal, lineColor, thickness, 100);
    }

    /**
     * Creates a new <code>FSeparator</code> wit the given arguments.
     * 
     * @param isHorizontal <code>true</code> if the horizontal line is
     *        drawn; <code>false</code> if a vertical line is drawn.
     * @param lineColor <code>color</code> to draw.
     * @param thickness <code>int</code> the pixel thickness we will paint
     *        the line.
     * @param heightOrWidth <code>int</code> the length of the separator
     *        along its orientation.
     */
    public FSeparator(
                      final boolean isHorizontal,
                      final Color lineColor,
                      final int thickness,
                      final int heightOrWidth)
    {
        this.isHorizontal = isHorizontal;

        // With no colour the separator is always 2 pixels thick whatever thickness is passed,
        // matching the two-line bevel drawn in paint.
        final int realThickness = lineColor == null ? 2 : thickness;
        if (isHorizontal)
        {
            dimension = new Dimension(heightOrWidth, realThickness);
        }
        else
        {
            dimension = new Dimension(realThickness, heightOrWidth);
        }
        color = lineColor;
        this.thickness = thickness;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        // The same Dimension instance is returned for preferred, minimum and maximum size, so the
        // separator keeps a fixed size in layouts that follow these.
        return dimension;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#getMinimumSize()
     */
    public Dimension getMinimumSize()
    {
        return dimension;
    }


    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#getMaximumSize()
     */
    public Dimension getMaximumSize()
    {
        return dimension;
    }


    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     */
    public void paint(final Graphics g)
    {
    	if (color == null) {
	        if (isHorizontal)
	        {
	            final int width = getWidth();
	            
	            // A darker line with a brighter line one pixel below it gives an etched look; the
	            // end pixels are added so the corners join.
	            g.setColor(getBackground().darker());
	            g.drawLine(0, 0, width - 2, 0);
	            g.drawLine(0, 1, 0, 1);
	
	            g.setColor(getBackground().brighter());
	            g.drawLine(1, 1, width, 1);
	            g.drawLine(width - 1, 0, width - 1, 0);
	        }
	        else
	        {
	            final int height = getHeight();
	            
	            g.setColor(getBackground().darker());
	            g.drawLine(0, 0, 0, height - 2);
	            g.drawLine(0, 1, 0, 1);
	
	            g.setColor(getBackground().brighter());
	            g.drawLine(1, 1, 1, height);
	            g.drawLine(0, height - 1, 0, height - 1);
	        }
    	} else { // paint color with thickness
    		g.setColor(color);
    		if (isHorizontal)
    		{
    			final int rightX = getWidth() - 1;
    			int i,j;
    			// One line is drawn for each pixel of thickness, at offsets thickness-1 down to 0;
    			// a thickness of 3 draws rows 2, 1 and 0, and 0 or less draws nothing.
    			j = thickness;
    			i = j-1;
    			while (--j >= 0) {
    				g.drawLine(0, i, rightX, i);
    				i = j-1;
    			}
    		} else { // vertical
    			final int bottomY = getHeight() - 1;
    			int i,j;
    			j = thickness;
    			i = j-1;
    			while (--j >= 0) {
    				g.drawLine(i, 0, i, bottomY);
    				i = j-1;
    			}
    		}
    	} // painting custom color
    }
}
