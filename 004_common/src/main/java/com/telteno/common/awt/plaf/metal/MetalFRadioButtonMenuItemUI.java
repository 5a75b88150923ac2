/*
 * Radio button menu item UI that shares the check box icon handling, so its indicator is also
 * padded to the gutter width.
 */
package com.telteno.common.awt.plaf.metal;

import com.telteno.common.awt.plaf.FMenuItemUI;
import com.telteno.common.awt.plaf.FMenuItemUIImpl;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonMenuItemUI;

public class MetalFRadioButtonMenuItemUI extends BasicRadioButtonMenuItemUI
		implements FMenuItemUI {

	public static ComponentUI createUI(JComponent c) {
		return new MetalFRadioButtonMenuItemUI();
	}

	protected void installDefaults() {
		super.installDefaults();
		FMenuItemUIImpl.installDefaults(this);
	}

	public String getPropertyPrefix() {
		return super.getPropertyPrefix();
	}

	public void setIcon(Icon icon) {
		// A null icon selects the look and feel's radio check icon, cached separately from the
		// check box one because the property prefixes differ.
		checkIcon = FMenuItemUIImpl.getCheckBoxMenuItemIcon(this, icon);
	}

}
