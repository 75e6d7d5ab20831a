package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

/**
 *  Simple codec for html instructions
 */
public class SimpleHtmlInstructionsCodec implements IHtmlInstructionsCodec {

    private HtmlInstructions encodeEn(String cookedHtmlInstructions) {
        return InstructionsCodec.encodeEn(cookedHtmlInstructions);
    }




    /**
     * Convert into language specific text
     *
     * @param language a language
     * @param inputHtmlInstructions     html instruction in compact form
     * @return text of the instruction in the given language
     */
    @Override
    public String decode(LanguageCode language, HtmlInstructions inputHtmlInstructions) {

        // A new helper is created for every call. Every language other than DE and RU falls back
        // to English, and a null language throws NullPointerException at the switch.
        switch(language) {
            case DE: return (new SimpleDeDecoderHelper()).decode(inputHtmlInstructions);
            case RU: return (new SimpleRuDecoderHelper()).decode(inputHtmlInstructions);
            default:
                return (new SimpleEnDecoderHelper()).decode(inputHtmlInstructions);
        }
    }




    /**
     * Encodes English html instruction text
     * @param cookedHtmlInstructions html instruction text
     * @return the encoded instruction
     *
     */
    @Override
    public HtmlInstructions encode(String cookedHtmlInstructions) {
        // Input is always encoded as English, whatever language it will later be decoded into.
        return encodeEn(cookedHtmlInstructions);
    }



}
