/*
 * Playback controller with nothing to request: it reports no state, is always ready, and its
 * update resumes the player whenever it is paused.
 */
package app.playback;

/**
 * Placeholder implementation of PlaybackController that resumes a paused player on update.
 *
 */
public class IdlePlayback extends PlaybackController {


	public static enum RouteState {OFF_ROUTE, ON_ROUTE, DEFAULT};

	protected IdlePlayback() {
		super(null);
	}

	@Override
	public void update() {
		if(player.isPaused()) {
			player.play();
		} 
	}

	@Override
	public void request() {
	}

	@Override
	public Playable getState() {
		return null;
	}

	@Override
	public boolean isReady() {
		return true;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Requires an exact class match, so a subclass instance never equals an IdlePlayback.
		if (IdlePlayback.class != obj.getClass()) return false;
		IdlePlayback other = (IdlePlayback) obj;
		return true;
	}

	@Override
	public int hashCode() {
		// No fields feed the hash, so every instance gives 31, matching equals, where any two
		// IdlePlayback instances are equal.
		final int prime = 31;
		int result = 1;
		result = prime * result;
		return result;
	}

}
