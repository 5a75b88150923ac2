package com.telteno.common.awt;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.text.JTextComponent;

/**
 * Shows the {@link TextContextMenu} of a text component on the popup trigger.
 */
class FTextComponentMouseListener extends MouseAdapter
{
    private final JTextComponent textComponent;

    FTextComponentMouseListener(JTextComponent textComponent)
    {
        this.textComponent = textComponent;
    }

    public void mousePressed(MouseEvent e)
    {
        maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e)
    {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e)
    {
        // The trigger comes on press on Linux and on release on Windows.
        if (e.isPopupTrigger() && textComponent.isEnabled())
        {
            // Takes focus before the menu shows, as a click would.
            textComponent.requestFocusInWindow();
            // The menu appears at the click point, in the component's coordinates.
            TextContextMenu.getContextMenu(textComponent).show(textComponent, e.getX(), e.getY());
        }
    }
}
