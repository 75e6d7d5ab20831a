/*
 * Picks the codec implementation. The flag is true and nothing here changes it, so each call
 * returns a new SimpleHtmlInstructionsCodec.
 */
package com.cyrotia.mtg.codec;

public class HtmlInstructionsCodecFactory {
	
	private static boolean useSimpleCodec = true;
	
	public static IHtmlInstructionsCodec getHtmlInstructionsCodec() {
		if (useSimpleCodec) {
			return new SimpleHtmlInstructionsCodec();
		} else {
			return new ComplexHtmlInstructionsCodec();
		}
	}

}
