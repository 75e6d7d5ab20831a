/*
 * Singleton that receives MediaPlayer prepared and completion callbacks and passes each one to
 * every listener in the matching public list, in list order. It also owns the progress ticker,
 * whose listeners receive position updates.
 */
package audio.playback;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class MediaEventHub implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	

	/**
	 * One ticker serves all playback. MediaController2.play posts it to start progress reporting.
	 */
	public ProgressTicker progressUpdater = new ProgressTicker();
	public List<ProgressListener2> progressListeners;
	public List<CompletionListener> completionListeners;
	public List<PreparedListener> preparedListeners;
	
	
	public static MediaEventHub instance;
	
	public static synchronized MediaEventHub getInstance() {
		if (instance == null) {
			instance = new MediaEventHub();
		}
		return instance;
	}
	
	public interface CompletionListener {
		public void onComplete();
	}
	
	public interface PreparedListener {
		public void onReady();
	}
	
	public interface ProgressListener2 {
		public void onProgress(int currentPosition, int totalDuration);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Registrants normally create the list themselves. This only covers a callback that
		// arrives before any registration, in which case the loop runs over an empty list.
		if (this.completionListeners == null) {
			this.completionListeners = new ArrayList<MediaEventHub.CompletionListener>();
		}
		for (CompletionListener listener : this.completionListeners) {
			listener.onComplete();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (this.preparedListeners == null) {
			this.preparedListeners = new ArrayList<PreparedListener>();
		}
		for (PreparedListener listener : this.preparedListeners) {
			listener.onReady();
		}
	}

}
