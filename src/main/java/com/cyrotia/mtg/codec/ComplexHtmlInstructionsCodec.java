/*
 * Implements the instructions codec by handing both directions to InstructionsCodec. decode passes
 * the target language through, while encode always uses the English encoder.
 */
package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

public class ComplexHtmlInstructionsCodec implements IHtmlInstructionsCodec {

	@Override
	public String decode(LanguageCode api2TargetLanguage, HtmlInstructions htmlInstructions) {
		return InstructionsCodec.decode(api2TargetLanguage, htmlInstructions);
	}

	@Override
	public HtmlInstructions encode(String htmlInstructions) {
		return InstructionsCodec.encodeEn(htmlInstructions);
	}

}
