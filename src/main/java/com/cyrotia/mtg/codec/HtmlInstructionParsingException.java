/*
 * Checked exception for failures while parsing an HTML instruction string. Alongside the standard
 * Exception constructors, it offers one that appends the offending instruction to the message.
 */
package com.cyrotia.mtg.codec;

public class HtmlInstructionParsingException extends Exception {
	private static final long serialVersionUID = 606931733334410454L;
	public HtmlInstructionParsingException() {
		super();
	}

	public HtmlInstructionParsingException(String message) {
		super(message);
	}

	/**
	 * The instruction comes first in the parameters but last in the text: ("X", "bad") gives "bad
	 * Original instruction string: [X]".
	 */
	public HtmlInstructionParsingException(String instruction, String msg) {
		this(msg + " Original instruction string: [" + instruction + "]");
	}

	public HtmlInstructionParsingException(String message, Throwable cause) {
		super(message, cause);
	}

	public HtmlInstructionParsingException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public HtmlInstructionParsingException(Throwable cause) {
		super(cause);
	}

}
