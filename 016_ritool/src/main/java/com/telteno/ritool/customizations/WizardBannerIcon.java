/*
 * Draws a wizard banner from up to three images: a background tiled across the component, a logo
 * at the left edge and a title placed after the logo. The reported height is the background's and
 * the width fits logo and title. Logo and title may be null; the background is used without a null
 * check.
 */
package com.telteno.ritool.customizations;

import com.telteno.common.util.Resources;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

final class WizardBannerIcon implements Icon {
    private final Icon backgroundIcon;
    private final Icon logoIcon;
    private final Icon titleIcon;

    WizardBannerIcon() {
        this.backgroundIcon = Resources.createIcon(getClass(), "wizard-banner-bg.gif", false);
        this.logoIcon = Resources.createIcon(getClass(), "wizard-banner-logo.gif", false);
        this.titleIcon = Resources.createIcon(getClass(), "wizard-banner-title.gif", false);
    }

    WizardBannerIcon(Icon backgroundIcon, Icon logoIcon, Icon titleIcon) {
        this.backgroundIcon = backgroundIcon;
        this.logoIcon = logoIcon;
        this.titleIcon = titleIcon;
    }

    @Override
    public int getIconHeight() {
        return backgroundIcon.getIconHeight();
    }

    @Override
    public int getIconWidth() {
        // Example: logo 100 and title 200 give 100 + 200 + 50 = 350; with neither image, a 40-wide
        // background gives 80.
        int prefferedWidth = 0;
        if (logoIcon != null)
            prefferedWidth += logoIcon.getIconWidth();
        if (titleIcon != null)
            prefferedWidth += titleIcon.getIconWidth() + 50;
        if (prefferedWidth == 0)
            prefferedWidth = backgroundIcon.getIconWidth() * 2;
        return prefferedWidth;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Tiles repeat every background width until the offset reaches the component width, so an
        // 800-wide component with a 300-wide tile gets tiles at 0, 300 and 600.
        for (int offset = 0; offset < c.getWidth(); offset += backgroundIcon.getIconWidth())
            backgroundIcon.paintIcon(c, g, x + offset, y);
        if (logoIcon != null)
            logoIcon.paintIcon(c, g, x, y);
        if (titleIcon != null)
            titleIcon.paintIcon(c, g, getTitleIconXPos(c, x), getTitileIconYPos(c, y));
    }

    /**
     * Centres the getIconWidth block in the component, then skips past the logo: width 800, icon
     * width 350 and logo 100 give x + 225 + 100 = x + 325.
     */
    private int getTitleIconXPos(Component c, int x) {
        if (c.getWidth() > getIconWidth()) {
            int xPos = x + ((c.getWidth() - getIconWidth()) >> 1);
            if (logoIcon != null)
                xPos += logoIcon.getIconWidth();
            return xPos;
        }
        return x;
    }

    /**
     * Called only when the title is non-null; height 60 and title 20 give y + 20.
     */
    private int getTitileIconYPos(Component c, int y) {
        if (c.getHeight() > titleIcon.getIconHeight())
            return y + ((c.getHeight() - titleIcon.getIconHeight()) >> 1);
        return y;
    }
}
