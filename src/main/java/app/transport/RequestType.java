/*
 * Lists request kinds, each carrying a fixed numeric id; GETJOURNALS has 1.
 */
package app.transport;

public enum RequestType {
    GETJOURNALS(1);

    public final int id;

    RequestType(int id) {
        this.id = id;
    }
}
