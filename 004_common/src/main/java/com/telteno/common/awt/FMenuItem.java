package com.telteno.common.awt;

import com.telteno.common.awt.plaf.FMenuItemUI;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.MenuItemUI;

/**
 * Menu item whose icon is handed to an {@link FMenuItemUI}, so it lines up with check box and
 * radio button items.
 */
public class FMenuItem extends JMenuItem
{
    /**
     * Has no initializer: JMenuItem(Action) sets the icon while the superclass constructor runs.
     */
    private Icon icon;

    static
    {
        UiUtils.installUiPatches();
    }

    public FMenuItem(String text)
    {
        super(text);
    }

    public FMenuItem(Action action)
    {
        super(action);
    }

    /**
     * Not passed to super, so only the FMenuItemUI paints the icon.
     */
    @Override
    public void setIcon(Icon defaultIcon)
    {
        this.icon = defaultIcon;
        setIconToUI();
    }

    @Override
    public void updateUI()
    {
        // A new UI knows nothing of the icon, so it is handed over again right after.
        setUI((MenuItemUI) UiUtils.getComponentUi(this, "FMenuItemUI"));
        setIconToUI();
    }

    private void setIconToUI()
    {
        // Before an FMenuItemUI is installed the icon is only kept in the field; updateUI passes
        // it on later.
        ButtonUI ui = getUI();
        if (ui instanceof FMenuItemUI)
        {
            ((FMenuItemUI) ui).setIcon(icon);
        }
    }
}
