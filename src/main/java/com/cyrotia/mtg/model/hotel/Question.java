/*
 * Holds one question: an ID, a multiselect flag, one plain text plus texts keyed by Language, the
 * answer options, and the IDs of the selected answers. getAnswers, getTexts and
 * getSelectedAnswerIds replace a null field with an empty collection and return it live.
 */
package com.cyrotia.mtg.model.hotel;

import com.cyrotia.mtg.model.misc.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Question {

	private String id;

	private boolean multiselect;

	private String text;
	private Map<Language, String> texts;

	private List<QuestionAnswer> answers;

	public List<QuestionAnswer> getAnswers() {
		if (answers == null) {
			answers = new ArrayList<>();
		}
		return answers;
	}

	public String getId() {
		return id;
	}

	/**
	 * Nothing here checks that the IDs match entries in answers, or that a question without
	 * multiselect has at most one selection.
	 */
	public List<String> getSelectedAnswerIds() {
		if (selectedAnswerIds == null) {
			selectedAnswerIds = new ArrayList<>();
		}
		return selectedAnswerIds;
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

	public boolean isMultiselect() {
		return multiselect;
	}

	public void setAnswers(List<QuestionAnswer> answers) {
		this.answers = answers;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMultiselect(boolean multiselect) {
		this.multiselect = multiselect;
	}

	public void setSelectedAnswerIds(List<String> selectedAnswerIds) {
		this.selectedAnswerIds = selectedAnswerIds;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTexts(Map<Language, String> texts) {
		this.texts = texts;
	}

	private List<String> selectedAnswerIds;

	/**
	 * id and multiselect are always printed, and each other field only when non-null; for id "q1"
	 * with nothing else set, the result is "id: q1, isMultiselect: false". A getter call made
	 * earlier would show up as an empty collection instead.
	 */
	@Override
	public String toString() {
		String s = "";
		s += "id: " + id + ", isMultiselect: " + multiselect;

		s += text != null ? ", text: " + text : "";
		s += texts != null ? ", texts: " + texts : "";
		s += answers != null ? ", answers: " + answers : "";
		s += selectedAnswerIds != null ? ", selectedAnswerIds: " + selectedAnswerIds : "";

		return s;
	}

}
