package com.telteno.common.awt;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Field for displaying and editing time values as timeticks format.
 * Value is represented as long
 */
public final class TimeTicksField extends FPanel implements UndoableEditListener 
{
	private static final String DAYS_STRING = Resources.get("days");
	private static final String HOURS_STRING = Resources.get("hours");
	private static final String MIN_STRING = Resources.get("min");
	private static final String SEC_STRING = Resources.get("sec");

	// Field types
	static final byte DAYS = 0;
	static final byte HOURS = 1;
	static final byte MIN = 2;
	static final byte SECONDS = 3;
	static final byte TIMETICKS = 4;


    // Components
    private TimeTicksTextField timeTicksField;

    /* 
     * id 0 = days
     * id 1 = hours
     * id 2 = minutes
     * id 3 = seconds
     */
    private TimeTicksTextField[] timeTicksFields;

    private final boolean inplace;
    private FLabel[] labels;

	
	public TimeTicksField() 
	{
		this(false);
	}
	
	/**
	 * Constructor with field layout parameter
	 * @param inplace True for a single time ticks field, false for separate day/hour/minute/second fields
	 */
    public TimeTicksField (boolean inplace)
    {
        this.inplace = inplace;
        setOpaque(false);
        if(inplace) {
        	setLayout(new BorderLayout());
        	timeTicksField = new TimeTicksTextField(TIMETICKS);
        	timeTicksField.enableInputMethods(false);
        	add(timeTicksField, BorderLayout.CENTER);
        	timeTicksField.getDocument().addUndoableEditListener(this);
        } else {
        	setLayout(new FGridBagLayout());
        	
        	// Create text fields and labels
        	timeTicksFields = new TimeTicksTextField[] {
        			new TimeTicksTextField(DAYS),
        			new TimeTicksTextField(HOURS),
        			new TimeTicksTextField(MIN),
        			new TimeTicksTextField(SECONDS)
        	};
        	labels = new FLabel[] {
        			new FLabel(DAYS_STRING),
        			new FLabel(HOURS_STRING),
        			new FLabel(MIN_STRING),
        			new FLabel(SEC_STRING)
        	};

        	FTextField dayField = timeTicksFields[DAYS];
        	TimeTicksTextField hourField = timeTicksFields[HOURS];
        	FTextField minField = timeTicksFields[MIN];
        	FTextField secField = timeTicksFields[SECONDS];

        	// Set columns
        	dayField.setColumns(4);
        	hourField.setColumns(4);
        	minField.setColumns(4);
        	// Seconds gets an extra column for the fractional part, such as "59.99".
        	secField.setColumns(5);

        	// Remember original preferred size
        	Dimension size = dayField.getPreferredSize();
        	dayField.setMinimumSize(size);
        	hourField.setMinimumSize(size);
        	minField.setMinimumSize(size);

        	size = secField.getPreferredSize();
        	secField.setMinimumSize(size);
        	
        	// Add time objects... 
        	add(dayField, FGridBagLayout.getSharedConstraints(0,0,1,1,0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,0,0,0,0));
        	add(labels[DAYS], FGridBagLayout.getSharedConstraints(1,0,1,1,0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,0,3,0,0));
        	add(hourField, FGridBagLayout.getSharedConstraints(2,0,1,1,0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,0,5,0,0));
        	add(labels[HOURS], FGridBagLayout.getSharedConstraints(3,0,1,1,0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,0,3,0,0));

        	add(minField, FGridBagLayout.getSharedConstraints(4,0,1,1,0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,0,5,0,0));
        	add(labels[MIN], FGridBagLayout.getSharedConstraints(5,0,1,1,0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,0,3,0,0));
        	add(secField, FGridBagLayout.getSharedConstraints(6,0,1,1,0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,0,5,0,0));
        	add(labels[SECONDS], FGridBagLayout.getSharedConstraints(7,0,1,1,0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,0,3,0,0));
        	
        	// Add event listeners to all children
        	for (int i = 0; i < 4; i++) {
        		timeTicksFields[i].getDocument().addUndoableEditListener(this);
        	}
        }
    }

