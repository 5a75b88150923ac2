package com.telteno.common.awt;

import com.telteno.common.CommonIcons;
import com.telteno.common.util.Resources;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;

/**
 * A dialog with the wizard icon on the left, a content panel on the right
 * and a button panel with OK and Cancel buttons at the bottom.
 */
public abstract class IconifiedDialog extends FDialog {
    /**
     * Lower bound applied by tuneDialogSize. A larger size that is already set is kept.
     */
    private final static Dimension MINIMUM_DIALOG_SIZE = new Dimension(400, 350);
    // Fields
    // Graphical elements
    protected final FButton okButton = new FButton(Resources.get("ok"));
    protected final FButton cancelButton = new FButton(Resources.get("cancel"));

    protected IconifiedDialog(Window parent, String title, Dialog.ModalityType modalityType,
                                boolean closable) {
        super(parent, title, modalityType, closable);
        createUI();
    }

    private void createUI() {
        Icon wizImage = CommonIcons.WIZARD_ICON;
        FLabel picture = new FLabel(wizImage);
        picture.setVerticalAlignment(FLabel.TOP);
        // A preferred height of 0 lets the vertical fill decide the height, while the width stays
        // exactly the icon width.
        picture.setPreferredSize(new Dimension(wizImage.getIconWidth(), 0));

        // Picture on the left
        setLayout(new FGridBagLayout());
        add(picture, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.VERTICAL, 10, 10, 5, 10));
        // Spans both columns below the picture and the content area. Subclasses add the content
        // area with insertContentPanel at gridx 1.
        add(createButtonPanel(),
            FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                                            GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
        addListeners();
    }

    private FPanel createButtonPanel() {
        FPanel buttonPanel = new FPanel(new FGridBagLayout());

        // Add separator
        buttonPanel.add(new FSeparator(),
                        FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                                                        GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
        // Add two buttons
        buttonPanel.add(okButton,
                        FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                                                        GridBagConstraints.EAST,
                                                        GridBagConstraints.NONE, 10, 10, 5, 5));
        buttonPanel.add(cancelButton,
                        FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0.0, 0.0,
                                                        GridBagConstraints.EAST,
                                                        GridBagConstraints.NONE, 10, 5, 5, 10));
        return buttonPanel;
    }

    protected void addListeners() {
        addWindowListener(new WindowAdapter() {
            // Closing the window is handled the same way as pressing Cancel.
            public final void windowClosing(WindowEvent e) {
                cancelButtonPressed();
            }
        });
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent e) {
                okButtonPressed();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent e) {
                cancelButtonPressed();
            }
        });
    }

    // Listeners
    /**
     * OK-button was pressed.
     * This can be called by some listener in some other place than original OK-button.
     */
    protected abstract void okButtonPressed();

    /**
     * Cancel-button was pressed.
     * This can be called by some listener in some other place than original Cancel-button.
     */
    protected abstract void cancelButtonPressed();

    // Utility methods
    /**
     * Enables/disables OK-button.
     *
     * @param value button state to be set
     */
    protected void setOkButtonEnabled(boolean value) {
        okButton.setEnabled(value);
    }
    
    /**
     * Makes OK-button the default button if it is enabled, otherwise Cancel-button.
     */
    protected void updateDefaultButton() {
        // Call again after setOkButtonEnabled, because the default button is not updated
        // automatically.
        getRootPane().setDefaultButton(okButton.isEnabled() ? okButton : cancelButton);
    }

    protected void insertContentPanel(FPanel panel) {
        // Content panel right of the picture
        add(panel, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                         GridBagConstraints.BOTH, 10, 0, 5, 10));
    }

    /**
     * Call after pack or setSize, because it only enlarges the current size: 300x500 becomes
     * 400x500.
     */
    protected void tuneDialogSize() {
        int w = Math.max(getSize().width, MINIMUM_DIALOG_SIZE.width);
        int h = Math.max(getSize().height, MINIMUM_DIALOG_SIZE.height);
        setSize(w, h);
    }
}
