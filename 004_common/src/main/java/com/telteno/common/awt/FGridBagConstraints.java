package com.telteno.common.awt;

import java.awt.GridBagConstraints;

/**
 * Grid bag constraints whose insets are given as the plain fields top, left, bottom and right.
 * {@link FGridBagLayout} turns them into the insets when a component is added.
 */
public class FGridBagConstraints extends GridBagConstraints
{
    public int top;
    public int left;
    public int bottom;
    public int right;

    @Override
    public FGridBagConstraints clone()
    {
        // The four inset fields are primitives, so the inherited clone copies them.
        return (FGridBagConstraints) super.clone();
    }
}
