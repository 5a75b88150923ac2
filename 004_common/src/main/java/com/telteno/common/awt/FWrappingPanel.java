/*
 * Lays out a fixed list of components in rows on a grid bag, wrapping to a new row when the
 * panel's current width runs out. doLayout counts down needValidate. On the first two passes it
 * re-adds each visible component with new grid positions, lays out and validates the parent. The
 * next pass only lays out and resets the counter to 2.
 */
package com.telteno.common.awt;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This panel always knows which components belong to it and organizes them
 * in one or more centered rows depending on available width.
 */
public class FWrappingPanel extends FPanel
{

    private final List<Component> components;

    private final int minCountWidth;

    /**
     * Counts the rebuild passes left, limiting rebuilds to two before a plain layout pass.
     */
    private int needValidate = 2;

    public FWrappingPanel(final int minCountWidth, final Collection<? extends Component> buttons)
    {
        super(new FGridBagLayout());
        this.minCountWidth = minCountWidth;
        this.components = new ArrayList<Component>(buttons);
    }

    public void doLayout()
    {
        if (needValidate-- > 0)
        {
            FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
            gbc.gridx = -1;
            gbc.gridy = 0;
            gbc.weightx = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.left = 5;
            gbc.right = 5;
            gbc.top = 5;
            gbc.bottom = 5;
            int minWidth = 0;
            int maxWidth = this.getSize().width;
            int countWidth = 0;
            int maxCountWidth = 0;
            for (Component component : components)
            {
                if (component.isVisible())
                {
                    int buttonWidth = component.getMinimumSize().width;
                    // A row breaks only once it holds at least minCountWidth components and the
                    // next one, plus 10 pixels of insets, would pass the width. Example: width
                    // 200, minCountWidth 1 and 80-pixel components give running widths 90, then
                    // 180, then 270 > 200, which puts the third at gridx 0, gridy 1.
                    if ((countWidth >= minCountWidth) && (minWidth + buttonWidth + 10 > maxWidth))
                    {
                        minWidth = buttonWidth + 10;
                        gbc.gridx = 0;
                        if (countWidth > maxCountWidth)
                        {
                            maxCountWidth = countWidth;
                        }
                        countWidth = 0;
                        gbc.gridy++;
                    }
                    else
                    {
                        minWidth = minWidth + buttonWidth + 10;
                        gbc.gridx++;
                    }
                    countWidth++;
                    // Re-adding an existing child replaces its constraints with the current grid
                    // position.
                    add(component, gbc);
                }
            }
            super.doLayout();
            if (this.getParent() != null)
            {
                this.getParent().validate();
            }
        }
        else
        {
            super.doLayout();
            needValidate = 2;
        }
    }
}
