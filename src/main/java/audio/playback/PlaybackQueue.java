/*
 * Singleton that holds pending playback requests and history utterances. enqueue notifies the
 * queue listeners and addToHistory notifies the history listeners. The constructor registers
 * PlaybackController for both.
 */
package audio.playback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PlaybackQueue {
	
	public LinkedList<PlaybackRequest> queue = new LinkedList<PlaybackRequest>();
	public LinkedList<Utterance> history = new LinkedList<Utterance>();
	public List<QueueListener> stateListeners;
	public List<HistoryListener> trackListeners;
	
	public static PlaybackQueue instance;
	
	public PlaybackQueue() {
		// Calling getInstance here builds PlaybackController, which in turn registers with
		// PoiPlayer.
		PlaybackController stateController = PlaybackController.getInstance();
		if (this.stateListeners == null) {
			this.stateListeners = new ArrayList<QueueListener>();
		}
		this.stateListeners.add(stateController);
		PlaybackController trackController = PlaybackController.getInstance();
		if (this.trackListeners == null) {
			this.trackListeners = new ArrayList<HistoryListener>();
		}
		this.trackListeners.add(trackController);
	}
	
	public synchronized static PlaybackQueue getInstance() {
		if (instance == null) {
			instance = new PlaybackQueue();
		}
		return instance;
	}
	
	/**
	 * Does not notify any listener.
	 */
	public void clear() {
		this.queue.clear();
	}
	
	public void enqueue(PlaybackRequest item) {
	    String s = item.text;
		// LinkedList.add always returns true, so every enqueue notifies the listeners.
		boolean changed = queue.add(item);
		if (changed) {
			notifyQueueChanged();
		}
	}
	
	/**
	 * Drops the oldest history entry, appends the given one and notifies the history listeners.
	 */
	public void addToHistory(Utterance utterance) {
	    // A poll followed by an add keeps at most one entry. With [a], adding b leaves [b]. On an
	    // empty history, poll returns null and b is simply added.
	    history.poll();
		boolean added = history.add(utterance);
		if (added) {
			if (this.trackListeners == null) {
				this.trackListeners = new ArrayList<HistoryListener>();
			}
			for (HistoryListener listener : this.trackListeners) {
				listener.onHistoryChanged();
			}
		}
	}
	
	public boolean isFirstForced() {
		// getFirst throws NoSuchElementException on an empty queue. Both callers reach this only
		// while the queue holds an item.
		return queue.getFirst().priority ==  PlaybackRequest.Priority.FORCE;
	}
	
	public final void notifyQueueChanged() {
		if (this.stateListeners == null) {
			this.stateListeners = new ArrayList<QueueListener>();
		} 
		for (QueueListener listener : this.stateListeners) {
			listener.onQueueChanged();
		}
	}
	
	public interface QueueListener {
        public void onQueueChanged();
    }
	
	public interface HistoryListener {
	    public void onHistoryChanged();
	}
}
