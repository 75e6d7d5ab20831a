/*
 * Shared player plumbing: the state starts at Preparing, and any message sent to handler tells
 * every registered PlayerListener the current state.
 */
package app.speech;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import app.playback.Playable;
import app.speech.PlayerListener.PlayerState;

public abstract class BasePlayer implements Player{
    public PlayerState state;
    public ArrayList<PlayerListener> listeners;
    public Handler handler;
    {
        state = PlayerState.Preparing;
        listeners = new ArrayList<PlayerListener>();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Listeners are called from an array snapshot, so a listener that adds or removes
                // listeners during its callback does not disturb the loop.
                ArrayList<PlayerListener> currentListeners = BasePlayer.this.listeners;
                if (currentListeners != null) {
                    Object[] snapshot = currentListeners.toArray();
                    for (int i = 0; i < snapshot.length; ++i) {
                        ((PlayerListener) snapshot[i]).onStateChanged((Playable) msg.obj, BasePlayer.this.state);
                    }
                }
            }
        };
    }

    @Override
    public boolean isPlaying(){
        // Decided from the tracked state alone, without asking any media player.
        return (this.state.equals(PlayerState.Playing));
    }

    @Override
    public boolean isPaused(){
        return (this.state.equals(PlayerState.Paused));
    }

}
