/*
 * Callback for player state changes, with the states a player moves through.
 */
package app.speech;

import app.playback.Playable;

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

	void onStateChanged(Playable song, PlayerState state);

}
