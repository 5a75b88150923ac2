package com.telteno.common.awt;

import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * Frame that keeps its own default button, like {@link FDialog}.
 */
public class FFrame extends JFrame {
	static {
		// Runs once when the class loads, before any frame is built.
		UiUtils.installUiPatches();
	}

	private JButton defaultButton = null;

	public final void setDefaultButton(JButton defaultButton) {
		this.defaultButton = defaultButton;
		getRootPane().setDefaultButton(defaultButton);
	}

	public final JButton getDefaultButton() {
		return defaultButton;
	}
}
