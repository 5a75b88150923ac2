/*
 * Shows a borderless, non-focusable button that looks like a text link. An inner FLabel, which is
 * never added as a child, does all the painting and sizing. Text, icon, font and enabled state are
 * copied to that label whenever they change on the button. A listener on the button model sets the
 * label's colour to rolloverForeground while the mouse is over the link, and to the normal
 * foreground otherwise. The Action constructor also keeps the link's text and enabled state in
 * step with later changes to the action.
 */
package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows text link where when you move cursor over mouse, the text color will change to blue.
 */
public class Link extends JButton
{
    private final FLabel label = new FLabel(null, true);
    private Color rolloverForeground = Color.blue;
    
    /**
     * Shows text link where when you move cursor over mouse, the text color will change to blue.
     */
    public Link()
    {
        super();
        init();
    }
    
    /**
     * Shows text link where when you move cursor over mouse, the text color will change to blue.
     * @param text labeltext to show
     */
    public Link(String text)
    {
        super();
        setText(text);
        init();
    }

    /**
     * Shows text link where when you move cursor over mouse, the text color will change to blue.
     */
    public Link(Icon icon, String text)
    {
        super();
        setText(text);
        setIcon(icon);
        init();
    }

    /**
     * Creates link out of action.
     */
    public Link(final Action action)
    {
        super();
        // The cast assumes the action's NAME value is a String or null.
        setText((String) action.getValue(Action.NAME));
        setEnabled(action.isEnabled());
        init();
        addActionListener(action);
        
        // The action keeps a reference to this listener, which follows its NAME and enabled
        // changes from then on.
        action.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent event) 
            {
                String propertyName = event.getPropertyName();
                if (propertyName.equals(Action.NAME)) 
                    setText(String.valueOf(action.getValue(Action.NAME)));
                else if (propertyName.equals("enabled"))
                    setEnabled(action.isEnabled());
            }
        });
    }
    
    private void init()
    {
        // The default foreground is a dark blue (0, 0, 192), while the rollover colour defaults to
        // Color.blue.
        setForeground(new Color(0, 0, 192));
        setOpaque(false);
        setRolloverEnabled(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setFocusable(false);
        
        // Copies the state set before init, such as text from the constructors, to the label.
        // Later changes reach it through the overridden setters.
        label.setText(getText());
        label.setIcon(getIcon());
        label.setFont(getFont());
        setBorder(BorderFactory.createEmptyBorder());        
        
        addHierarchyListener(new HierarchyListener()
        {
            public void hierarchyChanged(HierarchyEvent e)
            {
                // Clears rollover once the link stops being shown, so it is not still highlighted
                // when it next appears.
                if (((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) && !isShowing())
                    getModel().setRollover(false);
            }
        });
        
        // Every model change, including rollover on and off, recomputes the label colour.
        getModel().addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                updateLinkColor();
            }
        });
    }

    protected void paintComponent(Graphics g)
    {
        // Paints the label in place of the button. This works because doLayout gives the label the
        // link's full bounds.
        label.paintComponent(g);
    }
    
    protected void paintBorder(Graphics g)
    {
        // Border is not painted
    }

    public void setText(String text)
    {
        super.setText(text);

        // The super constructor can call these overrides before the label field is assigned, so
        // each setter checks for null first.
        if (label != null)
            label.setText(text);
    }

    public void setIcon(Icon icon)
    {
        super.setIcon(icon);

        if (label != null)
            label.setIcon(icon);
    }

    public void setFont(Font font)
    {
        super.setFont(font);

        if (label != null)
            label.setFont(font);
    }

    public void setForeground(Color foreground)
    {
        super.setForeground(foreground);
        updateLinkColor();
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (label != null)
            label.setEnabled(enabled);
    }

    public Color getRolloverForeground()
    {
        return rolloverForeground;
    }

    public void setRolloverForeground(Color mouseOverColor)
    {
        this.rolloverForeground = mouseOverColor;
        updateLinkColor();
    }

    public void doLayout()
    {
        // Sizes the label to fill the whole link so that its painting covers the link.
        label.setBounds(0, 0, getWidth(), getHeight());
    }

    public Dimension getMinimumSize()
    {
        // Minimum, maximum and preferred sizes all equal the label's preferred size, so layouts
        // keep the link exactly at its text size.
        return getPreferredSize();
    }

    public Dimension getMaximumSize()
    {
        return getPreferredSize();
    }

    public Dimension getPreferredSize()
    {
        return label.getPreferredSize();
    }

    private void updateLinkColor()
    {
        if (label != null)
        {
            ButtonModel model = getModel();
            Color newColor = model.isRollover()? getRolloverForeground(): getForeground();
            label.setForeground(newColor);
        }      
    }
}
