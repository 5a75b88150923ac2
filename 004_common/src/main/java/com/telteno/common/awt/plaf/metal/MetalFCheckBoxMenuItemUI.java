/*
 * Check box menu item UI whose check icon is padded to the shared gutter width by FMenuItemUIImpl.
 */
package com.telteno.common.awt.plaf.metal;

import com.telteno.common.awt.plaf.FMenuItemUI;
import com.telteno.common.awt.plaf.FMenuItemUIImpl;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

public class MetalFCheckBoxMenuItemUI extends BasicCheckBoxMenuItemUI
		implements FMenuItemUI {

	public static ComponentUI createUI(JComponent c) {
		return new MetalFCheckBoxMenuItemUI();
	}

	protected void installDefaults() {
		super.installDefaults();
		// This runs after the superclass has loaded its check icon, so the setIcon(null) it
		// triggers replaces that icon.
		FMenuItemUIImpl.installDefaults(this);
	}

	public String getPropertyPrefix() {
		return super.getPropertyPrefix();
	}

	public void setIcon(Icon icon) {
		checkIcon = FMenuItemUIImpl.getCheckBoxMenuItemIcon(this, icon);
	}

}
