package com.telteno.common.awt;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.Document;

/**
 * Framework specific extension to the default
 * <code>javax.swing.JTextField</code>.
 * 
 * @see javax.swing.JTextField
 */
public class FTextField extends JTextField
{

	static {
		// Runs once when the class is first loaded, so the shared UI patches are in place before
		// any instance picks up its look and feel.
		UiUtils.installUiPatches();
	}

	/**
	 * Remembers the last color passed to setBackground, so enabling or making the field editable
	 * again restores that color instead of the look and feel default.
	 */
	private Color customBackground = null;

	/**
	 * A non-null listener is the only record that the context menu is on; isContextMenuEnabled
	 * reads this field directly.
	 */
	private FTextComponentMouseListener contextMenuInvoker;


	/**
	 * Constructs a new TextField. A default model is created, the initial string
	 * is <code>null</code>, and the number of columns is set to 0.
	 */
	public FTextField()
	{
		this(0);
	}


	/**
	 * Constructs a new empty <code>TextField</code> with the specified number
	 * of columns. A default model is created and the initial string is set to
	 * <code>null</code>.
	 * 
	 * @param columns
	 *            the number of columns to use to calculate the preferred width;
	 *            if columns is set to zero, the preferred width will be whatever
	 *            naturally results from the component implementation
	 */
	public FTextField(int columns)
	{
		// A maximum length of -1 is passed on to FPlainDocument for callers that give no limit.
		this(columns, -1);
	}


	/**
	 * Constructs a new empty <code>TextField</code> with the specified number
	 * of columns and input limit. A default model is created and the initial
	 * string is set to <code>null</code>.
	 * 
	 * @param columns
	 *            the number of columns to use to calculate the preferred width;
	 *            if columns is set to zero, the preferred width will be whatever
	 *            naturally results from the component implementation
	 * @param maximumLength
	 *            input limit
	 */
	public FTextField(int columns, int maximumLength)
	{
		this(columns, maximumLength, null);
	}


	/**
	 * Constructs a new empty <code>TextField</code> with the specified name,
	 * number of columns and input limit. A default model is created and the
	 * initial string is set to <code>null</code>.
	 * 
	 * @param columns
	 *            the number of columns to use to calculate the preferred width;
	 *            if columns is set to zero, the preferred width will be whatever
	 *            naturally results from the component implementation
	 * @param maximumLength
	 *            input limit
	 * @param name
	 *            compound Java component identifier
	 */
	public FTextField(int columns, int maximumLength, String name)
	{
		// The document carries the input limit, so a field built here rejects longer input through
		// its model rather than through the field.
		this(new FPlainDocument(maximumLength, false), null, columns, name);
	}


	/**
	 * Constructs a new <code>TextField</code> that uses the given text storage
	 * model and the given number of columns. This is the constructor through
	 * which the other constructors feed. If the document is <code>null</code>,
	 * a default model is created.
	 * 
	 * @param doc
	 *            the text storage to use; if this is <code>null</code>, a
	 *            default will be provided by calling the
	 *            <code>createDefaultModel</code> method
	 */
	public FTextField(Document doc)
	{
		this(doc, null, 0);
	}


	/**
	 * Constructs a new <code>TextField</code> that uses the given text storage
	 * model, the given initial string and number of columns. This is the
	 * constructor through which the other constructors feed. If the value of
	 * <code>columns</code> is not equal to zero then it will be used as number
	 * of columns, otherwise number of columns will be set to length of initial
	 * text string. If the document is <code>null</code>, a default model is
	 * created.
	 * 
	 * @param doc
	 *            the text storage to use; if this is <code>null</code>, a
	 *            default will be provided by calling the
	 *            <code>createDefaultModel</code> method
	 * @param text
	 *            the initial string to display, or <code>null</code>
	 * @param columns
	 *            the number of columns to use to calculate the preferred width;
	 *            if columns is set to zero, the preferred width will be whatever
	 *            naturally results from the component implementation
	 */
	public FTextField(Document doc, String text, int columns)
	{
		this(doc, text, columns, null);
	}


	/**
	 * Constructs a new <code>TextField</code> that uses the given text storage
	 * model, the given initial string, number of columns, and compound Java
	 * component identifier. This is the constructor through which the other
	 * constructors feed. If the value of <code>columns</code> is not equal to
	 * zero then it will be used as number of columns, otherwise number of
	 * columns will be set to length of initial text string. If the document is
	 * <code>null</code>, a default model is created.
	 * 
	 * @param doc
	 *            the text storage to use; if this is <code>null</code>, a
	 *            default will be provided by calling the
	 *            <code>createDefaultModel</code> method
	 * @param text
	 *            the initial string to display, or <code>null</code>
	 * @param columns
	 *            the number of columns to use to calculate the preferred width;
	 *            if columns is set to zero, the preferred width will be whatever
	 *            naturally results from the component implementation
	 * @param name
	 *            compound Java component identifier
	 */
	public FTextField(Document doc, String text, int columns, String name)
	{
		super(doc, text, columns);
		// A null name is passed straight to setName, so the field gets no name unless one is
		// given.
		setName(name);

		// Every constructor path ends here, so the context menu is on by default and the enable
		// event fires during construction.
		setContextMenuEnabled(true);
	}


	/**
	 * Create the default implementation of the model to be used at
	 * construction if one isn't explicitly given.
	 * 
	 * @return the default text model implementation
	 */
	protected Document createDefaultModel()
	{
		// Used by the superclass when a null document is given, so FPlainDocument is built with
		// its no-argument constructor and carries no explicit limit.
		return new FPlainDocument();
	}


	/**
	 * Sets the specified boolean to indicate if this <code>TextField</code>
	 * component is editiable. Its default value is <code>true</code>.
	 * Disabled <code>TextField</code> is indicated with different background
	 * color (control color instead of text background).
	 * 
	 * @param value
	 *            the flag determining if field should be editiable
	 */
	final public void setEditable(boolean value)
	{
		super.setEditable(value);
		// Same color rule as setEnabled: the custom color, else the look and feel text background,
		// while editable; the "control" color while read-only. This calls super.setBackground so
		// the custom color is kept.
		super.setBackground(value ? (customBackground != null ? customBackground : UIManager
				.getColor("TextField.background")) : UIManager.getColor("control"));
	}


	/**
	 * Enables or disables this <code>FTextField</code> component.
	 * 
	 * @param enabled
	 *            the flag determining if this field should be enabled
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Calls super.setBackground so that the disabled "control" color does not overwrite
		// customBackground.
		super.setBackground(enabled ? (customBackground != null ? customBackground : UIManager
				.getColor("TextField.background")) : UIManager.getColor("control"));
	}


	/**
	 * Sets the current color of the background pixel.
	 * 
	 * @param c
	 *            the background <code>Color</code> for the <code>TextField</code>
	 */
	public void setBackground(Color c)
	{
		// Passing null clears the custom color, so later enable or editable changes fall back to
		// "TextField.background".
		customBackground = c;
		super.setBackground(c);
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
			// Guards against adding a second listener, so repeated enable calls fire no event and
			// do not open two menus.
			if(contextMenuInvoker == null) {
				contextMenuInvoker = new FTextComponentMouseListener(this);
				addMouseListener(contextMenuInvoker);
				firePropertyChange("contextMenuEnabled", false, true);
			}
		} else {
			// Disabling when already off does nothing and fires no event.
			if(contextMenuInvoker != null) {
				removeMouseListener(contextMenuInvoker);
				contextMenuInvoker = null;
				firePropertyChange("contextMenuEnabled", true, false);
			}
		}
	}

}
