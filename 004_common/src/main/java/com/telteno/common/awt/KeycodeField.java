/*
 * Edits a licence keycode of five four-character blocks split by dashes, such as
 * ABCD-EFGH-IJKL-MNOP-QRST, using one text field per block. Each field's document uppercases typed
 * or pasted text, drops characters other than letters, digits and dashes, and caps the block at
 * four characters. It moves focus to the next field once a block is full. A shared paste action
 * spreads a whole pasted keycode over all five fields. Edits, pastes and setKeycode all notify
 * registered ChangeListeners, and getKeycode joins the blocks back together with dashes.
 */
package com.telteno.common.awt;

import com.telteno.common.lang.StringUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;

/**
 * Field to enter Licensing keycode like XXXX-XXXX-XXXX-XXXX-XXXX.
 */
public final class KeycodeField extends FPanel
{
    private static final int FIELDS_COUNT = 5;
    private static final int LETTERS_COUNT = 4;
    private static final char DELIMITER_CHAR = '-';
    private static final String DELIMITER_STRING = "-";
    
    /**
     * Checks whether user-entered string corresponds to keycode
     * @param keycode string to check
     * @return true if string has 24 characters with FIELDS_COUNT blocks separated with '-' sign
     */
    public static boolean isCorrectKeycode(String keycode)
    {
        if (StringUtils.isNullOrEmpty(keycode))
            return false;
        // The expected length is 4*5+4 = 24: twenty block characters plus four dashes.
        if (keycode.length() != LETTERS_COUNT*FIELDS_COUNT+LETTERS_COUNT)
            return false;
        
        for (int i=0;i<FIELDS_COUNT-1;i++)
        {
            // For i = 0..3 this checks offsets 4, 9, 14 and 19, the dash after each block; the
            // block characters themselves are not validated.
            char ch = keycode.charAt(i*FIELDS_COUNT+LETTERS_COUNT);
            if (ch != DELIMITER_CHAR)
                return false;
        }
        
        return true; 
    }
    
    
    private final FTextField[] fields;
    
    /**
     * Field to enter XXXX-XXXX-XXXX-XXXX-XXXX keycode.
     * @param keycode     initial keycode value
     * @param name        component name
     */
    public KeycodeField(String keycode, String name)
    {
        super(new FGridBagLayout());
        fields = new FTextField[FIELDS_COUNT];
        
        setName(name);
        // All five fields share one size, taken from a text field built with FIELDS_COUNT as its
        // argument. It is also set as the minimum size, so the grid bag layout cannot shrink a
        // block field.
        Dimension prefSize = new FTextField(FIELDS_COUNT).getPreferredSize();
        KeyPasteAction keyPasteAction = new KeyPasteAction();
        Object pasteName = keyPasteAction.getValue(Action.NAME);
        for (int i=0;i<FIELDS_COUNT;i++)
        {
            FTextField textField = new FTextField(new KeycodePartDocument(i), null, 0, "part"+i);
            textField.setPreferredSize(prefSize);
            textField.setMinimumSize(prefSize);
            // Replaces the default paste in every field with the same KeyPasteAction instance,
            // stored under the standard paste action name.
            textField.getActionMap().put(pasteName, keyPasteAction);
            add(textField, FGridBagLayout.getSharedConstraints(GridBagConstraints.RELATIVE, 0,1,1,0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0,0,0,0));
            // A dash label follows each of the first four fields only, so five fields get four
            // separators.
            if (i < LETTERS_COUNT)
                add(new FLabel(DELIMITER_STRING), FGridBagLayout.getSharedConstraints(GridBagConstraints.RELATIVE, 0,1,1,0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0,3,0,3));
            
            textField.addFocusListener(new FocusListener()
            {

                public void focusGained(FocusEvent e)
                {
                    // Forwards the field's focus gain to this panel's own focus handling, so focus
                    // listeners registered on the KeycodeField also see it.
                    processFocusEvent(e);
                }

                public void focusLost(FocusEvent e)
                {
                }
                
            });

            fields[i] = textField;
        }
        
        // A null, empty or malformed initial keycode leaves all fields empty.
        setKeycode(keycode);
    }
    
    public void requestFocus()
    {
        fields[0].requestFocus();
        fields[0].setCaretPosition(0);
    }
    
    /**
     * True only when every one of the five documents has length 0.
     */
    public boolean isEmpty()
    {
        for (FTextField textField : fields)
            if (textField.getDocument().getLength() > 0)
                return false;
        
        return true;
    }
    
    public boolean isCorrectKeycode()
    {
        return isCorrectKeycode(getKeycode());
    }
    
    public String getKeycode()
    {
        // Returns null rather than "----" when nothing was typed.
        if (isEmpty())
            return null;
        
        StringBuilder keycode = new StringBuilder();
        
        // Partly filled blocks are joined as they are, for example "AB-CDEF---", which then fails
        // the 24-character check in isCorrectKeycode.
        for (int i=0; i<LETTERS_COUNT; i++)
            keycode.append(fields[i].getText()).append(DELIMITER_CHAR);
        
        keycode.append(fields[FIELDS_COUNT-1].getText());
        
        return keycode.toString();
    }
    
