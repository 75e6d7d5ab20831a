/*
 * Shows playback of the shared media player as an AudioSeekBar plus an mm:ss label. The
 * constructor seeds the bar from MediaController2 and registers listeners with RouteController,
 * MediaEventHub and PoiPlayer; unregisterListeners is the only shown code that removes them, so
 * owners must call it. onVisibilityChanged attaches the player's state and queue listeners only
 * while the view is visible. progressListener moves the bar unless the user is dragging, while
 * playerListener and startListener reset it and set the bar's playPending flag. SeekHandler turns
 * taps and drags on the bar into MusicEvents or a saved position.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrotia.audioguide.nuremberg.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.bus.RouteController;
import app.event.EventListener;

import events.AudioEvent;
import events.MusicEvent;

import audio.playback.MediaController2;
import audio.playback.MediaEventHub;
import audio.playback.PoiPlayer;

import app.speech.AudioPlayer;
import app.speech.BasePlayer;
import app.speech.PlayerListener;

import app.playback.Playable;

public class AudioPlayerView extends LinearLayout {
    public AudioSeekBar seekBar;
    public TextView timeView;

    public AudioPlayer player;

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.audio_player, this);
        if (isInEditMode()) return;

        seekBar = (AudioSeekBar) findViewById(R.id.audioSeekBar);
        // The id comes from com.google.firebase.R, not the app's R, so the audio_player layout
        // must carry that id for the time label or setProgress will fail on a null timeView.
        timeView = (TextView) findViewById(com.google.firebase.R.id.time);

        MediaController2 mediaController = MediaController2.instance;
        MediaPlayer mediaPlayer = mediaController.player;
        // Max is the player's duration when a player exists and 0 otherwise. The starting position
        // is read only when MediaController2.enabled is set; otherwise it stays 0.
        seekBar.setMax(mediaPlayer != null ? mediaPlayer.getDuration() : 0);
        int currentPosition = 0;
        if (MediaController2.enabled) {
            MediaPlayer currentPlayer = mediaController.player;
            if (currentPlayer != null) currentPosition = currentPlayer.getCurrentPosition();
        }
        setProgress(currentPosition);

        RouteController.getInstance().addListener(AudioEvent.class, eventListener);
        MediaEventHub hub = MediaEventHub.getInstance();
        // The hub's list is created lazily here if it is null, so the add never meets a null list.
        if (hub.progressListeners == null) hub.progressListeners = new ArrayList<>();
        hub.progressListeners.add(progressListener);
        PoiPlayer.instance.getStartListeners().add(startListener);
    }

    public void setSongListView(ListView listView) {
    }

    public void setListListener(OnClickListener listener) {
        throw new NullPointerException();
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public int getTouchIndent() {
        return seekBar.getTouchIndent();
    }

    public void unregisterListeners() {
        RouteController bus = RouteController.getInstance();
        // The bus's listener map is read directly; if no list exists for AudioEvent, nothing is
        // removed.
        List list = bus.listeners.get(AudioEvent.class);
        if (list != null) list.remove(eventListener);
        MediaEventHub hub = MediaEventHub.getInstance();
        // The same lazy creation as in the constructor, so the removal below never meets a null
        // list.
        if (hub.progressListeners == null) hub.progressListeners = new ArrayList<>();
        hub.progressListeners.remove(progressListener);
        PoiPlayer.instance.getStartListeners().remove(startListener);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        // The player is taken lazily from AudioPlayer.InstanceHolder on the first visibility
        // change. basePlayer is the same object, typed so its listeners list can be reached.
        if (player == null) player = AudioPlayer.InstanceHolder.instance;
        BasePlayer basePlayer = player;
        // Visible: add playbackListener and playerListener at most once and install a fresh
        // SeekHandler. Otherwise both listeners are detached if present.
        if (visibility == VISIBLE) {
            if (!player.queuedListeners.contains(playbackListener)) {
                player.queuedListeners.add(playbackListener);
            }
            if (basePlayer.listeners != null && !basePlayer.listeners.contains(playerListener)) {
                basePlayer.listeners.add(playerListener);
            }
            // Each time the view becomes visible, a new SeekHandler replaces whatever handler the
            // bar held before.
            seekBar.setOnPlayPauseListener(new SeekHandler());
        } else {
            ArrayList<PlayerListener> stateListeners = basePlayer.listeners;
            if (stateListeners != null && stateListeners.contains(playerListener)) {
                basePlayer.listeners.remove(playerListener);
            }
            ArrayList<AudioPlayer.QueuedListener> queuedListeners = player.queuedListeners;
            if (queuedListeners != null && queuedListeners.contains(playbackListener)) {
                player.queuedListeners.remove(playbackListener);
            }
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        timeView.setText(formatTime(progress));
    }

    /**
     * Minutes are taken mod 60, so hours drop out. For example, 125000 ms gives "02:05", and
     * 3725000 ms (62 min 5 s) also gives "02:05".
     */
    public final String formatTime(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
    }

    public AudioPlayer.QueuedListener playbackListener = new AudioPlayer.QueuedListener() {
    };

    public PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onStateChanged(Playable track, PlayerState playerState) {
            // Preparing, Prepared and Complete reset the bar to 0 and set playPending, so the next
            // tap counts as a start. Playing clears playPending, and Paused sets it. Playing and
            // Paused both refresh max from the player's duration.
            if(playerState == PlayerState.Preparing || playerState == PlayerState.Prepared) {
                seekBar.setProgress(0);
                seekBar.playPending = true;
                timeView.setText(formatTime(0));
            } else if (playerState == PlayerState.Playing) {
                seekBar.playPending = false;
                seekBar.setMax(player.getDuration());
            } else if (playerState == PlayerState.Paused) {
                seekBar.setMax(player.getDuration());
                seekBar.playPending = true;
            } else if (playerState == PlayerState.Complete) {
                seekBar.playPending = true;
                seekBar.setProgress(0);
                timeView.setText(formatTime(0));
            }
        }
    };

    public MediaEventHub.ProgressListener2 progressListener = new MediaEventHub.ProgressListener2() {
        @Override
        public void onProgress(int progress, int duration) {
            // Updates are dropped while AudioSeekBar reports a drag in progress, so the thumb
            // stays under the finger. Each accepted update also refreshes max from the reported
            // duration and clears playPending.
            if (!seekBar.tracking) {
                seekBar.setMax(duration);
                seekBar.setProgress(progress);
                timeView.setText(formatTime(progress));
                seekBar.playPending = false;
            }
        }
    };

    public EventListener<AudioEvent> eventListener = new EventListener<AudioEvent>() {
        @Override
        public void onEvent(AudioEvent event) {
            // Registered for the event, nothing to update here.
        }
    };

    public class SeekHandler implements AudioSeekBar.PlayPauseListener {
        public void onScrubStart(SeekBar seekBar) {
            // AudioSeekBar calls this for a tap while playPending is set, and it dispatches
            // MusicEvent(true) on the bus.
            RouteController.getInstance().dispatchEvent(new MusicEvent(true));
        }

        @Override
        public void onScrubProgress(SeekBar seekBar, int progress) {
            // Called for a release outside the tap tolerance. When the controller is enabled, the
            // position is stored between pause and play, and playback resumes only if it was
            // playing before.
            MediaController2 mediaController = MediaController2.instance;
            if (MediaController2.enabled) {
                boolean playing = mediaController.isPlaying();
                mediaController.pause();
                MediaController2.savedPosition = progress;
                if (playing) mediaController.play();
            }
        }

        public void onScrubEnd(SeekBar seekBar) {
            // Called for a tap while playPending is clear, and it dispatches MusicEvent(false).
            RouteController.getInstance().dispatchEvent(new MusicEvent(false));
        }
    }

    public PoiPlayer.StartListener startListener = new PoiPlayer.StartListener() {
        @Override
        public void onStart() {
            // When PoiPlayer reports a start, the bar and label are reset to zero and playPending
            // is set again.
            if (seekBar != null) {
                seekBar.setProgress(0);
                timeView.setText(formatTime(0));
                seekBar.playPending = true;
            }
        }
    };


}
