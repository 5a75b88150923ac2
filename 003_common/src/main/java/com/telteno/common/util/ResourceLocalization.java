package com.telteno.common.util;

/**
 * Whether the resource is localized or the default
 */
public enum ResourceLocalization
{
    /**
     * Tells apart a resource found for the locale from one taken from the defaults.
     */
    LOCALIZED, DEFAULT;
}
