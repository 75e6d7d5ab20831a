/*
 * Plays one point of interest at a time. startPoi announces the title through TTS after queued
 * silence. speakText then plays the audio files in turn through MediaController2 or, if there are
 * none, splits the body text into sentences for SpeechQueue. state and mediaType together decide
 * how togglePauseOrPlay pauses and resumes. Because the constructor registers with MediaEventHub
 * and SpeechQueue, a completed file advances the track, a prepared player is started or held, and
 * a finished speech queue ends playback. stopPlayback resets all of this and notifies stop
 * listeners such as PlaybackController.
 */
package audio.playback;

import android.speech.tts.TextToSpeech;
import android.text.Html;

import app.bus.RouteController;
import events.PoiEvent;
import app.guide.PoiItem;
import app.prefs.AppPreferences;
import speech.SpeechDoneListener;
import app.speech.SpeechQueue;
import app.speech.TextToSpeechHelper;
import app.speech.TtsManager;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.HotelTextUtils;
import com.cyrotia.model.AudioFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

public class PoiPlayer implements MediaEventHub.CompletionListener, SpeechQueue.QueueListener, MediaEventHub.PreparedListener {

	public static PoiPlayer instance = new PoiPlayer();

	public State state;
	public MediaType mediaType;
	public PoiItem currentPoi;
	/**
	 * Index into the POI's audio files. startPoi sets it to -1 so that the first playNextTrack
	 * plays index 0.
	 */
	public int currentTrack;
	public List<StateListener> stateListeners;
	public List<StartListener> startListeners;
	public List<StopListener> stopListeners;

	public PoiPlayer() {
		MediaEventHub completionHub = MediaEventHub.getInstance();
		if (completionHub.completionListeners == null) {
			completionHub.completionListeners = new ArrayList<MediaEventHub.CompletionListener>();
		}
		completionHub.completionListeners.add(this);
		MediaEventHub preparedHub = MediaEventHub.getInstance();
		if (preparedHub.preparedListeners == null) {
			preparedHub.preparedListeners = new ArrayList<MediaEventHub.PreparedListener>();
		}
		preparedHub.preparedListeners.add(this);
		SpeechQueue speechQueue = SpeechQueue.InstanceHolder.instance;
		if (speechQueue.listeners == null) {
			speechQueue.listeners = new ArrayList<>();
		}
		speechQueue.listeners.add(this);
		this.state = State.FREE;
		this.mediaType = MediaType.NONE;
	}

	public boolean isFree() {
		return State.FREE == this.state;
	}

	public boolean isPlaying() {
		return State.PLAYING == this.state;
	}

	public boolean isPaused() {
		return State.PAUSED == this.state;
	}

	public void play(PoiItem poi) {
		poi.getTitle();
		setState(State.PLAYING);
		startPoi(poi, false);
	}

	public void togglePauseOrPlay() {
		switch (this.state) {
		case FREE:
			// stopPlayback clears currentPoi, so after a full stop this branch does nothing. It
			// only replays a POI that is still held.
			if (this.currentPoi != null) {
				this.currentPoi.getTitle();
				this.play(this.currentPoi);
			}
			break;
		case PLAYING:
			this.setState(State.PAUSED);

			// When mediaType is NONE, as during the title lead-in, only the state changes.
			if (this.mediaType == MediaType.TTS) {
				SpeechQueue.InstanceHolder.instance.stop();
			} else if (this.mediaType == MediaType.MEDIA) {
				MediaController2.instance.pause();
			}
			break;
		case PAUSED:
			setState(State.PLAYING);

			if (this.mediaType == MediaType.TTS) {
				// speakNext continues with the speech queue's next sentence. Media play seeks to
				// the position that pause saved.
				SpeechQueue.InstanceHolder.instance.speakNext();
			} else if (this.mediaType == MediaType.MEDIA) {
				MediaController2.instance.play();
			}
			break;
		default:
			Logger2.error("PoiPlayer", "togglePauseOrPlayCurrentPoi(): UNEXPECTED PoiPlayer STATE!!!: " + this.state);
		}
	}

	/**
	 * Resumes a paused POI; otherwise nothing changes.
	 */
	public void resumeIfPaused() {
		if (isPaused()) {
			togglePauseOrPlay();
		}
	}

	/**
	 * From PLAYING this pauses. From FREE it replays the held POI.
	 */
	public void toggleUnlessPaused() {
		if (!isPaused()) {
			togglePauseOrPlay();
		}
	}

