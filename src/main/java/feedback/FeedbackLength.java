package feedback;

/**
 * How long a feedback vibration lasts.
 */
public enum FeedbackLength {
    Short(100L);

    public final long millis;

    FeedbackLength(long millis) {
        this.millis = millis;
    }
}
