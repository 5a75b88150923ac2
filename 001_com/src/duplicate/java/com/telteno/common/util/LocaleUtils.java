/*
 * Maps three-letter Windows language codes to java.util.Locale objects, and converts locale names
 * such as "en_US" back into Locale objects. A static initializer fills WIN_LANG_TO_LOCALE once,
 * when the class loads. Each entry goes through the two register methods, which lower-case the
 * code with Locale.ROOT to form the key. getLocaleByWindowsLanguageCode lower-cases its argument
 * the same way, so lookups ignore case. The converter works on its own and does not touch the map.
 */
package com.telteno.common.util;

import com.telteno.common.lang.AssertionUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Similar to {@code java.util.Locale} and related classes.
 */
public final class LocaleUtils {

    /**
     * Returns a locale (that is, an instance of {@code java.util.Locale}) which corresponds to
     * the given Windows language code. If such a locale is not available, then {@code null}
     * is returned.
     * <p>
     * The current implementation allows case insensitive Windows language codes.
     * @param winLangCode 3-letter Windows language code (case insensitive)
     * @return Locale or {@code null}
     */
    public static Locale getLocaleByWindowsLanguageCode(final String winLangCode) {
        // Lower-casing with Locale.ROOT matches how register builds its keys, so "ENU", "enu" and
        // "Enu" all find the entry for register("ENU", "en", "US"). Using ROOT keeps the default
        // locale out of it: under a Turkish default, "III".toLowerCase() would give dotless i's
        // and miss the "iii" key. A code that was never registered gets null back from
        // HashMap.get, and a null argument throws NullPointerException at toLowerCase.
        return WIN_LANG_TO_LOCALE.get(winLangCode.toLowerCase(Locale.ROOT));
    }

