package com.telteno.common.util;

import java.util.Locale;

/**
 * Resolves default locale for JVM
 * Resolves the thread-local default Locale, falling back to the current default JVM Locale
 *
 * Note: {@link LocaleUtils#getDefaultLocale()} is not the same
 * as {@link java.util.Locale#getDefault()}
 */

public class JvmDefaultLocaleResolver implements DefaultLocaleResolver {
    /**
     * Goes through LocaleUtils, so a thread-local locale set for this thread takes precedence over
     * the JVM default.
     */
    @Override
    public Locale resolveDefaultLocale() {
        return LocaleUtils.getDefaultLocale();
    }
}
