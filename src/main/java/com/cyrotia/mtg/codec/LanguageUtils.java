/*
 * Converts between Cyrillic and Latin script: transliterate and transliterate_De map each Russian
 * letter through a parallel table, and deTransliterateIntoRu scans Latin text with greedy group
 * matching. All three return null for null input.
 */
package com.cyrotia.mtg.codec;

/**
 * Russian letters to Latin (English or German spelling) and Latin back to Russian, for street
 * names in route instructions. Characters without a counterpart pass through unchanged.
 */
public class LanguageUtils {
	private static final String RU = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
	/**
	 * EN and DE are indexed by a letter's position in RU and must keep its 33 entries in the same
	 * order; an empty entry drops the letter.
	 */
	private static final String[] EN = {"a", "b", "v", "g", "d", "e", "yo", "zh", "z", "i", "y", "k", "l", "m", "n",
			"o", "p", "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "'", "e", "yu", "ya"};
	private static final String[] DE = {"a", "b", "w", "g", "d", "e", "jo", "sch", "s", "i", "i", "k", "l", "m", "n",
			"o", "p", "r", "s", "t", "u", "f", "ch", "z", "tsch", "sch", "schtsch", "", "y", "", "e", "ju", "ja"};
	/** Latin groups read back into Russian, longest first. */
	private static final String[][] EN_RU = {{"shch", "щ"}, {"zh", "ж"}, {"kh", "х"}, {"ts", "ц"}, {"ch", "ч"},
			{"sh", "ш"}, {"yo", "ё"}, {"yu", "ю"}, {"ya", "я"}, {"iy", "ий"}, {"yy", "ый"}, {"a", "а"}, {"b", "б"},
			{"v", "в"}, {"g", "г"}, {"d", "д"}, {"e", "е"}, {"z", "з"}, {"i", "и"}, {"y", "й"}, {"k", "к"},
			{"l", "л"}, {"m", "м"}, {"n", "н"}, {"o", "о"}, {"p", "п"}, {"r", "р"}, {"s", "с"}, {"t", "т"},
			{"u", "у"}, {"f", "ф"}, {"h", "х"}, {"c", "ц"}, {"w", "в"}, {"x", "кс"}, {"'", "ь"}};

	public static String transliterate(String s) {
		return toLatin(s, EN);
	}

	public static String transliterate_De(String s) {
		return toLatin(s, DE);
	}

	public static String deTransliterateIntoRu(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		next:
		while (i < s.length()) {
			for (String[] pair : EN_RU) {
				// Groups are tried in table order, so longer ones must come first: "Shchuka"
				// matches shch before sh or s and gives Щука.
				if (s.regionMatches(true, i, pair[0], 0, pair[0].length())) {
					String ru = pair[1];
					// Only the first character's case counts, and only the first Russian letter of
					// the result is capitalised, so X gives Кс.
					sb.append(Character.isUpperCase(s.charAt(i)) ? ru.substring(0, 1).toUpperCase() + ru.substring(1) : ru);
					i += pair[0].length();
					continue next;
				}
			}
			sb.append(s.charAt(i++));
		}
		return sb.toString();
	}

	private static String toLatin(String s, String[] table) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			int k = RU.indexOf(Character.toLowerCase(c));
			if (k < 0) {
				sb.append(c);
			} else if (Character.isUpperCase(c) && table[k].length() > 0) {
				sb.append(Character.toUpperCase(table[k].charAt(0))).append(table[k].substring(1));
			} else {
				sb.append(table[k]);
			}
		}
		return sb.toString();
	}
}
