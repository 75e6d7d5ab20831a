package chat;

/**
 * Holds one chat user as ChatDB stores it: tag the nickname, slug the custom name, title the own
 * user flag, description the public key, url the sent flag, icon the first name, slug2 the last
 * name, tag2 the company. The accessors use the names of the user's fields on the server.
 */
public class ChatEntry {

    public String id;

    public Long createdAt;

    public String tag;

    public String title;

    public String name;

    /**
     * Label has no accessors here; it is reached only through the public field.
     */
    public String label;

    public String slug;

    public String slug2;

    public String tag2;

    public String description;

    public String url;

    public String icon;

    public final String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.tag2;
    }

    public Long getCreatedAt() { return this.createdAt; }

    public String getSlug() { return this.icon; }

    public String getTag() { return this.slug2; }

    public String getName() { return this.tag; }

    public String getUrl() { return this.description; }

    public String getIcon() { return this.url; }

    /**
     * Entries are equal by id alone, so entries with different titles or tags can be equal; the
     * receiver's id must be non-null.
     */
    public boolean equals(Object msg) {
        return msg instanceof ChatEntry ? this.id.equals(((ChatEntry)msg).id) : false;
    }

    public void setTitle(String title) {
        this.tag2 = title;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setSlug(String slug) {
        this.icon = slug;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTag(String tag) {
        this.slug2 = tag;
    }

    /**
     * Sets the own user flag.
     */
    public void setDescription(String description) { this.title = description; }

    public void setName(String name) { this.tag = name; }

    public void setUrl(String url) {
        this.description = url;
    }

    public void setIcon(String icon) {
        this.url = icon;
    }
}
