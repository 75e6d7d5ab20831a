/*
 * Holds one answer option: an ID, a plain text, texts keyed by Language and a valid flag. getTexts
 * creates an empty map when the field is null.
 */
package com.cyrotia.mtg.model.hotel;

import com.cyrotia.mtg.model.misc.Language;

import java.util.HashMap;
import java.util.Map;

public class QuestionAnswer {

	private String text;
	private Map<Language, String> texts;
	private String id;
	private boolean valid;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public Map<Language, String> getTexts() {
		if (texts == null) {
			texts = new HashMap<>();
		}
		return texts;
	}

	public boolean isValid() {
		return valid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTexts(Map<Language, String> texts) {
		this.texts = texts;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * Prints id, then texts and text only when non-null; the valid flag is not included.
	 */
	@Override
	public String toString() {
		String s = "";
		s += "id: " + id;
		s += texts != null ? ", texts: " + texts : "";
		s += text != null ? ", text: " + text : "";

		return s;
	}
}
