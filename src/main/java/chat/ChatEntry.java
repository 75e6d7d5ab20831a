package chat;

/**
 * Holds one chat list entry.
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

    public String description;

    public String url;

    public String icon;

    public final String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public Long getCreatedAt() { return this.createdAt; }

    public String getSlug() { return this.slug; }

    public String getTag() { return this.tag; }

    public String getName() { return this.name; }

    public String getUrl() { return this.url; }

    public String getIcon() { return this.icon; }

    /**
     * Entries are equal by id alone, so entries with different titles or tags can be equal; the
     * receiver's id must be non-null.
     */
    public boolean equals(Object msg) {
        return msg instanceof ChatEntry ? this.id.equals(((ChatEntry)msg).id) : false;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Description has a setter but no getter; read it through the public field.
     */
    public void setDescription(String description) { this.description = description; }

    public void setName(String name) { this.name = name; }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
