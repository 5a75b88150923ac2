package com.telteno.common.awt;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;

import javax.swing.DefaultButtonModel;

/**
 * <code>DefaultFCheckBoxModel</code> implements third state selection and
 * dimmed feature.
 * This button model is object that implements the <code>ButtonModel</code> 
 * interface plus API for dimmed and third state.
 */
public class DefaultFCheckBoxModel extends DefaultButtonModel implements FCheckBoxModel{
	
	/** Dimmed mask */
	protected final static int DIMMED = 1 << 5;
	
	/** Third state enabled mask  */
	protected final static int THIRD_STATE_ENABLED = 1 << 6;
    
	/** Third state selected mask */
	protected final static int THIRD_STATE_SELECTED = 1 << 7;
	
	/**
     * Creates the model with the <code>THIRD_STATE_SELECTED</code> bit set.
     */
	public DefaultFCheckBoxModel(){
		// Starts with the third state selected, so by default a dimmed box shows as selected.
		stateMask |= THIRD_STATE_SELECTED;
	}
	
	/**
	 * {@inheritDoc}  
	 */
	public void setDimmed(boolean dimmed){
		if (isDimmed() == dimmed) {
			return;
		}

		if (dimmed) {
			stateMask |= DIMMED;
		} else {
			stateMask &= ~DIMMED;
		}

		//
		// State of check box has changed.
		// Notify the change listeners.
		//
		fireStateChanged();
        //
        // Notify the item listeners.
        //
        fireItemStateChanged(
            new ItemEvent(
                this,
                ItemEvent.ITEM_STATE_CHANGED,
                this,
                isSelected() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));	
    }
	
    /**
	 * {@inheritDoc}  
	 */
	public boolean isDimmed(){
		return (stateMask & DIMMED) != 0;
	}
    
    /**
	 * {@inheritDoc}  
	 */
	public void setThirdStateEnabled(boolean thirdStateEnabled){
		if (thirdStateEnabled) {
			stateMask |= THIRD_STATE_ENABLED;
		} else {
			stateMask &= ~THIRD_STATE_ENABLED;
		}
	}

    /**
	 * {@inheritDoc}  
	 */
	public boolean isThirdStateEnabled(){
		return (stateMask & THIRD_STATE_ENABLED) != 0;
	}
	
    /**
	 * {@inheritDoc}  
	 */
	public void setPressed(boolean newPressedState){
		// Mirrors DefaultButtonModel.setPressed, but changes the selection before the pressed bit
		// is cleared, so the action event sees the new state.
		if (isPressed() != newPressedState && isEnabled()) {
			//
			// When an armed button is released, toggle the selection; with the
			// third state enabled the dimmed state takes part in the cycle.
			//
			if (!newPressedState && isArmed()) {
				// With the third state enabled, clicks cycle through the states: from dimmed to
				// the opposite of the third-state selection, then to the third-state selection,
				// then back to dimmed.
				if (isThirdStateEnabled()) {
					if (isDimmed()) {
						setDimmed(false);
						setSelected(!isSelected());
					} else if (isSelected() != getThirdStateSelected()) {
						setSelected(!isSelected());
					} else {
						// setDimmed fires its own events, so listeners are notified once for
						// dimming and once more if the selection changes.
						setDimmed(true);
						setSelected(getThirdStateSelected());
					}
				} else {
					if (isDimmed()) {
						setDimmed(false);
					}
                    setSelected(!isSelected());
				}
			}
			if (newPressedState) {
				stateMask |= PRESSED;
			} else {
				stateMask &= ~PRESSED;
			}

			fireStateChanged();

			if (!isPressed() && isArmed()) {
				int modifiers = 0;
				AWTEvent currentEvent = EventQueue.getCurrentEvent();
				if (currentEvent instanceof InputEvent) {
					modifiers = ((InputEvent)currentEvent).getModifiers();
				} else if (currentEvent instanceof ActionEvent) {
					modifiers = ((ActionEvent)currentEvent).getModifiers();
				}
				fireActionPerformed(
					new ActionEvent(
						this,
						ActionEvent.ACTION_PERFORMED,
						getActionCommand(),
						EventQueue.getMostRecentEventTime(),
						modifiers));
			}
		}
	}
    
	/**
	 * {@inheritDoc}  
	 */
	public void setThirdStateSelected(boolean thirdStateSelected){
		if (thirdStateSelected) {
			stateMask |= THIRD_STATE_SELECTED;
		} else {
			stateMask &= ~THIRD_STATE_SELECTED;
		}
	}

	/**
	 * {@inheritDoc}  
	 */
	public boolean getThirdStateSelected(){
		return (stateMask & THIRD_STATE_SELECTED) != 0;
	}	
}