	/**
	 * If field is a single field, UI is a text field. Return the 
	 * preferred size direcly
	 * @return Preferred size 
	 */
    public Dimension getPreferredSize() {
    	// In inplace mode the panel takes the text field's size directly, bypassing the layout's
    	// own computation.
    	return (inplace) ? timeTicksField.getPreferredSize() : super.getPreferredSize();
    }
    
    
    // UndoableEditListener methods
    /**
     * Called when text is modified in text fields.
     * Modify the overall field with change event and fire the same event to all listeners.
     * 
     * @param 	e	Event	Text edited
     */	
	public void undoableEditHappened(UndoableEditEvent e) 
	{
		// Pass the event as such to other listeners
		fireChangeEvent(new ChangeEvent(this));		
	}

    /**
     * Set the time for field
     * Time is converted from time ticks (1/100s) to days/hours/minutes/seconds
     * @param time Time in time ticks
     * @throws NumberFormatException if format for seconds is invalid
     */
	public void setTime(String time) throws NumberFormatException
	{
		// Returns early when the shown value already equals the argument, so no text is rewritten
		// and no change event fires.
		if(ObjectUtils.equal(getTimeAsString(), time))
			return;
		try {
			if(inplace) {
				// The listener is detached during setText so programmatic updates do not fire
				// change events. Any path that detaches it must reattach it.
				timeTicksField.getDocument().removeUndoableEditListener(this);
				if(time == null || time.trim().length() == 0)
					timeTicksField.setText("");			
				else
					timeTicksField.setText(time);
				timeTicksField.getDocument().addUndoableEditListener(this);
			} else {
				if(time == null || time.trim().length() == 0) {
					for (int i = 0; i < 4; i++) {
						timeTicksFields[i].getDocument().removeUndoableEditListener(this);
						timeTicksFields[i].setText("");
						timeTicksFields[i].getDocument().addUndoableEditListener(this);
					}
					return;
				}
				// Convert time to days, hours, minutes and seconds. 
				// Total days is needed in case time > 42949672 sec (2^32)
				long remainingTicks = Long.parseLong(time);
				// One day is 8640000 ticks (24 * 3600 * 100). For example, 9006100 ticks gives 1
				// day, 1 hour, 1 min and 1.00 sec after the cascade below.
				long days = remainingTicks/8640000;
				remainingTicks -= (days * 8640000);
				long hours = remainingTicks/360000;
				remainingTicks -= (hours * 360000);		    
				long min = remainingTicks/6000;
				remainingTicks -= (min * 6000);
				float sec = remainingTicks/100f;		
	
				FTextField dayTextField = timeTicksFields[DAYS];
	        	FTextField hourTextField = timeTicksFields[HOURS];
	        	FTextField minTextField = timeTicksFields[MIN];
	        	FTextField secTextField = timeTicksFields[SECONDS];
	
			    // Set new values. Remove this as listener for events caused.
	        	secTextField.getDocument().removeUndoableEditListener(this);
			    // Zero shows "0" in the seconds field so that a zero time is told apart from an
			    // empty field. Any other zero part is left blank.
			    secTextField.setText(((Long.parseLong(time) == 0) ?  "0" : (sec != 0) ? Float.toString(sec) : ""));
			    secTextField.getDocument().addUndoableEditListener(this);
				minTextField.getDocument().removeUndoableEditListener(this);
			    minTextField.setText((min != 0) ? Long.toString(min) : "");
			    minTextField.getDocument().addUndoableEditListener(this);
				hourTextField.getDocument().removeUndoableEditListener(this);
			    hourTextField.setText((hours != 0) ? Long.toString(hours) : "");
			    hourTextField.getDocument().addUndoableEditListener(this);
				dayTextField.getDocument().removeUndoableEditListener(this);
			    dayTextField.setText(((days != 0) ? Long.toString(days) : ""));
			    dayTextField.getDocument().addUndoableEditListener(this);
			}
		} catch (NumberFormatException e) {
			// In inplace mode the text is cleared with the listener still attached, so this path
			// can fire change events.
			if(inplace) {
				timeTicksField.getDocument().addUndoableEditListener(this);
				timeTicksField.setText("");
			} else {
				for (int i = 0; i < 4; i++) {
					timeTicksFields[i].getDocument().removeUndoableEditListener(this);
					timeTicksFields[i].setText("");
					timeTicksFields[i].getDocument().addUndoableEditListener(this);
				}
			}
		}
	}

     
    /**
     * Returns number of time ticks (1/100s) given by user.
     * 
     * @return User given value as time ticks or -1 if field is empty
     * @throws NumberFormatException if user input is not int
     */
    public long getTime() 
    {
    	boolean emptyFields = true;
        long time = 0;
	    String text;
        if(inplace) {
	        text = timeTicksField.getText().trim();
	        if(text.length() > 0) {
	        	// This parses the trimmed text, so surrounding spaces do not reach Long.parseLong.
	        	time = Long.parseLong(text);
	            emptyFields = false;
	        }
        } else {
        	FTextField dayField = timeTicksFields[DAYS];
        	FTextField hourField = timeTicksFields[HOURS];
        	FTextField minField = timeTicksFields[MIN];
        	FTextField secField = timeTicksFields[SECONDS];
	    
        	text = dayField.getText().trim();
        	if(text.length() != 0) {
        		// Each part is multiplied into ticks and summed. The result stays -1 only when
        		// every field is blank.
        		time = Long.parseLong(text) * 8640000;
        		emptyFields = false;
        	}
	
        	text = hourField.getText().trim();
        	if(text.length() != 0) {
        		time += Long.parseLong(text) * 360000;
        		emptyFields = false;
        	}
	    
        	text = minField.getText().trim();
        	if(text.length() != 0) {
        		emptyFields = false;
        		time += Long.parseLong(text) * 6000;
        	}
	
        	text  = secField.getText().trim();
        	if(text.length() != 0) {
        		emptyFields = false;
        		// Seconds may hold a fraction. The cast truncates, so "1.239" would give 123
        		// ticks, but the document allows at most two decimals.
        		time += (long) (Float.parseFloat(text) * 100);
        	}
        }
        
        // -1 marks "nothing entered". It is distinct from a real zero, and getTimeAsString maps it
        // to "".
        if(emptyFields)
        {
            time = -1;
        }
        return time;
    }
    
