package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

/**
 * CompoundIcon class knows how to paint a list of icons.
 */
public class CompoundIcon implements Icon
{
	/**
	 * The list is synchronized per call only, so loops over it can still see the size change
	 * between calls.
	 */
	private final List<Icon> icons = Collections.synchronizedList(new ArrayList<Icon>(1));

	/**
	 * Adds a sub icon.
	 *
	 * @param icon the sub icon to be added
	 */
	public final void addIcon(Icon icon)
	{
		icons.add(icon);
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof CompoundIcon)) {
			return false;
		}

		final CompoundIcon compoundIcon = (CompoundIcon) obj;
		if (icons.size() != compoundIcon.icons.size()) {
			return false;
		}

		// Two compound icons count as equal when their sub icons match by position in width and
		// height alone, not by identity.
		for (int i = icons.size(); --i >= 0;) {
			final Icon thisIcon = icons.get(i);
			final Icon icon = compoundIcon.icons.get(i);

			if ((thisIcon == null && icon != null) || (thisIcon != null && icon == null)) {
				return false;
			}

			if (icon != null || thisIcon != null) {
				if (icon.getIconHeight() != thisIcon.getIconHeight() || icon.getIconWidth() != thisIcon.getIconWidth()) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Returns the index of a sub icon that has painted into declared point or -1 if nothing.
	 * Caller is responsible for moving icon into correct spot.
	 *
	 * @param iconX compound icon's X position
	 * @param iconY compound icon's Y position
	 * @param x X position to be tested
	 * @param y Y position to be tested
	 *
	 * @return an index of a icon, that has painted into declared point. Return -1 if nothing was painted into this point.
	 */
	public final int getIconIndex(int iconX, int iconY, int x, int y)
	{
		// Sub icons are laid out left to right from iconX with no gaps, the same layout paintIcon
		// uses.
		final int iconsSize = icons.size();
		int curX = iconX;
		for (int i = 0; i < iconsSize; i++) {
			final Icon icon = icons.get(i);
			final int nextX = curX + icon.getIconWidth();

			if (x >= curX && x < nextX && y >= iconY && y < iconY + icon.getIconHeight()) {
				return i;
			}

			curX = nextX;
		}

		return -1;
	}

	public int getIconWidth()
	{
		int width = 0;
		for (int i = icons.size(); --i >= 0;) {
			final Icon icon = icons.get(i);
			if (icon != null) {
				width += icon.getIconWidth();
			}
		}
		return width;
	}

	public int getIconHeight()
	{
		int height = 0;
		// The height is that of the tallest sub icon, and null entries are skipped here, though
		// paintIcon does not skip them.
		for (int i = icons.size(); --i >= 0;) {
			final Icon icon = icons.get(i);
			if (icon != null) {
				final int iconHeight = icon.getIconHeight();
				if (iconHeight > height) {
					height = iconHeight;
				}
			}
		}
		return height;
	}

	public String toString()
	{
		return "CompoundIcon [ size = " + icons.size() + ']';
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		final int iconsSize = icons.size();
		for (int i = 0; i < iconsSize; i++) {
			final Icon icon = icons.get(i);
			icon.paintIcon(c, g, x, y);
			x += icon.getIconWidth();
		}
	}

}
