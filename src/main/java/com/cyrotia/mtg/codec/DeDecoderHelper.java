/*
 * Turns a parsed HtmlInstructions record into a German direction sentence. decode spells the
 * instruction code as a verb phrase and appends the spelled direction code when it is non-zero. It
 * then adds a preposition phrase, which makeDirectionPhrase picks from the construction code and
 * one or both addresses, each address converted by toDe. An unknown instruction code throws inside
 * spellInstructionCode, and decode catches that and returns an empty string; an unknown direction
 * code only logs and adds nothing.
 */
package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

public class DeDecoderHelper implements IDecoderHelperForLanguage {

	private static final String TAG = "DeDecoderHelper";

	public static IDaHtmlCleaner cleaner = LoggerObtainer.getCleaner();
	public static IDaLogger logger = LoggerObtainer.getLogger();

	/**
	 * Builds the separable-verb frame "auf <name> ab", used by construction 5 and by construction
	 * 4 when the instruction code is not 5.
	 */
	private static String de_auf_ab(String address1) {
		return "auf " + toDe(address1) + " ab";
	}

	/**
	 * Lowercases the already converted name, then tests for a trailing " kai" or for any of
	 * several fixed words, three of them given as escaped non-Latin strings.
	 */
	private static boolean de_isWater(String address) {
		String target = address.toLowerCase();
		return target.endsWith(" kai")
				|| target.contains("\u043d\u0430\u0431\u0435\u0440\u0435\u0436\u043d\u0430\u044f")
				|| target.contains("\u043a\u0430\u043d\u0430\u043b")
				|| target.contains("\u043a\u0430\u043d\u0430\u0432\u043a\u0430")
				|| target.contains("kanal")
				|| target.contains("fluss");

	}

	private static String de_on(String address1) {

		// The conversion runs before the waterway test, so de_isWater sees the German form rather
		// than the raw address.
		String ruTarget = toDe(address1);

		String r;
		// along a waterway the preposition goes after the name
		if (de_isWater(ruTarget)) {
			r = ruTarget + " entlang";
		} else {
			r = "durch " + ruTarget;
		}
		return r;
	}

	private static String de_richtung(String address2) {
		return "Richtung " + toDe(address2);
	}

	/**
	 * Used for construction 2 whenever the instruction code is not 1, and takes address1 rather
	 * than address2.
	 */
	private static String de_richtung_ab(String address1) {
		return "Richtung " + toDe(address1) + " ab";
	}

	private static String de_tostayon(String address1) {
		return "###[to stay on]######################################## " + address1;
	}

	/**
	 * Applies six conversions from GeoNamesLanguageUtils and LanguageUtils in a fixed order, each
	 * consuming the previous step's output, so reordering them changes the result.
	 */
	private static String toDe(String strEn) {
		logger.d(TAG, "toDe(" + strEn + ")");

		String initial = strEn;

		String t = GeoNamesLanguageUtils.serviceWordsToLowerCase(initial);
		t = GeoNamesLanguageUtils.streetDictionaryEnRuFix(t);
		t = GeoNamesLanguageUtils.ruObjectNameToNominativeGrammarCase(t);
		t = GeoNamesLanguageUtils.serviceWordsToDe(t);
		t = LanguageUtils.transliterate_De(t);
		t = GeoNamesLanguageUtils.de_serviceWordsToEnd(t);

		return t;
	}

	/* (non-Javadoc)
	 * @see com.cyrotia.mtg.codec.IDecoderHelperForLanguage#decode(com.cyrotia.mtg.model.mobile.HtmlInstructions)
	 */
	@Override
	public String decode(HtmlInstructions htmlInstructions) {
		String res = "";

		// Read outside the try block; spellInstructionCode may still throw on it inside.
		int mainCode = htmlInstructions.getInstructionCode();

		try {

			String mainStr = spellInstructionCode(mainCode) + " ";
			int subCode = htmlInstructions.getDirectionCode();

			String subStr = "";

			// A direction code of 0 means no direction word at all; other unknown codes reach
			// spellDirectionCode and come back as "".
			if (subCode != 0) {
				String dirStr = spellDirectionCode(subCode);
				subStr = dirStr;
			}

			res = mainStr + subStr;

			int value = htmlInstructions.getPrepositionConstructionCode();
			String address1 = htmlInstructions.getAddress1();
			String address2 = htmlInstructions.getAddress2();

			String phrase = makeDirectionPhrase(value, address1, address2, mainCode, true);
			res += phrase;

			// Collapses double spaces left by empty parts. Example: instruction 2, direction 0 and
			// construction 0 give "Biegen Sie " plus " ab", i.e. "Biegen Sie  ab", which becomes
			// "Biegen Sie ab". A single trailing space is not removed.
			res = res.replaceAll("  +", " ");

		} catch (IllegalArgumentException e) {

			logger.e(TAG, e.getMessage(), e);
			e.printStackTrace();
			res = "";
		}

		return res;
	}

