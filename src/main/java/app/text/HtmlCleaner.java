package app.text;

import android.text.Html;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns HTML fragments into plain text.
 */
public class HtmlCleaner {
    private static final Pattern HREF = Pattern.compile("href\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

    public static String clean(String in) {
        if (in == null) {
            return null;
        }
        return Html.fromHtml(in, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /** Like clean; the link targets found in the text are added to the list. */
    public static String cleanWithList(String in, List<String> links) {
        if (in != null && links != null) {
            Matcher m = HREF.matcher(in);
            while (m.find()) {
                links.add(m.group(1));
            }
        }
        return clean(in);
    }
}
