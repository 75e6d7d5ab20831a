/*
 * Wraps a single MediaPlayer behind the static instance. prepare releases any previous player,
 * picks a data source and prepares asynchronously, with MediaEventHub as the prepared and
 * completion listener. After that, PoiPlayer.onReady sets enabled and either starts or holds
 * playback. The static enabled flag blocks play and isPlaying while a player is still preparing.
 * savedPosition carries the resume point from pause to the next play.
 */
package audio.playback;

import android.media.AudioManager;
import android.media.MediaPlayer;

import app.settings.AppState;

import com.cyrotia.audioguide.data.AppData;

import java.io.FileDescriptor;
import java.io.IOException;

public class MediaController2 {
    public MediaPlayer player;
    /**
     * -1 until the first prepare. pause stores milliseconds here and play seeks to them, treating
     * a negative value as 0.
     */
    public static int savedPosition = -1;
    public static boolean enabled = true;

    public static MediaController2 instance = new MediaController2();
    
    public void prepare(String url) throws IllegalArgumentException, IllegalStateException, IOException {
        enabled = false;
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }

        this.player = new MediaPlayer();
        savedPosition = 0;
        FileDescriptor descr = AppData.getInstance().getAudioResourceAssetDescriptor(url);
        if (descr != null) {
            this.player.setDataSource(descr);
        } else {
            // In this case the new player has no data source and enabled stays false, so play does
            // nothing.
            if (!AppState.isMobileDataConnected()) {
                // no data connection to load audio.
                return;
            } else if (url.startsWith("http")) {
                this.player.setDataSource(url);
            } else {
                this.player.setDataSource("https://media-host.example/pub/" + url);
            }
        }
        
        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		this.player.setOnPreparedListener(MediaEventHub.getInstance());
		this.player.setOnCompletionListener(MediaEventHub.getInstance());
		this.player.prepareAsync();
    }

    public void play() {
        if (savedPosition < 0)
            savedPosition = 0;
        if (enabled && !isPlaying() && this.player != null) {
            this.player.seekTo(savedPosition);
            // Starts the 250 ms progress ticker, which keeps reposting itself while isPlaying
            // holds.
            MediaEventHub.getInstance().progressUpdater.handler.postDelayed(MediaEventHub.getInstance().progressUpdater, 250);
            this.player.start();
        }
    }

    public boolean isPlaying() {
        return enabled && this.player != null && this.player.isPlaying();
    }

    public void pause() {
        if (this.isPlaying()) {
            this.player.pause();
            savedPosition = this.player.getCurrentPosition();
        }
    }
}
