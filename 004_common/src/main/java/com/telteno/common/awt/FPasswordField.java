/*
 * Password field whose background follows its state: setBackground remembers the caller's colour,
 * and setEditable and setEnabled repaint with that colour, or the look-and-feel text field
 * background if none was set, when true, and with the "control" colour when false.
 */
package com.telteno.common.awt;

import java.awt.Color;

import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.text.Document;

/**
* F-Secure password field used for password inputting.
*
*/

public class FPasswordField extends JPasswordField {

    /**
     * Null until setBackground is called; afterwards it is the colour restored when the field
     * becomes editable or enabled again.
     */
    private Color customBackground = null;
					  
	static {
		  UiUtils.installUiPatches();
	}
	
	
	public FPasswordField() {
		super();
	}

    
    public FPasswordField(
        Document doc, 
        String text, 
        int columns) {
        super(doc, text, columns);
    }

    
    public FPasswordField(int columns) {
        super(columns);
    }

    
    public FPasswordField(String text) {
        super(text);
    }
    
    
    public FPasswordField(String text, int columns) {
        super(text, columns);
    }

    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // Goes through super.setBackground so the remembered custom colour is not replaced by the
        // state colour.
        super.setBackground(editable ? (this.customBackground != null ? this.customBackground : UIManager.getColor("TextField.background")) : UIManager.getColor("control"));
    }
    
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        super.setBackground(enabled ? (this.customBackground != null ? this.customBackground : UIManager.getColor("TextField.background")) : UIManager.getColor("control"));
    }

    /**
     * {@inheritDoc}
     */
	public void setBackground(Color bg) {
        this.customBackground = bg;
		super.setBackground(bg);
	}
}
