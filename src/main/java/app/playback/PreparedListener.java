/*
 * One-shot listener: when the owner's song reaches Prepared, it pauses the owner's player and
 * removes itself from that player's listener list, so later state changes reach it no more.
 */
package app.playback;

import app.speech.BasePlayer;
import app.speech.PlayerListener;

public class PreparedListener implements PlayerListener {

	public final RegisteringPlayback owner;

	public PreparedListener(RegisteringPlayback owner) {
		this.owner = owner;
	}
	
	@Override
	public void onStateChanged(Playable current, PlayerState state) {
		if(current.equals(owner.song)) {
			if(state == PlayerState.Prepared) {
				owner.player.pause();
				BasePlayer basePlayer = (BasePlayer)owner.player;
				if(basePlayer.listeners != null) {
					if(basePlayer.listeners.contains(this)) {
						basePlayer.listeners.remove(this);
					}
				}
			}
		}
	}

}