    /**
     * Keys are always lower-case. This field must stay above the static block because static
     * initializers run in text order; if the block came first, register would find the map still
     * null.
     */
    static final Map<String, Locale> WIN_LANG_TO_LOCALE = new HashMap<String, Locale>();
    static {
        // Each call takes a Windows code, an ISO language and an ISO country. Distinct codes can
        // map to equal locales. For example, "SVE" and "SWE" both give sv_SE, and "BSC" and "BSB"
        // both give bs_BA, so the map cannot be reliably inverted from locale back to code.
        register("AFK", "af", "ZA");
        register("SQI", "sq", "AL");
        register("AMH", "am", "ET");
        register("ARG", "ar", "DZ");
        register("ARH", "ar", "BH");
        register("ARE", "ar", "EG");
        register("ARI", "ar", "IQ");
        register("ARJ", "ar", "JO");
        register("ARK", "ar", "KW");
        register("ARB", "ar", "LB");
        register("ARL", "ar", "LY");
        register("ARM", "ar", "MA");
        register("ARO", "ar", "OM");
        register("ARQ", "ar", "QA");
        register("ARA", "ar", "SA");
        register("ARS", "ar", "SY");
        register("ART", "ar", "TN");
        register("ARU", "ar", "AE");
        register("ARY", "ar", "YE");
        register("HYE", "hy", "AM");
        register("ASM", "as", "IN");
        register("AZE", "az", "AZ");
        register("BAS", "ba", "RU");
        register("EUQ", "eu", "ES");
        register("BEL", "be", "BY");
        register("BNG", "bn", "");
        register("BSC", "bs", "BA");
        register("BSB", "bs", "BA");
        register("BRE", "br", "FR");
        register("BGR", "bg", "BG");
        register("CAT", "ca", "ES");
        register("ZHH", "zh", "HK");
        register("ZHM", "zh", "MO");
        register("CHS", "zh", "CN");
        register("ZHI", "zh", "SG");
        register("CHT", "zh", "TW");
        register("COS", "co", "FR");
        register("HRV", "hr", "HR");
        register("HRB", "hr", "BA");
        register("CSY", "cs", "CZ");
        register("DAN", "da", "DK");
        register("PRS", "fa", "AF");
        register("DIV", "dv", "MV");
        register("NLB", "nl", "BE");
        register("NLD", "nl", "NL");
        register("ENA", "en", "AU");
        register("ENL", "en", "BZ");
        register("ENC", "en", "CA");
        register("ENB", "en", "");
        register("ENN", "en", "IN");
        register("ENI", "en", "IE");
        register("ENJ", "en", "JM");
        register("ENM", "en", "MY");
        register("ENZ", "en", "NZ");
        register("ENP", "en", "PH");
        register("ENE", "en", "SG");
        register("ENS", "en", "ZA");
        register("ENT", "en", "TT");
        register("ENG", "en", "GB");
        register("ENU", "en", "US");
        register("ENW", "en", "ZW");
        register("ETI", "et", "EE");
        register("FOS", "fo", "FO");
        register("FIN", "fi", "FI");
        register("FRB", "fr", "BE");
        register("FRC", "fr", "CA");
        register("FRA", "fr", "FR");
        register("FRL", "fr", "LU");
        register("FRM", "fr", "MC");
        register("FRS", "fr", "CH");
        register("FYN", "fy", "NL");
        register("GLC", "gl", "ES");
        register("KAT", "ka", "GE");
        register("DEA", "de", "AT");
        register("DEU", "de", "DE");
        register("DEC", "de", "LI");
        register("DEL", "de", "LU");
        register("DES", "de", "CH");
        register("ELL", "el", "GR");
        register("KAL", "kl", "GL");
        register("GUJ", "gu", "IN");
        register("HAU", "ha", "NG");
        register("HEB", "he", "IL");
        register("HIN", "hi", "IN");
        register("HUN", "hu", "HU");
        register("ISL", "is", "IS");
        register("IBO", "ig", "NG");
        register("IND", "id", "ID");
        register("IUK", "iu", "CA");
        register("IUS", "iu", "CA");
        register("IRE", "ga", "IE");
        register("XHO", "xh", "ZA");
        register("ZUL", "zu", "ZA");
        register("ITA", "it", "IT");
        register("ITS", "it", "CH");
        register("JPN", "ja", "JP");
        register("KDI", "kn", "IN");
        register("KKZ", "kk", "KZ");
        register("KHM", "km", "KH");
        register("KIN", "rw", "RW");
        register("SWK", "sw", "KE");
        register("KOR", "ko", "KR");
        register("KYR", "ky", "KG");
        register("LAO", "lo", "LA");
        register("LVI", "lv", "LV");
        register("LTH", "lt", "LT");
        register("LBX", "lb", "LU");
        register("MKI", "mk", "MK");
        register("MSB", "ms", "BN");
        register("MSL", "ms", "MY");
        register("MYM", "ml", "IN");
        register("MLT", "mt", "MT");
        register("MRI", "mi", "NZ");
        register("MAR", "mr", "IN");
        register("MON", "mn", "MN");
        register("MNG", "mn", "CN");
        register("NEP", "ne", "NP");
        register("NOR", "nb", "NO");
        register("NON", "nn", "NO");
        register("OCI", "oc", "FR");
        register("ORI", "or", "IN");
        register("PAS", "ps", "AF");
        register("FAR", "fa", "IR");
        register("PLK", "pl", "PL");
        register("PTB", "pt", "BR");
        register("PTG", "pt", "PT");
        register("PAN", "pa", "IN");
        register("QUB", "qu", "BO");
        register("QUE", "qu", "EC");
        register("QUP", "qu", "PE");
        register("ROM", "ro", "RO");
        register("RMC", "rm", "CH");
        register("RUS", "ru", "RU");
        register("SMG", "se", "FI");
        register("SME", "se", "NO");
        register("SMF", "se", "SE");
        register("SAN", "sa", "IN");
        register("SRN", "sr", "BA");
        register("SRB", "sr", "SP");
        register("SRS", "sr", "BA");
        register("SRL", "sr", "SP");
        register("TSN", "tn", "ZA");
        register("SIN", "si", "LK");
        register("SKY", "sk", "SK");
        register("SLV", "sl", "SI");
        register("ESP", "es", "");
        register("ESS", "es", "AR");
        register("ESB", "es", "BO");
        register("ESL", "es", "CL");
        register("ESO", "es", "CO");
        register("ESC", "es", "CR");
        register("ESD", "es", "DO");
        register("ESF", "es", "EC");
        register("ESE", "es", "SV");
        register("ESG", "es", "GT");
        register("ESH", "es", "HN");
        register("ESM", "es", "MX");
        register("ESI", "es", "NI");
        register("ESA", "es", "PA");
        register("ESZ", "es", "PY");
        register("ESR", "es", "PE");
        register("ESU", "es", "PR");
        register("ESN", "es", "ES");
        register("EST", "es", "US");
        register("ESY", "es", "UY");
        register("ESV", "es", "VE");
        register("SVF", "sv", "FI");
        register("SVE", "sv", "SE");
        register("TAJ", "tg", "TJ");
        register("TAM", "ta", "IN");
        register("TTT", "tt", "RU");
        register("TEL", "te", "IN");
        register("THA", "th", "TH");
        register("BOB", "bo", "CN");
        register("TRK", "tr", "TR");
        register("TUK", "tk", "TM");
        register("UIG", "ug", "CN");
        register("UKR", "uk", "UA");
        register("HSB", "wen", "DE");
        register("URD", "ur", "PK");
        register("UZB", "uz", "UZ");
        register("VIT", "vi", "VN");
        register("CYM", "cy", "GB");
        register("WOL", "wo", "SN");
        register("III", "ii", "CN");
        register("YOR", "yo", "NG");
        register("SWE", "sv", "SE");
    }

