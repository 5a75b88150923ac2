/*
 * Lets shared helper code read a UI's prefix and set its icon.
 */
package com.telteno.common.awt.plaf;

import javax.swing.Icon;

public interface FMenuItemUI {

	public static final int DEFAULT_GUTTER_ICON_WIDTH = 20;

	public void setIcon(Icon icon);

	public String getPropertyPrefix();

}
