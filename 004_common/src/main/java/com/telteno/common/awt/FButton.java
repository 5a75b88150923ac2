/*
 * Swing button that can size itself from its font instead of the look and feel. When fixedSize is
 * set, minimum, preferred and maximum size are all the same, a width derived from an average
 * character width and widened in steps to fit the text and any icon. Constructors narrow the side
 * margins and turn off input methods. Under the Metal look and feel a shared focus listener makes
 * a focused default-capable button the root pane's default button. Loading the class installs UI
 * patches, and createButtonsPanel lays buttons out in a row.
 */
package com.telteno.common.awt;

import com.telteno.common.util.Resources;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public class FButton extends JButton
{
    public static enum Name
    {
        /**
         * Labels are read from resources once, when the enum is initialized.
         */
        OK(Resources.get("ok")), CANCEL(Resources.get("cancel"));

        private final String name;

        private Name(String aName)
        {
            name = aName;
        }

        public String getName()
        {
            return name;
        }
    }

    static
    {
        UiUtils.installUiPatches();
    }

    private static final String SAMPLE_STRING = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_`~!@#$%^&*()=+[]{},./<>?;':\"\\|";

    /**
     * The strut in column 0 has the only non-zero horizontal weight, so it takes all extra width
     * and the buttons follow it in argument order at the right end of the panel.
     */
    public static final FPanel createButtonsPanel(FButton... aButtons)
    {
        FPanel buttonsPanel = new FPanel(new FGridBagLayout());
        FPanel strut = new FPanel();
        buttonsPanel.add(strut, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));

        for (FButton button : aButtons)
        {
            buttonsPanel.add(button, FGridBagLayout.getSharedConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, 0, 0, 5, 0, 0));
        }
        return buttonsPanel;
    }
    private boolean fixedSize;

    public FButton()
    {
        this(true);
    }

    public FButton(boolean fixedSize)
    {
        this(null, -1, null, fixedSize);
    }

    public FButton(Name aName)
    {
        this(aName.getName());
    }

    public FButton(String aText)
    {
        this(aText, -1);
    }

    public FButton(String text, int aMnemonic)
    {
        this(text, aMnemonic, null);
    }

    public FButton(String text, String aName)
    {
        this(text, -1, aName);
    }

    public FButton(String text, int aMnemonic, String aName)
    {
        this(text, aMnemonic, aName, true);
    }

    public FButton(String text, int aMnemonic, String aName, boolean fixedSize)
    {
        super(text);
        setMnemonic(aMnemonic);
        setName(aName);
        // The field starts false, so passing true here stores it; the button has no parent yet, so
        // no relayout happens.
        setFixedSize(fixedSize);
        Insets margin = getMargin();
        // Side margins are cut to a third with integer division, e.g. 14 becomes 4.
        setMargin(new Insets(margin.top, margin.left / 3, margin.bottom, margin.right / 3));
        enableInputMethods(false);
    }

    /**
     * Changing the flag asks the parent to lay out again, because this button's reported sizes
     * change.
     */
    public void setFixedSize(boolean aValue)
    {
        if (fixedSize != aValue)
        {
            fixedSize = aValue;
            Container parent = getParent();
            if (parent != null)
            {
                parent.invalidate();
                if (parent instanceof JComponent)
                {
                    ((JComponent) parent).revalidate();
                }
                else
                {
                    parent.validate();
                }
            }
        }
    }

    public boolean isFixedSize()
    {
        return fixedSize;
    }

    public Dimension getMinimumSize()
    {
        if (!fixedSize)
        {
            return super.getMinimumSize();
        }

        Font font = getFont();
        if (font == null)
        {
            return super.getMinimumSize();
        }

        FontMetrics fm = getFontMetrics(font);
        if (fm == null)
        {
            return super.getMinimumSize();
        }

        // Average character width over a fixed sample string, at least 1 so the growth step below
        // is never zero.
        int sumWidth = fm.stringWidth(SAMPLE_STRING);
        int charW = Math.max(sumWidth / SAMPLE_STRING.length(), 1);
        int charH = fm.getHeight();
        Insets insets = getInsets();

        int w = (int) (charW * 12.5);
        int minw = 0;
        if (getText() != null)
        {
            minw = fm.stringWidth(getText());
        }
        int increment = (int) (charW * 2.5);

        // Width grows in steps of 2.5 characters until the text fits; e.g. charW 7 gives base 87
        // and step 17, so a 120-pixel text yields 87, 104, 121.
        while (w < minw)
        {
            w += increment;
        }

        int h = charH;
        Icon icon = getIcon();
        // An icon raises the height to its own if taller and adds its width plus the icon-text
        // gap.
        if (icon != null)
        {
            int iconHeight = icon.getIconHeight();
            if (iconHeight > h)
            {
                h = iconHeight;
            }
            w += icon.getIconWidth() + getIconTextGap();
        }

        return new Dimension(w + insets.left + insets.right, h + insets.top + insets.bottom);
    }

    public Dimension getPreferredSize()
    {
        if (!fixedSize)
        {
            return super.getPreferredSize();
        }
        return getMinimumSize();
    }

    public Dimension getMaximumSize()
    {
        if (!fixedSize)
        {
            return super.getMaximumSize();
        }
        return getMinimumSize();
    }

    public void updateUI()
    {
        super.updateUI();

        LookAndFeel laf = UIManager.getLookAndFeel();
        if (laf != null)
        {
            // The listener is static and shared by every FButton, created lazily on first use;
            // other look and feels remove it.
            String lafID = laf.getID();
            if (lafID != null && lafID.equals("Metal"))
            {
                addFocusListener(getDefButtonFixListener());
            }
            else if (defButtonFixListener != null)
            {
                removeFocusListener(defButtonFixListener);
            }

            if (UiUtils.isWinXPLF())
            {
                setOpaque(false);
            }
        }
    }

    private static FocusListener defButtonFixListener = null;

    private static FocusListener getDefButtonFixListener()
    {
        if (defButtonFixListener == null)
        {
            defButtonFixListener = new FocusAdapter()
            {
                // Casting the source holds because this listener is only added by
                // FButton.updateUI.
                public void focusGained(FocusEvent e)
                {
                    FButton button = (FButton) e.getSource();
                    if (button.isDefaultCapable())
                    {
                        JRootPane root = button.getRootPane();
                        if (root != null)
                        {
                            root.setDefaultButton(button);
                            button.repaint();
                        }
                    }
                }
            };
        }
        return defButtonFixListener;
    }
}
