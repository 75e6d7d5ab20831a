/*
 * Mutable holder for one vote record: int id, rate and userVotesId, free text, a questionId and a
 * type from VOTE_TYPE. UserVotes keeps these objects as the values of its votes map.
 */
package com.cyrotia.mtg.model.misc;

public class UserVote {
    private int id;
    private int rate;
    private String text;
    private int userVotesId;
    private String questionId;
    /**
     * No default is assigned, so type stays null until setType is called.
     */
    private VOTE_TYPE type;

    public enum VOTE_TYPE {
        q, t
    };

    public int getId() {
        return id;
    }

    public String getQuestionId() {
        return questionId;
    }

    public int getRate() {
        return rate;
    }

    public String getText() {
        return text;
    }

    public VOTE_TYPE getType() {
        return type;
    }

    public int getUserVotesId() {
        return userVotesId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(VOTE_TYPE type) {
        this.type = type;
    }

    public void setUserVotesId(int userVotesId) {
        this.userVotesId = userVotesId;
    }
}
