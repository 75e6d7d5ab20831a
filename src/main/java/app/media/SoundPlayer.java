package app.media;

/**
 * Plays a short notification sound.
 */
public interface SoundPlayer {
    void play();

    /** Every cue plays the one notification sound. */
    default void play(SoundType type) {
        play();
    }
}