	/**
	 * Speaks the oldest history entry if the player is free.
	 */
	public void speakQueued() {
		if (this.isFree()) {
			SpeechQueue speechQueue = SpeechQueue.InstanceHolder.instance;
			// poll returns null on an empty history. Both callers check first: through
			// addToHistory, or through onStop's isEmpty test.
			String text = PlaybackQueue.getInstance().history.poll().text;
			TtsManager.getInstance().speak(text, 0, speechQueue.chunkCallback, "#instruction");
		}
	}

	public final void startPoi(final PoiItem poi, final boolean forceStart) {
		poi.getTitle();
		this.currentPoi = poi;
		this.currentTrack = -1;
		PoiEvent logEvent = new PoiEvent(0, poi.getId());
		RouteController.getInstance().dispatchEvent(logEvent);
		for (StartListener listener : this.getStartListeners()) {
			listener.onStart();
		}
		// When TTS is ready, the body starts only after the title has been spoken, from the done
		// callback. Otherwise it starts at once.
		if (TextToSpeechHelper.initialized) {
			TextToSpeech tts = TextToSpeechHelper.InstanceHolder.instance.tts;
			
			if (tts != null) {
				// Queues 2000 ms of silence; speakText waits for the title lead-in after it.
				tts.playSilence(2000, TextToSpeech.QUEUE_ADD, null);
			}
			String lead = HotelTextUtils.normalizeName(poi.getTitle());
			SpeechDoneListener listener = new SpeechDoneListener() {

				@Override
				public void onSpeechDone(String id) {
					speakText(forceStart);
				}
			};
			TtsManager.getInstance().speak(lead, 0, listener, null);
		} else {
			this.speakText(forceStart);
		}

	}

	public final void speakText(boolean forced) {
		// Audio files take priority over body text. If there are neither, nothing starts and the
		// state stays as it was set.
		if (this.currentPoi.getAudioFiles().size() > 0) {
			this.mediaType = MediaType.MEDIA;
			this.playNextTrack();
		} else if (this.currentPoi.getBody() != null && !this.currentPoi.getBody().isEmpty()) {
			this.mediaType = MediaType.TTS;
			SpeechQueue speechQueue = SpeechQueue.InstanceHolder.instance;
			PoiItem poi = this.currentPoi;
			speechQueue.stop();
			String text;
			// Short text is used unless playback is forced or the long_text preference is on. The
			// long form joins body and bodyLong and renders the HTML to plain text, giving "" when
			// both are missing or empty.
			if (!forced && !AppPreferences.instance.preferences.getBoolean("long_text", false)) {
				text = poi.getBodyText().toString();
			} else {
				String body = poi.getBody();
				String bodyLong = poi.poi.getBodyLong();
				StringBuffer buffer = new StringBuffer();
				if (body != null) {
					buffer.append(body);
				}
				if (bodyLong != null) {
					buffer.append(bodyLong);
				}
				text = (!buffer.toString().equals("") ? Html.fromHtml(buffer.toString()) : "").toString();
			}
			// split into sentences, but not after short capitalised words or digits
			String[] sentences = HotelTextUtils.normalizeName(text).split("(?<!\\b\\p{Lu}\\w{1,2}|\\d)[\\,\\\u3001\\.\u3002\\?\\!]");
			// The split drops delimiters and trailing empty strings. For example, "St. Anne
			// church, open daily." gives "St. Anne church" and " open daily", while "3.5" stays
			// whole. The queue is cleared first so that no sentences from an earlier POI remain.
			speechQueue.queue.clear();
			for (String sentence : sentences) {
				speechQueue.queue.add(sentence);
			}
			speechQueue.completed = 0;
			speechQueue.speakNext();
			// A forced start arrives PAUSED, so the first sentence is stopped at once and resumes
			// through togglePauseOrPlay.
			if (isPaused()) {
				SpeechQueue.InstanceHolder.instance.stop();
			}
		}
	}
	
	public void stopAll() {
	    MediaController2 media = MediaController2.instance;
        if (media.isPlaying()) {
            media.pause();
        }
        
        SpeechQueue queue = SpeechQueue.InstanceHolder.instance;
        queue.stop();
        queue.queue.clear();
        // stopPlayback notifies the stop listeners, so PlaybackController moves on.
        stopPlayback();
	}