    /**
     * Sets keycode as text in FIELDS_COUNT fields separated with '-' from each other
     * @param keycode to set
     */
    public void setKeycode(String keycode)
    {
        // Null or empty clears every field. A non-empty string that fails isCorrectKeycode is
        // ignored, and the fields keep their text.
        if (StringUtils.isNullOrEmpty(keycode))
        {
            for (int i=0;i<FIELDS_COUNT;i++)
               fields[i].setText("");
        }
        else if (isCorrectKeycode(keycode))
        {
            for (int i=0;i<LETTERS_COUNT;i++)
                fields[i].setText(keycode.substring(i*FIELDS_COUNT,((i+1)*FIELDS_COUNT)-1));
            // The last block is the 4 characters from offset 20 to the end.
            fields[LETTERS_COUNT].setText(keycode.substring(LETTERS_COUNT*FIELDS_COUNT, keycode.length()));
        }
    }
    
    /**
     * Adds ChangeListener
     * @param listener to add
     */
    public void addChangeListener(ChangeListener listener)
    {
        listenerList.add(ChangeListener.class, listener);
    }
    
    /**
     * Removes ChangeListener
     * @param listener to remove
     */
    public void removeChangeListener(ChangeListener listener)
    {
        listenerList.remove(ChangeListener.class, listener);
    }
    
    private void fireChangeEvent()
    {
        Object[] listeners = listenerList.getListenerList();
        ChangeEvent event = null;
        
        // Walks the listener list from the end in type/listener pairs and creates the ChangeEvent
        // lazily, only when a ChangeListener is present. The same event object is reused for all
        // listeners.
        for (int i=listeners.length-2; i>=0; i-=2)
        {
            if (listeners[i]==ChangeListener.class)
            {
                if (event == null)
                    event = new ChangeEvent(this);
                ((ChangeListener)listeners[i+1]).stateChanged(event);
            }
        }        
                        
    }
    
    
    private String normalizeKeycodeString(String str)
    {
        if (str == null)
            return null;
        
        // Uppercases first, then removes each run of characters other than dash and ASCII letters
        // or digits; for example "ab c-1" becomes "ABC-1".
        return str.toUpperCase().replaceAll("[^"+DELIMITER_CHAR+"a-zA-Z0-9]+", "");
    }
    
    
    private final class KeycodePartDocument extends FPlainDocument
    {
        
        private final int fieldNumber;
        
        KeycodePartDocument(int i)
        {
            super();
            fieldNumber = i;
        }

        public void remove(int offs, int len) throws BadLocationException
        {
            super.remove(offs, len);
            fireChangeEvent();
        }
        
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
        {
            str = normalizeKeycodeString(str);
            // A full keycode is not inserted into a single block.
            if (isCorrectKeycode(str))
                return;
            
            String currStr = fields[fieldNumber].getText();
            
            int lastIndex = str.length();
            
            // Cuts the text to the space left in this block. For example, with "AB" already
            // present and "CD-EF" inserted, only 2 characters fit, which leaves "CD".
            if (LETTERS_COUNT-currStr.length() < lastIndex)
                lastIndex = LETTERS_COUNT-currStr.length();
            
            str = str.substring(0, lastIndex);            
            
            int index = str.indexOf(DELIMITER_STRING);
            
            // Anything from the first dash onward is dropped, so "C-D" inserts only "C".
            if (index != -1)
                str = str.substring(0, index);
            
            super.insertString(offs, str, a);

            // Only the first four fields advance. The check for focus ownership keeps programmatic
            // setText calls, such as those from setKeycode, from moving focus.
            if (fieldNumber < LETTERS_COUNT && fields[fieldNumber].isFocusOwner() && fields[fieldNumber].getText().length() == LETTERS_COUNT)
            {
                fields[fieldNumber].transferFocus();
                fields[fieldNumber+1].setCaretPosition(0);
            }
            
            fireChangeEvent();
        }
        
    }

    private final class KeyPasteAction extends DefaultEditorKit.PasteAction
    {
        
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable contents = clipboard.getContents(null);
                if (contents != null)
                {
                    String str = normalizeKeycodeString((String)contents.getTransferData(DataFlavor.stringFlavor));
                    
                    // A complete keycode on the clipboard fills all five fields. Other text goes
                    // through the default paste into the focused field, where insertString
                    // normalizes and truncates it.
                    if (isCorrectKeycode(str))
                        setKeycode(str);
                    else
                        super.actionPerformed(e);
                    
                    fireChangeEvent();
                }
            }
            catch (UnsupportedFlavorException ignored)
            {}
            catch (IOException ignored)
            {}
        }

        protected KeyPasteAction clone()
        {
            try
            {
                return (KeyPasteAction)super.clone();
            }
            catch (CloneNotSupportedException e)
            {
                throw new RuntimeException(e);
            }
        }
        
    }
    
}
