package recording;

import android.app.Activity;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import logging.Logger2;

/**
 * Records an audio note with the microphone into filePath (MPEG-4, AAC). The start image begins a
 * recording and the stop image ends it; only the image that applies is shown. The callback sets
 * filePath in onStarted when the constructor got none.
 */
public class AudioRecorder {

    public interface RecordingCallback {
        void onStarted();

        void onFinished();

        void onCancelled();
    }

    public final Activity activity;
    public final ImageView startImage;
    public final ImageView stopImage;
    public String filePath;
    public RecordingCallback callback;
    public MediaRecorder mediaRecorder;
    public boolean recording = false;

    public AudioRecorder(Activity activity, ImageView startImage, ImageView stopImage, String filePath) {
        this.activity = activity;
        this.startImage = startImage;
        this.stopImage = stopImage;
        this.filePath = filePath;
        startImage.setOnClickListener(v -> start());
        stopImage.setOnClickListener(v -> stop(false));
    }

    public void prepare() {
        startImage.setVisibility(View.VISIBLE);
        stopImage.setVisibility(View.GONE);
    }

    public void start() {
        if (recording) {
            return;
        }
        if (callback != null) {
            callback.onStarted();
        }
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
            startImage.setVisibility(View.GONE);
            stopImage.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger2.error("AudioRecorder", "Exception!!!", e);
            stop(true);
        }
    }

    /**
     * Ends the recording. A cancel deletes the file and reports onCancelled, also when nothing was
     * being recorded; otherwise a finished recording reports onFinished.
     */
    public void stop(boolean cancel) {
        boolean wasRecording = recording;
        recording = false;
        if (mediaRecorder != null) {
            try {
                if (wasRecording) {
                    mediaRecorder.stop();
                }
            } catch (Exception e) {
                Logger2.error("AudioRecorder", "Exception!!!", e);
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        startImage.setVisibility(View.VISIBLE);
        stopImage.setVisibility(View.GONE);
        if (cancel) {
            if (wasRecording && filePath != null) {
                new File(filePath).delete();
            }
            if (callback != null) {
                callback.onCancelled();
            }
        } else if (wasRecording && callback != null) {
            callback.onFinished();
        }
    }

    public void stopRecording() {
        stop(false);
    }
}
