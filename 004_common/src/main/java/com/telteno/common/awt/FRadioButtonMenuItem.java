/*
 * Radio button menu item that keeps its icon in its own field and pushes it into an FMenuItemUI
 * whenever the icon or the UI changes. setIcon stores the icon and forwards it, and updateUI
 * installs the UI from UiUtils and then forwards the stored icon again.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.plaf.FMenuItemUI;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.MenuItemUI;

/**
 * Radio button menu item that keeps its icon itself and passes it to the
 * <code>FMenuItemUI</code> instead of handing it to the superclass.
 */
public class FRadioButtonMenuItem extends JRadioButtonMenuItem
{
    static
    {
        // Runs once when the class is loaded, before any instance calls updateUI.
        UiUtils.installUiPatches();
    }

    /**
     * The active icon.
     */
	private Icon						icon;

    // Constructors
    public FRadioButtonMenuItem()
    {
        super();
    }

    public FRadioButtonMenuItem(Icon icon)
    {
        super(icon);
    }

    public FRadioButtonMenuItem(String text)
    {
        super(text);
    }

    public FRadioButtonMenuItem(Action a)
    {
        super(a);
    }

    public FRadioButtonMenuItem(String text, Icon icon)
    {
        super(text, icon);
    }

    public FRadioButtonMenuItem(String text, boolean b)
    {
        super(text, b);
    }

    public FRadioButtonMenuItem(Icon icon, boolean b)
    {
        super(icon, b);
    }

    public FRadioButtonMenuItem(String text, Icon icon, boolean b)
    {
        super(text, icon, b);
    }

    public FRadioButtonMenuItem(final String text, final Icon icon, final boolean b,
                                final String actionCommand)
    {
        super(text, icon, b);
        setActionCommand(actionCommand);
    }
    
    /**
     * Does not call the superclass setter, so the icon is held only in this field and reaches
     * painting only through an FMenuItemUI.
     */
    public void setIcon(Icon defaultIcon)
    {
        this.icon = defaultIcon;
        setIconToUI();
    }

    public void updateUI()
    {
        setUI((MenuItemUI)UiUtils.getComponentUi(this, "FRadioButtonMenuItemUI"));
        // A newly installed UI starts without the icon, so the stored one is handed over again
        // after every UI change.
        setIconToUI();
    }
    
    private void setIconToUI()
    {
        ButtonUI ui = getUI();
        // With any other UI the icon is stored but not passed on.
        if(ui instanceof FMenuItemUI) {
            ((FMenuItemUI)ui).setIcon(icon);
        }
    }
}
