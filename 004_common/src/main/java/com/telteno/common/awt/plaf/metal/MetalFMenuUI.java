/*
 * Menu UI whose icon slot is gutter-wide for submenus and collapses to nothing for top-level
 * menus, through FMenuItemUIImpl.
 */
package com.telteno.common.awt.plaf.metal;

import com.telteno.common.awt.plaf.FMenuItemUI;
import com.telteno.common.awt.plaf.FMenuItemUIImpl;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

public class MetalFMenuUI extends BasicMenuUI implements FMenuItemUI {

	public static ComponentUI createUI(JComponent c) {
		return new MetalFMenuUI();
	}

	protected void installDefaults() {
		super.installDefaults();
		FMenuItemUIImpl.installDefaults(this);
	}

	public String getPropertyPrefix() {
		return super.getPropertyPrefix();
	}

	public void setIcon(Icon icon) {
		// The menu itself is passed rather than its current level, so top-level status is read
		// each time the icon is sized or painted.
		checkIcon = FMenuItemUIImpl.getMenuIcon((JMenu) menuItem, icon);
	}

}
