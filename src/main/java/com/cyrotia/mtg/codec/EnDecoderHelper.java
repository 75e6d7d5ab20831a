/*
 * Builds an English direction sentence of the form "<verb> <direction> <preposition phrase>" from
 * an HtmlInstructions record, with addresses converted by ruStreetIntoEnStreetText. The verb comes
 * from spellInstructionCode, which throws on unknown codes so that decode returns an empty string.
 * Unknown direction codes log and add nothing, and unknown construction codes give an empty
 * phrase.
 */
package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

public class EnDecoderHelper implements IDecoderHelperForLanguage {

	private static final String TAG = "EnDecoderHelper";

	public static IDaHtmlCleaner cleaner = LoggerObtainer.getCleaner();
	public static IDaLogger logger = LoggerObtainer.getLogger();

	/**
	 * Each of the prepositional helpers below puts one fixed English preposition in front of the
	 * converted address.
	 */
	private static String en_at(String address1) {
		return "at " + ruStreetIntoEnStreetText(address1);
	}

	private static String en_on(String address1) {
		return "on " + ruStreetIntoEnStreetText(address1);
	}

	private static String en_onto(String address1) {
		return "onto " + ruStreetIntoEnStreetText(address1);
	}

	private static String en_tostayon(String address1) {
		return "to stay on " + ruStreetIntoEnStreetText(address1);
	}

	private static String en_toward(String address1) {
		return "toward " + ruStreetIntoEnStreetText(address1);
	}

	/**
	 * Seven conversions run in sequence, each consuming the previous output, with transliteration
	 * last after the translation steps; changing their order changes the text produced.
	 */
	private static String ruStreetIntoEnStreetText(String address) {
		logger.d(TAG, "ruStreetIntoEnStreetText" + "(" + address + ")");
		String initial = address;

		String r;
		// clean up and prepare
		r = initial;
		r = GeoNamesLanguageUtils.serviceWordsToLowerCase(r);
		r = GeoNamesLanguageUtils.streetDictionaryEnRuFix(r);
		// reorder
		r = GeoNamesLanguageUtils.ru2EnAndEnOrderForTwoComponentNames(r);
		r = GeoNamesLanguageUtils.swapStreetNameEn(r);
		// to English
		r = GeoNamesLanguageUtils.serviceWordsToEn(r);
		r = GeoNamesLanguageUtils.streetObjectsRuEnTranslate(r);
		r = LanguageUtils.transliterate(r);
		return r;
	}

	/* (non-Javadoc)
	 * @see com.cyrotia.mtg.codec.IDecoderHelperForLanguage#decode(com.cyrotia.mtg.model.mobile.HtmlInstructions)
	 */
	@Override
	public String decode(HtmlInstructions htmlInstructions) {
		String res = "";

		int mainCode = htmlInstructions.getInstructionCode();

		try {

			String mainStr = spellInstructionCode(mainCode) + " ";
			int subCode = htmlInstructions.getDirectionCode();

			String subStr = "";

			// A direction code of 0 skips the direction word entirely; nonzero unknown codes come
			// back as "".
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

			// Collapses double spaces. Example: instruction 5, direction 0 and construction 1 give
			// "Continue " plus " on X", i.e. "Continue  on X", which becomes "Continue on X".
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
		logger.d(TAG, "makeDirectionPhraseFor: prepositionConstructionCode=" + value + " address1=[" + address1 + "] address2=[" + address2 + "] instructionCode=" + instructionCode);

		String rest = "";

		// There is no case 0 here, so construction 0 falls to default and adds nothing. Example:
		// instruction 1, direction 2 and construction 3 give "Head north on A toward B", with
		// address2 used as B.
		switch (value) {
			case 1:

				rest = en_on(address1);
				break;
			case 2:
				if (instructionCode == 1) {
					rest = en_toward(address2);
				} else {
					rest = en_toward(address1);
				}
				break;
			case 3:
				rest = en_on(address1) + " " + en_toward(address2);
				break;
			case 4:
				rest = en_onto(address1);

				break;
			case 5:
				rest = en_at(address1);
				break;
			case 6:

				rest = en_tostayon(address1);
				break;
			default:

				rest = "";
				break;
			}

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
		// Unknown codes log and return "" instead of throwing, so the rest of the sentence still
		// builds.
		switch (subCode) {
			case 2:
				subStr = "north";
				break;
			case 3:
				subStr = "northeast";
				break;
			case 1:
				subStr = "east";
				break;
			case 5:
				subStr = "southeast";
				break;
			case 4:
				subStr = "south";
				break;
			case 12:
				subStr = "southwest";
				break;
			case 8:
				subStr = "west";
				break;
			case 6:
				subStr = "northwest";
				break;
			case 48:
				subStr = "left";
				break;
			case 32:
				subStr = "right";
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

		// Each code maps to a single word. Example: code 3 with direction 48 becomes "Sharp " plus
		// "left", i.e. "Sharp left".
		switch (mainCode) {
			case 1:
				mainStr = "Head";
				break;
			case 2:
				mainStr = "Turn";
				break;
			case 3:
				mainStr = "Sharp";
				break;
			case 4:
				mainStr = "Slight";
				break;
			case 5:
				mainStr = "Continue";
				break;
			default:
				String msg = "spellInstructionCode: unexpected main code: " + mainCode;
				logger.e(TAG, msg);
				throw new IllegalArgumentException(msg);
			}
		return mainStr;
	}

}
