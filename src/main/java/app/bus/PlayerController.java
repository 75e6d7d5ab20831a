/*
 * Connects route events to audio playback. Construction registers one listener object per route
 * event type with RouteController and a ResetCallback with the audio PlaybackController, and
 * initialize makes sure that happens for one instance only. The instance answers session queries
 * through AudioFocusManager's current PlaybackController, steps through a Playlist session, and
 * starts or focuses a POI through the shared PlaybackQueue. The poiAnnounced flag is shared with
 * NearbyPoiListener, which sets it, and ResetCallback, which clears it.
 */
package app.bus;

import android.content.Context;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;

import audio.playback.PlaybackQueue;
import audio.playback.PlaybackRequest;
import app.event.DirectionEvent;
import app.event.FinishReachedEvent;
import app.event.NearbyPoisEvent;
import app.event.PoiChangedEvent;
import app.event.PoisChangedEvent;
import app.event.ProgressEvent;
import app.event.RouteEvent;
import app.event.StopEvent;
import app.event.StopEvent2;
import app.event.TurnEvent;
import app.events.MuteChangedEvent;
import app.guide.PoiItem;
import app.playback.Playable;
import app.playback.PlaybackController;
import app.playback.Playlist;
import app.playback.SongPlayback;
import app.speech.AudioFocusManager;
import app.speech.AudioPlayer;
import app.speech.Player;
import events.MusicEvent;

import java.util.ArrayList;
import java.util.Objects;

public class PlayerController {
    public static volatile PlayerController instance;
    public Context context;
    /**
     * navigation.current is the active playback session; when it is null, hasRoute is false,
     * getRoute returns null and getPlayer returns null.
     */
    public final AudioFocusManager navigation;
    public boolean poiAnnounced = false;
    public Player service;

    /**
     * Each call adds new listener objects, and addListener skips only an equal object, so a second
     * controller would register a second full set; initialize is what prevents that.
     */
    public PlayerController(Player player, AudioFocusManager manager, Context context) {
        this.service = player;
        this.context = context;
        this.navigation = manager;
        // RouteController's own FinishReachedEvent and ProgressEvent listeners were added in its
        // constructor, so they run before these for the same event.
        RouteController.getInstance().addListener(FinishReachedEvent.class, new FinishListener(this));
        RouteController.getInstance().addListener(ProgressEvent.class, new ProgressListener2(this));
        RouteController.getInstance().addListener(TurnEvent.class, new TurnListener(this));
        RouteController.getInstance().addListener(DirectionEvent.class, new DirectionChangedListener(this));
        RouteController.getInstance().addListener(RouteEvent.class, new HtmlInstructionsListener(this));
        RouteController.getInstance().addListener(PoisChangedEvent.class, new NearbyPoiListener(this));
        RouteController.getInstance().addListener(NearbyPoisEvent.class, new TurnAnnouncementListener(this));
        audio.playback.PlaybackController playbackManager = audio.playback.PlaybackController.getInstance();
        ResetCallback resetCallback = new ResetCallback(this);
        // The playback controller's listeners list may still be null, so it is created here before
        // the callback is added.
        if (playbackManager.listeners == null) {
            playbackManager.listeners = new ArrayList<>();
        }
        playbackManager.listeners.add(resetCallback);
        RouteController.getInstance().addListener(MusicEvent.class, new PoiSelectedListener(this));
        RouteController.getInstance().addListener(MuteChangedEvent.class, new PausePlaybackListener(this));
    }

    /**
     * Static and null-checked so listeners can resolve strings from the stored context; a null
     * controller throws NullPointerException.
     */
    public static String getLocalizedString(PlayerController controller, int resId) {
        Objects.requireNonNull(controller);
        return ResourceProvider.getInstance().getPackageLocaleResource(controller.context, resId);
    }

    /**
     * Returns null without a session, so callers check hasRoute first, as PausePlaybackListener
     * does.
     */
    public Player getPlayer() {
        if (!hasRoute()) {
            return null;
        }
        return navigation.current.player;
    }

    public Playable getRoute() {
        PlaybackController session = navigation.current;
        if (session != null) {
            return session.getState();
        }
        return null;
    }

    public boolean hasRoute() {
        return navigation.current != null;
    }

