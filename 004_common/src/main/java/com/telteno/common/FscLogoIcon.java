/*
 * Icon that paints a logo over a background icon and reports only the background's size as its
 * own.
 */
package com.telteno.common;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * FSC logo icon.
 */
public final class FscLogoIcon implements Icon
{
	private final int bottomIndent;

	private final Icon backgroundIcon;

	private final Icon logoIcon;

	public FscLogoIcon(Icon backgroundIcon, Icon logoIcon, int bottomIndent)
	{
		this.backgroundIcon = backgroundIcon;
		this.logoIcon = logoIcon;
		this.bottomIndent = bottomIndent;
	}

	public int getIconHeight()
	{
		return backgroundIcon.getIconHeight();
	}

	public int getIconWidth()
	{
		return backgroundIcon.getIconWidth();
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		backgroundIcon.paintIcon(c, g, x, y);
		// The logo is placed against the component's size, not this icon's, so its position
		// follows the component.
		logoIcon.paintIcon(c, g, getLogoIconXPos(c, x), getLogoIconYPos(c, y));
	}

	private int getLogoIconXPos(Component c, int x)
	{
		// centers the logo horizontally within the component
		if (c.getWidth() > logoIcon.getIconWidth()) {
			// Example: component width 100 and logo width 30 give x + 35.
			return x + ((c.getWidth() - logoIcon.getIconWidth()) >> 1);
		}
		return x;
	}

	private int getLogoIconYPos(Component c, int y)
	{
		// Puts the logo's bottom bottomIndent pixels above the component's bottom; height 100,
		// logo 20 and indent 11 give y + 69. A component that is too short gets the logo at y.
		if (c.getHeight() > logoIcon.getIconHeight() + bottomIndent) {
			return y + c.getHeight() - (logoIcon.getIconHeight() + bottomIndent);
		}
		return y;
	}

}
