package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.BreakIterator;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Shows multi-line text in labels, word-wrapped to the maximum width.
 */
public class MultiLineLabel extends FScrollPane
{
    public static final double DEFAULT_PROPORTION_WIDTH = 0.4;
    public static final double DEFAULT_PROPORTION_HEIGHT = 1.0;
    
    /**
     * Non-breakable hyphen, which is shown as the normal 0x2D (hyphen/minus) hyphen in labels.
    */
    private static final char NONBREAKABLE_HYPHEN = 0x2011;

    private int maxHeight = 0;
    private int maxWidth = 0;
    private int maxTextHeight = 0;
    private int maxTextWidth = 0;
    /**
     * Width of the widest source line before wrapping; getPreferredSize caps it at maxWidth.
     */
    private int maxTextWidthNoWrap = 0;
    private String currentText = null;
    private boolean isScrollingAllowed = false;
    protected final JPanel messagePanel = new FPanel();
    private BreakIterator lb = null;
    protected Color foregroundColor = null;
    protected Color backgroundColor = null;

    /**
     * Shows multi-line text in labels, word-wrapped to the maximum width.
     * 
     * @param maxWidth maximum width of component.
     * If maximumWidth &lt;= 0, defaults to 40% of screen.     
     * @param maxHeight maximum height of component.
     * If maximumHeight &lt;= 0, defaults to screen maximum height.
     */
    public MultiLineLabel(int maxWidth, int maxHeight)
    {
        super();
        foregroundColor = getForeground();
        backgroundColor = getBackground();
        if (maxWidth <= 0)
        {
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            Rectangle bounds = env.getMaximumWindowBounds();
            maxWidth = (int)(bounds.width*DEFAULT_PROPORTION_WIDTH);
        }
        this.maxWidth = maxWidth;

        if (maxHeight <= 0)
        {
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            Rectangle bounds = env.getMaximumWindowBounds();
            maxHeight = bounds.height;
        }
        this.maxHeight = maxHeight;

        messagePanel.setLayout(new FGridBagLayout());
        getViewport().add(messagePanel);
        addListeners();
    }

    /**
     * Shows multi-line text in labels, word-wrapped to the maximum width.
     * @param propotrionWidth proportion of screen width you need.
     * @param propotrionHeight proportion of screen height you need.
     */
    public MultiLineLabel(double propotrionWidth, double propotrionHeight)
    {
        this(0, 0);

        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle bounds = env.getMaximumWindowBounds();
        
        // Overwrites the defaults chosen in this(0, 0), e.g. 0.4 of a 1920-pixel-wide area gives
        // 768.
        maxWidth = (int)(bounds.width*propotrionWidth);
        maxHeight = (int)(bounds.height*propotrionHeight);
    }

    /**
     * Shows multi-line text in labels, word-wrapped to the maximum width.
     * 
     * @param text text to show.
     * @param maxWidth maximum width of component.
     * If maximumWidth &lt;= 0, defaults to 40% of screen.     
     * @param maxHeight maximum height of component.
     * If maximumHeight &lt;= 0, defaults to screen maximum height.
     */
    public MultiLineLabel(Object text, int maxWidth, int maxHeight)
    {
        this(maxWidth, maxHeight);
        String textStr = text == null? null: text.toString();
        setText(textStr);
    }

    /**
     * Shows multi-line text in labels, word-wrapped to the maximum width.
     * 
     * @param text text to show.
     * @param maxWidth maximum width of component.
     * If maximumWidth &lt;= 0, defaults to 40% of screen.     
     * @param maxHeight maximum height of component.
     * If maximumHeight &lt;= 0, defaults to screen maximum height.
     * @param name component name.
     */

    public MultiLineLabel(Object text, int maxWidth, int maxHeight, String name)
    {
        this(maxWidth, maxHeight);
        String textStr = text == null? null: text.toString();
        setText(textStr);
        setName(name);
    }
    
    /**
     * Shows multi-line text in labels, word-wrapped to the maximum width.
     * @param text text to show.
     * @param propotrionWidth proportion of screen width you need.
     * @param propotrionHeight proportion of screen height you need.
     */
    public MultiLineLabel(Object text, double propotrionWidth, double propotrionHeight)
    {
        this(propotrionWidth, propotrionHeight);
        String textStr = text == null? null: text.toString();
        setText(textStr);
    }

