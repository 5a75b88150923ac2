/*
 * Holds shared icon constants, loaded once through Resources when the class is first initialised.
 */
package com.telteno.common;

import com.telteno.common.util.Resources;

import java.awt.Image;

import javax.swing.Icon;

public final class CommonIcons
{
	/**
	 * The logo is drawn over the wizard background with its bottom 11 pixels above the component's
	 * bottom.
	 */
	public static final Icon WIZARD_ICON = new FscLogoIcon(
			Resources.createIcon("wizard.gif"),
			Resources.createIcon("wizard-logo.gif"), 11);

	public static final Image TELTENO_ICON_IMAGE = Resources.createImage("fsc.gif");

	/**
	 * Prevents instantiation.
	 */
	private CommonIcons()
	{
	}
}
