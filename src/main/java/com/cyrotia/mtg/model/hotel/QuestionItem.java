package com.cyrotia.mtg.model.hotel;

/**
 * One question of a hotel questionnaire node; type is "rating" or "text".
 */
public class QuestionItem {
	private String id;
	private String type;
	private String title;

	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getTitle() {
		return title;
	}
}