    private static void register(final String winLangCode, final String isoLang, final String isoCountry) {
        // Builds the locale from the language and country strings with the two-argument Locale
        // constructor, then hands it to the overload below.
        register(winLangCode, new Locale(isoLang, isoCountry));
    }

    private static void register(final String winLangCode, final Locale locale) {
        // Passes to assertTrue whether the lower-cased key is still absent, so a code entered
        // twice in any letter case is reported. The message combines the code, the locale's
        // toString form and its display name in the default locale.
        AssertionUtils.assertTrue(
                !WIN_LANG_TO_LOCALE.containsKey(winLangCode.toLowerCase(Locale.ROOT)),
                winLangCode + ": " + locale.toString()+ " (" + locale.getDisplayName() + ')');
        // The key is lower-cased exactly as in the lookup method. If it were not, codes registered
        // here in upper case could never be found.
        WIN_LANG_TO_LOCALE.put(winLangCode.toLowerCase(Locale.ROOT), locale);
    }


    /**
     * Converter for locale names of format "LL" or "LL_CC", where "LL" is the 2-character language
     * code, and "CC" the 2-character country code, as returned by {@code Locale#toString()}.
     */
    public static final Converter<String, Locale> NAME_TO_LOCALE_CONVERTER = new Converter<String, Locale>() {
        @Override
        public Locale convert(final String name) {
            // Splits on every underscore. For example, "en_US" gives ["en", "US"] and "de" gives
            // ["de"]. A null name throws NullPointerException here.
            final String[] langAndCountry = name.split("_");
                // Only the first two parts are used, so "en_US" becomes Locale("en", "US") and
                // "de" becomes Locale("de", ""). Any third part, such as a variant in "sr_BA_x",
                // is dropped.
                return new Locale(langAndCountry[0], langAndCountry.length > 1 ? langAndCountry[1] : "");
        }
    };

    /**
     * Private, so the class is used only through its static members.
     */
    private LocaleUtils() {
        // utility class
    }
}
