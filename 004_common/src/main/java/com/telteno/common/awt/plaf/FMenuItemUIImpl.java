/*
 * Shared static helpers for menu UIs that pad their icon slot to a common gutter width so that
 * item text lines up. A UI calls installDefaults from its own installDefaults, which fixes the
 * width and, for check box and radio items, triggers setIcon(null). Each UI's setIcon then calls
 * the matching getter here. The width and the cached icons are static and shared by all UIs.
 */
package com.telteno.common.awt.plaf;

import com.telteno.common.awt.EmptyIcon;

import java.awt.Component;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;
import javax.swing.plaf.basic.BasicRadioButtonMenuItemUI;

public final class FMenuItemUIImpl {

	private static int gutterIconWidth = -1;

	private static Icon emptyIcon = null;

	private static final Map<String, Icon> defCheckIcons = new HashMap<String, Icon>();

	public static void installDefaults(FMenuItemUI ui) {

		// The width is set only once: the first UI installed supplies it for every later one,
		// falling back to 20 when that UI's prefix has no maxGutterIconWidth entry.
		if (gutterIconWidth == -1) {
			Integer integer = (Integer) UIManager.get(ui.getPropertyPrefix()
					+ ".maxGutterIconWidth");
			if (integer != null) {
				gutterIconWidth = integer.intValue();
			} else {
				gutterIconWidth = FMenuItemUI.DEFAULT_GUTTER_ICON_WIDTH;
			}
		}

		/*
		 * Replace the standard check icon of radio button and check box
		 * menu items with a gutter-sized one via setIcon.
		 */
		if (ui instanceof BasicRadioButtonMenuItemUI
				|| ui instanceof BasicCheckBoxMenuItemUI) {
			ui.setIcon(null);
		}
	}

	public static Icon getMenuItemIcon(Icon icon) {

		if (icon != null) {
			// Narrower icons are wrapped to the gutter width, so a 16-pixel icon becomes 20 wide;
			// wider icons are returned unchanged.
			if (icon.getIconWidth() < gutterIconWidth) {
				icon = new EmptyIcon(icon.getIconHeight(), gutterIconWidth,
						icon);
			}
		} else {
			if (emptyIcon == null) {
				emptyIcon = new EmptyIcon(1, gutterIconWidth);
			}

			icon = emptyIcon;
		}

		return icon;
	}

	public static Icon getCheckBoxMenuItemIcon(FMenuItemUI ui, Icon icon) {

		if (icon != null) {
			// The width is the larger of the icon width and the gutter width, so a 24-pixel icon
			// stays 24 and a 16-pixel one becomes 20.
			int width = (icon.getIconWidth() < gutterIconWidth) ? gutterIconWidth
					: icon.getIconWidth();
			icon = new FCheckBoxMenuItemIcon(icon.getIconHeight(), width, icon);
		} else {
			String prefix = ui.getPropertyPrefix();
			Icon defIcon = defCheckIcons.get(prefix);
			if (defIcon == null) {
				// Cached per property prefix, so check box and radio items each get their own
				// icon.
				defIcon = UIManager.getIcon(prefix + ".checkIcon");
				defIcon = new EmptyIcon(defIcon.getIconHeight(),
						gutterIconWidth, defIcon);
				defCheckIcons.put(prefix, defIcon);
			}

			icon = defIcon;
		}

		return icon;
	}

	public static Icon getMenuIcon(final JMenu menu, Icon icon) {

		if (icon != null) {
			if (icon.getIconWidth() < gutterIconWidth) {
				icon = new EmptyIcon(icon.getIconHeight(), gutterIconWidth,
						icon);
			}
		} else {
			// Size and painting are checked on each call, so a top-level menu gets a zero-size
			// icon that draws nothing and a submenu gets a gutter-wide one.
			icon = new EmptyIcon(1, gutterIconWidth) {

				public int getIconHeight() {
					return useGutterIcon(menu) ? super.getIconHeight() : 0;
				}

				public int getIconWidth() {
					return useGutterIcon(menu) ? super.getIconWidth() : 0;
				}

				public void paintIcon(Component c, Graphics g, int x, int y) {
					if (useGutterIcon(menu)) {
						super.paintIcon(c, g, x, y);
					}
				}

				private boolean useGutterIcon(JMenu menu) {
					return !menu.isTopLevelMenu();
				}
			};
		}

		return icon;
	}

	private FMenuItemUIImpl() {
		super();
	}
}
