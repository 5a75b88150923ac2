/*
 * Compact FButton with text from the "..." resource, zero margins, no focus painting and fixed
 * size turned off.
 */
package com.telteno.common.awt;

import com.telteno.common.util.Resources;

import java.awt.Insets;

/**
 * Browse button.
 */
public class BrowseButton extends FButton
{
	public BrowseButton()
	{
		this(null);
	}

	public BrowseButton(String name)
	{
		super(Resources.get("..."), name);
		setFixedSize(false);
		setFocusPainted(false);
		setMargin(new Insets(0, 0, 0, 0));
	}
}
