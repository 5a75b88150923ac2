package com.telteno.common.awt.plaf.metal;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalCheckBoxUI;

/**
 * Check box UI of FCheckBox in the Metal look and feel.
 */
public class MetalFCheckBoxUI extends MetalCheckBoxUI {

	/**
	 * Found by UIManager through reflection; each call returns a new instance.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new MetalFCheckBoxUI();
	}
}
