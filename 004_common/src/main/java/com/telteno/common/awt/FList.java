package com.telteno.common.awt;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * List with the UI patches installed.
 */
public class FList extends JList
{
    static
    {
        // Runs once when the class loads, before any list is built.
        UiUtils.installUiPatches();
    }

    public FList(ListModel model)
    {
        super(model);
    }
}
