/*
 * Holds one text row as four strings whose accessors store and return values unchanged.
 */
package com.cyrotia.audioguide.data.couch.data;

/**
 * A text row of CommentDB (textres): a comment's title or a note's text.
 */
public class TextResource {
    private String id;
    private String type;
    private String title;
    private String text1;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    @Override
    public String toString() {
        // Gives text1 for display, or an empty string when text1 is null rather than the word
        // null.
        return text1 == null ? "" : text1;
    }
}
