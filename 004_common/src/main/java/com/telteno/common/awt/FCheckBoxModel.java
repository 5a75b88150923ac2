package com.telteno.common.awt;

import javax.swing.ButtonModel;

/**
 * Model for FCheckBox. Adds a dimmed state and an optional third state to
 * the button model.
 */
public interface FCheckBoxModel extends ButtonModel {
	/**
	 * Dimmed is independent of enabled; FCheckBox picks its icons from both together.
	 */
	public abstract void setDimmed(boolean b);

	public abstract boolean isDimmed();
	
	public abstract void setThirdStateEnabled(boolean b);
	
	public abstract boolean isThirdStateEnabled();
	
	public abstract void setThirdStateSelected(boolean b);
	
	public abstract boolean getThirdStateSelected();	
}
