/*
 * Controller for a single Playlist: request and update start the playlist's PoiItem through the
 * shared PoiPlayer, release stops the player, and applyOptions stores the State that update reads.
 * Equality and hashing depend only on the song and the runtime class.
 */
package app.playback;

import audio.playback.PoiPlayer;

import app.bus.RouteController;


import app.speech.Player;
import events.StateChangedEvent;

public class SongPlayback extends PlaybackController {

	public Playlist song;
	public State state;
	
	public SongPlayback(Player player, Playlist song) {
		super(player);
		this.song = song;
	}

	@Override
	public void request() {
		PoiPlayer.instance.play(song.source);
	}
	
	@Override
	public Playable getState() {
		return song;
	}
	
	@Override
	public void release() {
		player.stop();
	}

	@Override
	public void update() {
		// Once options are applied with route extension on, update resumes the player; otherwise
		// it restarts the item only when the player is idle and the route state is not free.
		if(state != null && state.playing) {
			player.play();
		} else if(!player.isPaused() && !player.isPlaying() && RouteController.getInstance().getState() != StateChangedEvent.Type.free) {
			PoiPlayer.instance.play(song.source);
		}
	}

	@Override
	public boolean isReady() {
		return true;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// Comparing runtime classes means a RegisteringPlayback never equals a plain SongPlayback
		// holding the same song.
		if (getClass() != o.getClass()) return false;
		SongPlayback other = (SongPlayback) o;
		if (song == null) {
			if (other.song != null) return false;
		} else if (!song.equals(other.song)) return false;

		return true;
	}

	@Override
	public void applyOptions(int preRouteMaxTimeSeconds, boolean isExtendRoute) {
		state = new State(preRouteMaxTimeSeconds, isExtendRoute);
	}
	
	public class State {
		
		public boolean playing;

		public State(int preRouteMaxTimeSeconds, boolean isExtendRoute) {
			playing = isExtendRoute;
		}

		
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((song == null) ? 0 : song.hashCode());
		return result;
	}


}
