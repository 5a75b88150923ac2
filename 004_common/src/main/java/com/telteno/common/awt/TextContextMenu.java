package com.telteno.common.awt;

import com.telteno.common.util.Resources;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A context menu for <code>JTextComponent</code>s (<code>JTextField</code>,
 * <code>JEditorPane</code>, <code>JTextArea</code>). Do not create or install
 * this context menu yourself, just call {@link TextContextMenu#getContextMenu(JTextComponent)}
 * to get it. The call always returns the shared popup menu of this class.
 */

public final class TextContextMenu {

   /**
    * Shared context menu instance.
    */
   private static TextContextMenu sharedInstance = null;

   /**
    * Get the context menu for the <code>JTextComponent</code>.
    * Do not create or install it, just call this method
    * to get the menu.
    * 
    * @param textComponent a <code>JTextComponent</code>
    * @return <code>JPopupMenu</code> to show.
    */
   public static JPopupMenu getContextMenu(JTextComponent textComponent) {
      // The shared instance is created lazily without synchronisation, so this method is meant to
      // be called on the event dispatch thread only.
      if (sharedInstance == null)
         sharedInstance = new TextContextMenu();
      // The shared menu is rebound to the component that asked for it, so any earlier caller's
      // menu now acts on this component.
      sharedInstance.textComponent = textComponent;
      sharedInstance.updateMenuItems();
      // The item states are refreshed on every call because the selection and editability may have
      // changed since the last showing.
      return sharedInstance.popup;
   }

   /**
    * Add the {@code TextContextMenu} menu items into an existing
    * popup menu. 
    */
   public static void addContextMenuItems(JTextComponent textComponent, FPopupMenu popup) {
      // The leading separator is tagged too, so removeContextMenuItems removes it along with the
      // items.
      JPopupMenu.Separator sep = new JPopupMenu.Separator();
      sep.putClientProperty("TextContextMenu", Boolean.TRUE);
      popup.add(sep);
      // Each call builds a new instance whose items are appended to the caller's popup. Calling it
      // twice without removing adds a second set.
      TextContextMenu instance = new TextContextMenu(popup);
      instance.textComponent = textComponent;
      instance.updateMenuItems();
   }

   /**
    * Removes the TextContextMenu menu items from a popup menu.
    * This can be safely called even if {@code TextContextMenu#addContextMenuItems(JTextComponent, FPopupMenu)}
    * was not called to add the menu items as it just tests if the menu contains items with
    * {@code "TextContextMenu"} client property and removes them.
    */
   public static void removeContextMenuItems(FPopupMenu popup) {
      Component[] components = popup.getComponents();
      for (Component component : components) {
         if (component instanceof JComponent) {
            // Matching uses identity with Boolean.TRUE, the same constant used for tagging.
            // Untagged components in the popup are left alone.
            if (((JComponent)component).getClientProperty("TextContextMenu") == Boolean.TRUE)
               popup.remove(component);
         }
      }
   }
   
   /**
    * Constructs text component context menu.
    */
   private TextContextMenu() {
      this(new FPopupMenu());
   }
   
   /**
    * Items are tagged and added before listeners are attached; both steps run once for each popup.
    */
   private TextContextMenu(FPopupMenu popup) {
      this.popup = popup;
      createPopupMenu();
      addActionListeners();
   }

   /**
    * Creates the popup menu.
    */
   private void createPopupMenu() {
      cutMenuItem.putClientProperty("TextContextMenu", Boolean.TRUE);
      copyMenuItem.putClientProperty("TextContextMenu", Boolean.TRUE);
      pasteMenuItem.putClientProperty("TextContextMenu", Boolean.TRUE);
      deleteMenuItem.putClientProperty("TextContextMenu", Boolean.TRUE);
      selectAllMenuItem.putClientProperty("TextContextMenu", Boolean.TRUE);

      popup.add(cutMenuItem);
      popup.add(copyMenuItem);
      popup.add(pasteMenuItem);
      popup.add(deleteMenuItem);

      JPopupMenu.Separator sep = new JPopupMenu.Separator();
      sep.putClientProperty("TextContextMenu", Boolean.TRUE);
      popup.add(sep);
      popup.add(selectAllMenuItem);
   }

   /**
    * Add the action listeners.
    */
    private void addActionListeners() {
      ActionListener cutActionListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // These names are the standard keys of the text component's action map. Actions
            // missing from the map are skipped silently.
            performAction("cut-to-clipboard", e);
         }
      };
      ActionListener copyActionListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            performAction("copy-to-clipboard", e);
         }
      };
      ActionListener pasteActionListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            performAction("paste-from-clipboard", e);
         }
      };
      ActionListener deleteActionListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            delete();
         }
      };
      ActionListener selectAllActionListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            selectAll();
         }
      };
      
      copyMenuItem.addActionListener(copyActionListener);
      pasteMenuItem.addActionListener(pasteActionListener);      
      cutMenuItem.addActionListener(cutActionListener);
      deleteMenuItem.addActionListener(deleteActionListener);
      selectAllMenuItem.addActionListener(selectAllActionListener);
    }

    /**
     * Perform action {@code actionName}.
     */
    private void performAction(String actionName, ActionEvent e) {
       if (textComponent != null) {
          Action action = textComponent.getActionMap().get(actionName);
          if (action != null)
             action.actionPerformed(e);
       }            
    }
   
    /**
     * Updates the menu items to reflect the state of the text component.
     */
    private void updateMenuItems() {
       // This method assumes textComponent is not null, unlike the action handlers; both callers
       // set it just before calling.
       if (!textComponent.isEditable()) {
           // Disable modifying menu items if the text component is read-only.
           cutMenuItem.setEnabled(false);
           deleteMenuItem.setEnabled(false);
           pasteMenuItem.setEnabled(false);
           // Enable 'select all' menu item if the text component is not empty.
           int len = textComponent.getDocument().getLength();
           selectAllMenuItem.setEnabled(len > 0);
           // Enable 'copy' menu item if some text is selected.
           int selLen = textComponent.getSelectionEnd() -
                        textComponent.getSelectionStart();
           copyMenuItem.setEnabled(selLen > 0);
        }
        else {
            // The text component is editable.
            pasteMenuItem.setEnabled(true);
            // Keep 'copy' and 'cut' menu items disabled if no text is selected.
            int selLen = textComponent.getSelectionEnd() -
                         textComponent.getSelectionStart();
            // In the no-selection case selectAll is set here and then overwritten below by the
            // length check.
            if (selLen == 0) {
               copyMenuItem.setEnabled(false);
               cutMenuItem.setEnabled(false);
               // Keep 'delete' menu item disabled if no text is selected.
               deleteMenuItem.setEnabled(false);
               selectAllMenuItem.setEnabled(true);
            }
            else {
               // Enable 'copy', 'cut' and 'delete' menu items if
               // some text is selected.
               copyMenuItem.setEnabled(true);
               cutMenuItem.setEnabled(true);
               deleteMenuItem.setEnabled(true);
            }
            // Enable 'select all' menu item if the text component is not empty.
            int len = textComponent.getDocument().getLength();
            selectAllMenuItem.setEnabled(len > 0);
        }        
    }

   /**
    * Delete the selected text. 
    * 
    * If no selection exists or the selection is invalid, does nothing.
    */
    private void delete() {
      if (textComponent != null) {
          try {
              Document doc = textComponent.getDocument();
              // The length is end minus start, so an empty selection removes nothing. A
              // BadLocationException is ignored and the document is left unchanged.
              doc.remove(
                  textComponent.getSelectionStart(),
                  textComponent.getSelectionEnd() - 
                  textComponent.getSelectionStart());
          }
         catch (BadLocationException ex) {
         }
      }
    }

    /**
     * Select all the text.
     */
    private void selectAll() {
        if (textComponent != null)
        	textComponent.selectAll();
    }
    
   /**
    * The popup menu for <code>JTextComponent</code>s
    */
   private final FPopupMenu popup;
   
   /**
    * Cut action.
    */
   private final FMenuItem cutMenuItem = new FMenuItem(Resources.get("cut"));
   
   /**
    * Copy action.
    */
   private final FMenuItem copyMenuItem = new FMenuItem(Resources.get("copy"));
    
   /**
    * Delete action.
    */   
   private final FMenuItem deleteMenuItem = new FMenuItem(Resources.get("delete"));
    
   /**
    * Select All action.
    */   
   private final FMenuItem selectAllMenuItem = new FMenuItem(Resources.get("selectAll"));
   
   /**
    * Paste action.
    */
   private final FMenuItem pasteMenuItem = new FMenuItem(Resources.get("paste"));
   
   /**
    * The actual text component for which this context menu is currently used for.
    */
   private JTextComponent textComponent = null;

}
