/*
 * Menu-item UI for check-box items under the Motif look and feel: it applies FMenuItemUIImpl's
 * defaults after Motif's own and takes its check icon from FMenuItemUIImpl.
 */
package com.telteno.common.awt.plaf.motif;

import com.telteno.common.awt.plaf.FMenuItemUI;
import com.telteno.common.awt.plaf.FMenuItemUIImpl;
import com.sun.java.swing.plaf.motif.MotifCheckBoxMenuItemUI;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class MotifFCheckBoxMenuItemUI extends MotifCheckBoxMenuItemUI implements FMenuItemUI {

    public static ComponentUI createUI(JComponent c) {
        return new MotifFCheckBoxMenuItemUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();

        // Runs after super, so these settings go on top of the Motif defaults instead of being
        // replaced by them.
        FMenuItemUIImpl.installDefaults(this);
    }

    @Override
    public String getPropertyPrefix() {
        return super.getPropertyPrefix();
    }

    @Override
    public void setIcon(Icon icon) {
        // Replaces the inherited checkIcon with the helper's result, which is built from this UI
        // and the given icon.
        checkIcon = FMenuItemUIImpl.getCheckBoxMenuItemIcon(this, icon);
    }
}
