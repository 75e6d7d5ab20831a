/*
 * Turns a compact HtmlInstructions into Russian text. decode spells the instruction code as a
 * verb, adds a direction word when the direction code is non-zero, and appends a prepositional
 * phrase that makeDirectionPhrase builds from the addresses. The phrase builders share one
 * pipeline: lowercase service words, apply the street dictionary fix, form the grammar case,
 * de-transliterate, then add the preposition. An unknown instruction code makes
 * spellInstructionCode throw, and decode turns that into an empty string.
 */
package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

/**
 *   Language dependent - Russian specific part of the instruction codec
 */
public class RuDecoderHelper implements IDecoderHelperForLanguage {
    private static final String TAG = "RuDecoderHelper";

    /**
     * Both helpers are static, so every instance shares the ones obtained once when the class
     * loads.
     */
    public static IDaHtmlCleaner cleaner = LoggerObtainer.getCleaner();
    public static IDaLogger logger = LoggerObtainer.getLogger();
    public RuDecoderHelper() { }



    /**
     * Phrase "к ..." (toward the address)
     * @param currentAddress1ru  address
     * @return phrase in russian
     */
    public static String ru_k(String currentAddress1ru) {

        // The dative case is formed before de-transliteration, so the case rules work on the
        // dictionary-fixed text.
        logger.d(TAG, "ru_k(" + currentAddress1ru + ")...");
        String phrase = GeoNamesLanguageUtils.serviceWordsToLowerCase(currentAddress1ru);
        phrase = GeoNamesLanguageUtils.streetDictionaryEnRuFix(phrase);
        logger.d(TAG, "streetDictionaryEnRuFix=" + phrase);
        phrase = GeoNamesLanguageUtils.ruToDativeGrammarCase(phrase);
        logger.d(TAG, "ruToDativeGrammarCase=" + phrase);
        phrase  = LanguageUtils.deTransliterateIntoRu(phrase);
        // The street name swap is applied to the finished dative phrase, and only then is "к" put
        // in front.
        phrase = "к " + GeoNamesLanguageUtils.swapStreetName(phrase);

        return phrase;
    }






    /**
     * Builds "на" plus the address in the accusative case. De-transliteration happens after the
     * service-word, dictionary and grammar case steps.
     */
    private static String phraseOn(String currentAddress1ru) {
        String phrase = GeoNamesLanguageUtils.serviceWordsToLowerCase(currentAddress1ru);
        phrase = GeoNamesLanguageUtils.streetDictionaryEnRuFix(phrase);
        phrase = GeoNamesLanguageUtils.ruToAccusativeGrammarCase(phrase);
        phrase = LanguageUtils.deTransliterateIntoRu(phrase);
        // Uses the accusative variant of the swap to match the case formed above.
        phrase = "на " + GeoNamesLanguageUtils.swapStreetName_Accusative(phrase);

        return phrase;
    }




    private static String phraseAlong(String currentAddress1ru) {
        String phrase = GeoNamesLanguageUtils.serviceWordsToLowerCase(currentAddress1ru);
        phrase = GeoNamesLanguageUtils.streetDictionaryEnRuFix(phrase);
        phrase = GeoNamesLanguageUtils.ruToDativeGrammarCase(phrase);
        phrase = LanguageUtils.deTransliterateIntoRu(phrase);
        // Same pipeline as ru_k; only the preposition differs.
        phrase = "по " + GeoNamesLanguageUtils.swapStreetName(phrase);

        return phrase;
    }





    private static String phraseContinueMoving(String nextAddress1ru) {
        logger.d(TAG, "ru_tostayon(" + nextAddress1ru + ")...");
        String phrase = GeoNamesLanguageUtils.serviceWordsToLowerCase(nextAddress1ru);
        phrase = GeoNamesLanguageUtils.streetDictionaryEnRuFix(phrase);
        logger.d(TAG, "streetDictionaryEnRuFix=" + phrase);
        phrase = GeoNamesLanguageUtils.ruToDativeGrammarCase(phrase);
        logger.d(TAG, "ruToDativeGrammarCase=" + phrase);
        // Unlike the other builders, no street name swap is applied; the de-transliterated dative
        // address follows the fixed phrase directly.
        phrase = "и продолжайте движение по " + LanguageUtils.deTransliterateIntoRu(phrase);
        return phrase;
    }





    /**
     * Convert instruction into text on russian
     *
     * @param instructions  html instruction in compact form
     * @return russian text of the instruction
     */
    @Override
    public String decode(HtmlInstructions instructions) {

        int mainCode = instructions.getInstructionCode();
        try {
            int subCode = instructions.getDirectionCode();
            String appendix = spellInstructionCode(mainCode);
            // The space is added even when no direction word follows; the double space this leaves
            // is collapsed below.
            appendix += " ";
            if (subCode != 0) {
                appendix += spellDirectionCode(subCode);
            }
            String phrase = makeDirectionPhrase(instructions.getPrepositionConstructionCode(), instructions.getAddress1(), instructions.getAddress2(), mainCode, true);
            // For main code 2, direction code 32 and preposition code 2, the text is the verb, a
            // space, "направо", then " к" and the dative address.
            appendix += phrase;

            // Runs of spaces become one, but the result is not trimmed, so a text with no
            // direction word and no phrase ends with a space.
            return appendix.replaceAll("  +"," ");  //  remove double white spaces

        } catch (IllegalArgumentException e) {
            logger.e(TAG, e.getMessage(), e);
            e.printStackTrace();
        }
        return "";
    }



