/*
 * Base for Swing actions whose label, mnemonic, short description, icons and accelerator are
 * looked up from resources keyed by an action name relative to a class. The resource constructor
 * loads the text first, then fills the other Action values in turn. Each lookup that yields
 * nothing leaves its value unset. Small icons taller than a fixed limit are scaled down to it,
 * keeping the aspect ratio.
 */
package com.telteno.common.awt;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.Resources;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public abstract class FAbstractAction extends AbstractAction
{
    /**
     * Tallest small icon in pixels; taller ones are scaled to this height by setSmallIcon.
     */
    private static final int SMALL_ICON_MAX_HEIGHT = 19;

    protected FAbstractAction()
    {
        super();
    }

    protected FAbstractAction(String name)
    {
        super(name);
    }

    protected FAbstractAction(String name, Icon icon)
    {
        super(name, icon);
    }


    protected FAbstractAction(String actionName, Class klass)
    {
        this(actionName, null, klass);
    }

    /**
     * Keys read are the name plus .text, .mnemonic and .shortDescription, and the icons name.gif,
     * name-small.gif and name-large.gif; a null keyStroke sets no accelerator.
     */
    protected FAbstractAction(String actionName, KeyStroke keyStroke, Class klass)
    {
        this(Resources.get(klass, actionName + ".text", false));
        configureMnemonic(klass, actionName);
        configureShortDescription(klass, actionName);
        configureIcons(klass, actionName);
        configureAccelerator(keyStroke);
    }

    private void configureMnemonic(Class klass, String actionName)
    {
        String mnemonic = Resources.get(klass, actionName + ".mnemonic", false);
        // An empty mnemonic string is treated like a missing one, so no mnemonic key is stored.
        if (!StringUtils.isNullOrEmpty(mnemonic))
        {
            putValue(Action.MNEMONIC_KEY, new Integer(Resources.getMnemonic(klass, actionName + ".mnemonic")));
        }
    }

    private void configureShortDescription(Class klass, String actionName)
    {
        String shortDescription = Resources.get(klass, actionName + ".shortDescription", false);
        if (shortDescription != null)
        {
            putValue(Action.SHORT_DESCRIPTION, shortDescription);
        }
    }

    /**
     * Order matters: the plain icon sets both sizes first, then the -small and -large icons, if
     * found, replace only the matching size.
     */
    private void configureIcons(Class klass, String actionName)
    {
        ImageIcon allSizesIcon = Resources.createIcon(klass, actionName + ".gif", false);
        if (allSizesIcon != null)
        {
            setSmallIcon(allSizesIcon);
            putValue(Action.LARGE_ICON_KEY, allSizesIcon);
        }
        ImageIcon smallIcon = Resources.createIcon(klass, actionName + "-small.gif", false);
        if (smallIcon != null)
        {
            setSmallIcon(smallIcon);
        }
        Icon largeIcon = Resources.createIcon(klass, actionName + "-large.gif", false);
        if (largeIcon != null)
        {
            putValue(Action.LARGE_ICON_KEY, largeIcon);
        }
    }

    private void setSmallIcon(ImageIcon icon)
    {
        putValue(SMALL_ICON, icon.getIconHeight() > SMALL_ICON_MAX_HEIGHT ? resize(icon, SMALL_ICON_MAX_HEIGHT) : icon);
    }

    /**
     * Width keeps the aspect ratio with integer division; for example a 40x24 icon scaled to
     * height 19 gets width 40*19/24 = 31. The translucent compatible image keeps transparency, and
     * the hints favour quality over speed.
     */
    private ImageIcon resize(ImageIcon imageIcon, int height)
    {
        Image image = imageIcon.getImage();
        int width = imageIcon.getIconWidth() * height / imageIcon.getIconHeight();
        BufferedImage scaledImage = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
        Graphics2D g = scaledImage.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g.drawImage(image, 0, 0, width, height, null);

        return new ImageIcon(scaledImage);
    }

    private void configureAccelerator(KeyStroke keyStroke)
    {
        if (keyStroke != null)
        {
            putValue(ACCELERATOR_KEY, keyStroke);
        }
    }

}
