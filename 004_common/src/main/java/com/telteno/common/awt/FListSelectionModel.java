package com.telteno.common.awt;

import javax.swing.DefaultListSelectionModel;

/**
 * Row selection model of {@link FTable}.
 */
public class FListSelectionModel extends DefaultListSelectionModel
{
}
