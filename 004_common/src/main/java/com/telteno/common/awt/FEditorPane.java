/*
 * Editor pane whose every constructor, after the superclass one, sets HONOR_DISPLAY_PROPERTIES, so
 * HTML content uses the component's font and foreground rather than the document defaults.
 */
package com.telteno.common.awt;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;

/**
 * Normal JEditorPane that honors the component's display properties.
 */
public class FEditorPane extends JEditorPane {
	public FEditorPane() {
		init();
	}

	/**
	 * Page-loading constructors pass on the IOException, so init runs only after loading succeeds.
	 */
	public FEditorPane(URL initialPage) throws IOException {
		super(initialPage);
		init();
	}

	public FEditorPane(String url) throws IOException {
		super(url);
		init();
	}

	public FEditorPane(String type, String text) {
		super(type, text);
		init();
	}

	private void init() {
		putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
	}
}
