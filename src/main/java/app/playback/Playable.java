package app.playback;

/**
 * What a playback controller plays; the player tells listeners its state for it.
 */
public interface Playable {
}
