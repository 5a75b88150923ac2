/*
 * Supplies default rendering data for tree and table cells. The text is the object's toString, or
 * an empty string for null. Icon count, icons, foreground, font and tool tips come from the object
 * itself when it implements IconObject, and otherwise are zero or null. Background is always null.
 * One shared INSTANCE serves callers, and the protected constructor lets subclasses override
 * single aspects while keeping the rest.
 */
package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JTree;

public class DefaultObjectRenderingCustomizer implements TreeObjectRenderingCustomizer, TableObjectRenderingCustomizer
{
    public static final DefaultObjectRenderingCustomizer INSTANCE = new DefaultObjectRenderingCustomizer();

    protected DefaultObjectRenderingCustomizer()
    {
    }

    public String getObjectVisualRepresentation(JTree aTree, Object anObject, int aRow)
    {
        return anObject == null ? "" : anObject.toString();
    }

    public String getObjectVisualRepresentation(JTable aTable, Object anObject, int aRow, int aColumn)
    {
        return anObject == null ? "" : anObject.toString();
    }

    /**
     * Objects that are not IconObject, including null, report zero icons, so callers looping up to
     * this count never reach getObjectIcon for them.
     */
    public int getObjectIconCount(Object anObject)
    {
        return anObject instanceof IconObject ? ((IconObject) anObject).getObjectIconCount() : 0;
    }

    public Icon getObjectIcon(Object anObject, int anIndex, boolean selected)
    {
        return anObject instanceof IconObject ? ((IconObject) anObject).getObjectIcon(anIndex, selected) : null;
    }

    public Color getObjectBackground(Object anObject, int aRow, int aColumn)
    {
        return null;
    }

    public Color getObjectForeground(Object anObject)
    {
        return anObject instanceof IconObject ? ((IconObject) anObject).getObjectColor() : null;
    }

    public Font getObjectFont(Object anObject)
    {
        return anObject instanceof IconObject ? ((IconObject) anObject).getObjectFont() : null;
    }

    public String getObjectToolTipText(Object anObject)
    {
        return anObject instanceof IconObject ? ((IconObject) anObject).getObjectToolTipText() : null;
    }

    public String getObjectIconToolTipText(Object anObject, int anIndex)
    {
        return anObject instanceof IconObject ? ((IconObject) anObject).getObjectIconToolTipText(anIndex) : null;
    }
}
