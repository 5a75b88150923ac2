package com.telteno.common.awt;

import javax.swing.Action;

/**
 * Button that looks like a toolbar button: not focusable, rollover enabled
 * and without fixed size.
 */
public class ToolBarButton extends FButton {

    /**
     * Create the button
     */
    public ToolBarButton() {
        // Toolbar buttons size themselves to their content instead of a fixed button size.
        setFixedSize(false);
    }
    
    /**
     * Create the button with action command.
     *  
     * @param actionCommand action command
     */
    public ToolBarButton(String actionCommand) {
    	this();
        setActionCommand(actionCommand);
    }
    
    /**
     * Create the button with action.
     * 
     * @param action Action
     */
    public ToolBarButton(Action action) {
    	// By default only the icon of the action is shown, without its text.
    	this(action, true);
    }
    
    /**
     * Create the button with action.
     * 
     * @param action Action
     * @param hideActionText Hide action text?
     */
    public ToolBarButton(Action action, boolean hideActionText) {
    	this();
		setAction(action);
        setHideActionText(hideActionText);
    	
    }
    
    /**
     * Update the UI.
     */
    public void updateUI() {
        // Focusable and rollover are set again after each look-and-feel update, because updateUI
        // can reset these properties.
        super.updateUI();

        setFocusable(false);
        setRolloverEnabled(true);
    }
}
