package com.telteno.common.awt;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * Framework specific extension to the default
 * <code>javax.swing.JToggleButton</code>.
 * 
 * @see javax.swing.JToggleButton
 */
public class FToggleButton extends JToggleButton
{

	static {
		// Installs the shared UI patches before the first toggle button is created.
		UiUtils.installUiPatches();
	}


	/**
	 * Creates an initially unselected toggle button
	 * without setting the text or image.
	 */
	public FToggleButton()
	{
		// Every constructor only delegates to JToggleButton; this class adds nothing but the patch
		// loading above.
		super();
	}
	

	/**
	 * Creates an unselected toggle button with the specified text.
	 * 
	 * @param text
	 *            the string displayed on the toggle button
	 */
	public FToggleButton(String text)
	{
		super(text);
	}


	/**
	 * Creates a toggle button with the specified text
	 * and selection state.
	 * 
	 * @param text
	 *            the string displayed on the toggle button 
	 * @param selected 
	 *            if true, the button is initially selected;
	 *            otherwise, the button is initially unselected
	 */
	public FToggleButton(String text, boolean selected)
	{
		super(text, selected);
	}


	/**
	 * Creates a toggle button where properties are taken from the
	 * Action supplied.
	 * 
	 * @param a
	 *            an Action
	 */
	public FToggleButton(Action a)
	{
		super(a);
	}


	/**
	 * Creates an initially unselected toggle button
	 * with the specified image but no text.
	 * 
	 * @param icon
	 *            the image that the button should display
	 */
	public FToggleButton(Icon icon)
	{
		super(icon);
	}


	/**
	 * Creates a toggle button with the specified image
	 * and selection state, but no text.
	 * 
	 * @param icon
	 *            the image that the button should display
	 * @param selected 
	 *            if true, the button is initially selected; 
	 *            otherwise, the button is initially unselected
	 */
	public FToggleButton(Icon icon, boolean selected)
	{
		super(icon, selected);
	}


	/**
	 * Creates an unselected toggle button with the specified text and icon.
	 * 
	 * @param text
	 *            the string displayed on the toggle button
	 * @param icon
	 *            the image that the button should display
	 */
	public FToggleButton(String text, Icon icon)
	{
		super(text, icon);
	}


	/**
	 * Creates a toggle button with the specified text, icon,
	 * and selection state.
	 * 
	 * @param text 
	 *            the text of the toggle button
	 * @param icon
	 *            the image that the button should display
	 * @param selected 
	 *            if true, the button is initially selected; 
	 *            otherwise, the button is initially unselected
	 */
	public FToggleButton(String text, Icon icon, boolean selected)
	{
		super(text, icon, selected);
	}

}