    /**
     * @param value  preposition construction code
     * @param address1 first address
     * @param address2 second address
     * @param mainCode instruction code
     * @param withSpace  true if prepend with " "
     * @return the phrase, or an empty string for an unknown code
     */
    @Override
    public String makeDirectionPhrase(int value, String address1, String address2, int mainCode, boolean withSpace) {
        logger.d(TAG, "\n --------");
        logger.d(TAG, "makeDirectionPhraseFor: value=" + value + " address1=[" + address1 + "] address2=[" + address2 + "] instructionCode=" + mainCode);


        String phrase = "";
        // Unknown codes, and code 0, leave the phrase empty.
        switch(value) {
            case 1:
                phrase = phraseAlong(address1);
                break;
            case 2:
                // With main code 1 the "к" phrase uses the second address; otherwise it uses the
                // first.
                if (mainCode == 1) {
                    phrase = ru_k(address2);
                } else {
                    phrase = ru_k(address1);
                }
                break;
            case 3:
                // Joins both addresses, e.g. "по" with address1 in the dative, then "к" with
                // address2 in the dative.
                phrase = phraseAlong(address1) + " " + ru_k(address2);
                break;

            case 4:
                // Code 4 gives a "по" phrase only with main code 5; for any other main code it
                // falls through and is handled like code 5, with "на".
                if (mainCode == 5) {
                    phrase = phraseAlong(address1);
                    break;
                }
                // falls through
            case 5:
                phrase = phraseOn(address1);
                break;

            case 6:
                phrase = phraseContinueMoving(address1);
        }

        // The optional leading space is added only to a non-empty phrase, so an unknown code
        // yields "" with no space.
        if (!phrase.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(withSpace ? " " : "").append(phrase);
            phrase = sb.toString();
        }
        return phrase;
    }








    /**
     * Convert codes into russian words (for most simple instructions)
     *
     * @param instructionCode  - code, from 1 to 5
     * @return a phrase; throws IllegalArgumentException for an unknown code
     */
    @Override
    public String spellInstructionCode(int instructionCode) {
        // randomFactor is uniform over 0 to 3999 and picks a synonym, so repeated calls with the
        // same code may differ; in case 1 each verb covers a quarter of the range, e.g. 2500 gives
        // "Идите".
        final int randomFactor = ((int) (Math.random() * 4000));

        StringBuilder sb;

        switch (instructionCode) {
            case 1:
                if (randomFactor < 1000) sb = new StringBuilder("Следуйте");
                else if (randomFactor < 2000) sb = new StringBuilder("Двигайтесь");
                else if (randomFactor < 3000) sb = new StringBuilder("Идите");
                else sb = new StringBuilder("Направляйтесь");
                sb.append(" на");
                break;
            case 2:
            case 3:
                // Codes 2 and 3 share words: below 2000 gives "Поверните", the rest "Сверните".
                sb = new StringBuilder( (randomFactor < 2000)?"Поверните" : "Сверните");
                break;
            case 4:
                sb = new StringBuilder("Плавно ");
                if (randomFactor < 1000) {
                    sb.append("поверните");
                } else if (randomFactor < 2000) {
                    sb.append("сверните");
                } else if (randomFactor < 3000) {
                    sb.append("поворачивайте");
                } else {
                    sb.append("сворачивайте");
                }
                break;

            case 5:
                // Half the range gives "Продолжайте движение", 2000 to 2999 "Двигайтесь", and 3000
                // and up "Идите".
                sb = new StringBuilder(randomFactor < 2000 ? "Продолжайте движение" : ((randomFactor < 3000) ? "Двигайтесь" : "Идите"));
                break;

            default:
                String msg = "spellInstructionCode: unexpected main code: " + instructionCode;
                logger.e(TAG, msg);
                throw new IllegalArgumentException(msg);
        }

        return sb.toString();
    }



    /**
     * Convert codes into russian word "налево", "направо", "север", ...
     *
     * @param directionCode  code, 1-6, 8, 12, 32, 48
     * @return russian word for code, or empty string if not recognized
     */
    @Override
    public String spellDirectionCode(int directionCode) {
        String phrase = "";

        switch (directionCode) {
            case 32:  return "направо";
            case 48:  return "налево";
            case 12:  return "югозапад";
            case 4:   return "юг";
            case 8:   return "запад";
            case 6:   return "северозапад";
            case 2:   return "север";
            case 3:   return "северовосток";
            case 1:   return "восток";
            case 5:   return "юговосток";

            default:
                // Unknown codes are only logged; control leaves the switch and the empty phrase is
                // returned.
                logger.e(TAG, "spellDirectionCode: unexpected direction code: " + directionCode);
        }

        return phrase;
    }





}
