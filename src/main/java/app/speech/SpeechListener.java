/*
 * Callbacks that report the start, error, stop and completion of speaking a given text.
 */
package app.speech;

public interface SpeechListener {

	void onSpeakStart(String text);
	void onSpeakError(String text, int i);
	void onSpeakStop(String text);
	void onSpeakDone(String text, int i);

}
