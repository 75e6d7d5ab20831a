package app.bus;

import com.cyrotia.audioguide.data.AppData;

import audio.playback.PoiPlayer;
import app.event.Event2;
import app.event.EventListener;
import events.MusicEvent;

import java.util.Objects;

public class PoiSelectedListener implements EventListener {

    public PoiSelectedListener(PlayerController controller) {
    }

    @Override
    public void onEvent(Event2 event) {
        MusicEvent musicEvent = (MusicEvent) event;
        String selectedPoiId = musicEvent.poiId;
        // A null or empty poiId leaves currentPoi unchanged. A playing event toggles it, another stops it.
        if (selectedPoiId != null && !selectedPoiId.isEmpty()) {
            PoiPlayer player = PoiPlayer.instance;
            String poiId = musicEvent.poiId;
            Objects.requireNonNull(player);
            // Another POI than the loaded one stops the playback first, so the toggle starts it.
            if (player.currentPoi != null && !poiId.equals(player.currentPoi.getId())) player.stopPlayback();
            player.currentPoi = AppData.getInstance().getPoiById(poiId);
        }
        if (musicEvent.playing) {
            PoiPlayer.instance.togglePauseOrPlay();
        } else {
            PoiPlayer.instance.stopPlayback();
        }
    }
}
