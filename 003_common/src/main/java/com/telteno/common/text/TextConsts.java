package com.telteno.common.text;

/**
 * Holds character constants for UI text.
 */
public abstract class TextConsts {

	/** Non-breakable space character.
	 * <p>
	 * To be used in UI texts. 
	 */
	public static final char NON_BREAKABLE_SPACE = '\u00A0';

}
