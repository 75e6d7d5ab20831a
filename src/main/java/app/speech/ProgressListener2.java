/*
 * Receives the playback position in milliseconds, which AudioPlayer polls while it plays.
 */
package app.speech;

public interface ProgressListener2{

    void onProgress(int time);

}
