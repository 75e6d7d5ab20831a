/*
 * Two-way contract: encode turns an instruction string into HtmlInstructions, and decode renders
 * them back as text for a given LanguageCode.
 */
package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

public interface IHtmlInstructionsCodec {
	
	public HtmlInstructions encode(String instructions);

	public String decode(LanguageCode language, HtmlInstructions instructions);

	
}
