/*
 * Speech-done callback that posts PlaybackController.onStop to the controller's Handler, so the
 * next request is handled on that Handler's thread.
 */
package audio.playback;

import speech.SpeechProgressListener;

public class SpeechCallback extends SpeechProgressListener {

    public final PlaybackController controller;
    
    public SpeechCallback(PlaybackController controller) {
        super();
        this.controller = controller;
    }
    
    @Override
    public void onDone(String id) {
        controller.handler.post(new Runnable() {
            
            @Override
            public void run() {
                controller.onStop();
            }
        });
        
    }

}
