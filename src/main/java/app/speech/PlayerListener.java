package app.speech;

import app.playback.Song;

/**
 * Told of each player state change. The song may be null.
 */
public interface PlayerListener{

	 enum PlayerState{
		Preparing,
		Prepared,
		Playing,
		Seeking,
		Paused,
		Complete,
		Error
	}

	void onStateChanged(Song song, PlayerState state);

}
