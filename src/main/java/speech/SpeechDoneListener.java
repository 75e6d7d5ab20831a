package speech;

import callbacks.ProgressCallback;

/**
 * Told once the whole text has been spoken.
 */
public abstract class SpeechDoneListener extends ProgressCallback {
    public abstract void onSpeechDone(String utteranceId);

    @Override
    public void onAllDone(String utteranceId) {
        onSpeechDone(utteranceId);
    }
}
