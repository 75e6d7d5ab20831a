package text;

public class TextBuilder {
    /** base, marker and index appended to sb; the result is the whole builder's text. */
    public static String appendIndexed(StringBuilder sb, String base, String marker, int index) {
        return sb.append(base).append(marker).append(index).toString();
    }

    public static StringBuilder appendAll(StringBuilder sb, String... parts) {
        for (String part : parts) {
            sb.append(part);
        }
        return sb;
    }
}
