/*
 * Plays short cues for route events. The constructor registers six listeners, one per event type,
 * with the RouteController singleton, and those listeners call playSound with a SoundType.
 */
package app.bus;

import java.util.Objects;

import app.event.DirectionEvent;
import app.event.NearbyPoisEvent;
import app.event.PoisChangedEvent;
import app.event.ProgressEvent;
import app.event.RouteEvent;
import app.event.TurnEvent;
import app.media.SoundPlayer;
import app.media.SoundType;
import app.prefs.AppPreferences;
import app.settings.AppState;

public class SoundController {
    public static volatile SoundController instance;
    public SoundPlayer soundPlayer;

    public SoundController(SoundPlayer player) {
        this.soundPlayer = player;
        RouteController rcntr = RouteController.getInstance();
        rcntr.addListener(ProgressEvent.class, new ProgressSoundListener(this));
        rcntr.addListener(TurnEvent.class, new TurnSoundListener(this));
        rcntr.addListener(DirectionEvent.class, new DirectionSoundListener(this));
        rcntr.addListener(RouteEvent.class, new RouteSoundListener(this));
        rcntr.addListener(PoisChangedEvent.class, new PoiSoundListener(this));
        rcntr.addListener(NearbyPoisEvent.class, new NearbySoundListener(this));
    }

    public static void playSound(SoundController controller, SoundType type) {
        Objects.requireNonNull(controller);
        Objects.requireNonNull(AppState.instance);
        // The cue is skipped when the speech-always preference is on or no SoundPlayer is set; the
        // controller, AppState.instance and AppPreferences.instance must all be non-null or the
        // call throws.
        boolean noSound = AppPreferences.instance.isSpeechAlways() || controller.soundPlayer == null;

        if (!noSound) {
            controller.soundPlayer.play(type);
        }
    }
}
