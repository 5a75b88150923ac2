package com.telteno.common.awt;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Label that paints its text with the "textAntialiasing" hint of the UI patches and can show its
 * text underlined, as {@link Link} does.
 */
public class FLabel extends JLabel
{
    static
    {
        // Runs once when the class loads, so every FLabel is built with the patches installed.
        UiUtils.installUiPatches();
    }

    private boolean underlined;

    public FLabel()
    {
        super();
    }

    public FLabel(String text)
    {
        super(text);
    }

    public FLabel(Icon icon)
    {
        super(icon);
    }

    /**
     * @param underlined whether the text is drawn underlined
     */
    public FLabel(String text, boolean underlined)
    {
        super(text);
        this.underlined = underlined;
        // Sets the font again now that underlined is true, so the underline is applied.
        setFont(getFont());
    }

    public FLabel(String text, Icon icon, int horizontalAlignment)
    {
        super(text, icon, horizontalAlignment);
    }

    public void setFont(Font font)
    {
        // Called by the superclass constructor too, before underlined is set.
        if (underlined && font != null)
        {
            // deriveFont keeps size and style and adds only the underline attribute.
            font = font.deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE,
                    TextAttribute.UNDERLINE_ON));
        }
        super.setFont(font);
    }

    public void paintComponent(Graphics g)
    {
        // Null when no hint is set; the text is then painted with the graphics' own hint.
        Object antialiasing = UIManager.get("textAntialiasing");
        if (antialiasing != null && g instanceof Graphics2D)
        {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, antialiasing);
        }
        super.paintComponent(g);
    }
}
