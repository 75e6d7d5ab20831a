/*
 * Per-language decoding contract: it renders HtmlInstructions as text, builds a direction phrase
 * from target codes and their spellings, and spells direction and instruction codes as words;
 * extending the constants interface exposes the codes unqualified.
 */
package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

public interface IDecoderHelperForLanguage extends HtmlInstructionsStringsAndCodes{

	public String decode(HtmlInstructions instructions);
	
	public String makeDirectionPhrase(int nextTargetDirCode, String nextTargetDirCodeSpelling, String nextTargetSideOfWorldSpelling, int sideOfWorldCodeOfNextTarget, boolean lastDecodingDone);
	
	public String spellDirectionCode(int possibleSocCode);
	public String spellInstructionCode(int icode);
}
