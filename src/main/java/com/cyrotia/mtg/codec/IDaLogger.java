package com.cyrotia.mtg.codec;

/**
 * Logger of the codec: debug and error lines with a tag.
 */
public interface IDaLogger {

	public void d(String tag, String message);

	public void e(String tag, String message);

	public void e(String tag, String message, Throwable t);

}
