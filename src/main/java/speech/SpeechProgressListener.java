package speech;

import android.speech.tts.UtteranceProgressListener;

/**
 * Utterance listener for callers that only need the end of speech.
 */
public abstract class SpeechProgressListener extends UtteranceProgressListener {
    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onError(String utteranceId) {
    }
}
