/*
 * For a NearbyPoisEvent with POIs, adds the title of each qualifying POI to the playback history
 * and may start the player afterwards. A POI qualifies when it is auto-play, passes the event
 * filter's excluded check, passes the blocked check or repeat notification is on, speech is forced
 * or location is disabled, and journal playback mode is off.
 */
package app.bus;

import com.cyrotia.audioguide.data.AppData;

import audio.playback.PlaybackQueue;
import audio.playback.Utterance;
import app.event.Event2;
import app.event.EventListener;
import app.event.NearbyPoisEvent;
import app.guide.PoiItem;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.speech.BasePlayer;

public class TurnAnnouncementListener implements EventListener {

    public final PlayerController controller;

    public TurnAnnouncementListener(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event2 event) {
        NearbyPoisEvent poisEvent = (NearbyPoisEvent) event;
        if (poisEvent.pois.size() > 0) {
            boolean needToSpeak = false;
            for (PoiItem poi : poisEvent.pois) {
                poisEvent.filter.passesExcludedFilter(poi);
                poi.getTitle();
                poisEvent.filter.passesBlockedFilter(poi);
                AppPreferences.instance.isRepeatPoiNotification();
                if (poisEvent.filter.passesExcludedFilter(poi) && !poisEvent.filter.passesBlockedFilter(poi)) {
                    AppPreferences.instance.isRepeatPoiNotification();
                }
                poi.isAutoPlay();

                // Example: an auto-play POI on the blocked list is announced only when repeat
                // notification is on, and never while journal playback mode is active.
                if (poi.isAutoPlay() && poisEvent.filter.passesExcludedFilter(poi)
                        && (poisEvent.filter.passesBlockedFilter(poi) || AppPreferences.instance.isRepeatPoiNotification())
                        && (AppPreferences.instance.isSpeechAlways() || !AppState.instance.isLocationEnabled())
                        && !AppData.getInstance().isJournalPlaybackMode()) {
                    PlaybackQueue.getInstance().addToHistory(new Utterance(poi.getTitle()));
                    needToSpeak = true;
                }
            }
            if (needToSpeak) {
                PlayerController playerController = this.controller;
                // Play starts only when the player is idle and speech-always is off, so with
                // speech forced the titles only go to the history here; the service must be a
                // BasePlayer or the cast throws.
                if (!((BasePlayer) playerController.service).isPlaying() && !AppPreferences.instance.isSpeechAlways()) {
                    ((BasePlayer) playerController.service).play();
                }
            }
        }
    }
}
