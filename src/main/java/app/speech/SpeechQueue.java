package app.speech;

import android.os.Handler;

import audio.playback.PlaybackQueue;
import audio.playback.PoiPlayer;
import callbacks.ProgressCallback;

import java.util.ArrayList;
import java.util.List;

public class SpeechQueue {

    /*
     * the static Holder for the SpeechQueue singleton
     */
    public static class InstanceHolder {
        public static volatile SpeechQueue instance = new SpeechQueue();
    }
	
	public Handler handler = new Handler();
    public ArrayList<ProgressListener2> progressListeners = new ArrayList<ProgressListener2>();
	public List<String> queue = new ArrayList<String>();
	public int completed;
	public List<QueueListener> listeners;
	/** the callback upon speech progress is updated. each callback is a chunk */
	public ProgressCallback chunkCallback = new ProgressCallback() {
		
		@Override
		public void onChunkDone(final String utteranceId, final int index) {
            handler.post(new Runnable() {
                @Override
                public void run() {
			    
			        // ignore instruction
				    if (!utteranceId.equals("#instruction")) {
					    completed++;
					    if (queue.size() > 0) {
                            Double percentage = (Double) (double)(completed * 100 / queue.size());
                            // notify the speech progress handlers
                            notifyProgress(percentage.intValue());
					    }
				    }
				
				    if (PlaybackQueue.getInstance().history.isEmpty()) {
					    speakNext();
				    } else {
					    // Speak the instruction announcement
					    String instructionText = PlaybackQueue.getInstance().history.poll().text;
					    TtsManager.getInstance().speak(instructionText, 0, chunkCallback, "#instruction");
				    }
                }
		    });
		}
		@Override
		public void onChunkStart(String utteranceId, int index) {
			// ignore instruction
			if (utteranceId.equals("#instruction")) {
				return;
			}

			if (completed == 0) {
                notifyProgress(0);
			}
		}
	};
	
	public final void speakNext() {
		// do not speak next if the PoiPlayer is paused!
		if (PoiPlayer.instance.isPaused()) {
			return;
		}

		// speak the next chunk while the queue is not finished
		if (!this.queue.isEmpty() && completed < queue.size()) {
			String utteranceId = queue.get(completed);
			TtsManager.getInstance().speak(utteranceId, completed, chunkCallback, utteranceId);
		} else {
			if (listeners == null) {
				listeners = new ArrayList<QueueListener>();
			}
			for (QueueListener listener : listeners) {
				listener.onFinished();
			}
		}
	}

	public void notifyProgress(int progress) {
		if (progressListeners != null) {
			for (ProgressListener2 listener : progressListeners) {
				listener.onProgress(progress);
			}
		}
	}

	public void stop() {
	    TextToSpeechHelper.InstanceHolder.instance.speakWithStream(" ", null, null);
	}

	/**
	 * queue listener - bind custom behaviour when speech queue is finished
	 */
	public static interface QueueListener {
		abstract void onFinished();
	}
}
