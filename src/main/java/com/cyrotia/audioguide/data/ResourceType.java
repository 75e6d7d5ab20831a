/*
 * Maps each kind of guide resource to a relative folder sub-path. It also holds static lookup
 * tables keyed by string ids: partner display names, partner contact emails, partner policy links,
 * and a private table of destination slugs. Each constant fixes its sub-path once, when the enum
 * is initialized, and getSubPath returns it unchanged. The tables are filled by instance
 * initializer blocks of anonymous HashMap subclasses while the enum class initializes, so they are
 * populated before code outside the enum can read them.
 */
package com.cyrotia.audioguide.data;

import java.util.HashMap;

public enum ResourceType {
    /**
     * Root has an empty sub-path, so putting it in front of a path leaves that path as it is.
     * Every other sub-path ends with a slash, so appending a file name gives a path one level
     * inside that folder: Audio plus "x.mp3" gives "audio/x.mp3".
     */
    Root(""),
    Audio("audio/"),
    Gpx("gpx/"),
    Tiles("mbtiles/"),
    Media("media/"),
    Routes("routes/"),
    /**
     * The sub-path is built while this constant is constructed: getLocation() returns "any",
     * giving "localized_res/any/". Calling a static method here is allowed, whereas the static
     * maps below are declared after the constants and would still be null at this point.
     */
    Localized("localized_res/" + getLocation() + "/"),
    Video("video/"),
    Partners("partners/");

    /**
     * Assigned only in the constructor and final, so each constant's sub-path stays fixed after
     * class initialization.
     */
    private final String subPath;

    ResourceType(String subPath) {

        this.subPath = subPath;
    }

    /**
     * Runs during enum constant construction, so it must not read any static field of this enum,
     * because those fields are not yet initialized then.
     */
    private static String getLocation() {

        return "any";
    }

    /**
     * The result is relative, with no base directory in front, so callers join it to a root
     * themselves.
     */
    public String getSubPath() {
        return subPath;
    }

    /**
     * Maps a partner id to its display name. Final fixes only the reference, so any caller can
     * still add or remove entries at runtime. A lookup with an unknown id returns null, as
     * HashMap.get does.
     */
    public final static HashMap<String, String> partners = new HashMap<String, String>() {{
        put("5d5a84dd0c0aac88e0017a4b","Partner.guide");
        put("58f5070d1f30e9bec023e2f4","Template guide");
        put("5e205f940c0aceb2ddb8fa9a","Example Practice");
    }};

    /**
     * Maps a partner id to a contact email, keyed by the same three ids as partners, so both maps
     * can be read for one id.
     */
    public final static HashMap<String, String> partners_emails = new HashMap<String, String>() {{
        put("5d5a84dd0c0aac88e0017a4b","partner@mail.example");
        put("58f5070d1f30e9bec023e2f4","template@mail.example");
        put("5e205f940c0aceb2ddb8fa9a","contact@mail.example");
    }};

    /**
     * Holds a policy link for only one of the three partner ids, so get() returns null for the
     * other two and callers have to handle that case.
     */
    public final static HashMap<String, String> partners_policy_addresses = new HashMap<String, String>() {{
        put("5e205f940c0aceb2ddb8fa9a","https://policies.example/agb/privacy_policy_partner.html");
    }};

