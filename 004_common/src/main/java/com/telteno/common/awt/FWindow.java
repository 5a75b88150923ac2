/*
 * Swing JWindow whose static initializer runs UiUtils.installUiPatches once when the class loads,
 * before the first window exists. Each constructor passes its arguments straight to the matching
 * JWindow constructor.
 */
package com.telteno.common.awt;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Window;

import javax.swing.JWindow;

public class FWindow extends JWindow
{
    static
    {
        UiUtils.installUiPatches();
    }

    public FWindow()
    {
    }

    public FWindow(final GraphicsConfiguration gc)
    {
        super(gc);
    }

    public FWindow(final Frame owner)
    {
        super(owner);
    }

    public FWindow(final Window owner)
    {
        super(owner);
    }

    public FWindow(final Window owner, final GraphicsConfiguration gc)
    {
        super(owner, gc);
    }
}
