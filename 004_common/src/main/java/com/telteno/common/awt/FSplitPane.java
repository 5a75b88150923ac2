package com.telteno.common.awt;

import com.sun.java.swing.plaf.motif.MotifSplitPaneUI;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A custom JSplitPane that hides its divider when the divider size is set
 * to zero and allows setting the border of the divider.
 */
public class FSplitPane extends JSplitPane
{
    /**
     * The static block runs the UI patches before any split pane is built.
     */
    static
    {
        UiUtils.installUiPatches();
    }

    private Component currentDivider;

    public FSplitPane() { }

    /**
     * Creates a new FSplitPane instance.
     * @param newOrientation The orientation for new split pane: JSplitPane.HORIZONTAL_SPLIT, JSplitPane.VERTICAL_SPLIT
     */
    public FSplitPane(int newOrientation)
    {
        super(newOrientation);
    }

    /**
     * Creates a new FSplitPane instance.
     * @param newOrientation The orientation for new split pane: JSplitPane.HORIZONTAL_SPLIT, JSplitPane.VERTICAL_SPLIT
     * @param newContinuousLayout Specify, if the layout will be continuous
     */
    public FSplitPane(int newOrientation, boolean newContinuousLayout)
    {
        super(newOrientation, newContinuousLayout);
    }

    /**
     * Creates a new FSplitPane instance.
     * @param newOrientation The orientation for new split pane: JSplitPane.HORIZONTAL_SPLIT, JSplitPane.VERTICAL_SPLIT
     * @param newContinuousLayout Specify, if the layout will be continuous
     * @param newLeftComponent The left or top component (depends on orientation) of the created JSplitPane
     * @param newRightComponent The right or bottom component (depends on orientation) of the created JSplitPane
     */
    public FSplitPane(int newOrientation, boolean newContinuousLayout, Component newLeftComponent, Component newRightComponent)
    {
        super(newOrientation, newContinuousLayout, newLeftComponent, newRightComponent);
    }

    /**
     * Creates a new FSplitPane instance.
     * @param newOrientation The orientation for new split pane: JSplitPane.HORIZONTAL_SPLIT, JSplitPane.VERTICAL_SPLIT
     * @param newLeftComponent The left or top component (depends on orientation) of the created JSplitPane
     * @param newRightComponent The right or bottom component (depends on orientation) of the created JSplitPane
     */
    public FSplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent)
    {
        super(newOrientation, newLeftComponent, newRightComponent);
    }

    /* (non-Javadoc)
     * @see javax.swing.JSplitPane#addImpl(java.awt.Component, java.lang.Object, int)
     */
    public void addImpl(Component comp, Object constraints, int index)
    {
        // Remember the divider if caught
        if(constraints == JSplitPane.DIVIDER)
            currentDivider = comp;

        super.addImpl(comp, constraints, index);
    }

    /* (non-Javadoc)
     * @see javax.swing.JSplitPane#setDividerSize(int)
     */
    public void setDividerSize(int newSize)
    {
        // Visibility changes only when the size really changes: 0 hides the divider and any other
        // value shows it again.
        if(currentDivider != null && getDividerSize() != newSize)
        {
            // Hide the divider when its size is zero
            currentDivider.setVisible(newSize != 0);
        }
        // Call the superclass implementation
        super.setDividerSize(newSize);
    }

    /**
     * Sets a new border to the underlying divider.
     * @param border default divider border, if null
     */
    public void setDividerBorder(Border border)
    {
        SplitPaneUI ui = getUI();
        // Motif's split pane UI extends the basic one but is skipped, so a call under Motif does
        // nothing.
        if(ui instanceof BasicSplitPaneUI && !(ui instanceof MotifSplitPaneUI))
        {
            BasicSplitPaneUI splitUI = (BasicSplitPaneUI)ui;
            BasicSplitPaneDivider divider = splitUI.getDivider();

            // A null border lets the divider fall back to its default border.
            if(divider != null) {
                divider.setBorder(border);
            }
        }
    }
}