    public final boolean isPoiRoute(Playable source) {
        return source != null && (source instanceof Playlist);
    }

    public void nextPoi() {
        // Advances only when a next entry exists: with index 2 and 3 names, 2 + 1 < 3 fails and
        // nothing happens. Otherwise playback stops, a Playlist at index + 1 is requested from
        // AudioFocusManager under its lock, and StopEvent2 is dispatched.
        if (isPoiRoute(getRoute()) && ((Playlist) getRoute()).index + 1 < ((Playlist) getRoute()).names.size()) {
            Playlist playlist = (Playlist) getRoute();
            stopPlayback();
            PoiItem poi = playlist.source;
            new ArrayList<>().add(poi.getMediaEntry());
            Playlist advanced = new Playlist(poi, playlist.index + 1);
            SongPlayback change = new SongPlayback(service, advanced);
            AudioFocusManager manager = AudioFocusManager.instance;
            // Locking on the manager keeps this state request from interleaving with other code
            // that synchronizes on it, such as the queue clear in stopPlayback.
            synchronized (manager) {
                manager.state.request(change);
            }
            RouteController.getInstance().dispatchEvent(new StopEvent2());
        }
    }

    /**
     * Three cases: the requested POI is already the current item, so only a PoiChangedEvent with 0
     * as its first argument is dispatched; another item is current, so the queue is cleared, the
     * forced request enqueued and playNext called; nothing is current, so the request is only
     * enqueued.
     */
    public void navigateToPoi(String poiId) {
        PoiItem newPoi = AppData.getInstance().getPoiById(poiId);
        PlaybackRequest request = new PlaybackRequest(newPoi, PlaybackRequest.Priority.FORCE);
        if (audio.playback.PlaybackController.getInstance().current != null) {
            if (audio.playback.PlaybackController.getInstance().current.isPoi() && audio.playback.PlaybackController.getInstance().current.poi.getId().equals(poiId)) {
                if (audio.playback.PlaybackController.getInstance().current.poi.getId().equals(poiId)) {
                    RouteController rcontr = RouteController.getInstance();
                    rcontr.dispatchEvent(new PoiChangedEvent(0, newPoi.getId()));
                }
            } else {
                audio.playback.PlaybackController manager = audio.playback.PlaybackController.getInstance();
                Objects.requireNonNull(manager);
                // Clearing before enqueueing leaves the forced request as the only queued item
                // when playNext runs.
                PlaybackQueue.getInstance().queue.clear();
                PlaybackQueue.getInstance().enqueue(request);
                manager.playNext();
            }
        } else {
            PlaybackQueue.getInstance().enqueue(request);
        }


    }

    public void previousPoi() {
        // Requires an index above 0 but builds the new Playlist at index 0, so from index 3
        // playback restarts at the first entry; StopEvent is dispatched afterwards.
        if (isPoiRoute(getRoute()) && ((Playlist) getRoute()).index > 0) {
            Playlist playlist = (Playlist) getRoute();
            stopPlayback();
            PoiItem poi = playlist.source;
            Playlist restarted = new Playlist(poi, 0);
            SongPlayback change = new SongPlayback(service, restarted);
            AudioFocusManager manager = AudioFocusManager.instance;
            synchronized (manager) {
                manager.state.request(change);
            }
            RouteController.getInstance().dispatchEvent(new StopEvent());
        }
    }

    /**
     * Acts only on a Playlist session: a playing player is paused, then AudioFocusManager's queue
     * is emptied under its lock; getPlayer is non-null here because hasRoute was checked first.
     */
    public final void stopPlayback() {
        if (hasRoute() && isPoiRoute(getRoute())) {
            if (getPlayer().isPlaying()) {
                getPlayer().pause();
            }
            AudioFocusManager manager = AudioFocusManager.instance;
            synchronized (manager) {
                manager.queue.clear();
            }
        }
    }

    /**
     * Creates the controller once under the class lock; the volatile field makes it visible to
     * other threads, and later calls keep the first arguments and register nothing.
     */
    public static void initialize(Player player, AudioFocusManager manager, Context context) {
        if (instance == null) {
            synchronized (PlayerController.class) {
                if (instance == null) {
                    instance = new PlayerController(player, manager, context);
                }
            }
        }
    }

}
