package app.speech;

/**
 * Callbacks for the start, error, stop and completion of speech.
 */
public interface SpeechListener {

	void onSpeakStart(String str);
	void onSpeakError(String str, int i);
	void onSpeakStop(String text);
	void onSpeakDone(String str, int i);

}
