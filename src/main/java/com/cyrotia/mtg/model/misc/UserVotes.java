/*
 * Mutable holder grouping several UserVote objects in a map keyed by string, together with ids, an
 * object type and two time fields. No logic links the fields; each is set on its own through its
 * setter.
 */
package com.cyrotia.mtg.model.misc;

import java.sql.Timestamp;
import java.util.Map;

public class UserVotes {
    private int id;
    private Timestamp dt;
    private String objectId;
    /**
     * Kept apart from dt: a Timestamp and a plain long are stored separately, and nothing here
     * keeps the two in step.
     */
    private long date;
    private QR_OBJECT objectType;
    private String userId;
    private int userStayId;
    private Map<String, UserVote> votes;

    public long getDate() {
        return date;
    }

    public Timestamp getDt() {
        return dt;
    }

    public int getId() {
        return id;
    }

    public String getObjectId() {
        return objectId;
    }

    public QR_OBJECT getObjectType() {
        return objectType;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserStayId() {
        return userStayId;
    }

    /**
     * Returns the stored map itself, not a copy, so changes made by the caller alter this object;
     * null until setVotes is called.
     */
    public Map<String, UserVote> getVotes() {
        return votes;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDt(Timestamp dt) {
        this.dt = dt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setObjectType(QR_OBJECT objectType) {
        this.objectType = objectType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserStayId(int userStayId) {
        this.userStayId = userStayId;
    }

    public void setVotes(Map<String, UserVote> votes) {
        this.votes = votes;
    }
}
