/*
 * Windows menu UI that layers FMenuItemUIImpl's defaults over the Windows ones and builds its
 * check icon from the installed JMenu and the given icon.
 */
package com.telteno.common.awt.plaf.windows;

import com.telteno.common.awt.plaf.FMenuItemUI;
import com.telteno.common.awt.plaf.FMenuItemUIImpl;
import com.sun.java.swing.plaf.windows.WindowsMenuUI;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.plaf.ComponentUI;

public class WindowsFMenuUI extends WindowsMenuUI implements FMenuItemUI {

    public static ComponentUI createUI(JComponent c) {
        return new WindowsFMenuUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();

        FMenuItemUIImpl.installDefaults(this);
    }

    @Override
    public String getPropertyPrefix() {
        return super.getPropertyPrefix();
    }

    @Override
    public void setIcon(Icon icon) {
        // The cast assumes the installed component in menuItem is a JMenu; the helper's result
        // replaces the inherited checkIcon.
        checkIcon = FMenuItemUIImpl.getMenuIcon((JMenu) menuItem, icon);
    }
}
