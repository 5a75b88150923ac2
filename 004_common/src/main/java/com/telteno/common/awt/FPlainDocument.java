package com.telteno.common.awt;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A plain document that allows set the maximum content length and to 
 * filter out characters which you do not want to add to the content. For
 * example can be used to avoid inputting line separators in fields.
 *
 */
public class FPlainDocument extends PlainDocument {
	
	/** The maximum length */
	private int maxLength;
	
	/** True if allow multiline */
	private boolean allowMultiline;
	
	/**
	 * Creates an instance of FPlainDocument with no max length and 
	 * multiline inputting not allowed. 
	 */
	public FPlainDocument() {
		this(-1, false);
	}
	
	/**
	 * Creates an instance of FPlainDocument with multiline inputting not allowed. 
	 * 
	 * @param maxLength the maximum length for the content; -1 
	 * means no limitation.
	 */
	public FPlainDocument(int maxLength) {
		this(maxLength, false);
	}
	
	/**
	 * Creates an instance of FPlainDocument with no max length. 
	 * 
	 * @param allowMultiline if true then multiline inputting allowed
	 */
	public FPlainDocument(boolean allowMultiline) {
		this(-1, allowMultiline);
	}

	/**
	 * Creates an instance of FPlainDocument.
	 * 
	 * @param maxLength the maximum length for the content; -1 
	 * means no limitation.
	 * @param allowMultiline if true then multiline inputting allowed
	 */
	public FPlainDocument(int maxLength, boolean allowMultiline) {
		this.allowMultiline = allowMultiline;
		this.maxLength = maxLength;
	}
	
	/**
	 * Sets the max length of the content.
	 * 
	 * @param maxLength the maximum length for the content; -1 
	 * means no limitation.
	 */
	public final void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	
	/**
	 * Returns the max length of the content.
	 * 
	 * @return the max length of the content; -1 means no limitation.
	 */
	public final int getMaxLength() {
		return maxLength;
	}
	
	/**
	 * Sets if we allow multiline content or not.
	 * 
	 * @param allowMultiline if true then multiline inputting allowed
	 */
	public final void setAllowMultiline(boolean allowMultiline) {
		this.allowMultiline = allowMultiline;
	}
	
	/**
	 * Returns if we allow multiline content or not.
	 * 
	 * @return if true then multiline inputting allowed
	 */
	public final boolean isAllowMultiline() {
		return allowMultiline;
	}

	
	/**
	 * @see javax.swing.text.Document#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
	 * @throws BadLocationException
	 */
	public void insertString(
		int offset,
		String stringBeingInserted,
		AttributeSet attributes) throws BadLocationException {
		
		if (stringBeingInserted != null) {
			StringBuilder sb;

			int len = stringBeingInserted.length();
			// With a limit, characters are copied only until the remaining room is used up.
			// Dropped characters do not count, so "a\nb" into 2 free slots inserts "ab".
			if (maxLength != -1) {
				// A negative remainder, when the content is already longer than the limit, makes
				// the StringBuilder constructor throw NegativeArraySizeException.
				int remainder = maxLength - getLength();
				sb = new StringBuilder(remainder);
				for (int i = 0; i < len; i++) {
					char ch = stringBeingInserted.charAt(i);
					if (sb.length() >= remainder) {
						break;
					} else if (isAllowed(ch, offset + sb.length())) {
						sb.append(ch);
					}
				}
			} else {
				sb = new StringBuilder(len);
				for (int i = 0; i < len; i++) {
					char ch = stringBeingInserted.charAt(i);
					if (isAllowed(ch, offset + sb.length())) {
						sb.append(ch);
					}
				}
			}

			if (sb.length() > 0) {
				String stringToInsert = sb.toString();
				// Builds the would-be full content so the whole-string check can reject the
				// insert; when rejected, nothing is inserted at all.
				StringBuilder resultingText = new StringBuilder(getText(0, getLength())).insert(offset, stringToInsert);
				if (isAllowed(resultingText.toString())) {
					super.insertString(offset, stringToInsert, attributes);
				}
			}
		} else {
			// A null string goes straight to the superclass.
			super.insertString(offset, stringBeingInserted, attributes);
		}
	}
	

	/**
	 * A method which can be overriden to setup custom allowance policy for
	 * whole content. Default implementation returns always true.
	 * 
	 * @param str the input to check; can be <code>null</code> 
	 * 
	 * @return true if content allowed
	 */
	protected boolean isAllowed(String str) {
		return true;
	}

	/**
	 * A method which can be overriden to setup custom allowance policy for
	 * individual characters. Default implementation calls {@link #isAllowed(char)}.
	 * 
	 * @param ch the char to check
	 * @param index the position where the character will go to
	 * 
	 * @return true if char allowed
	 */
	protected boolean isAllowed(char ch, int index) {
		return isAllowed(ch);
	}
	
	/**
	 * A method which can be overriden to setup custom allowance policy for
	 * individual characters. Default implementation returns true if allowMultiline is
	 * true or the character is neither '\n' nor '\r'; false otherwise.
	 * 
	 * @param ch the char to check
	 * 
	 * @return true if char allowed
	 */
	protected boolean isAllowed(char ch) {
		return allowMultiline || (ch != '\n' && ch != '\r');
	}
}
