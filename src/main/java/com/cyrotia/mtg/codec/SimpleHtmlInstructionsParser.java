package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

/**
 *  Wraps raw instruction text into HtmlInstructions
 */
public class SimpleHtmlInstructionsParser {
    /**
     * @param  raw instruction text
     * @return instruction with the text as its body
     */
    public HtmlInstructions parse(String raw) {
        // Nothing is parsed: the raw text becomes the body unchanged, and the other fields keep
        // their defaults.
        HtmlInstructions result = new HtmlInstructions();
        result.setBody(raw);
        return result;
    }
}
