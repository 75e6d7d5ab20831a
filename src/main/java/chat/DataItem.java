package chat;

public class DataItem {

    public String id;

    public Long timestamp;

    public String subtitle;

    public String name;

    public String address;

    public String address2;

    public String description;

    public String tag;

    public String imageUrl;

    public String extra;

    public Long getTimestamp() {
        return this.timestamp;
    }

    /**
     * A room as ChatDB stores it: subtitle its name, address its custom name, name its general
     * flag, address2 its hotel id, imageUrl its owner, description its sent flag, extra its public
     * key. The accessors read and write those same fields.
     */
    public String getName() {
        return this.name;
    }

    public String getAddress() {
        return this.address2;
    }

    public String getSubtitle() {
        return this.subtitle;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String hotelId) {
        this.address2 = hotelId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
