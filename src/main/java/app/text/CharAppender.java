package app.text;

/**
 *  Appends characters to the {@link StringBuffer} parameter.
 */

public interface CharAppender {

	/**
	 * Writes into currentCharacters in place; callers read the result from that buffer.
	 */
	void append2(String textContent, StringBuffer currentCharacters, char delimC, int delimIndex);

}
