/*
 * Serializes playback controllers under system audio focus with a three-state machine: idle,
 * playing, and stopped, where stopped means a song is being interrupted so that a queued
 * IdlePlayback item can run. New items go through state.request. In the playing and stopped
 * states, advance releases focus and starts the next ready queued item. Each start requests
 * music-stream focus and, only when it is granted, sets current and posts the controller to a
 * handler that calls request for a new item or update for a resumed one. A PlaybackEvent on the
 * route bus parks current as pending, and pending resumes once the queue drains unless a song
 * supersedes it.
 */
package app.speech;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.bus.RouteController;
import app.event.Event2;
import app.event.EventListener;
import app.events.PlaybackEvent;
import app.playback.IdlePlayback;
import app.playback.PlaybackController;
import app.playback.SongPlayback;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener{
	public AudioManager audioManager = null;
	public static AudioFocusManager instance = null;
	public PlaybackController pending;
	public EventListener<PlaybackEvent> playEventListener;
	/**
	 * Calls request on the controller carried in msg.obj; startPlayback posts newly granted items
	 * here.
	 */
	public static Handler playHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			PlaybackController controller = (PlaybackController) msg.obj;
			controller.request();
		}
	};
	/**
	 * Calls update instead of request; startPlaybackFromState posts resumed pending items here.
	 */
	public static Handler stopHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			PlaybackController controller = (PlaybackController) msg.obj;
			controller.update();
		}
	};

	public PlaybackController current;
	public final FocusState idleState;
	public final FocusState playingState;
	public final FocusState stoppedState;
	{
		idleState = new IdleFocusState();
		playingState = new PlayingFocusState();
		stoppedState = new StoppedFocusState();
	}

	/**
	 * Every request and advance is delegated to this field, and the state classes and the event
	 * listener reassign it directly.
	 */
	public FocusState state;
	public final LinkedList<PlaybackController> queue;
	{
		queue = new LinkedList<PlaybackController>();
	}

	public interface FocusState{
		void request(PlaybackController item);
		void advance();
	}

	public class IdleFocusState implements FocusState{
		@Override
		public void request(PlaybackController item){
			// The state becomes playing before focus is requested.
			state = playingState;

			startPlayback(item);
		}

		@Override
		public void advance(){
			if (pending != null){
				startPlaybackFromState(pending);
				pending = null;
			}

		}
	}

	public class PlayingFocusState implements FocusState{
		@Override
		public void request(PlaybackController item){
			enqueue(item);

			// If the current item is a song and an idle item arrives, interrupt the song and go to the stopped state.
			if (isBasePlayerItem(current) && isSpecialItem(item)){
				state = stoppedState;
				current.interrupt();
			}
		}

		@Override
		public void advance(){
			// Focus is released before the next item requests it again.
			if (current != null){
				audioManager.abandonAudioFocus(AudioFocusManager.this);
			}

			// Items that are not ready are polled and dropped, not re-queued; the loop stops at
			// the first ready one.
			while(!queue.isEmpty()){
				PlaybackController item = pollQueue();

				if (item.isReady()){
					// Clearing current first lets a null after startPlayback show that focus was
					// refused.
					current = null;
					startPlayback(item);
					// Focus was refused: keep the item at the head of the queue and return to idle.
					if (current == null){
						synchronized (queue){
							queue.addFirst(item);
						}
						state = idleState;
						return;
					}

					// If the current item is a song and the next one is an idle item, interrupt the song and go to the stopped state.
					if (isBasePlayerItem(current)){
						// Example: with [song, idle] queued, the song starts and the idle item is
						// now at the head, so the state becomes stopped and the song is
						// interrupted for it.
						if (!queue.isEmpty()){
							if (isSpecialItem(queue.getFirst())){
								state = stoppedState;
								current.interrupt();
							}
						}
					}
					return;
				}

			}

			// Once the queue is drained, a parked item resumes through startPlaybackFromState;
			// otherwise the manager returns to idle with no current item.
			if (pending != null){
				startPlaybackFromState(pending);
				pending = null;
			}
			else {
				if (current != null && current instanceof SongPlayback){
					SongPlayback song = (SongPlayback) current;
				}
				state = idleState;
				current = null;
			}
		}
	}

	/**
	 * Active while a song is being interrupted; requests only queue up until advance runs.
	 */
	public class StoppedFocusState implements FocusState{
		@Override
		public void request(PlaybackController item){
			enqueue(item);
		}
		@Override
		public void advance(){
			if (current != null){
				audioManager.abandonAudioFocus(AudioFocusManager.this);
			}

			while(!queue.isEmpty()){
				PlaybackController item = pollQueue();

				if (item.isReady()){
					// A ready song discards any parked item and stops its player, so that item is
					// never resumed.
					if (isBasePlayerItem(item)){
						if (pending != null){
							pending.player.stop();
							pending = null;
						}

						state = playingState;
					}

					current = null;
					startPlayback(item);
					// Focus was refused: keep the item at the head of the queue and return to idle.
					if (current == null){
						synchronized (queue){
							queue.addFirst(item);
						}
						state = idleState;
						return;
					}

					// If the current item is a song and the next one is an idle item, interrupt the song and go to the stopped state.
					if (queue.isEmpty()){
						state = playingState;
					}
					else if (isBasePlayerItem(current)){
						if (!queue.isEmpty()){
							if (isSpecialItem(queue.getFirst())){
								state = stoppedState;
								current.interrupt();
							}
						}
					}

					return;

				}


			}

			if (pending != null){
				startPlaybackFromState(pending);
				pending = null;
			}
			else {
				if (current != null && current instanceof SongPlayback){
					SongPlayback song = (SongPlayback) current;
				}
				state = idleState;
				current = null;
			}
		}
	}

	public AudioFocusManager(Context context){
		this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		this.playEventListener = new EventListener(){
			@Override
			public void onEvent(Event2 event){
				PlaybackEvent playbackEvent = (PlaybackEvent) event;
				// The playing item is parked with the event's position and autoPlay flag so it can
				// be resumed later.
				pending = current;
				pending.applyOptions(playbackEvent.position, playbackEvent.autoPlay);

				// Starts the first ready queued item; a song discards the parked item and switches
				// to playing, while any other item leaves it parked until the queue drains.
				while (!queue.isEmpty()){
					PlaybackController temp = pollQueue();
					if (!temp.isReady()) continue;
					if (isBasePlayerItem(temp)){
						if (pending != null){
							pending.player.stop();
							pending = null;
						}
						state = playingState;
					}
					startPlayback(temp);
					break;
				}
			}
		};

		RouteController.getInstance().addListener(PlaybackEvent.class, this.playEventListener);

		this.state = idleState;

	}

	/**
	 * An IdlePlayback item first triggers removeRouteItems; the add itself happens under the queue
	 * lock.
	 */
	private void enqueue(PlaybackController item){
		synchronized(queue){
			if (item instanceof IdlePlayback){
				// The route state constant is never null, so this always holds for idle items.
				if (IdlePlayback.RouteState.DEFAULT != null){
					removeRouteItems();
				}
			}
			queue.add(item);
		}
	}

	private PlaybackController pollQueue(){
		synchronized (queue){
			return queue.poll();
		}
	}

	public void removeRouteItems(){
		List<PlaybackController> temp = new ArrayList<PlaybackController>();
		// Matches are removed after the loop because removing inside a for-each over a LinkedList
		// throws ConcurrentModificationException.
		for(PlaybackController item:queue){
			if (item instanceof IdlePlayback){
				// The route state constants are never null, so idle items are kept.
				if (IdlePlayback.RouteState.OFF_ROUTE != null &&
						IdlePlayback.RouteState.ON_ROUTE != null) continue;
				temp.add(item);
			}
		}
		queue.removeAll(temp);
	}

	/**
	 * A null item never requests focus; when focus is refused, current keeps its previous value.
	 */
	private void startPlayback(PlaybackController item){
		boolean requested = false;
		if (item != null){
			requested = this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}
		if (requested){
			this.current = item;
			Message msg = new Message();
			msg.obj = this.current;
			AudioFocusManager.playHandler.sendMessage(msg);

		}
	}

	/**
	 * On success this also forces the playing state and posts to stopHandler, so the controller
	 * updates instead of starting fresh.
	 */
	private void startPlaybackFromState(PlaybackController item){
		boolean requested = false;
		if (item != null){
			requested = this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}
		if (requested){
			this.current = item;
			this.state = playingState;
			Message msg = new Message();
			msg.obj = this.current;
			AudioFocusManager.stopHandler.sendMessage(msg);

		}
	}

	private boolean isBasePlayerItem(PlaybackController item){
		return (item != null && item instanceof SongPlayback);
	}

	private boolean isSpecialItem(PlaybackController item){
		return (item != null && item instanceof IdlePlayback);
	}

	@Override
	public void onAudioFocusChange(int focusChange){
		if (this.current != null){
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK){
			}
			else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT){
				this.current.player.pause();
			}
			else if (focusChange == AudioManager.AUDIOFOCUS_LOSS){
				this.current.player.pause();
			}
			else if (focusChange == AudioManager.AUDIOFOCUS_GAIN){
				this.current.update();
			}
		}
	}

}
