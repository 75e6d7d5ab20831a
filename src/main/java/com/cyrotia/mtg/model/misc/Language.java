package com.cyrotia.mtg.model.misc;

import com.cyrotia.mtg.codec.LanguageCode;

public enum Language {
    en,
    de,
    fr,
    it,
    ru,
    zh,			// Chinese simplified
    sp,
    du,
    cs,         // Czech
    pl,         // Polish
    tw,			// Chinese/Taiwan (traditional)
    jp,         // Japanese
    kr,         // Korean
    ar,         // Arabic
    es,         // Spanish
    uk;         // Ukrainian

    /**
     * Looks up the constant by its upper-cased name, so zh looks up ZH. valueOf throws
     * IllegalArgumentException when LanguageCode has no constant of that name.
     */
    public LanguageCode getLanguageCode() {
        return LanguageCode.valueOf(this.name().toUpperCase());
    }
}
