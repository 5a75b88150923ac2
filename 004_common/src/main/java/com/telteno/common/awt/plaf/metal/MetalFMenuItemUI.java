/*
 * Plain menu item UI that reserves the shared gutter width for its icon, using an empty
 * placeholder when none is set.
 */
package com.telteno.common.awt.plaf.metal;

import com.telteno.common.awt.plaf.FMenuItemUI;
import com.telteno.common.awt.plaf.FMenuItemUIImpl;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class MetalFMenuItemUI extends BasicMenuItemUI implements FMenuItemUI {

	public static ComponentUI createUI(JComponent c) {
		return new MetalFMenuItemUI();
	}

	protected void installDefaults() {
		super.installDefaults();
		FMenuItemUIImpl.installDefaults(this);
	}

	public String getPropertyPrefix() {
		// Widens the protected superclass method to public so that FMenuItemUIImpl can read the
		// prefix.
		return super.getPropertyPrefix();
	}

	public void setIcon(Icon icon) {
		checkIcon = FMenuItemUIImpl.getMenuItemIcon(icon);
	}
}