    /**
     * Returns time as a string.
     * 
     * @return Time in time ticks. If field is empty, returns an empty string
     * @throws NumberFormatException if user input is not int
     */
    public String getTimeAsString()
    {
    	String returnValue = "";
    	long time = getTime();
    	if(time != -1) {
    		returnValue = Long.toString(time);
    	}
    	
    	return returnValue; 
    }
    
    
    /**
     * Add change listener
     * @param l Listener to be added 
     */
	public void addChangeListener(ChangeListener l) 
	{
		listenerList.add(ChangeListener.class, l);	
	}

    /**
     * Remove change listener 
     * @param l Listener to be removed
     */
	public void removeChangeListener(ChangeListener l) 
	{
		listenerList.remove(ChangeListener.class, l);
	}

    /**
     * Fire change event to all listeners
     * @param event Event to be forwarded
     */
	private void fireChangeEvent(ChangeEvent event)
	{
		Object[] listeners = listenerList.getListenerList();
		Class changeListenerClass = ChangeListener.class;

		// The listener list stores class and listener pairs. Walking backwards notifies the most
		// recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == changeListenerClass) {
				try {
					((ChangeListener) listeners[i + 1]).stateChanged(event);
				} catch(RuntimeException ex) {
					ErrorLog.log(ex);
				}
			}
		}
	}

    /**
     * Set the fore ground of this component to desired color.
     * The method propagates changes to text fields.
     * @param color Color to be used
     */
	public void setForeground(Color color)
	{
		super.setForeground(color);
		if(inplace) {
			timeTicksField.setForeground(color);
			timeTicksField.repaint();
		} else {
			// A null check is needed because the superclass constructor may call setForeground
			// before the field array exists.
			if (timeTicksFields != null) {
				for (int i = 0; i < 4; i++) {
					timeTicksFields[i].setForeground(color);
					timeTicksFields[i].repaint();
				}
			}
		}
	}
	
	/**
	 * Check if the field is editable
	 * @return True if editable
	 */
	public boolean isEditable()
	{
		if(inplace) {
			return timeTicksField.isEditable();
		} else {
			FTextField firstTf = timeTicksFields[0];
			if(timeTicksFields != null && firstTf != null)
				return firstTf.isEditable();
			else
				return true;
		}
	}
	
	/**
	 * Set the field editability
	 * Propagate to the children
	 * @param editable True if editable
	 */
	public void setEditable(boolean editable) 
	{
		if(inplace)
			timeTicksField.setEditable(editable);
		else {
			for (int i = 0; i < 4; i++) {
				timeTicksFields[i].setEditable(editable);
			}
		}
	}
	
	
	/**
	 * Set the enabled state of the field
	 * Propagate to children
	 * @param enabled True to enable
	 */
	public void setEnabled(boolean enabled) 
	{
		super.setEnabled(enabled);
		if(inplace)
			timeTicksField.setEnabled(enabled);
		else {
			for (int i = 0; i < 4; i++) {
				timeTicksFields[i].setEnabled(enabled);
				labels[i].setEnabled(enabled);
			}
		}
	}

	/**
	 * Set focus to first text field
	 */
	public void requestFocus()
	{
		if(inplace)
			timeTicksField.requestFocus();
		else {
			FTextField firstTf = timeTicksFields[0];
			if(timeTicksFields != null && firstTf != null)
				firstTf.requestFocus();
		}
	}

	/**
	 * Check if field has focus
	 * @return True if child has focus
	 */
	public boolean hasFocus()
	{
		boolean return_value = false;
		
		if (inplace && timeTicksField != null) {
			return_value = timeTicksField.hasFocus();
		} else if (timeTicksFields != null) {
			// All four part fields are checked because focus can be in any of them.
			return_value = timeTicksFields[0].hasFocus() ||
				timeTicksFields[1].hasFocus() ||
				timeTicksFields[2].hasFocus() ||
				timeTicksFields[3].hasFocus();
		} else {
			// last attempt
			return_value = super.hasFocus();
		}
		 
		return return_value;
	}
	
	/**
	 * Check if context menu enabled
	 * Check first component
	 * @return True if enabled
	 */    
	public boolean isContextMenuEnabled()
	{
		return (inplace) ? timeTicksField.isContextMenuEnabled() :
			timeTicksFields[0].isContextMenuEnabled();
	}
	    
	/**
	 * Enabled/Disable context menus.
	 * Set this property for all children
	 * @param contextMenuEnabled Enabled
	 */    
	public void setContextMenuEnabled(boolean contextMenuEnabled)
	{
		// A property change fires only when the state really flips. The current state is read from
		// the first child only.
		if (contextMenuEnabled) {
			if (!isContextMenuEnabled()) {
				setContextMenuEnabledImpl(contextMenuEnabled);
				firePropertyChange("contextMenuEnabled", false, true);
			}
		} else {
			if (isContextMenuEnabled()) {
				setContextMenuEnabledImpl(contextMenuEnabled);
				firePropertyChange("contextMenuEnabled", true, false);
			}
		}
	}
	
	private void setContextMenuEnabledImpl(boolean contextMenuEnabled)
	{
		if(inplace)
			timeTicksField.setContextMenuEnabled(contextMenuEnabled);
		else {
			timeTicksFields[0].setContextMenuEnabled(contextMenuEnabled);
			timeTicksFields[1].setContextMenuEnabled(contextMenuEnabled);
			timeTicksFields[2].setContextMenuEnabled(contextMenuEnabled);
			timeTicksFields[3].setContextMenuEnabled(contextMenuEnabled);
		}
	}

    /**
     * Implementation of the document used for time fields.
     * Checks if inserted text is valid
     */
    private final class TimeTicksDocument extends PlainDocument 
    {
    	// Type of field document is for
        private byte fieldType   = 0;

    	TimeTicksDocument(byte fieldType)
    	{
    		this.fieldType = fieldType;
    	}
    	
    	
        public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException 
        {
            boolean correctValue = true;

            // Do not insert whitespaces -- change focus
            if(text.equals(" ")) {
                // Move focus to the next field, unless this is the seconds field
                if(fieldType < SECONDS ) {
                	// timeTicksFields is only set in split mode. In inplace mode the field type is
                	// TIMETICKS (4), so this branch is skipped.
                	timeTicksFields[fieldType+1].requestFocus();
                }
                correctValue = false;
            }
            
            if(correctValue) {
	            // Test for valid value
	            String old_string = getText(0, getLength());
	            String new_string = new StringBuilder(old_string).insert(
	                offs, text).toString().trim();
	            
	            // Test for number format exception
	            if(new_string.length() != 0) {
	                try {
	                	// Only dots and no changes in the value are allowed
	                	// This enables proceeding the value.
	                	if(old_string.length() != 0 &&
	                		Double.valueOf(old_string) == Double.valueOf(new_string) &&
	                		!(text.equals(".") || new_string.endsWith(".0"))) {
	                		correctValue = false;
	                	} else {
		                	// Check correct range depending on the field type
		                	switch(fieldType) {
		                	case SECONDS:
		                		float fval = new Float(new_string);
		                		// Seconds must be in [0, 60) with at most two decimals. The
		                		// substring from the dot, ".25", is 3 characters long.
		                		if(fval < 0 || fval >= 60) {
		                			correctValue = false;
		                		} else {
		                			int dotIndex = new_string.indexOf(".");
		                			if(dotIndex > 0 && new_string.substring(dotIndex).length() > 3) {
		                				correctValue = false;
		                			}
		                		}
		                		break;
		                	case TIMETICKS:
		                		long v = Long.parseLong(new_string);
		                		// Raw ticks are limited to the unsigned 32-bit range, 0 to
		                		// 4294967295.
		                		if(v < 0 || v > 4294967295L)
		                			correctValue = false;
		                		break;
		                	default:
		                		// The caps are days < 1000, hours < 24 and minutes < 60. Any other
		                		// field type is rejected.
		                		int ival = IntegerUtils.parseInt(new_string);
		                		if(ival < 0) {
		                			correctValue = false;
		                		} else if((fieldType == DAYS && ival < 1000) ||
		                				(fieldType == HOURS && ival < 24) ||
		                				(fieldType == MIN && ival < 60))
		                			break;
		                		else
		                			correctValue = false;
		                	}
	                	}
	                } catch(FNumberFormatException ex) {
	                	correctValue = false;
	                } catch(NumberFormatException ex) {
	                	correctValue = false;
	                }
	            }
            }

            // Actually insert string only if it is valid
            if(correctValue)
                super.insertString(offs, text, attributes);
        }
        
        public void remove(int offs, int len) throws BadLocationException
        {
        	// Deleting from seconds is refused if the remaining text would be out of range or
        	// unparsable. Clearing the whole text is always allowed.
        	if (fieldType == SECONDS && getLength() != len) {
        		String old_string = getText(0, getLength());
        		String new_string = old_string.substring(0, offs) + old_string.substring(offs + len);
        		
        		if (!new_string.equals("")) {
	        		try {
	        			float fval = new Float(new_string);
	        			if (fval < 0 || fval >= 60) {
	        				return;
	        			}
	        		} catch (NumberFormatException ex) {
	        			return;
	        		}
        		}
        	}
        	
       		super.remove(offs, len);
        }
    }
    
	private final class TimeTicksTextField extends FTextField
	{
		private final byte type;
		TimeTicksTextField(byte type)
		{
        	setDocument(new TimeTicksDocument(type));
        	this.type = type;
        	enableInputMethods(false);
		}

		
		public void replaceSelection(String newText)
		{
			boolean correctValue = true;
			if (newText != null) {
	            // Do not insert whitespaces -- change focus
	            if (newText.equals(" ")) {
	                // Move focus to the next field, unless this is the seconds field
	                if (type < SECONDS) {
	                	timeTicksFields[type + 1].requestFocus();
	                }
	                correctValue = false;
	            } else if (!newText.equals(".")) {
	            	try {
	            		Double.valueOf(newText);
	            	} catch (NumberFormatException ex) {
	            		correctValue = false;
	            	}
	            }
			}
			
			if (correctValue) {
				super.replaceSelection(newText);
			}
		}
	}
}
