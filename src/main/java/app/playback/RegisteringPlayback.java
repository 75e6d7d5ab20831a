package app.playback;

import app.speech.BasePlayer;
import app.speech.Player;

/**
 * Subclass of SongPlayback that registers a listener which pauses the player
 * once its playlist is prepared.
 *
 */
public class RegisteringPlayback extends SongPlayback {

	public RegisteringPlayback(Player player, Playlist source) {
		super(player, source);
	}
	
	@Override
	public void request() {
		Player player = this.player;
		PreparedListener listener = new PreparedListener(RegisteringPlayback.this);
		// Requires a BasePlayer whose listeners list is not null.
		BasePlayer basePlayer = (BasePlayer)player;
		if (!basePlayer.listeners.contains(listener)) {
			basePlayer.listeners.add(listener);
		}
	}
	

}
