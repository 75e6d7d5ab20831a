package audio.playback;

import app.guide.PoiItem;

/**
 * One queued item: a POI (kind POI) or text for TTS (kind TTS); the unused field stays null.
 */
public class PlaybackRequest {

    public enum Kind {
        POI, TTS // either a POI or a plain text
    }

    public enum Priority {
        NORMAL, FORCE //if forced, playback will start automatically regardless of autoplay settings
    }

    public String text;
    public PoiItem poi;
    public Kind kind;
    public Priority priority;

    public PlaybackRequest(PoiItem poi) {
        this.kind = Kind.POI;
        this.poi = poi;
        this.priority = Priority.NORMAL;
    }

    public PlaybackRequest(PoiItem poi, Priority priority) {
        this.kind = Kind.POI;
        this.poi = poi;
        this.priority = priority;
    }

    /**
     * Text requests are always NORMAL, so they start only with autoplay on.
     */
    public PlaybackRequest(String text) {
        this.kind = Kind.TTS;
        this.text = text;
        this.priority = Priority.NORMAL;
    }

    public boolean isPoi() {
        return this.kind == Kind.POI;
    }

}