	public final void stopPlayback() {
		// Fields are reset before setState so that state listeners see FREE with no POI and no
		// media type.
		this.mediaType = MediaType.NONE;
		this.currentPoi = null;
		this.setState(State.FREE);
		if (this.stopListeners == null) {
			this.stopListeners = new ArrayList<PoiPlayer.StopListener>();
		}
		for (StopListener listener : this.stopListeners) {
			listener.onStop();
		}
	}


	public final void playNextTrack() {
		this.currentTrack++;

		// For that id, every completion replays track 0, because the increment is undone each
		// time.
		if (currentPoi != null && currentPoi.getId().equals("poi") && !currentPoi.getAudioFiles().isEmpty()) {
			// the item with id "poi" always restarts from its first track
			this.currentTrack = 0;
		}
		// Going past the last file ends playback. With two files, the third call gets index 2 and
		// calls stopPlayback.
		if (currentPoi != null && currentPoi.getAudioFiles().size() > this.currentTrack) {
			AudioFile audioFile = this.currentPoi.getAudioFiles().get(this.currentTrack);
			try {
				// resolve relative urls against the known media base urls
				String url = audioFile.getUrl();
				// The maps are tried in this order, and the first prefix found is prepended. If
				// none matches, the relative url goes to prepare unchanged.
				if (!url.startsWith("http")) {
					String cityId = AppData.getInstance().getContainer().cityLangMediaUrls.get(url);
					if (cityId == null) cityId = AppData.getInstance().getContainer().hotelLangMediaUrls.get(url);
					if (cityId == null) cityId = AppData.getInstance().getContainer().cityMediaUrls.get(url);
					if (cityId == null) cityId = AppData.getInstance().getContainer().hotelMediaUrls.get(url);
					if (cityId == null) cityId = AppData.getInstance().getContainer().cityadsMediaUrls.get(url);
					if (cityId != null) {
						url = cityId + url;
					}
				}
				MediaController2.instance.prepare(url);
			} catch (IllegalArgumentException e) {
				// Any prepare failure ends playback, so stop listeners still advance.
				Logger2.error("PoiPlayer", "MediaHandler.INSTANCE.prepareAndPlay(audioFile.getUrl()) in PoiPlayer.playNextMediaTrack() failed for currentTrack=" + currentTrack, e);
				this.stopPlayback();
			} catch (IllegalStateException e) {
				Logger2.error("PoiPlayer", "MediaHandler.INSTANCE.prepareAndPlay(audioFile.getUrl()) in PoiPlayer.playNextMediaTrack() failed for currentTrack=" + currentTrack, e);
				this.stopPlayback();
			} catch (IOException e) {
				Logger2.error("PoiPlayer", "MediaHandler.INSTANCE.prepareAndPlay(audioFile.getUrl()) in PoiPlayer.playNextMediaTrack() for currentTrack=" + currentTrack, e);
				this.stopPlayback();
			}
		} else {
			this.stopPlayback();
		}
	}

	public final void setState(State state) {
		// Listeners are notified even when the state does not change.
		this.state = state;
		// getStateListeners creates the list on first use.
		List<StateListener> stateListeners = this.getStateListeners();
		for (StateListener listener : stateListeners) {
			listener.onStateChanged(this.state);
		}
	}

	public final List<StateListener> getStateListeners() {
		if (this.stateListeners == null) {
			this.stateListeners = new ArrayList<PoiPlayer.StateListener>();
		}
		return this.stateListeners;
	}

	public final List<StartListener> getStartListeners() {
		if (this.startListeners == null) {
			this.startListeners = new ArrayList<PoiPlayer.StartListener>();
		}
		return this.startListeners;
	}

	public enum State {
		PLAYING, FREE, PAUSED
	}

	public enum MediaType {
		TTS, MEDIA, NONE
	}

	public interface StopListener {
		public void onStop();
	}

	public interface StartListener {
		public void onStart();
	}

	public interface StateListener {
		public void onStateChanged(State state);
	}

	@Override
	public void onComplete() {
		// Each finished file advances to the next one.
		this.playNextTrack();
	}

	@Override
	public void onFinished() {
		// When SpeechQueue finishes, the POI ends.
		this.stopPlayback();
		
	}

	@Override
	public void onReady() {
		// A freshly prepared player is not playing, so when paused, pause does nothing and the
		// track waits at its start until resumed.
		MediaController2.enabled = true;
		if (this.isPaused()) {
			MediaController2.instance.pause();
		} else {
			MediaController2.instance.play();
		}
	}

}
