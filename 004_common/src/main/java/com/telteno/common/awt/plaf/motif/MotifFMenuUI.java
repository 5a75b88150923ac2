/*
 * Motif menu UI that applies FMenuItemUIImpl's defaults after the Motif ones and builds its check
 * icon from the installed JMenu and the given icon.
 */
package com.telteno.common.awt.plaf.motif;

import com.telteno.common.awt.plaf.FMenuItemUI;
import com.telteno.common.awt.plaf.FMenuItemUIImpl;
import com.sun.java.swing.plaf.motif.MotifMenuUI;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.plaf.ComponentUI;

public class MotifFMenuUI extends MotifMenuUI implements FMenuItemUI {

    public static ComponentUI createUI(JComponent c) {
        return new MotifFMenuUI();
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
        // menuItem holds the component this UI was installed on, so the cast expects a JMenu; the
        // helper's result replaces checkIcon.
        checkIcon = FMenuItemUIImpl.getMenuIcon((JMenu) menuItem, icon);
    }
}
