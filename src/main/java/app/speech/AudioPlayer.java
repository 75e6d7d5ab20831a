/*
 * Wraps one MediaPlayer as a state-tracked Player. Play, pause and seek requests made while the
 * player is still preparing are recorded and replayed from onPrepared. Every transition goes
 * through setState, which notifies the BasePlayer listeners. A task polling every 100 ms feeds the
 * progress listeners while audio plays. seek does not move the player; it publishes the current
 * position as a PlaybackEvent, which AudioFocusManager handles.
 */
package app.speech;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import app.bus.RouteController;
import app.events.PlaybackEvent;
import app.events.PlaybackFinishedEvent;
import logging.Logger2;
import app.speech.PlayerListener.PlayerState;

public class AudioPlayer extends BasePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	public static class InstanceHolder {
		public static volatile AudioPlayer instance = new AudioPlayer();

	}

	public MediaPlayer mediaPlayer;
	public int pendingSeekPosition;
	public PlayerState pendingState;
	public Handler progressHandler = new Handler();

	public ArrayList<ProgressListener2> progressListeners = new ArrayList<ProgressListener2>();
	/**
	 * Reschedules itself only while the player is playing, so a pause or stop ends the polling
	 * until startPlayback posts it again.
	 */
	public Runnable progressTask = new Runnable(){
		@Override
		public void run(){
			try{

				if (AudioPlayer.this.mediaPlayer != null && AudioPlayer.this.mediaPlayer.isPlaying()){
					if (AudioPlayer.this.progressListeners != null){
						for(ProgressListener2 pl:AudioPlayer.this.progressListeners){
							pl.onProgress(AudioPlayer.this.getCurrentPosition());
						}
					}
					progressHandler.postDelayed(this, 100);
				}
			}
			catch (IllegalStateException e){
				Logger2.logException("AudioPlayerConsumer", "EXCEPTION THAT SHOULDN'T BE! DEVELOPERS, PLEASE FIX THE CODE!!! (look at shutdown() method's code, please.)", e);
			}
		}
	};

	public interface QueuedListener {
	}

	public ArrayList<QueuedListener> queuedListeners;
	{
		queuedListeners = new ArrayList<QueuedListener>();
	}

	@SuppressLint("HandlerLeak")
	public AudioPlayer(){
		new Handler();
	}

	/**
	 * Returns 0 while the player is preparing or when there is no MediaPlayer.
	 */
	public int getDuration(){
		return (this.state != PlayerState.Preparing && this.hasPlayer() ? this.mediaPlayer.getDuration() : 0);
	}

	public int getCurrentPosition(){
		return (this.state != PlayerState.Preparing && this.hasPlayer() ? this.mediaPlayer.getCurrentPosition() : 0);
	}

	@Override
	public void  seek(){
		// autoPlay is true unless the player is paused, so the resumed item keeps playing only if
		// it was playing.
		if (!this.isPaused()){
			RouteController.getInstance().dispatchEvent(new PlaybackEvent(this.getCurrentPosition(), true));
		}else {
			RouteController.getInstance().dispatchEvent(new PlaybackEvent(this.mediaPlayer.getCurrentPosition(), false));
		}
	}

	public final boolean hasPlayer(){
		return (this.mediaPlayer != null);
	}


	@Override
	public void pause(){
		this.pausePlayback();
	}

	@Override
	public void play(){
		this.startPlayback();
	}

	@Override
	public void stop(){
		// The state becomes Complete even when nothing was playing, so a later startPlayback only
		// records a pending Playing.
		if (this.isPlaying()) this.mediaPlayer.stop();
		this.setState(PlayerState.Complete);
	}

	public void pausePlayback(){
		if (!this.isPlaying()) return;
		if (this.state != PlayerState.Preparing) {
			this.mediaPlayer.pause();
			this.setState(PlayerState.Paused);
		}
		this.pendingState = PlayerState.Paused;

	}

	public void startPlayback(){
		if (this.mediaPlayer.isPlaying()) return;
		if (this.state != PlayerState.Preparing && this.state != PlayerState.Complete) {
			this.mediaPlayer.start();
			this.setState(PlayerState.Playing);
			// Removing the callback first keeps a single progress task scheduled when play is
			// requested repeatedly.
			progressHandler.removeCallbacks(progressTask);
			progressHandler.postDelayed(progressTask, 100);
		}else this.pendingState = PlayerState.Playing;

	}

	@Override
	public boolean isPlaying(){
		return (this.hasPlayer() && this.state != PlayerState.Preparing && this.mediaPlayer.isPlaying());
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer){
		// Only a completion from Playing publishes PlaybackFinishedEvent; after onError the state
		// is Error, so a completion callback that follows publishes nothing.
		if (this.state == PlayerState.Playing){
			this.setState(PlayerState.Complete);
			RouteController.getInstance().dispatchEvent(new PlaybackFinishedEvent(this, null));
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer){

		// Prepared is set first so that the deferred actions below pass their Preparing checks.
		this.setState(PlayerState.Prepared);

		// A null pendingState means nothing was requested before preparation finished.
		if (this.pendingState != null) switch(this.pendingState){
			case Paused:
				this.pausePlayback();
				break;
			case Playing:
				this.startPlayback();
				break;
			case Seeking:
				int position = this.pendingSeekPosition;
				// The state here is Prepared, so the seek runs, and the new state then follows
				// whether the player is actually playing.
				if (this.state != PlayerState.Preparing) {
					this.mediaPlayer.seekTo(position);
					this.setState(this.mediaPlayer.isPlaying() ? PlayerState.Playing : PlayerState.Paused);
				}
				else {
					this.pendingSeekPosition = position;
					this.pendingState = PlayerState.Seeking;
				}
				this.pendingSeekPosition = 0;

				break;
			default:

				break;
		}

	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra){
		mediaPlayer.reset();
		this.setState(PlayerState.Error);
		return false;
	}

	public final void setState(PlayerState state){
		// Unchanged states are ignored, so listeners hear only real transitions; the message
		// carries a null obj, so listeners receive a null song.
		if (state == this.state) return;
		this.state = state;
		Message msg = new Message();
		msg.obj = null;
		this.handler.sendMessage(msg);
	}

	public final void setVolumeLevel(int volumeLevel){
		// Logarithmic curve: 90 gives 1 - log 10 / log 100 = 0.5, 50 gives about 0.15, and 0 gives
		// 0; at 100, log 0 is negative infinity, so the result is infinite and gets clamped to 1.
		float volume = (float) (1.0 - Math.log(100 - volumeLevel) / Math.log(100.0));
		if (volume > 1.0f)
			volume = 1.0f;
		this.mediaPlayer.setVolume(volume, volume);

	}
}
