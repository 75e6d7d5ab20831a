/*
 * Checked exception that carries only a caller-supplied message, passed on to Exception.
 */
package com.cyrotia.mtg.codec;

public class InstructionsCodecNotInitializedException extends Exception {

	private static final long serialVersionUID = -6370961831056003690L;
	
	public InstructionsCodecNotInitializedException (String message) {
		super(message);
	}
	
}
