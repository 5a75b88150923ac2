/*
 * Windows radio-button menu-item UI that layers FMenuItemUIImpl's defaults over the Windows ones
 * and takes its check icon from FMenuItemUIImpl.
 */
package com.telteno.common.awt.plaf.windows;

import com.telteno.common.awt.plaf.FMenuItemUI;
import com.telteno.common.awt.plaf.FMenuItemUIImpl;
import com.sun.java.swing.plaf.windows.WindowsRadioButtonMenuItemUI;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class WindowsFRadioButtonMenuItemUI extends WindowsRadioButtonMenuItemUI implements FMenuItemUI {

    public static ComponentUI createUI(JComponent c) {
        return new WindowsFRadioButtonMenuItemUI();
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
        // Radio items use the same check-box helper as check-box items, which passes this UI
        // together with the requested icon.
        checkIcon = FMenuItemUIImpl.getCheckBoxMenuItemIcon(this, icon);
    }
}
