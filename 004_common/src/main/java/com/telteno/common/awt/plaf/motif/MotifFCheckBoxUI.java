package com.telteno.common.awt.plaf.motif;

import com.sun.java.swing.plaf.motif.MotifCheckBoxUI;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Check box UI of FCheckBox in the Motif look and feel.
 */
public class MotifFCheckBoxUI extends MotifCheckBoxUI {

    /**
     * Found by UIManager through reflection; each call returns a new instance.
     */
    public static ComponentUI createUI(JComponent c) {
        return new MotifFCheckBoxUI();
    }
}
