package com.telteno.common.awt;

import java.awt.Cursor;

import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

/**
 * Framework specific extension to the default
 * <code>javax.swing.JTextPane</code>.
 * 
 * @see javax.swing.JTextPane
 */
public class FTextPane extends JTextPane
{

	static {
		UiUtils.installUiPatches();
	}

	private FTextComponentMouseListener contextMenuInvoker = null;


	/**
	 * Constructs a FTextPane.
	 */
	public FTextPane()
	{
		super();

		// Both constructors share init, so any new constructor must call it as well.
		init();
	}


	/**
	 * Constructs a <code>FTextPane</code> that uses the given
	 * <code>Document</code> model.
	 * 
	 * @param doc
	 *            Document model to be used
	 */
	public FTextPane(StyledDocument doc)
	{
		super(doc);

		init();
	}


	/**
	 * This method does initialization common to all of FTextPane's constructors.
	 */
	private void init()
	{
		// The pane starts unfocusable, so the text cursor set in the overrides is not applied
		// until it is made focusable.
		setFocusable(false);
		setContextMenuEnabled(true);
		// With this property the pane uses the component's own font and foreground rather than the
		// defaults of the styled document.
		putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
	}


	/**
	 * Overrided to set cursor when enabling or disabling
	 * @param b the editable flag
	 */
	public void setEditable(boolean b)
	{
		super.setEditable(b);
		// The cursor is only ever set to the text cursor here; it is never reset when the pane is
		// not focusable.
		if(isFocusable()) {
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}
	}


	/**
	 * Overrided to set cursor when enabling or disabling
	 * @param focusable the focusable flag
	 */
	public void setFocusable(boolean focusable)
	{
		super.setFocusable(focusable);
		if(isFocusable()) {
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}
	}


	/**
	 * @return true if the context menu is enabled, otherwise false
	 */
	public boolean isContextMenuEnabled()
	{
		return contextMenuInvoker != null;
	}


	/**
	 * Sets whether the context menu is enabled or not. Only affects the
	 * standard context menu.
	 * 
	 * @param enable
	 *            the flag determining if context menu should be enabled or not.
	 */
	public void setContextMenuEnabled(boolean enable)
	{
		if(enable) {
			// Same idempotent toggle as in FTextField: one listener at most, and an event only
			// when the state really changes.
			if(contextMenuInvoker == null) {
				contextMenuInvoker = new FTextComponentMouseListener(this);
				addMouseListener(contextMenuInvoker);
				firePropertyChange("contextMenuEnabled", false, true);
			}
		} else {
			if(contextMenuInvoker != null) {
				removeMouseListener(contextMenuInvoker);
				contextMenuInvoker = null;
				firePropertyChange("contextMenuEnabled", true, false);
			}
		}
	}
}
