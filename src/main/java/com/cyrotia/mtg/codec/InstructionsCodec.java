/*
 * Turns English route-step HTML such as "Turn <b>left</b> onto <b>Main Street</b>" into an
 * HtmlInstructions record of numeric codes and street names, and turns such a record back into
 * text through a per-language decoder helper. encodeEn dispatches on the leading verb, runs one
 * regex per verb, and fills the instruction, direction and preposition codes, the addresses and an
 * optional left/right destination comment. makeDirectionCode and stripText are the shared helpers
 * for the direction word and the bold street name. The logger and cleaner used throughout are
 * inherited from the parent helper class, and the three decoder helpers are static instances
 * shared by all calls.
 */
package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstructionsCodec extends HtmlInstructionsCodecHelper {
	public static final String TAG = "InstructionsCodec";
	/**
	 * Alternation of the eight compass words allowed inside the first <b> of a Head step;
	 * northeast still matches even though north is tried first, because the following </b> fails
	 * and the regex backtracks to the longer word.
	 */
	private static final String worldSidesOredPatternString = "west|east|south|north|northeast|northwest|southeast|southwest";
	/**
	 * One helper per LanguageCode, created once at class load and reused by every decode call.
	 */
	private static IDecoderHelperForLanguage ruDecoderHelper = new RuDecoderHelper();
	private static IDecoderHelperForLanguage enDecoderHelper = new EnDecoderHelper();
	private static IDecoderHelperForLanguage deDecoderHelper = new DeDecoderHelper();
	/**
	 * Parallel arrays: the compass word at index i maps to the code at index i, e.g. northeast at
	 * index 4 gives 3 and southwest gives 12; both arrays must keep the same length and order.
	 */
	private static final String[] hstrings = {"west", "east", "south", "north", "northeast", "southeast", "northwest", "southwest"};
	private static final int[] hcodes = 	 {    8,      1,      4,      2,          3,         5,           6,           12};
	/**
	 * Parallel arrays for turn sides: left gives 48, right gives 32.
	 */
	private static final String[] tstrings = {"left", "right"};
	private static final int[] tcodes = 	 {    48,     32};

	/**
	 * Returns the text from the helper matching toCode; EN, and any other value, reach the English
	 * helper through the default label placed just before case EN.
	 */
	public static String decode(LanguageCode toCode, HtmlInstructions htmlInstructions) {
		IDecoderHelperForLanguage decoderHelper;
		switch (toCode) {
		case RU: decoderHelper = ruDecoderHelper;
		break;
		case DE: decoderHelper = deDecoderHelper;
		break;
		default:
		case EN: decoderHelper = enDecoderHelper;
		break;
		}
		
		return decoderHelper.decode(htmlInstructions);
	}
	
	/**
	 * Builds a new HtmlInstructions from one English step string, storing the raw text as body
	 * before any parsing; parsed is set to true only when a known verb was found and its pattern
	 * matched.
	 */
	public static HtmlInstructions encodeEn(String htmlInstructionsAsText) {
		HtmlInstructions htmlInstructions = new HtmlInstructions();
		htmlInstructions.setBody(htmlInstructionsAsText);
		boolean parsed = true;
		// Head steps get instruction code 1; group 2 is the compass word, group 3 the "on" street,
		// group 4 the "toward" street and group 5 a trailing div comment.
		if (htmlInstructionsAsText.startsWith("Head")) {
			htmlInstructions.setInstructionCode(1);
			/*e.g.: Head <b>north</b> on <b>Main Street</b> toward <b>Second Street</b><div style="font-size:0.9em">Destination will be on the right</div>
			 * the "on", "toward" and comment parts are optional
			 * */
			String patternString = "(Head) <b>("+worldSidesOredPatternString+")</b> ?(on <b>[^<]+</b>)?( toward <b>[^<]+</b>)?(<div.+)?$";
			logger.d(TAG,"patternString:" + patternString);
			Pattern p = Pattern.compile(patternString);
			Matcher m = p.matcher(htmlInstructionsAsText);
			// If nothing matched, the text is logged and returned without being marked parsed.
			if (!m.find()) {
				logger.e(TAG, "mainCode [Head] has not been found in the string [" + htmlInstructionsAsText + "]");
				return htmlInstructions;
			}
			try {
				String g1 = m.group(1).trim();
				logger.d(TAG,"group1=[" + g1 + "]");
				if (!g1.equals("Head")) {
					logger.e(TAG, "main code mismatch! [" + htmlInstructionsAsText + "]" + " vs [" + g1 + "]");
				}
				String g2 = m.group(2);
				// Main code 1 makes makeDirectionCode search the compass table, so north gives 2.
				htmlInstructions.setDirectionCode(makeDirectionCode(g2, 1));
			} catch (IllegalStateException e) {
				logger.e(TAG, "mainCode [Head] has not been found in the string [" + htmlInstructionsAsText + "]", e);
			}
			boolean g3Processed = false;
			// Group 3 still holds the word "on" and the <b> tags; stripText keeps only the name,
			// and the street dictionary fix is applied before it is stored as address1.
			String g3 = m.group(3);
			if (g3!=null) {
				g3 = g3.trim();
				if (g3!=null && !g3.isEmpty()) {
					g3Processed = true;
					g3 = stripText("on", g3, true);
					htmlInstructions.setAddress1(GeoNamesLanguageUtils.streetDictionaryEnRuFix(g3));
				}
			} else {
				logger.d(TAG, "no G3 (on)");
			}
			boolean g4Processed = false;
			// Group 4 begins with a space, so it is trimmed before the emptiness check; its name
			// becomes address2.
			String g4 = m.group(4);
			if (g4!=null) {
				g4 = g4.trim();
				if (g4!=null && !g4.isEmpty()) {
					g4Processed = true;
					g4 = stripText("toward", g4, true);
					htmlInstructions.setAddress2(GeoNamesLanguageUtils.streetDictionaryEnRuFix(g4));
				}
			} else {
				logger.d(TAG, "no G4 (toward)");
			}
			// The preposition code records which optional parts were present: "on" only gives 1,
			// "toward" only gives 2, both give 3; with neither, no code is set.
			if (!g4Processed) {
				if (g3Processed) {
					//only "on"
					htmlInstructions.setPrepositionConstructionCode(1);
				}
			} else {
				if (!g3Processed) {
					//only "toward"
					htmlInstructions.setPrepositionConstructionCode(2);
				} else {
					//both "on" and "toward"
					htmlInstructions.setPrepositionConstructionCode(3);
				}
			}
			String g5 = m.group(5);
			logger.d(TAG,"G5: " + g5);
			// The trailing div is cleaned to text; only "Destination will be on the right" or "...
			// left" sets a comment, and any other text is logged and leaves the comment unset.
			if (g5!=null && !g5.trim().isEmpty()) {
				
				String instruction = g5.trim();
				instruction = cleaner.clean(instruction).trim();
				if (instruction.startsWith("Destination will be on the ")) {
					if (instruction.endsWith("right")) {
						htmlInstructions.setComment("right");
					} else if (instruction.endsWith("left")) {
						htmlInstructions.setComment("left");
					}  else {
						logger.e(TAG, "Unexpected comment instruction: " + g5.trim());
					}
				} else {
					logger.e(TAG, "Unexpected comment instruction: " + g5.trim());
				}
			}
		} else if (htmlInstructionsAsText.startsWith("Turn")) {
			// Turn steps get instruction code 2; group 3 is the whole preposition clause, group 4
			// just the preposition word and group 5 any trailing text.
			htmlInstructions.setInstructionCode(2);
			/*e.g.: Turn <b>left</b> onto <b>Main Street</b>
			 * */
			String patternString = "(Turn) <b>(left|right)</b> ?((at|toward|onto|to stay on) <b>[^<]+</b>)?(.+)?$";
			logger.d(TAG,"patternString:" + patternString);
			Pattern p = Pattern.compile(patternString);
			Matcher m = p.matcher(htmlInstructionsAsText);
			if (!m.find()) {
				logger.e(TAG, "mainCode [Turn] has not been found in the string [" + htmlInstructionsAsText + "]");
				return htmlInstructions;
			}
			try {
				String g1 = m.group(1).trim();
				logger.d(TAG,"group1=[" + g1 + "]");
				if (!g1.equals("Turn")) {
					logger.e(TAG, "main code mismatch! [" + htmlInstructionsAsText + "]" + " vs [" + g1 + "]");
				}
				String g2 = m.group(2);
				logger.d(TAG,"group2=[" + g2 + "]");
				// Main code 2 selects the side table, so left gives 48 and right gives 32.
				htmlInstructions.setDirectionCode(makeDirectionCode(g2, 2));
			} catch (IllegalStateException e) {
				logger.e(TAG, "mainCode [Turn] has not been found in the string [" + htmlInstructionsAsText + "]", e);
			}
			
			String g3 = m.group(3);
			if (g3!=null) {
				g3 = g3.trim();
				logger.d(TAG,"group3=[" + g3 + "]");
				if (g3!=null && !g3.isEmpty()) {
					// Construction code from the leading preposition: onto 4, toward 2, to stay on
					// 6, at 5; it stays 0 if none of them matched.
					int g3ConstructionCode = 0;
					if (g3.startsWith("onto")) {
						g3ConstructionCode = 4;
					} else if (g3.startsWith("toward")) {
						g3ConstructionCode = 2;
					} else if (g3.startsWith("to stay on")) {
						g3ConstructionCode = 6;
					} else if (g3.startsWith("at")) {
						g3ConstructionCode = 5;
					}
					g3 = stripText("at|toward|onto|to stay on", g3, true);
					htmlInstructions.setPrepositionConstructionCode(g3ConstructionCode);
					// Only Turn addresses get the extra steps: the dictionary fix runs first, then
					// deTransliterateIntoRu, then serviceWordsToLowerCase on that result.
					htmlInstructions.setAddress1(GeoNamesLanguageUtils.serviceWordsToLowerCase(LanguageUtils.deTransliterateIntoRu(GeoNamesLanguageUtils.streetDictionaryEnRuFix(g3))));
				}
			} else {
				logger.d(TAG, "no G3 (onto|toward|at|to stay on)");
			}
			
			// Group 4 is only logged; the preposition was already read from the start of group 3.
			String g4 = m.group(4);
			logger.d(TAG,"G4: " + g4);
			String g5 = m.group(5);
			logger.d(TAG,"G5: " + g5);
			// The same destination-side handling as for Head, applied to group 5.
			if (g5!=null && !g5.trim().isEmpty()) {
				String instruction = g5.trim();
				instruction = cleaner.clean(instruction).trim();
				logger.d(TAG,"comment: " + instruction);
				if (instruction.startsWith("Destination will be on the ")) {					
					if (instruction.endsWith("right")) {
						htmlInstructions.setComment("right");
					} else if (instruction.endsWith("left")) {
						htmlInstructions.setComment("left");
					} else {
						logger.e(TAG, "Unexpected comment instruction: " + g5.trim());
					}
				} else {
					logger.e(TAG, "Unexpected comment instruction: " + g5.trim());
				}
			}
		} else if (htmlInstructionsAsText.startsWith("Slight")) {	
			// Slight steps get instruction code 4; only toward (construction code 2) or onto (4)
			// may follow the side word.
			htmlInstructions.setInstructionCode(4);
			/*e.g.: Slight <b>left</b> toward <b>Main Street</b>
			 * */
			String patternString = "(Slight) <b>(left|right)</b> ?((toward|onto) <b>[^<]+</b>)?(.+)?$";
			logger.d(TAG,"patternString:" + patternString);
			Pattern p = Pattern.compile(patternString);
			Matcher m = p.matcher(htmlInstructionsAsText);
			if (!m.find()) {
				logger.e(TAG, "mainCode [Slight] has not been found in the string [" + htmlInstructionsAsText + "]");
				return htmlInstructions;
			}
			try {
				String g1 = m.group(1).trim();
				logger.d(TAG,"group1=[" + g1 + "]");
				if (!g1.equals("Slight")) {
					logger.e(TAG, "main code mismatch! [" + htmlInstructionsAsText + "]" + " vs [" + g1 + "]");
				}
				String g2 = m.group(2);
				logger.d(TAG,"group2=[" + g2 + "]");
				// Main code 4 shares the left/right table with Turn and Sharp.
				htmlInstructions.setDirectionCode(makeDirectionCode(g2, 4));
			} catch (IllegalStateException e) {
				logger.e(TAG, "mainCode [Slight] has not been found in the string [" + htmlInstructionsAsText + "]", e);
			}
			String g3 = m.group(3);
			if (g3!=null) {
				g3 = g3.trim();
				logger.d(TAG,"group3=[" + g3 + "]");
				if (g3!=null && !g3.isEmpty()) {
					int g3ConstructionCode = 0;
					if (g3.startsWith("onto")) {
						g3ConstructionCode = 4;
					} else if (g3.startsWith("toward")) {
						g3ConstructionCode = 2;
					}
					g3 = stripText("toward|onto", g3, true);
					htmlInstructions.setPrepositionConstructionCode(g3ConstructionCode);
					// Unlike Turn, the address here gets only the dictionary fix, with no
					// transliteration or lowercasing.
					htmlInstructions.setAddress1(GeoNamesLanguageUtils.streetDictionaryEnRuFix(g3));
				}
			} else {
				logger.d(TAG, "no G3 (onto|toward)");
			}
			
			String g4 = m.group(4);
			logger.d(TAG,"G4: " + g4);
			String g5 = m.group(5);
			logger.d(TAG,"G5: " + g5);
			if (g5!=null && !g5.trim().isEmpty()) {
				String instruction = g5.trim();
				instruction = cleaner.clean(instruction).trim();
				logger.d(TAG,"comment: " + instruction);
				if (instruction.startsWith("Destination will be on the ")) {					
					if (instruction.endsWith("right")) {
						htmlInstructions.setComment("right");
					} else if (instruction.endsWith("left")) {
						htmlInstructions.setComment("left");
					} else {
						logger.e(TAG, "Unexpected comment instruction: " + g5.trim());
					}
				} else {
					logger.e(TAG, "Unexpected comment instruction: " + g5.trim());
				}
			}
		} else if (htmlInstructionsAsText.startsWith("Sharp")) {
			// Sharp steps get instruction code 3, with the same optional toward/onto clause as
			// Slight.
			htmlInstructions.setInstructionCode(3);
			/*e.g.: Sharp <b>left</b> toward <b>Main Street</b>
			 * */
			String patternString = "(Sharp) <b>(left|right)</b> ?((toward|onto) <b>[^<]+</b>)?(.+)?$";
			logger.d(TAG,"patternString:" + patternString);
			Pattern p = Pattern.compile(patternString);
			Matcher m = p.matcher(htmlInstructionsAsText);
			if (!m.find()) {
				logger.e(TAG, "mainCode [Sharp] has not been found in the string [" + htmlInstructionsAsText + "]");
				return htmlInstructions;
			}
			try {
				String g1 = m.group(1).trim();
				logger.d(TAG,"group1=[" + g1 + "]");
				if (!g1.equals("Sharp")) {
					logger.e(TAG, "main code mismatch! [" + htmlInstructionsAsText + "]" + " vs [" + g1 + "]");
				}
				String g2 = m.group(2);
				logger.d(TAG,"group2=[" + g2 + "]");
				htmlInstructions.setDirectionCode(makeDirectionCode(g2, 3));
			} catch (IllegalStateException e) {
				logger.e(TAG, "mainCode [Sharp] has not been found in the string [" + htmlInstructionsAsText + "]", e);
			}
			
			String g3 = m.group(3);
			if (g3!=null) {
				g3 = g3.trim();
				logger.d(TAG,"group3=[" + g3 + "]");
				if (g3!=null && !g3.isEmpty()) {
					int g3ConstructionCode = 0;
					if (g3.startsWith("onto")) {
						g3ConstructionCode = 4;
					} else if (g3.startsWith("toward")) {
						g3ConstructionCode = 2;
					}
					g3 = stripText("toward|onto", g3, true);
					htmlInstructions.setPrepositionConstructionCode(g3ConstructionCode);
					htmlInstructions.setAddress1(GeoNamesLanguageUtils.streetDictionaryEnRuFix(g3));
				}
			} else {
				logger.d(TAG, "no G3 (onto|toward)");
			}
			
			String g4 = m.group(4);
			logger.d(TAG,"G4: " + g4);
			String g5 = m.group(5);
			logger.d(TAG,"G5: " + g5);
			if (g5!=null && !g5.trim().isEmpty()) {
				String instruction = g5.trim();
				instruction = cleaner.clean(instruction).trim();
				logger.d(TAG,"comment: " + instruction);
				if (instruction.startsWith("Destination will be on the ")) {					
					if (instruction.endsWith("right")) {
						htmlInstructions.setComment("right");
					} else if (instruction.endsWith("left")) {
						htmlInstructions.setComment("left");
					} else {
						logger.e(TAG, "Unexpected comment instruction: " + g5.trim());
					}
				} else {
					logger.e(TAG, "Unexpected comment instruction: " + g5.trim());
				}
			}
			
		} else if (htmlInstructionsAsText.startsWith("Continue")) {	
			// Continue steps get instruction code 5; group 2 is the optional onto clause, group 3
			// the word onto and group 4 any trailing text.
			htmlInstructions.setInstructionCode(5);
			/*e.g.: Continue onto <b>Main Street</b>
			 * */
			String patternString = "(Continue) ((onto) <b>[^<]+</b>)?(.+)?$";
			logger.d(TAG,"patternString:" + patternString);
			Pattern p = Pattern.compile(patternString);
			Matcher m = p.matcher(htmlInstructionsAsText);
			if (!m.find()) {
				logger.e(TAG, "mainCode [Continue] has not been found in the string [" + htmlInstructionsAsText + "]");
				return htmlInstructions;
			}
			try {
				String g1 = m.group(1).trim();
				logger.d(TAG,"group1=[" + g1 + "]");
				if (!g1.equals("Continue")) {
					logger.e(TAG, "main code mismatch! [" + htmlInstructionsAsText + "]" + " vs [" + g1 + "]");
				}
				// Continue has no side word, so direction code 0 is stored directly instead of
				// calling makeDirectionCode.
				htmlInstructions.setDirectionCode(0);
			} catch (IllegalStateException e) {
				logger.e(TAG, "mainCode [Continue] has not been found in the string [" + htmlInstructionsAsText + "]", e);
			}
			String g2 = m.group(2);
			if (g2!=null) {
				g2 = g2.trim();
				logger.d(TAG,"group2=[" + g2 + "]");
				if (g2!=null && !g2.isEmpty()) {
					int g2ConstructionCode = 0;
					if (g2.startsWith("onto")) {
						// Only onto can appear in this pattern, so the code is 4 whenever group 2
						// is non-empty.
						g2ConstructionCode = 4;
					}
					g2 = stripText("onto", g2, true);
					htmlInstructions.setPrepositionConstructionCode(g2ConstructionCode);
					htmlInstructions.setAddress1(GeoNamesLanguageUtils.streetDictionaryEnRuFix(g2));
				}
			} else {
				logger.d(TAG, "no G2 (onto)");
			}
			
			String g3 = m.group(3);
			logger.d(TAG,"G3: " + g3);
			String g4 = m.group(4);
			logger.d(TAG,"G4: " + g4);
			// The comment is taken from group 4 here because this pattern has no direction group
			// before it.
			if (g4!=null && !g4.trim().isEmpty()) {
				String instruction = g4.trim();
				instruction = cleaner.clean(instruction).trim();
				logger.d(TAG,"comment: " + instruction);
				if (instruction.startsWith("Destination will be on the ")) {					
					if (instruction.endsWith("right")) {
						htmlInstructions.setComment("right");
					} else if (instruction.endsWith("left")) {
						htmlInstructions.setComment("left");
					} else {
						logger.e(TAG, "Unexpected comment instruction: " + g4.trim());
					}
				} else {
					logger.e(TAG, "Unexpected comment instruction: " + g4.trim());
				}
			}
		} else {
			// An unknown verb leaves the instruction code unset and parsed false.
			logger.e(TAG, "unexpected instruction [" + htmlInstructionsAsText + "]");
			parsed = false;
		}
		// Reached only by the five recognised verbs whose regex matched; a direction word missing
		// from the tables still counts as parsed, with direction code 0.
		if (parsed) {
			htmlInstructions.setParsed(true);
		}
		logger.d(TAG,"htmlInstructions=" + htmlInstructions);
		return htmlInstructions;
	}
	
	/**returns direction code according to its mappings and a bit of logic
	 */
	private static int makeDirectionCode(String dstring, int mainCode) {
		// Searches the compass table for main code 1, or the side table for codes 2, 3 and 4, and
		// returns the first matching code; any other main code, or a word found in neither table,
		// is logged and gives 0.
		if (dstring==null) {
			logger.e(TAG, "makeDirectionCode: null parameter");
		}
		// The word is cleaned and trimmed first so that stray markup or spaces do not break the
		// exact equals comparison.
		dstring = cleaner.clean(dstring).trim();
		int code = 0;
		// Cases 2, 3 and 4 share one block; each loop returns on a hit and otherwise breaks out to
		// the not-found log.
		switch (mainCode) {
		case 1: {
			for (int i=0; i<hstrings.length; i++) {
				if (hstrings[i].equals(dstring)) {
					code = hcodes[i];
					return code;
				}
			}
		}
		break;
		case 4:
		case 3:
		case 2: {
			for (int i=0; i<tstrings.length; i++) {
				if (tstrings[i].equals(dstring)) {
					code = tcodes[i];
					return code;
				}
			}
		}
		break;
		default: break;
		}
		logger.e(TAG, "directionCode for [" + dstring + "] was not found!");
		return code;
	}
	
	private static String stripText(String dictString, String endingString, boolean hidePreposition) {
			/*takes the cleaned text from the first <b> on;
			*for names given as "first / second" the first part is kept unless hidePreposition is false*/
			int bold = endingString.indexOf("<b>");
			// Every group passed in comes from a pattern that requires <b>, so bold is never
			// negative here.
			String slash = endingString.substring(bold);
			// A name such as "Main Street / Second Street" splits into two parts; with
			// hidePreposition true, as every call in this class passes, part 0 is kept.
			String[] slashIztarray = cleaner.clean(slash).trim().split("/");
			if ((slashIztarray.length!=1) && !hidePreposition) {
				endingString = slashIztarray[1];
			} else {
				endingString = slashIztarray[0];
			}
			return endingString;
		}
}
