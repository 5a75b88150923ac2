package com.telteno.common.awt;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Document listener that reports inserts, removals and attribute changes alike through
 * {@link #documentChanged(DocumentEvent)}.
 */
public abstract class DocumentAdapter implements DocumentListener
{
    public void insertUpdate(DocumentEvent event)
    {
        documentChanged(event);
    }

    public void removeUpdate(DocumentEvent event)
    {
        documentChanged(event);
    }

    public void changedUpdate(DocumentEvent event)
    {
        documentChanged(event);
    }

    /**
     * Called for all three event kinds; event.getType() tells them apart.
     */
    protected abstract void documentChanged(DocumentEvent event);
}
