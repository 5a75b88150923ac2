/*
 * Supplies the application's branding: a title string, an icon image, the wizard banner and three
 * colours, each read through Resources by key or file name. Colours are stored as text triples and
 * parsed into Color by one shared helper. The class has only static methods and cannot be
 * instantiated.
 */
package com.telteno.ritool.customizations;

import com.telteno.common.util.Resources;

import java.awt.Color;
import java.awt.Image;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;

public final class Customizations {
    /**
     * The whole value must be three decimal numbers separated by commas, with spaces allowed
     * around each comma, e.g. "240, 240, 255".
     */
    private static final Pattern COLOR_PROPERTY_PATTERN = Pattern.compile("(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)");

    public static String getApplicationTitle() {
        return Resources.get("applicationTitle");
    }

    public static Image getApplicationIcon() {
        return Resources.createImage("application-icon.gif");
    }

    /**
     * Builds a new banner icon, loading its images again, on every call.
     */
    public static Icon getWizardBannerIcon() {
        return new WizardBannerIcon();
    }

    public static Color getBackgroundColor() {
        return getColor("backgroundColor.RGB");
    }

    public static Color getDividerColor() {
        return getColor("dividerColor.RGB");
    }

    public static Color getHeaderColor() {
        return getColor("headerColor.RGB");
    }

    private static Color getColor(String propertyName) {
        String colorStr = Resources.get(propertyName);
        Matcher matcher = COLOR_PROPERTY_PATTERN.matcher(colorStr);
        try {
            if (!matcher.matches())
                throw new RuntimeException("Property '" + propertyName + "' that defines color has invalid format.");
            return new Color(
                    Integer.parseInt(matcher.group(1)),
                    Integer.parseInt(matcher.group(2)),
                    Integer.parseInt(matcher.group(3)));
        } catch (NumberFormatException ex) {
            // Reached when a digit run is too long for an int, e.g. 9999999999; values from 256 up
            // to the int maximum pass the pattern and are left to the Color constructor to reject.
            throw new RuntimeException("Property '" + propertyName + "' that defines color has invalid format.");
        }
    }

    private Customizations() {
        // NOP
    }
}
