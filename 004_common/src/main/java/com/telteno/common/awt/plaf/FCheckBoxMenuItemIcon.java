package com.telteno.common.awt.plaf;

import com.telteno.common.awt.EmptyIcon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Check icon of a check box or radio button menu item that has an icon of its own: the icon is
 * always painted, and a frame around it shows that the item is selected.
 */
final class FCheckBoxMenuItemIcon extends EmptyIcon {

	FCheckBoxMenuItemIcon(int height, int width, Icon icon) {
		super(height, width, icon);
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		super.paintIcon(c, g, x, y);
		// Only buttons have a selected state; other components get no frame.
		if (c instanceof AbstractButton && ((AbstractButton) c).isSelected()) {
			g.setColor(UIManager.getColor("controlShadow"));
			// drawRect covers width + 1 by height + 1 pixels, so the minus ones keep the frame
			// inside the icon.
			g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
		}
	}
}
