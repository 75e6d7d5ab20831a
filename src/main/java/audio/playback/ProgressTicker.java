/*
 * Runnable that, while MediaController2 is playing, reports position and duration to
 * MediaEventHub's progress listeners and reposts itself every 250 ms. Once playback stops it is
 * not reposted until play posts it again.
 */
package audio.playback;

import android.os.Handler;

import java.util.List;

public class ProgressTicker implements Runnable {

	public Handler handler = new Handler();

	@Override
	public void run() {
		try {
			if (MediaController2.instance.isPlaying()) {
				List<MediaEventHub.ProgressListener2> listeners = MediaEventHub.getInstance().progressListeners;
				if (listeners != null) {
					for (MediaEventHub.ProgressListener2 listener : listeners) {
						listener.onProgress(
								MediaController2.enabled && MediaController2.instance.player != null 
										? MediaController2.instance.player.getCurrentPosition() 
												: 0, MediaController2.enabled && MediaController2.instance.player != null 
												? MediaController2.instance.player.getDuration() 
														: 0);
					}
				}
				this.handler.postDelayed(this, 250);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

}