	/* (non-Javadoc)
	 * @see com.cyrotia.mtg.codec.IDecoderHelperForLanguage#makeDirectionPhrase(int, java.lang.String, java.lang.String, int, boolean)
	 */
	@Override
	public String makeDirectionPhrase(int value, String address1, String address2, int instructionCode, boolean withSpace) {
		logger.d(TAG, "\n --------");
		logger.d(TAG, "deMakeDirectionPhraseFor: value=" + value + " address1=[" + address1 + "] address2=[" + address2 + "] instructionCode=" + instructionCode);

		String rest = "";

		// Construction 0 adds just "ab" for instruction codes 2, 3 and 4. Construction 2 uses
		// address2 only for instruction 1. Construction 4 behaves like construction 1 only for
		// instruction 5, and otherwise continues into case 5. Unknown codes give no phrase.
		switch (value) {
			case 0:
				if (instructionCode == 4 || instructionCode == 2 || instructionCode == 3) {
					rest = "ab";
				} else {
					rest = "";
				}
				break;
			case 1:

				rest = de_on(address1);
				break;
			case 2:
				if (instructionCode == 1) {
					rest = de_richtung(address2);
				} else {
					rest = de_richtung_ab(address1);
				}
				break;
			case 3:
				rest = de_on(address1) + " " + de_richtung(address2);
				break;
			case 4:
				if (instructionCode == 5) {
					rest = de_on(address1);
					break;
				}
				// falls through
			case 5:
				rest = de_auf_ab(address1);

				break;
			case 6:

				rest = de_tostayon(address1);
				break;
			default:

				rest = "";
				break;
			}

		// The leading space is added only to a non-empty phrase, so an empty result adds nothing
		// to the sentence.
		if (!rest.isEmpty()) {
			String space = withSpace ? " " : "";
			rest = space + rest;
		}

		return rest;
	}

	/* (non-Javadoc)
	 * @see com.cyrotia.mtg.codec.IDecoderHelperForLanguage#spellDirectionCode(int)
	 */
	@Override
	public String spellDirectionCode(int subCode) {
		String subStr;
		// The numeric codes are not in compass order (1 is east, 2 is north). An unknown code logs
		// and returns "" instead of throwing, so decode still produces a sentence.
		switch (subCode) {
			case 2:
				subStr = "Norden";
				break;
			case 3:
				subStr = "Nordosten";
				break;
			case 1:
				subStr = "Osten";
				break;
			case 5:
				subStr = "S\u00fcdosten";
				break;
			case 4:
				subStr = "S\u00fcden";
				break;
			case 12:
				subStr = "S\u00fcdwesten";
				break;
			case 8:
				subStr = "Westen";
				break;
			case 6:
				subStr = "Nordwesten";
				break;
			case 48:
				subStr = "links";
				break;
			case 32:
				subStr = "rechts";
				break;
			default:
				subStr = "";
				String msg = "spellDirectionCode: unexpected sub code: " + subCode;
				logger.e(TAG, msg);

				break;
		}
		return subStr;
	}

	/* (non-Javadoc)
	 * @see com.cyrotia.mtg.codec.IDecoderHelperForLanguage#spellInstructionCode(int)
	 */
	@Override
	public String spellInstructionCode(int mainCode) {
		String mainStr;
		// r ranges over 0 to 3999. Values below 2000 choose "Gehen" and the rest "Folgen", so
		// instruction 1 picks either verb with equal odds, and repeated calls with the same input
		// can give different text.
		int r = (int) (Math.random() * 4000);

		switch (mainCode) {
			case 1:
				mainStr = ((r < 2000) ? "Gehen" : "Folgen") + " Sie nach";
				break;
			case 2:
				// fall-through
			case 3:
				mainStr = "Biegen Sie";
				break;
			case 4:
				mainStr = "Biegen Sie leicht";
				break;
			case 5:
				mainStr = "Gehen Sie Weiter";
				break;
			default:
				String msg = "spellInstructionCode: unexpected main code: " + mainCode;
				logger.e(TAG, msg);
				// Throwing here ends decode's try block, so the whole sentence becomes "".
				throw new IllegalArgumentException(msg);
			}
		return mainStr;
	}

}
