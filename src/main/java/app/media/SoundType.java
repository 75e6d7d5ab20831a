package app.media;

/** Sound cues for route events. */
public enum SoundType {
    Long, TripleShort
}
