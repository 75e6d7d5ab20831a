package util;

import java.util.List;

/**
 * Writes a list for log lines: its items in brackets, or "null".
 */
public class ListFormatter {

	public static String format(List<?> list) {
		if (list == null) return "null";
		StringBuilder sb = new StringBuilder("[");
		boolean first = true;
		for (Object o : list) {
			if (!first) sb.append(", ");
			first = false;
			sb.append(o);
		}
		return sb.append("]").toString();
	}
}
