package images;

import java.io.InputStream;

/**
 * A stream with no bytes: what the resource providers return when they hold nothing for a path.
 */
public class EmptyInputStream extends InputStream {
    @Override
    public int read() {
        return -1;
    }
}
