/*
 * Immutable byte count, built from bytes or from binary kilobytes.
 */
package units;

/**
 * A size in bytes; a kilobyte is 1024 bytes.
 */
public class DataSize {
    public final long bytes;

    public DataSize(long bytes) {
        this.bytes = bytes;
    }

    public static DataSize ofBytes(long bytes) {
        return new DataSize(bytes);
    }

    public static DataSize ofKilobytes(long kilobytes) {
        // 2 kilobytes gives 2048 bytes. Products beyond the long range wrap around silently.
        return new DataSize(kilobytes * 1024);
    }

    public long toBytes() {
        return bytes;
    }
}
