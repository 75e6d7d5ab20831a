package app.database;

/**
 * A file or stream that HttpWorker zips into an application/octet-stream POST.
 */
public class Attachment {
    public String name;
    /** A File or an InputStream. */
    public Object attachment;
}
