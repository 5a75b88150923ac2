/*
 * Popup menu that installs the shared UI patches once, when its class loads.
 */
package com.telteno.common.awt;

import javax.swing.JPopupMenu;

/**
 * F-Secure popup menu.
 *
 */
public final class FPopupMenu extends JPopupMenu {
	
	static {
		UiUtils.installUiPatches();
	}

	public FPopupMenu() {
	    super();
	}


	public FPopupMenu(String label) {
	    super(label);
	}
}