    /**
     * Maps a destination id to a lowercase slug with spaces and punctuation dropped, for example
     * Frankfurt am Main stored as "frankfurtammain". Being private, it can be read only from
     * inside this enum.
     */
    private final static HashMap<String, String> destinations = new HashMap<String, String>() {{
        put("550000ec0b75baa0b365dad9", "spb");                   // St.Petersburg

        put("55defcf045cee850d7d91800", "lucerne");             // Lucerne
        put("5bd2d4d9cd6eec94f06be275", "adelboden");             // Adelboden

        put("5c3ee7a49008f16060c19ad7", "rome");                // Rome
        put("5c7e5bae9008df6139111cb7", "london");              // London
        put("5c3ef5859008d44539d122cc", "barcelona");           // Barcelona
        put("5c4aef729008f87856deba1c", "paris");               // Paris
        put("5c4aefae9008f87856deba1d", "amsterdam");           // Amsterdam
        put("5c4aeee29008f87856deba1b", "lisbon");              // Lisbon
        put("5c614e5890089dd0dbea8e5e", "innsbruck");               // Innsbruck
        put("5c7e5e119008df6139111cbb", "istanbul");            // Istanbul
        put("5c7e5d009008df6139111cb9", "prague");              // Prague
        put("5c7e5f529008df6139111cbd", "mallorka");            // Mallorka
        put("5c90ef3b90080f0c8e045dec", "milan");               // Milan
        put("5c90ef4d90080f0c8e045ded", "florence");            // Florence
        put("5c90ef1b90080f0c8e045deb", "moscow");              // Moscow
        put("5c90ef8290080f0c8e045dee", "copenhagen");          // Copenhagen
        put("5cbdbf189008572f353bb934", "geneva");              // Geneva
        put("5cbdbeee9008572f353bb933", "munich");              // Munich
        put("5cbdbe6b9008572f353bb931", "berlin");              // Berlin
        put("5cbdbe829008572f353bb932", "hamburg");             // Hamburg
        put("5cbdbf489008572f353bb937", "vienna");              // Vienna
        put("5c3f2e769008d44539d123ae", "venice");              // Venice
        put("5d6fbce10c0a7b04beeb22cf", "thun");                // Thun
        put("5b75b66ccd6e3d9a2c2bdd50", "zurich");              // Zurich
        put("5bbb6196cd6e7a5669f8673d", "zermatt");             // Zermatt
        put("5b75d130cd6e3d9a2c2bdd68", "bern");                // Bern
        put("5bbb626acd6e7a5669f86741", "basel");               // Basel
        put("5c90efb990080f0c8e045def", "stmoritz");            // Saint Moritz
        put("5cdc1a1990084301aa1b0c83", "stgallen");             // St. Gallen
        put("5bbb6100cd6e7a5669f8673b", "asconaandlocarno");    // Ascona and Locarno
        put("5bbb61cbcd6e7a5669f8673e", "saasfee");             // Saas-Fee
        put("5cdc07a190084301aa1b0c23", "lugano");              // Lugano
        put("5bbb62b6cd6e7a5669f86742", "interlaken");          // Interlaken
        put("5f36869e0c0ab61cf01f5680", "gstaad");              // Gstaad
        put("5db6b1140c0ab1e07f9a929f", "athens");              // Athens
        put("5d3feae10c0a723766eae280", "brussels");              // Brussels
        put("5d3feb5b0c0a723766eae281", "budapest");              // Budapest
        put("5cf640540c0a4834d5520992", "bordeaux");              // Bordeaux
        put("5d3fec0d0c0a723766eae286", "valencia");              // Valencia
        put("5d1240af0c0a6b8dcac472ab", "dusseldorf");              // Dusseldorf
        put("5d1240e90c0a6b8dcac472ad", "salzburg");              // Salzburg
        put("5d3febe80c0a723766eae285", "cologne");              // Cologne
        put("5ce3e3f690084573832caf34", "madrid");              // Madrid
        put("5d3fec2d0c0a723766eae287", "nice");              // Nice
        put("5d3feb760c0a723766eae283", "oslo");              // Oslo
        put("5d3ef8910c0a8e73810648e0", "stockholm");              // Stockholm
        put("5d1240820c0a6b8dcac472aa", "frankfurtammain");              // Frankfurt am Main
        put("5d3ef8c40c0a8e73810648e1", "helsinki");              // Helsinki
        put("5d3febad0c0a723766eae284", "stuttgart");              // Stuttgart
        // These puts repeat keys already added above, with the same values. HashMap.put replaces
        // the value of an existing key, so the map still holds one entry per id and its content is
        // unchanged by them.
        put("5db6b1140c0ab1e07f9a929f", "athens");              // Athens
        put("5d3feae10c0a723766eae280", "brussels");              // Brussels
        put("5d3feb5b0c0a723766eae281", "budapest");              // Budapest
        put("5cf640540c0a4834d5520992", "bordeaux");              // Bordeaux
        put("5d3fec0d0c0a723766eae286", "valencia");              // Valencia
        put("5d1240af0c0a6b8dcac472ab", "dusseldorf");              // Dusseldorf
        put("5d1240e90c0a6b8dcac472ad", "salzburg");              // Salzburg
        put("5d3febe80c0a723766eae285", "cologne");              // Cologne
        put("5ce3e3f690084573832caf34", "madrid");              // Madrid
        put("5d3fec2d0c0a723766eae287", "nice");              // Nice
        put("5d3feb760c0a723766eae283", "oslo");              // Oslo
        put("5d3ef8910c0a8e73810648e0", "stockholm");              // Stockholm
        put("5d1240820c0a6b8dcac472aa", "frankfurtammain");              // Frankfurt am Main
        put("5d3ef8c40c0a8e73810648e1", "helsinki");              // Helsinki
        put("5d3febad0c0a723766eae284", "stuttgart");              // Stuttgart

        put("5f7aee500c0a3701eda372e1", "andermatt");            // Andermatt
        put("5f7aee730c0a3701eda372e2", "engelberg");            // Engelberg

        // Some slugs name a town while the trailing comment names a canton, as "aarau" beside
        // Canton Aargau; only the slug is stored.
        put("6059da840c0ab619c0d84638", "aarau");                // Canton Aargau
        put("609ab18f0c0a85e95747327e", "appenzellausserrhoden"); // Appenzell Canton Ausserrhoden
        put("608a9a650c0a46aa2c2955ae", "appenzellinnerrhoden"); // Appenzell Canton Innerrhoden
        put("5f9955610c0a19423ef2ab42", "arosa");                // Arosa
        put("609ab1ab0c0a85e95747327f", "basellandschaft");      // Basel-Land Canton
        put("5bbb6230cd6e7a5669f86740", "bellinzona");           // Bellinzona
        put("5f98298d0c0a19423ef2a9a6", "biel");                 // Biel
        put("5c90f06590080f0c8e045df3", "burgenstock");          // Burgenstock
        put("5f982a460c0a19423ef2a9a7", "chur");                 // Chur
        put("5f99557b0c0a19423ef2ab43", "davos");                // Davos
        put("5f9955980c0a19423ef2ab44", "flimsandlaax");         // Flims & Laax
        put("6059dadc0c0ab619c0d8463a", "frauenfeld");           // Canton Thurgau
        put("5f982a660c0a19423ef2a9a8", "freiburg");             // Freiburg City
        put("608a9a350c0a46aa2c2955ad", "glarus");               // Glarus
        put("609ab1c80c0a85e957473280", "jura");                 // Canton Jura
        put("5f9955e60c0a19423ef2ab4a", "lausanne");             // Lausanne
        put("5f9955b20c0a19423ef2ab47", "montana");              // Montana
        put("6059daf70c0ab619c0d8463b", "neuenburg");            // Canton Neuchâtel
        put("5f4faf290c0a3e219ded28ae", "nidwalden");            // Canton Nidwalden
        put("5f4f9f960c0a3e219ded289b", "obwalden");             // Canton Obwalden
        put("5f99560e0c0a19423ef2ab4b", "schaffhausen");         // Schaffhausen
        put("5f4faf6a0c0a3e219ded28af", "schwyz");               // Canton Schwyz
        put("5f99562b0c0a19423ef2ab4c", "sion");                 // Sion
        put("5f982a830c0a19423ef2a9a9", "solothurn");            // Solothurn
        put("5f4faf950c0a3e219ded28b0", "uri");                  // Canton Uri
        put("5f9956d40c0a19423ef2ab4e", "vaduz");                // Vaduz
        put("5f9955ca0c0a19423ef2ab48", "verbier");              // Verbier
        put("6059dabe0c0ab619c0d84639", "zug");                  // Canton Zug
    }};
}
