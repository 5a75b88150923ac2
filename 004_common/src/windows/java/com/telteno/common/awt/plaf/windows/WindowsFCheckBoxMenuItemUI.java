/*
 * Windows menu-item UI for check-box items: it layers FMenuItemUIImpl's defaults over the Windows
 * ones and takes its check icon from FMenuItemUIImpl.
 */
package com.telteno.common.awt.plaf.windows;

import com.telteno.common.awt.plaf.FMenuItemUI;
import com.telteno.common.awt.plaf.FMenuItemUIImpl;
import com.sun.java.swing.plaf.windows.WindowsCheckBoxMenuItemUI;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class WindowsFCheckBoxMenuItemUI extends WindowsCheckBoxMenuItemUI implements FMenuItemUI {

    public static ComponentUI createUI(JComponent c) {
        return new WindowsFCheckBoxMenuItemUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();

        // Called after super so these settings are not overwritten by the Windows defaults.
        FMenuItemUIImpl.installDefaults(this);
    }

    @Override
    public String getPropertyPrefix() {
        return super.getPropertyPrefix();
    }

    @Override
    public void setIcon(Icon icon) {
        // The helper builds the icon from this UI and the given icon, and its result replaces the
        // inherited checkIcon.
        checkIcon = FMenuItemUIImpl.getCheckBoxMenuItemIcon(this, icon);
    }
}
