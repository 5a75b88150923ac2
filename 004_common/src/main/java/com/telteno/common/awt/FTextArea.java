package com.telteno.common.awt;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.Document;

/**
 * Implementation for the JTextArea component.
 * 1. In read-only mode the TAB key moves the focus to the next component.
 * 2. <code>FTextArea</code> supports separate background color for read-only and editable mode.
 */
public class FTextArea extends JTextArea
{
    private FTextComponentMouseListener contextMenuInvoker;
    private Color customBackground = null;
    
    /**
     * In read-only mode a Tab key press moves the focus on instead of being handled by the text
     * area.
     */
    private final KeyListener keyListener = new KeyAdapter() {
        public void keyPressed(KeyEvent e)
        {
            if(e.getKeyCode() == KeyEvent.VK_TAB) {
                transferFocus();
            }
        }
    };

    /**
     * The static block runs the UI patches before any text area is built.
     */
    static
    {
        UiUtils.installUiPatches();
    }
    
    /**
     * @see javax.swing.JTextArea#JTextArea()
     */
    public FTextArea()
    {
        super();
        init();
    }
    
    /**
     * @see javax.swing.JTextArea#JTextArea(javax.swing.text.Document)
     */
    public FTextArea(Document doc)
    {
        super(doc);
        init();
    }
    
    /**
     * Constructs a new <code>FTextArea</code> with <code>doc</code> as document and <code>name</code> as it's name.
     */
    public FTextArea(Document doc, String name)
    {
        super(doc);
        init();
        setName(name);
    }

    /**
     * @see javax.swing.JTextArea#JTextArea(java.lang.String)
     */
    public FTextArea(String s)
    {
        super(s);
        init();
    }

    private void init()
    {
        setContextMenuEnabled(true);
    }

    /* (non-Javadoc)
     * @see javax.swing.text.JTextComponent#setEditable(boolean)
     */
    public void setEditable(boolean editable)
    {
        super.setEditable(editable);
        if(editable) {
            // Removing a listener that was never added does nothing, so the calls can toggle
            // freely; adding it again when already read-only registers it twice.
            removeKeyListener(keyListener);
            // super.setBackground is used so that the system colours do not overwrite
            // customBackground; the colour set by the caller comes back when the area is editable
            // again.
            super.setBackground(customBackground != null ? customBackground : UIManager.getColor("TextArea.background"));
        }
        else {
            addKeyListener(keyListener);
            super.setBackground(UIManager.getColor("control"));
        }
    }
    
    /* (non-Javadoc)
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // A disabled area shows the control colour; enabling it restores the custom colour, or the
        // default when none was set.
        super.setBackground(enabled? customBackground != null ? customBackground : UIManager.getColor("TextArea.background") : UIManager.getColor("control"));
    }

    public void setBackground(Color bg) {
        // A null colour clears the custom colour, so the default text area colour is used after
        // the next state change.
        customBackground = bg;
        super.setBackground(bg);
    }
    
    /**
     * Returns <code>true</code> if context-menu is enabled and <code>false</code> if context-menu is disabled.
     */
    public boolean isContextMenuEnabled()
    {
        return contextMenuInvoker != null;
    }
    
 
    /**
     * Enables/disables context-menu for this text component. Default is enabled.
     */
    public void setContextMenuEnabled(boolean contextMenuEnabled)
    {
        // Enabling or disabling twice has no effect and fires no event, because the listener
        // reference itself is the flag.
        if(contextMenuEnabled) {
	        if(contextMenuInvoker == null) {
	            contextMenuInvoker = new FTextComponentMouseListener(this);
	            addMouseListener(contextMenuInvoker);
                firePropertyChange("contextMenuEnabled", false, true);
	        }
        } else {
            if(contextMenuInvoker != null) {
	            removeMouseListener(contextMenuInvoker);
                contextMenuInvoker = null;
                firePropertyChange("contextMenuEnabled", true, false);
	        }
        }
    }

}
