/*
 * Takes playback requests from PlaybackQueue one at a time. When idle, it polls the next request
 * and either hands a POI to PoiPlayer or speaks the text through TtsManager, keeping the request
 * in current until it ends. The end arrives as onStop: from PoiPlayer.stopPlayback for POIs, from
 * SpeechCallback for text, or directly from skip. onStop then does one of three things: speaks a
 * pending history entry, notifies the empty-queue listeners, or starts the next request if
 * autoplay is on or that request is forced.
 */
package audio.playback;

import android.os.Handler;

import app.bus.RouteController;
import app.guide.PoiItem;
import app.prefs.AppPreferences;
import app.speech.TextToSpeechHelper;
import app.speech.TtsManager;

import com.cyrotia.audioguide.ui.activities.hotels.HotelTextUtils;
import events.StateChangedEvent;

import java.util.ArrayList;
import java.util.List;

public class PlaybackController implements 
PlaybackQueue.QueueListener,
PlaybackQueue.HistoryListener,
PoiPlayer.StopListener {

    public PlaybackRequest current;
    public static PlaybackController instance;
    public Handler handler;
    public List<QueueEmptyListener> listeners;
    
	public PlaybackController() {
	    // Because it registers with PoiPlayer here, every stopPlayback there clears current
	    // through onStop.
	    PoiPlayer poiPlayer = PoiPlayer.instance;
	    if (poiPlayer.stopListeners == null) {
	        poiPlayer.stopListeners = new ArrayList<PoiPlayer.StopListener>();
	    }
	    poiPlayer.stopListeners.add(this);
	    // The Handler is bound to the constructing thread's Looper. SpeechCallback posts onStop
	    // through it, so onStop runs on that thread.
	    this.handler = new Handler();
	}

    @Override
    public void onHistoryChanged() {
        if (isIdle()) {
            PoiPlayer.instance.speakQueued();
        }
    }
	
	/**
	 * Consumes the queue of playback requests
	 */
    @Override
	public void onQueueChanged() {
		// enqueue adds the item before notifying, so the queue is non-empty when isFirstForced
		// reads its head.
		if (isIdle() && (shouldAutoplay() || PlaybackQueue.getInstance().isFirstForced())) {
		    playNext();
		}
	}
	
	public synchronized static PlaybackController getInstance() {
        if (instance == null) {
            instance = new PlaybackController();
        }
        return instance;
    }
	
	public final boolean isIdle() {
	    return this.current == null;
	}
	
	public final boolean shouldAutoplay() {		
		// Autoplay needs both conditions: the "autoplay" preference, which defaults to false, and
		// a route state other than free.
		return AppPreferences.instance.preferences.getBoolean("autoplay", false)
				&& RouteController.getInstance().getState() != StateChangedEvent.Type.free;
	}
	
	/**
	 * Polls the first item from the queue
	 */
	public final void playNext() {
	    this.current = PlaybackQueue.getInstance().queue.poll();
	    boolean playPoi = this.current.isPoi();
	    if (playPoi) {
		    // A forced POI starts in PAUSED state with forceStart true. It therefore uses the full
		    // body text, and speakText or onReady hold it paused until togglePauseOrPlay resumes
		    // it.
		    if (this.current.priority == PlaybackRequest.Priority.FORCE) {
		    	PoiPlayer poiPlayer = PoiPlayer.instance;
		    	PoiItem poi = this.current.poi;
		    	poi.getTitle();
		    	poiPlayer.setState(PoiPlayer.State.PAUSED);
		    	poiPlayer.startPoi(poi, true);
		    } else {
		    	PoiPlayer.instance.play(this.current.poi);
		    }
		} else {
		    boolean playTts = (this.current.kind == PlaybackRequest.Kind.TTS);
		    if (playTts) {
		        String text = HotelTextUtils.normalizeName(this.current.text);
		        TtsManager tts = TtsManager.getInstance();
		        SpeechCallback listener = new SpeechCallback(this);
		        tts.engine.speakQueued(text, listener, text);
		    }
		}
	}
	
	/**
	 * When current track is finished
	 */
	@Override
	public void onStop() {
		// current is cleared first so that isIdle is true for anything this call triggers.
		this.current = null;
		if (!PlaybackQueue.getInstance().history.isEmpty()) {
			PoiPlayer.instance.speakQueued();
		} else if (PlaybackQueue.getInstance().queue.isEmpty()) {
			if (this.listeners == null) {
				this.listeners = new ArrayList<PlaybackController.QueueEmptyListener>();
			}
			for (QueueEmptyListener listener : this.listeners) {
				listener.onEmpty();
			}
		} else if (shouldAutoplay() || PlaybackQueue.getInstance().isFirstForced()) {
			playNext();
		}
	}
	
	/**
	 * Skips the current request
	 */
	public void skip() {
	    if (!isIdle()) {
            // stopAll ends in stopPlayback, which already calls onStop through the stop listener,
            // so only the text branch calls onStop directly.
            if (current.isPoi()) {            
                PoiPlayer.instance.stopAll();                        
            } else {
                TextToSpeechHelper.InstanceHolder.instance.stopSpeaking();
                onStop();
            }
        }
	}
	
	public interface QueueEmptyListener {
		public void onEmpty();
	}
}
