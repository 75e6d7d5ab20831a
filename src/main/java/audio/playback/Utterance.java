/*
 * One text entry in PlaybackQueue history, spoken by PoiPlayer.speakQueued.
 */
package audio.playback;

public class Utterance {

    public String text;

    public Utterance(String text) {
        this.text = text;
    }

}