    /**
     * Shows multi-line text in labels, word-wrapped to the maximum width.
     * @param text text to show. By default WordWrapping is enabled.
     */
    public MultiLineLabel(Object text)
    {
        this(text, DEFAULT_PROPORTION_WIDTH, DEFAULT_PROPORTION_HEIGHT);
    }

    public void setScrollingAllowed(boolean isScrollingAllowed)
    {
        this.isScrollingAllowed = isScrollingAllowed;
        setVerticalScrollBarPolicy(isScrollingAllowed? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED: ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        setHorizontalScrollBarPolicy(isScrollingAllowed? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED: ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }
    
    public int resizeWidth(int width)
    {
        setText(currentText, width);
        return getPreferredSize().height;
    }
    
    public final String getText()
    {
        return currentText;
    }
    
    public final void setText(String text)
    {
        setText(text, maxWidth);
    }


    public final void setText(String text, int maxWidth)
    {
        messagePanel.removeAll();
        maxTextWidth = 0;
        // Kept so that re-wrapping the same text, as on resize, never shrinks below its earlier height.
        int savedTextHeight = maxTextHeight;
        maxTextHeight = 0;

        if (text != null)
        {

            FGridBagConstraints gc = FGridBagLayout.getDefaultSharedConstraints();

            gc.gridy = 0;
            gc.weightx = 1.0;
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.fill = GridBagConstraints.NONE;

            FontMetrics fm = getFontMetrics(UIManager.getFont("Label.font"));
            
            // Wraps only when the text is wider than maxWidth or contains a newline; otherwise it
            // becomes one label.
            if ((maxWidth > 0 && fm.stringWidth(text) > maxWidth) || (text.indexOf('\n') != -1))
            {

            
                int wordIndex = 0;
                int currentLine = -1;
                if (lb == null)
                    lb = BreakIterator.getLineInstance();
            
                // Newlines are returned as tokens, so two newlines in a row give an empty line.
                StringTokenizer st = new StringTokenizer(text, "\n", true);
                boolean isPreviousLineBreaker = true;
            
                while (st.hasMoreTokens())
                {
                    String breakedString = st.nextToken();
                    if (breakedString.startsWith("\n"))
                    {
                        // Only a newline that directly follows another newline, or starts the
                        // text, adds an empty label.
                        if (isPreviousLineBreaker)
                        {
                            // The last row takes the extra vertical space, so rows stay at the
                            // top.
                            if (!st.hasMoreTokens())
                                gc.weighty = 1.0;
                            addLabel("", gc, fm);
                            gc.gridy++;
                        }
                        isPreviousLineBreaker = true;
                    }
                    else
                    {
                        isPreviousLineBreaker = false;
                        int strWidth = fm.stringWidth(breakedString);
                        if (strWidth > maxTextWidthNoWrap)
                            maxTextWidthNoWrap = strWidth;
                        if (strWidth > maxWidth)
                        {
                        
                            lb.setText(breakedString);
                            // wordIndex trails one break behind currentLine, so when the text up
                            // to currentLine is too wide, the line ends at the break before it.
                            wordIndex = lb.following(0);
                            int nextWordIndex = 0;
                            while ((currentLine = lb.next()) != -1)         
                            {
                                if (fm.stringWidth(breakedString.substring(nextWordIndex, currentLine).trim()) > maxWidth)
                                { 
                                    addLabel(breakedString.substring(nextWordIndex, wordIndex).trim(), gc, fm);

                                    gc.gridy++;
                                    nextWordIndex = wordIndex;
                                }
                                wordIndex = currentLine;
                            }
                        
                            // Adds what remains after the last wrapped line, unless it is only
                            // spaces.
                            if (breakedString.substring(nextWordIndex).trim().length() > 0)
                            {
                                if (!st.hasMoreTokens())
                                    gc.weighty = 1.0;
                                addLabel(breakedString.substring(nextWordIndex).trim(), gc, fm);
                                gc.gridy++;
                            }
                        }
                        else
                        {
                            if (!st.hasMoreTokens())
                                gc.weighty = 1.0;
                            addLabel(breakedString, gc, fm);
                            gc.gridy++;
                        }
                    }
                }
            
            }
            else
            {
                maxTextWidthNoWrap = fm.stringWidth(text);
                gc.weighty = 1.0;
                gc.anchor = GridBagConstraints.WEST;
                addLabel(text, gc, fm);
            } 
        }

        // Only for unchanged text; a new text keeps the height just computed.
        if (savedTextHeight > maxTextHeight && text != null && text.equals(currentText))
            maxTextHeight = savedTextHeight;

        
        
        currentText = text;
        
    }

    
    // non-breaking hyphens are shown as normal hyphens
    protected void addLabel(String string, FGridBagConstraints gc, FontMetrics fm)
    {
        String changedString = string.replace(NONBREAKABLE_HYPHEN, '-');
        FLabel addLabel = new FLabel(changedString);
        addLabel.setForeground(foregroundColor);
        addLabel.setOpaque(false);

        // Empty lines get the height of one text line
        if (string.trim().length() == 0)
            addLabel.setPreferredSize(new Dimension(1, fm.getHeight()));
    
        // Each row adds its height plus one pixel; e.g. three 16-pixel rows give 51.
        Dimension size = addLabel.getPreferredSize();                
        if (size.width > maxTextWidth)
            maxTextWidth = size.width;
        maxTextHeight += size.height+1;
        messagePanel.add(addLabel, gc);
    }
    
    public void setForeground(Color foreground)
    {
        foregroundColor = foreground;
        super.setForeground(foreground);
        // messagePanel is null while the superclass constructor runs and may call this.
        if (messagePanel != null && foreground != null)
        {
            messagePanel.setForeground(foreground);
            Component[] children = messagePanel.getComponents();
            for (int i = children.length; --i >= 0;)
            {
                children[i].setForeground(foreground);
            }
        }
    }

    public void setBackground(Color background)
    {
        backgroundColor = background;
        super.setBackground(background);
        if (messagePanel != null && background != null)
            messagePanel.setBackground(background);
    }

    public void setOpaque(boolean isOpaque)
    {
        super.setOpaque(isOpaque);
        getViewport().setOpaque(isOpaque);
        if (messagePanel != null)
            messagePanel.setOpaque(isOpaque);
    }

    public void paint(Graphics g)
    {
        // With no colours set, the parent's colours are taken again on each paint.
        if (backgroundColor == null && getParent() != null)
            messagePanel.setBackground(getParent().getBackground());

        if (foregroundColor == null && getParent() != null)
            messagePanel.setForeground(getParent().getForeground());
        super.paint(g);
    }

    public Dimension getPreferredSize()
    {
        int width = maxTextWidthNoWrap;
        int height = maxTextHeight;
        if (width > maxWidth)
            width = maxWidth;
        if (height > maxHeight)
            height = maxHeight;

        Border border = getBorder();
        
        if (border != null)
        {
            Insets insets = border.getBorderInsets(this);
            width += insets.left + insets.right;
            height += insets.top + insets.bottom;
        }
        
        return new Dimension(width, height);
    }

    public Dimension getMinimumSize()
    {
        // Without scrolling, the minimum is the full text size, so no text gets cut off.
        return isScrollingAllowed? super.getMinimumSize(): new Dimension(maxTextWidth, maxTextHeight);
    }

    public void updateUI()
    {
        super.updateUI();
        LookAndFeel.installColorsAndFont(this, "Label.background", "Label.foreground", "Label.font");
        setOpaque(false);
        Border emptyBorder = BorderFactory.createEmptyBorder();

        setBorder(emptyBorder);
        setViewportBorder(emptyBorder);
    }

    private void addListeners()
    {
    
        // PropertyChangeListener that listens for 'enabled' property changed and if it happens then
        // all labels inside the panel are also notified.
        addPropertyChangeListener(new PropertyChangeListener()
        {
        
            public void propertyChange(PropertyChangeEvent evt)
            {
                Object value = evt.getNewValue();
                if (evt.getPropertyName().equals("enabled") && value != null && (value instanceof Boolean))
                {
                    boolean enabled = ((Boolean)value).booleanValue();
                    Component[] labels = messagePanel.getComponents();
                    for (int i = labels.length; --i >= 0;)
                    {
                        labels[i].setEnabled(enabled);
                    }
                }
            }
        });
        
    }

    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        // Re-wraps to the actual width on every layout; a width of zero is skipped.
        if (width > 0)
            resizeWidth(width);
    }
}
