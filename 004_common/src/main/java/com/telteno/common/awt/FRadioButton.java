/*
 * Radio button that remembers the ButtonGroup its model joins, so focus can be sent to the group's
 * selected button, and that keeps focus-on-click off while disabled. Every constructor funnels
 * into the three-argument one, which swaps in a toggle model whose setGroup also updates the
 * cached group field. requestFocusToDefaultButton reads that field, and setEnabled and
 * setRequestFocusEnabled share the remembered requestFocusEnabled value.
 */
package com.telteno.common.awt;

import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
 * A radio button retrievable group information
 * 
 */
public class FRadioButton extends JRadioButton {
    
	static {
		UiUtils.installUiPatches();
	}
	
    
	/** Caches the button group */
	private ButtonGroup group = null;
	
	/**
	 * Holds the caller's requested flag apart from the effective one, so re-enabling can restore
	 * it; starts as the superclass value.
	 */
	private boolean requestFocusEnabled = super.isRequestFocusEnabled();

	/** @see javax.swing.JRadioButton#JRadioButton() */
	public FRadioButton() {
		this(null, null, false);
	}

	/** @see javax.swing.JRadioButton#JRadioButton(javax.swing.Icon) */
	public FRadioButton(Icon icon) {
		this(null, icon, false);
	}

	/** @see javax.swing.JRadioButton#JRadioButton(javax.swing.Icon, boolean) */
	public FRadioButton(Icon icon, boolean selected) {
		this(null, icon, selected);
	}

	/** @see javax.swing.JRadioButton#JRadioButton(java.lang.String) */
	public FRadioButton(String text) {
		this(text, null, false);
	}

	/** @see javax.swing.JRadioButton#JRadioButton(java.lang.String, boolean) */
	public FRadioButton(String text, boolean selected) {
		this(text, null, selected);
	}

	/** @see javax.swing.JRadioButton#JRadioButton(java.lang.String, javax.swing.Icon) */
	public FRadioButton(String text, Icon icon) {
		this(text, icon, false);
	}

	/** @see javax.swing.JRadioButton#JRadioButton(java.lang.String, javax.swing.Icon, boolean) */
	public FRadioButton(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
		// ButtonGroup.add and remove call the model's setGroup, which keeps the cached group field
		// in step with membership.
		setModel(new JToggleButton.ToggleButtonModel() {
			public void setGroup(ButtonGroup group) {
				super.setGroup(group);
				FRadioButton.this.group = group;
			}
		});
		// The new model starts unselected, so the requested selection is set again.
		setSelected(selected);
	 	enableInputMethods(false);
	}
    
    /**
     * Focuses this button if its model is the group's selection, otherwise the member whose model
     * is, and returns true; returns false with no group or no matching member.
     */
    final boolean requestFocusToDefaultButton() {
        if (group != null) {
            ButtonModel selection = group.getSelection();
            if (getModel() == selection) {
                requestFocus();
                return true;
            } else {
                Enumeration e = group.getElements();
                while (e.hasMoreElements()) {
                    AbstractButton button = (AbstractButton)e.nextElement();
                    if (button.getModel() == selection) {
                        button.requestFocus();
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /** Overrides {@link javax.swing.JRadioButton#setEnabled(boolean)}. */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // While disabled the effective flag is forced off; enabling restores the remembered value,
        // so a remembered false stays false after setEnabled(true).
        super.setRequestFocusEnabled(enabled ? requestFocusEnabled : false);
    }

    /** Overrides {@link javax.swing.JRadioButton#setRequestFocusEnabled(boolean)}. */
    public void setRequestFocusEnabled(boolean requestFocusEnabled) {
        this.requestFocusEnabled = requestFocusEnabled;
        super.setRequestFocusEnabled(isEnabled() ? requestFocusEnabled : false);
    }

}
