package chat;

public class DataItem {

    public String id;

    public Long timestamp;

    public String subtitle;

    public String name;

    public String address;

    public String description;

    public String tag;

    public String imageUrl;

    public String extra;

    public Long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Name and subtitle are crossed: setName stores into subtitle and getName reads it back, so
     * the accessors round-trip while the raw fields hold each other's value.
     */
    public String getName() {
        return this.subtitle;
    }

    public String getAddress() {
        return this.address;
    }

    public String getSubtitle() {
        return this.name;
    }

    public String getImageUrl() { return this.imageUrl; }

    public String getExtra() { return this.extra; }

    /**
     * Equality depends on id alone; the receiver's id must be non-null.
     */
    public boolean equals(Object msg) {
        return msg instanceof DataItem ? this.id.equals(((DataItem)msg).id) : false;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * The parameter is named title but sets the address.
     */
    public void setAddress(String title) {
        this.address = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSubtitle(String title) {
        this.name = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
