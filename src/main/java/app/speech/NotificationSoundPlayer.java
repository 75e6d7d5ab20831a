/*
 * Plays the notification sound once per call on a fresh MediaPlayer, which releases itself on
 * completion. The mute flag is read from preferences at construction and then kept current through
 * MuteChangedEvent on the route bus.
 */
package app.speech;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

import app.bus.RouteController;
import app.media.SoundPlayer;
import app.event.Event2;
import app.event.EventListener;
import app.events.MuteChangedEvent;
import app.prefs.AppPreferences;

public class NotificationSoundPlayer implements SoundPlayer, MediaPlayer.OnCompletionListener{
    public volatile static NotificationSoundPlayer instance;
    public boolean muted = false;
    public Context context;

    public NotificationSoundPlayer(Context context){
        this.context = context;
        muted = AppPreferences.instance.isMute();

        RouteController.getInstance().addListener(MuteChangedEvent.class, new EventListener(){
            @Override
            public void onEvent(Event2 event){
                MuteChangedEvent muteChangedEvent = (MuteChangedEvent) event;
                muted = muteChangedEvent.muted;
            }
        });
    }

    @Override
    public void play(){

        if (muted) return;
        MediaPlayer mediaPlayer = new MediaPlayer();
        // The partial wake lock keeps the CPU awake while the sound plays; it requires the
        // WAKE_LOCK permission.
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        // Uses the same logarithmic curve as AudioPlayer.setVolumeLevel, so a stored 90 gives 0.5.
        float volume = (float) (1.0 - Math.log(100 - AppPreferences.instance.preferences.getInt("notification_volume", 100)) / Math.log(100.0));
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setOnCompletionListener(this);

        try{
            // The value "default_notification" selects the system default notification tone; any
            // other stored value is parsed as a sound URI.
            String soundType = AppPreferences.instance.preferences.getString("notification_type", "default_notification");
            mediaPlayer.setDataSource(context,
                    soundType.equals("default_notification") ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(soundType));
            // prepare runs synchronously; any failure releases the player and skips playback, so
            // the player is not left allocated.
            mediaPlayer.prepare();
        }
        catch (Exception e){
            e.printStackTrace();
            mediaPlayer.release();
            return;
        }

        mediaPlayer.start();

    }

    @Override
    public void onCompletion(MediaPlayer mp){
        mp.release();
    }
}
