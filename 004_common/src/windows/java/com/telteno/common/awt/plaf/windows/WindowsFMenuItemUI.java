/*
 * Windows menu-item UI that layers FMenuItemUIImpl's defaults over the Windows ones and gets its
 * check icon from FMenuItemUIImpl.
 */
package com.telteno.common.awt.plaf.windows;

import com.telteno.common.awt.plaf.FMenuItemUI;
import com.telteno.common.awt.plaf.FMenuItemUIImpl;
import com.sun.java.swing.plaf.windows.WindowsMenuItemUI;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class WindowsFMenuItemUI extends WindowsMenuItemUI implements FMenuItemUI {

    public static ComponentUI createUI(JComponent c) {
        return new WindowsFMenuItemUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();

        FMenuItemUIImpl.installDefaults(this);
    }

    /**
     * Overridden only to widen access to public; it returns the superclass prefix unchanged.
     */
    @Override
    public String getPropertyPrefix() {
        return super.getPropertyPrefix();
    }

    @Override
    public void setIcon(Icon icon) {
        // This helper receives only the icon, unlike the check-box and radio variants, which also
        // pass this UI.
        checkIcon = FMenuItemUIImpl.getMenuItemIcon(icon);
    }
}
