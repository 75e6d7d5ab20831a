/*
 * Contract for cleaning an HTML string, with an overload that also takes a list of tags.
 */
package com.cyrotia.mtg.codec;

import java.util.List;

public interface IDaHtmlCleaner {

	public String clean(String html);

	public String clean(String html, List<String> taglist);

}
