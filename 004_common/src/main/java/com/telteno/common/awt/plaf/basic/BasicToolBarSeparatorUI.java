/*
 * Draws a toolbar separator as an etched pair of lines, one darker and one brighter beside it,
 * spanning the toolbar's inner size across the toolbar's direction. Every method except createUI
 * casts the component to JToolBar.Separator, and paint and getPreferredSize also cast its parent
 * to JToolBar.
 */
package com.telteno.common.awt.plaf.basic;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicSeparatorUI;

public class BasicToolBarSeparatorUI extends BasicSeparatorUI {

	public static ComponentUI createUI(JComponent c) {
		return new BasicToolBarSeparatorUI();
	}

	protected void installDefaults(JSeparator s) {
		Dimension size = ((JToolBar.Separator) s).getSeparatorSize();
		// Only an unset size or one supplied by the look and feel is replaced, so a size set by
		// the application is kept.
		if (size == null || (size instanceof UIResource)) {
			size = (Dimension) UIManager.get("ToolBar.separatorSize");
			((JToolBar.Separator) s).setSeparatorSize(size);
		}
	}

	public void paint(Graphics g, JComponent c) {
		Dimension s = ((JToolBar.Separator) c).getSeparatorSize();
		Dimension ss = c.getParent().getSize();
		Insets i = c.getParent().getInsets();

		if (s != null) {
			if (((JToolBar) c.getParent()).getOrientation() == JToolBar.VERTICAL) {
				// Each translation is undone afterwards so the origin of the shared Graphics is
				// left unchanged.
				g.translate(0, s.height / 2);
				g.setColor(c.getBackground().darker());
				g.drawLine(0, 0, ss.width - i.left - i.right, 0);
				g.setColor(c.getBackground().brighter());
				g.drawLine(0, 1, ss.width - i.left - i.right, 1);
				g.translate(0, -s.height / 2);
			} else {
				// Centers the line pair: a separator width of 10 gives 4, so the dark line is
				// drawn at x 4 and the light line at x 5.
				int translateX = s.width / 2 - 1;
				g.translate(translateX, 0);
				g.setColor(c.getBackground().darker());
				g.drawLine(0, 0, 0, ss.height - i.top - i.bottom);
				g.setColor(c.getBackground().brighter());
				g.drawLine(1, 0, 1, ss.height - i.top - i.bottom);
				g.translate(-translateX, 0);
			}
		}
	}

	public Dimension getPreferredSize(JComponent c) {
		Dimension size = ((JToolBar.Separator) c).getSeparatorSize();
		int width;
		int height;

		if (size != null) {
			Dimension parentSize = c.getParent().getSize();
			Insets parentInsets = c.getParent().getInsets();

			if (((JToolBar) c.getParent()).getOrientation() == JToolBar.VERTICAL) {
				// For example, a toolbar 40 pixels wide with insets of 2 on each side gives a
				// width of 33.
				width = parentSize.width - parentInsets.left
						- parentInsets.right - 3;
				height = size.getSize().height;
			} else {
				width = size.getSize().width;
				height = parentSize.height - parentInsets.top
						- parentInsets.bottom - 2;
			}
		} else {
			height = width = 0;
		}

		return new Dimension(width, height);
	}

	/**
	 * Minimum and maximum equal the preferred size, so layouts can neither stretch nor shrink the
	 * separator.
	 */
	public Dimension getMinimumSize(JComponent c) {
		return getPreferredSize(c);
	}

	public Dimension getMaximumSize(JComponent c) {
		return getPreferredSize(c);
	}
}
