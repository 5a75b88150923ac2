package com.telteno.common.awt.plaf.windows;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxUI;

/**
 * Check box UI of FCheckBox in the Windows look and feel. It builds on the basic check box UI,
 * which takes its check icon from the current look and feel's defaults, so it needs none of the
 * com.sun.java.swing.plaf.windows classes that only a Windows JDK has.
 */
public class WindowsFCheckBoxUI extends BasicCheckBoxUI {

    /**
     * Found by UIManager through reflection; each call returns a new instance per component.
     */
    public static ComponentUI createUI(JComponent c) {
        return new WindowsFCheckBoxUI();
    }
}
