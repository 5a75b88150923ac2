/*
 * Holds a root pane's default button at defaultButton. When a property change names another
 * button, the change is undone at once, or, if that button has focus, only when it loses focus.
 */
package com.telteno.common.awt;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JRootPane;

final class DefaultButtonListener extends FocusAdapter implements PropertyChangeListener
{
	private final JRootPane rootPane;

	JButton defaultButton;

	DefaultButtonListener(JRootPane rootPane) {
		this.rootPane = rootPane;
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		final JButton newDefaultButton = (JButton)e.getNewValue();
		// This also ends the chain started by its own setDefaultButton calls, whose events carry
		// defaultButton as the new value.
		if(newDefaultButton == defaultButton) {
			return;
		}

		if (newDefaultButton == null) {
			rootPane.setDefaultButton(defaultButton);
		} else {
			if (newDefaultButton.hasFocus()) {
				//
				// Restore the default button once the focused one loses focus
				//
				newDefaultButton.addFocusListener(this);
			} else {
				rootPane.setDefaultButton(defaultButton);
			}
		}
	}

	public void focusLost(FocusEvent e)
	{
		rootPane.setDefaultButton(defaultButton);
		// The listener removes itself so that each temporary default button restores the default
		// only once.
		e.getComponent().removeFocusListener(this);
	}

}
