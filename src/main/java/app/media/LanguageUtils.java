/*
 * Maps lowercase two-letter language codes to eleven fixed language/country locales, filled once
 * in the static block, with en_US as the fallback.
 */
package app.media;

import java.util.HashMap;
import java.util.Locale;

import logging.Logger2;

public class LanguageUtils {
    /**
     * Public and mutable; entries are added only in the static initializer below.
     */
    public static HashMap<String, Locale> localesByLanguage = new HashMap<String, Locale>();
    public static final Locale DEFAULT_LOCALE;
    static {
        final Locale LOCALE_RU = new Locale("ru", "RU");
        final Locale LOCALE_EN = new Locale("en", "US");
        final Locale LOCALE_DE = new Locale("de", "DE");
        final Locale LOCALE_ES = new Locale("es", "ES");
        final Locale LOCALE_FR = new Locale("fr", "FR");
        final Locale LOCALE_IT = new Locale("it", "IT");
        final Locale LOCALE_JA = new Locale("ja", "JP");
        final Locale LOCALE_ZH = new Locale("zh", "CN");
        final Locale LOCALE_FI = new Locale("fi", "FI");
        final Locale LOCALE_PT = new Locale("pt", "PT");
        final Locale LOCALE_UK = new Locale("uk", "UA");

        DEFAULT_LOCALE = LOCALE_EN;

        localesByLanguage.put("en", LOCALE_EN);
        localesByLanguage.put("de", LOCALE_DE);
        localesByLanguage.put("fr", LOCALE_FR);
        localesByLanguage.put("ru", LOCALE_RU);
        localesByLanguage.put("ja", LOCALE_JA);
        localesByLanguage.put("es", LOCALE_ES);
        localesByLanguage.put("fi", LOCALE_FI);
        localesByLanguage.put("it", LOCALE_IT);
        localesByLanguage.put("zh", LOCALE_ZH);
        localesByLanguage.put("pt", LOCALE_PT);
        localesByLanguage.put("uk", LOCALE_UK);
    }

    /**
     * Never returns null: an unknown or null code yields DEFAULT_LOCALE.
     */
    public static Locale getLocaleOrDefault(String language) {
        Locale result = DEFAULT_LOCALE;
        Locale fromCode = findLocale(language);
        if(fromCode != null) {
            result = fromCode;
        }
        return result;
    }
    /**
     * Null returns null without logging. Any other miss is logged as an error and returns null.
     */
    public static Locale findLocale(String lang) {
        if(lang == null) {
            return null;
        }
        // Lookup is case-insensitive on the input, so "DE" finds de_DE.
        Locale res = localesByLanguage.get(lang.toLowerCase());
        if(res == null) {
            Logger2.error("LanguageUtils", "getLocaleForLanguage(" + lang + ") not found!");
        }
        return res;
    }
}
