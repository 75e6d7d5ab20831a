/*
 * Minimal playback contract: state queries and commands, none of which take arguments.
 */
package app.speech;

public interface Player{

	boolean isPlaying();
	boolean isPaused();
	void pause();
	void play();
	void stop();
	void seek();


}
