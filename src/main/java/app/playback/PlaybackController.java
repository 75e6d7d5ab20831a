package app.playback;

import app.speech.Player;

public abstract class PlaybackController {

	public Player player;
	
	/**
	 * The player may be null; IdlePlayback passes null.
	 */
	public PlaybackController(Player player) {
		this.player = player;
	}

	public abstract Playable getState();

	public abstract void request();

	public abstract void update();

	public abstract boolean isReady();

	/**
	 * Does nothing by default; subclasses override this to take the options.
	 */
	public void applyOptions(int preRouteMaxTimeSeconds, boolean isExtendRoute) {
		//Stub implementation... subclasses can override
	}

	/** Stops the sound for a more urgent item. */
	public void interrupt() {
		player.pause();
	}

	public void release() {
		//Stub implementation... subclasses can override
	}

}
