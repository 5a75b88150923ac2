/*
 * Provides a Swing editor for an IPv4 address in one of two layouts chosen at construction: a
 * single text field whose IPDocument checks the dotted text, or four numeric boxes, each backed by
 * an IPFieldDocument and separated by dot labels. Every edit on a listened document reaches
 * undoableEditHappened, which notifies the registered IPListeners. setIP and addNotify detach this
 * listener around their own setText calls, so programmatic changes raise no event. getIP joins the
 * boxes with dots, and the box classes move focus to the next box on a dot, a space or an
 * overflowing number.
 */
package com.telteno.common.awt;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.util.StringTokenizer;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class IPField extends FPanel implements UndoableEditListener {
    /**
     * The four boxes in left-to-right order; the focus-advance code finds a box's index here by
     * identity and moves to index + 1. Created in both modes.
     */
    private IPTextField ipFields[];
    private boolean inplace = false;
    /**
     * True only while setIP writes to ipTextField in inplace mode; IPDocument then inserts the
     * text without any checks.
     */
    private boolean internalSet = false;
    /**
     * Single-field editor shown in inplace mode; built in both modes, and
     * setContextMenuEnabledImpl updates it in both.
     */
    private final FTextField ipTextField = new FTextField(new IPDocument());
    private FPanel wrapPanel;
    /**
     * Aliases for ipFields[0..3], assigned once in the constructor.
     */
    private final IPTextField ipField0;
    private final IPTextField ipField1;
    private final IPTextField ipField2;
    private final IPTextField ipField3;

    public IPField() {
        this(false);
    }

    /**
     * The inplace flag is set only here, so each later method branches on a layout that never
     * changes.
     */
    public IPField(boolean inplace) {
        super(false);
        ipFields = new IPTextField[4];
        ipFields[0] = new IPTextField();
        ipFields[1] = new IPTextField();
        ipFields[2] = new IPTextField();
        ipFields[3] = new IPTextField();
        ipField0 = ipFields[0];
        ipField1 = ipFields[1];
        ipField2 = ipFields[2];
        ipField3 = ipFields[3];
        this.inplace = inplace;
        if (inplace) {
		// Turns off input-method composition so typed characters go straight to IPDocument's
		// checks.
		ipTextField.enableInputMethods(false);
            setLayout(new BorderLayout());
            add(ipTextField, BorderLayout.CENTER);
            // Each edit of the single field then fires an IPEvent through undoableEditHappened.
            ipTextField.getDocument().addUndoableEditListener(this);
        } else {
            Font lFont = new Font("Dialog", Font.BOLD, 20);
            // Dot label reporting 10 pixels less preferred and minimum height than FLabel
            // computes, so the 20-point dot takes less row height.
            class ResizedLabel extends FLabel {
                ResizedLabel(String l){
                    super(l);
                }
                public Dimension getPreferredSize(){
                    Dimension size = super.getPreferredSize();
                    size.height -= 10;
                    return size;
                }
                public Dimension getMinimumSize(){
                    Dimension size = super.getMinimumSize();
                    size.height -= 10;
                    return size;
                }
            }
            ResizedLabel label1 = new ResizedLabel(".");
            ResizedLabel label2 = new ResizedLabel(".");
            ResizedLabel label3 = new ResizedLabel(".");
            label1.setFont(lFont);
            label2.setFont(lFont);
            label3.setFont(lFont);

            setLayout(new FGridBagLayout());
            // Initial preferred width of 50 pixels at the box's own height; addNotify replaces it
            // with the width measured for "222 ".
            Dimension size = new Dimension(50, ipField0.getPreferredSize().height);
            ipField0.setPreferredSize(size);
            ipField1.setPreferredSize(size);
            ipField2.setPreferredSize(size);
            ipField3.setPreferredSize(size);
            FontMetrics fm = ipField0.getFontMetrics(ipField0.getFont());
            // Minimum width is the width of "999" in the box font plus 20 pixels; if "999"
            // measures 21 pixels, each box's minimum width is 41.
            int contentWidth = fm.stringWidth("999");
            size = ipField0.getMinimumSize();
            size.width = 20 + contentWidth;
            ipField0.setMinimumSize(size);
            ipField1.setMinimumSize(size);
            ipField2.setMinimumSize(size);
            ipField3.setMinimumSize(size);

            ipField0.setColumns(4);
            ipField1.setColumns(4);
            ipField2.setColumns(4);
            ipField3.setColumns(4);
            // Boxes sit in grid columns 0, 2, 4 and 6 with x-weight 1.0, dots in columns 1, 3 and
            // 5 with weight 0.
            wrapPanel = new FPanel(new FGridBagLayout());
            wrapPanel.add(ipField0, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
            wrapPanel.add(label1, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
            wrapPanel.add(ipField1, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
            wrapPanel.add(label2, FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
            wrapPanel.add(ipField2, FGridBagLayout.getSharedConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
            wrapPanel.add(label3, FGridBagLayout.getSharedConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
            wrapPanel.add(ipField3, FGridBagLayout.getSharedConstraints(6, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));

            // Added with zero weight and no fill, so the row keeps its preferred size and stays
            // anchored west.
            add(wrapPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));

            // Any insert or remove in any box fires an IPEvent.
            for (int i = 0; i < 4; i++) {
                ipFields[i].getDocument().addUndoableEditListener(this);
            }
        }
    }

    /**
     * Reports the size of whichever inner component the mode shows.
     */
    public Dimension getPreferredSize() {
        return inplace ? ipTextField.getPreferredSize() : wrapPanel.getPreferredSize();
    }

    /**
     * One IPEvent per insert or remove; listeners read the new value with getIP.
     */
    public void undoableEditHappened(UndoableEditEvent e) {
        fireIPEvent(new IPEvent(this, 0));
    }

    public void addNotify() {
        super.addNotify();

        // Size all fields to fit the widest input.
        if (!inplace) {
            // Measures box 0 holding the temporary text "222 " and gives all four boxes that
            // preferred size; the listener is detached so neither the temporary text nor the
            // restored text fires an IPEvent.
            ipField0.getDocument().removeUndoableEditListener(this);
            String temp = ipField0.getText();
            ipField0.setText("222 ");
            Dimension dimension = ipField0.getPreferredSize();
            for (int i = 0; i < 4; i++) {
                ipFields[i].setPreferredSize(dimension);
            }
            ipField0.setText(temp);
            ipField0.getDocument().addUndoableEditListener(this);
        }
    }

    /**
     * Throws IllegalArgumentException if string is not a legal IPv4 string.
     *
     * @param ips the IP address to be set.
     */
    public void setIP(String ips) throws IllegalArgumentException {

        // Returns early when the value already equals getIP's result; for example, setIP("") on
        // four empty boxes changes nothing.
        if (ObjectUtils.equal(getIP(), ips)) {
            return;
        }

        // No IPv4 check happens in this mode: internalSet makes IPDocument accept the text as
        // given, and the detached listener keeps the change silent.
        if (inplace) {
            internalSet = true;
            ipTextField.getDocument().removeUndoableEditListener(this);
            ipTextField.setText(ips);
            ipTextField.getDocument().addUndoableEditListener(this);
            internalSet = false;
        } else {
            // A null or blank value clears all four boxes.
            if (ips == null || ips.trim().equals("")) {
                for (int i = 0; i < 4; i++) {
                    ipFields[i].getDocument().removeUndoableEditListener(this);
                    ipFields[i].setText("");
                    ipFields[i].getDocument().addUndoableEditListener(this);
                }
            } else {

                // Counts the dots; more than three is rejected. With fewer, only the first dotNum
                // + 1 boxes are written, so "10.1" sets boxes 0 and 1 and leaves boxes 2 and 3 as
                // they were.
                int dotNum = 0;
                for (int i = ips.indexOf('.'); i != -1; i = ips.indexOf('.', i + 1)) {
                    dotNum++;
                }
                if (dotNum > 3) {
                    throw new IllegalArgumentException(Resources.get("error3"));
                }
                try {
                    int beg = 0;
                    for (int i = 0; i < dotNum + 1; i++) {
                        int end = ips.indexOf('.', beg);
                        if (end == -1) {
                            end = ips.length();
                        }
                        // Each part is trimmed, and an empty part clears its box, so "10..5"
                        // writes "10", "" and "5".
                        String n = ips.substring(beg, end).trim();

                        if (!n.equals("")) {
                            // A number outside 0..255 throws error2 with that number. Boxes
                            // written for earlier parts keep their new text.
                            int b = IntegerUtils.parseInt(n);
                            if (b < 0 || b > 255) {
                                throw new IllegalArgumentException(Resources.get("error2", b + ""));
                            }
                        }
                        // The listener is detached per box so setIP fires no IPEvent; the text
                        // still passes through IPFieldDocument.insertString.
                        ipFields[i].getDocument().removeUndoableEditListener(this);
                        ipFields[i].setText(n);
                        ipFields[i].getDocument().addUndoableEditListener(this);

                        // Moves beg past the dot that ended this part; on the last part indexOf
                        // returns -1 and beg becomes 0, but the loop ends there.
                        beg = ips.indexOf('.', beg) + 1;
                    }
                } catch (FNumberFormatException e) {
                    // A non-numeric part becomes an IllegalArgumentException with error3, keeping
                    // the parse error as its cause.
                    throw new IllegalArgumentException(Resources.get("error3"), e);
                }
            }
        }
    }

    public String getIP() {
        if (inplace) {
            return ipTextField.getText();
        }

        // Joins the trimmed boxes with dots, so partly empty boxes keep their dots: "10", "", "5",
        // "" gives "10..5.".
        StringBuilder ip = new StringBuilder(ipField0.getText().trim());

        for (int i = 1; i < 4; i++) {
            ip.append('.');
            String text = ipFields[i].getText().trim();
            ip.append(text);
        }

        String ips = ip.toString();

        // All four boxes empty yields "..." after joining, which is reported as "".
        if (ips.equals("...")) {
            return "";
        }

        return ips;
    }

    public void addIPListener(IPListener l) {
        listenerList.add(IPListener.class, l);
    }

    public void removeIPListener(IPListener l){
        listenerList.remove(IPListener.class, l);
    }

    /**
     * The listener list holds class/listener pairs, so the loop steps by two from the end and
     * calls the most recently added listener first.
     */
    private void fireIPEvent(IPEvent event) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == IPListener.class) {
                try {
                    ((IPListener) listeners[i + 1]).ipValueChanged(event);
                } catch (RuntimeException ex) {
                    // A RuntimeException from one listener is logged, and the remaining listeners
                    // are still called.
                    ErrorLog.log(ex);
                }
            }
        }
    }

    public void setForeground(Color c) {
        super.setForeground(c);
        if (inplace) {
            ipTextField.setForeground(c);
            ipTextField.repaint();
        } else {
            // Guards against a call made before the constructor assigns ipFields.
            if (ipFields != null) {
                for (int i = 0; i < 4; i++) {
                    ipFields[i].setForeground(c);
                    ipFields[i].repaint();
                }
            }
        }
    }

    /**
     * Colors only the inner text fields; the panel's own background is left unchanged.
     */
    public void setFieldsBackground(Color c) {
        if (inplace) {
            ipTextField.setBackground(c);
        } else {
            for (int i = 0; i < 4; i++) {
                ipFields[i].setBackground(c);
            }
        }
    }

    /**
     * In box mode the state of box 0 stands for all four, because setEditable and setEnabled
     * always change the four boxes together.
     */
    public boolean isEditable() {
        if (inplace) {
            return ipTextField.isEditable();
        } else {
            if (ipFields != null && ipField0 != null) {
                return ipField0.isEditable();
            }
        }
        return true;
    }

    public void setEditable(boolean b) {
        if (inplace) {
            ipTextField.setEditable(b);
        } else {
            for (int i = 0; i < 4; i++) {
                ipFields[i].setEditable(b);
            }
        }
    }

    /**
     * Passes b to setEditable on the inner fields rather than setEnabled, so disabling the panel
     * makes them read-only.
     */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        if (inplace) {
            ipTextField.setEditable(b);
        } else {
            for (int i = 0; i < 4; i++) {
                ipFields[i].setEditable(b);
            }
        }
    }

    /**
     * Counts the panel as focused when the panel itself or any inner field owns focus.
     */
    public boolean hasFocus() {
        if (ipFields != null) {
            if (inplace) {
                return super.hasFocus() || ipTextField.hasFocus();
            } else {
                return super.hasFocus() || ipField0.hasFocus() || ipField1.hasFocus() || ipField2.hasFocus() || ipField3.hasFocus();
            }
        }
        return super.hasFocus();
    }

    /**
     * Asks the single field or box 0 for focus, then also calls the panel's own requestFocus.
     */
    public void requestFocus() {
        if (ipFields != null) {
            if (inplace) {
                ipTextField.requestFocus();
            } else if (ipFields != null && ipField0 != null) {
                ipField0.requestFocus();
            }
        }
        super.requestFocus();
    }

    /**
     * Reads the flag from the field shown in the current mode.
     */
    public boolean isContextMenuEnabled() {
        return inplace ? ipTextField.isContextMenuEnabled() : ipField0.isContextMenuEnabled();
    }

    /**
     * Changes the state and fires the property change only when the value actually differs, with
     * the old and new values as arguments.
     */
    public void setContextMenuEnabled(boolean contextMenuEnabled) {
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

    /**
     * Applies the flag to all five text fields regardless of mode.
     */
    private void setContextMenuEnabledImpl(boolean contextMenuEnabled) {
        ipTextField.setContextMenuEnabled(contextMenuEnabled);
        for (int i = ipFields.length; --i >= 0;) {
            ipFields[i].setContextMenuEnabled(contextMenuEnabled);
        }
    }


    /**
     * Box editor: a typed dot or space moves focus to the next box instead of being inserted, and
     * text that IntegerUtils cannot parse is dropped.
     */
    private final class IPTextField extends FTextField {
        IPTextField() {
            super();
            setDocument(new IPFieldDocument());
            enableInputMethods(false);
        }

        /**
         * Typed keys arrive here; after the search below, i is this box's index, and ++i points at
         * the next box. The last box gets i = 4, so nothing is focused.
         */
        public void replaceSelection(String text) {
            if (text.equals(".") || text.equals(" ")) {
                int i;
                for (i = 0; i < 4; i++) {
                    if (ipFields[i] == this) {
                        break;
                    }
                }

                if (++i < 4) {
                    ipFields[i].requestFocus();
                }
                return;
            }

            try {
                IntegerUtils.parseInt(text);
            } catch (FNumberFormatException ex) {
                return;
            }

            super.replaceSelection(text);
        }
    }

    /**
     * Keeps a box holding at most three digits with a value of 0..255, moving input on to the next
     * box when a number would grow too large.
     */
    private final class IPFieldDocument extends PlainDocument {
        public void insertString(int offs, String text, AttributeSet a) throws BadLocationException {

            if (text.equals(".") || text.equals(" ")) {
                int i;
                for (i = 0; i < 4; i++) {
                    if (ipFields[i].getDocument() == this) {
                        break;
                    }
                }

                if (++i < 4) {
                    ipFields[i].requestFocus();
                }
                return;
            }

            // The candidate text is the current content with the insertion applied and trimmed; if
            // that is empty, the insertion is accepted as it is.
            String newText = new StringBuilder(getText(0, getLength())).insert(offs, text).toString().trim();
            if (newText.equals("")) {
                super.insertString(offs, text, a);
                return;
            }

            try {
                int ival = IntegerUtils.parseInt(newText);
                // Too large or too long moves on: typing "6" into "25" gives 256, so focus moves
                // to the next box and its text becomes "6". Typing "1" into "123" gives "1231" and
                // likewise moves on.
                if (ival >= 256 || newText.length() > 3) {
                    // If the new number gets too long or too large,
                    // we move to the next field and put the inserted text there
                    int i;
                    for (i = 0; i < 4; i++) {
                        if (ipFields[i].getDocument() == this) {
                            break;
                        }
                    }

                    if (++i < 4) {
                        ipFields[i].requestFocus();
                        // Replaces the whole content of the next box, and the new text passes
                        // through that box's own document checks.
                        ipFields[i].setText(text);
                    }
                    return;
                } else if (ival < 0 || ival > 255) {
                    return;
                }
            } catch (FNumberFormatException ex) {
                return;
            }
            super.insertString(offs, text, a);
        }
    }

    /**
     * Checks single-field text as the user types: dot-separated numbers of 0..255, no empty part
     * between dots, and at most three dots.
     */
    private final class IPDocument extends PlainDocument {
        public void insertString(int offs, String text, AttributeSet a) throws BadLocationException {
            // When the candidate is empty after trimming, the insertion is dropped.
            if (!internalSet) {
                String newText = new StringBuilder(getText(0, getLength())).insert(offs, text).toString().trim();
                if (newText.equals("")) {
                    return;
                }

                // Dots come back as separate tokens; previusTokenDot starts true, so a leading dot
                // or two dots in a row are rejected.
                StringTokenizer st = new StringTokenizer(newText, ".", true);
                int dotCount = 0;
                boolean previusTokenDot = true;
                // The loop stops once a fourth dot is read, which then fails the dotCount check
                // below.
                while (st.hasMoreTokens() && dotCount < 4) {
                    String token = st.nextToken();
                    if (token.equals(".")) {
                        if (previusTokenDot) {
                            // do not allow zero-length numbers between dots
                            return;
                        }
                        dotCount++;
                        previusTokenDot = true;
                    } else {
                        previusTokenDot = false;
                        try {
                            int ival = IntegerUtils.parseInt(token);
                            if (ival >= 256 || ival < 0) {
                                return;
                            }
                        } catch (FNumberFormatException ex) {
                            return;
                        }
                    }
                }
                if (!st.hasMoreTokens() && dotCount < 4) {
                    super.insertString(offs, text, a);
                }
            } else {
                super.insertString(offs, text, a);
            }
        }
    }
}
