/*
 * Plain holder of an id, timestamp, name and title, compared by id alone.
 */
package chat;

public class IdentifiedItem {

    public String id;

    public Long timestamp;

    public String name;
    public String title;

    public final String getId() {
        return this.id;
    }

    public void setTitle(String title) { this.title = title; }

    public void setId(String id) {
        this.id = id;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Two items are equal when their ids match. The receiver's id must be non-null, and anything
     * that is not an IdentifiedItem, null included, is unequal.
     */
    public boolean equals(Object msg) {
        return msg instanceof IdentifiedItem ? this.id.equals(((IdentifiedItem)msg).getId()) : false;
    }
}
