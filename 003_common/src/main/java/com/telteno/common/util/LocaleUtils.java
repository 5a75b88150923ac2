package com.telteno.common.util;

import java.util.Locale;
import java.util.function.Consumer;

public abstract class LocaleUtils extends org.apache.commons.lang3.LocaleUtils {
    /**
     * Values set here stay on the thread until resetLocalLocales runs, which matters on pooled
     * threads.
     */
    private static final ThreadLocal<Locale> localDefaultLocale = new ThreadLocal<Locale>();
    private static final ThreadLocal<Locale> localFormatLocale = new ThreadLocal<Locale>();

    /**
     * @return Default Locale for this thread.
     * If thread-local default is not set, we use JVM default Locale
     */
    public static Locale getDefaultLocale() {
        Locale locale = localDefaultLocale.get();
        if (locale == null) {
            locale = Locale.getDefault();
        }

        return locale;
    }

    /**
     * @return Default format Locale for this thread.
     * If thread-local value is not set, we use JVM default format Locale
     */
    public static Locale getFormatLocale() {
        Locale locale = localFormatLocale.get();
        if (locale == null) {
            locale = Locale.getDefault(Locale.Category.FORMAT);
        }

        return locale;
    }

    /**
     * Set local Locale which returns as a default and as a Format for this Thread.
     */
    public static void setLocalDefaultLocale(Locale locale) {
        // Also overwrites any format locale set earlier with setLocalFormatLocale.
        localDefaultLocale.set(locale);
        localFormatLocale.set(locale);
    }

    public static Consumer<Locale> localDefaultLocaleSetter() {
        return LocaleUtils::setLocalDefaultLocale;
    }

    public static Consumer<Locale> globalDefaultLocaleSetter() {
        // Changes the JVM-wide default, which affects every thread that has no local value.
        return Locale::setDefault;
    }

    /**
     * Set local format Locale for this Thread.
     */
    public static void setLocalFormatLocale(Locale locale) {
        localFormatLocale.set(locale);
    }

    public static Consumer<Locale> localFormatLocaleSetter() {
        return LocaleUtils::setLocalFormatLocale;
    }

    public static Consumer<Locale> globalFormatLocaleSetter() {
        return locale -> Locale.setDefault(Locale.Category.FORMAT, locale);
    }

    /**
     * Uses remove() rather than set(null), so no per-thread entry is kept after the reset.
     */
    public static void resetLocalLocales() {
        localDefaultLocale.remove();
        localFormatLocale.remove();
    }

    /**
     * Converter for locale names of format "LL" or "LL_CC", where "LL" is the 2-character language
     * code, and "CC" the 2-character country code, as returned by {@code Locale#toString()}.
     */
    public static final Converter<String, Locale> NAME_TO_LOCALE_CONVERTER = new Converter<String, Locale>() {
        @Override
        public Locale convert(final String name) {
            // "de_CH" splits to ["de", "CH"] and gives de_CH; "de" gives de with an empty country.
            // Parts after the second, such as a variant, are dropped.
            final String[] langAndCountry = name.split("_");
                return new Locale(langAndCountry[0], langAndCountry.length > 1 ? langAndCountry[1] : "");
        }
    };
}
