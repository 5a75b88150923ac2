package com.telteno.common.awt;

import com.telteno.common.awt.plaf.FMenuItemUI;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.MenuItemUI;

/**
 * Check box menu item whose icon is handed to an {@link FMenuItemUI}.
 */
public class FCheckBoxMenuItem extends JCheckBoxMenuItem 
{
	/**
	 * This field is never read or written after its declaration.
	 */
	private boolean inProgress = false;
	/**
	 * Keeps its own copy of the icon instead of the superclass property, so the icon can be pushed
	 * again to each new UI.
	 */
	private Icon icon;

	/**
	 * Constructs an initially non-checked check box menu item with no text or icon.
	 */
	public FCheckBoxMenuItem() {
		super();
	}
	
	/**
	 * Constructs a check box menu item with an icon.
	 * @param icon is the Icon to display on the MenuItem when enabled.
	 */
	public FCheckBoxMenuItem(Icon icon) {
		super(icon);		
	}
	
	/**
	 * Constructs a check box menu item with the specified text.
	 * @param text is the text of the the JCheckBox
	 */
	public FCheckBoxMenuItem(String text) {
		super(text);
	}
	
	/**
	 * Constructs a check box menu item where properties are taken from the Action supplied.
	 * @param action the Action
	 */
	public FCheckBoxMenuItem(Action action) {
		super(action);
	}
	
	/**
	 * Constructs a menu item with the specified text and icon.
	 * @param text is the text of the the JCheckBox
	 * @param icon is the Icon of the JCheckBox
	 */
	public FCheckBoxMenuItem(String text, Icon icon) {
		super(text, icon);		
	}
	
	/**
	 * Constructs a CheckBox with text and selected state.
	 * @param text is the text of the JCheckBox
	 * @param selected is the initial selected state of the JCheckBox
	 */
	public FCheckBoxMenuItem(String text, boolean selected) {
		super(text, selected);
	}
	
	/**
	 * Constructs a check box with text and icon, and selection state.
	 * @param text is the text of the JCheckBox
	 * @param icon is the Icon of the JCheckBox
	 * @param selected is the state of selection of the checker
	 */
	public FCheckBoxMenuItem(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
	}
	
    public FCheckBoxMenuItem(String text, String actionCommand) {
        super(text);
        setActionCommand(actionCommand);
    }
    
    public FCheckBoxMenuItem(String text, int mnemonic,  String actionCommand) {
        this(text, actionCommand);
        setMnemonic(mnemonic);
    }    

    static {
        UiUtils.installUiPatches();
    }
        
    /**
     * Not passed to super, so no icon property event is fired and getIcon() does not return this
     * value.
     */
    @Override
    public void setIcon(Icon defaultIcon) {
        this.icon = defaultIcon;
        setIconToUI();
    }
    
	/**
	 * Notification from the UIFactory that the L&F has changed.
	 * Called to replace the UI with the latest version from the 
	 * UIFactory.
	 *
	 * @see JComponent#updateUI
	 */
	@Override
	public void updateUI() {	    
	    setUI((MenuItemUI)UiUtils.getComponentUi(this, "FCheckBoxMenuItemUI"));
	    // A fresh UI has no icon yet, so the stored icon is applied again after every
	    // look-and-feel change.
	    setIconToUI();
	}           
	
	private void setIconToUI() {
	    ButtonUI ui = getUI();
	    // Other UIs ignore the stored icon.
	    if (ui instanceof FMenuItemUI) {
	        ((FMenuItemUI) ui).setIcon(icon);
	    }
	}
}
