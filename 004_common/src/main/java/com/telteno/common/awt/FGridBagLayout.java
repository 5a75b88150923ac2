package com.telteno.common.awt;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Grid bag layout that takes the insets of {@link FGridBagConstraints} from their top, left,
 * bottom and right fields.
 */
public class FGridBagLayout extends GridBagLayout
{
    /**
     * One instance shared by all callers; the layout copies it on add, so callers that keep the
     * constraints must clone them.
     */
    private static final FGridBagConstraints SHARED_CONSTRAINTS = new FGridBagConstraints();

    /**
     * Returns the shared constraints reset to the GridBagConstraints defaults.
     */
    public static FGridBagConstraints getDefaultSharedConstraints()
    {
        return getSharedConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0, 0, 0);
    }

    /**
     * Returns the shared constraints set to the given values.
     */
    public static FGridBagConstraints getSharedConstraints(int gridx, int gridy,
            int gridwidth, int gridheight, double weightx, double weighty, int anchor, int fill,
            int top, int left, int bottom, int right)
    {
        // Each call overwrites the previous values, so take the constraints just before add.
        FGridBagConstraints c = SHARED_CONSTRAINTS;
        c.gridx = gridx;
        c.gridy = gridy;
        c.gridwidth = gridwidth;
        c.gridheight = gridheight;
        c.weightx = weightx;
        c.weighty = weighty;
        c.anchor = anchor;
        c.fill = fill;
        c.top = top;
        c.left = left;
        c.bottom = bottom;
        c.right = right;
        // ipadx and ipady are reset because callers cannot pass them.
        c.ipadx = 0;
        c.ipady = 0;
        return c;
    }

    @Override
    public void setConstraints(Component comp, GridBagConstraints constraints)
    {
        // Plain GridBagConstraints keep their own insets.
        if (constraints instanceof FGridBagConstraints)
        {
            // Works on a clone so the shared constraints stay untouched; setting insets on them
            // would carry over to later callers.
            FGridBagConstraints c = ((FGridBagConstraints) constraints).clone();
            // The top, left, bottom and right fields replace any insets set directly.
            c.insets = new Insets(c.top, c.left, c.bottom, c.right);
            constraints = c;
        }
        super.setConstraints(comp, constraints);
    }
}
