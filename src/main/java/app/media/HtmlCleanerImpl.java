/*
 * Adapts the static HtmlCleaner helpers to the IDaHtmlCleaner interface by forwarding both clean
 * overloads unchanged.
 */
package app.media;

import com.cyrotia.mtg.codec.IDaHtmlCleaner;
import app.text.HtmlCleaner;

import java.util.List;

public class HtmlCleanerImpl implements IDaHtmlCleaner {
	@Override
	public String clean(String in) {
		return HtmlCleaner.clean(in);
	}

	@Override
	public String clean(String in, List<String> nextTours) {
		return HtmlCleaner.cleanWithList(in, nextTours);
	}
}
