/*
 * Combo box model built empty, from a list or from an array; the list constructor copies the items
 * into the Vector that DefaultComboBoxModel takes.
 */
package com.telteno.common.awt;

import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Model of {@link FComboBox}.
 */
public class FComboBoxModel extends DefaultComboBoxModel
{
    public FComboBoxModel()
    {
        super();
    }

    public FComboBoxModel(List<? extends Object> items)
    {
        super(new Vector<Object>(items));
    }

    public FComboBoxModel(Object[] items)
    {
        super(items);
    }
}
