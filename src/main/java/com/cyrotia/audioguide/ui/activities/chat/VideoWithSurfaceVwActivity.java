/*
 * Captures camera video with sound into an MP4 file while showing the preview on a full-screen
 * surface. Recording starts only once the surface exists, because the recorder needs it as its
 * preview display. Recording ends through stopRecording, which is called on a tap, when the
 * surface goes away, or when setup fails, and that method closes the screen with the result.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.io.File;

import app.media.GeneralUtils;
import chat.BaseChatActivity;
import logging.Logger2;

/**
 * Records a chat video with the camera into the chat folder as <justGeneratedRandomString>.mp4;
 * a tap on the preview ends the recording and returns RESULT_OK.
 */
public class VideoWithSurfaceVwActivity extends AGActionBarActivity implements SurfaceHolder.Callback {
    /**
     * Non-null only between setup in surfaceCreated and stopRecording; surfaceDestroyed uses this
     * to tell whether a recording is still open.
     */
    public MediaRecorder recorder;
    public String filePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = BaseChatActivity.CHAT_DIR + File.separator + getIntent().getStringExtra("justGeneratedRandomString") + ".mp4";
        SurfaceView surface = new SurfaceView(this);
        surface.getHolder().addCallback(this);
        surface.setOnClickListener(v -> stopRecording(RESULT_OK));
        setContentView(surface);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            GeneralUtils.ensureDirectory(BaseChatActivity.CHAT_DIR);
            recorder = new MediaRecorder();
            // MediaRecorder demands this order: sources, then output format, then encoders and
            // output file, then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(filePath);
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception ex) {
            Logger2.error("VideoWithSurfaceVwActivity", "Exception!!!", ex);
            // stopRecording releases any recorder created so far and reports RESULT_CANCELED.
            stopRecording(RESULT_CANCELED);
        }
    }

    /**
     * Size and format changes are ignored; the recorder keeps the surface it got in
     * surfaceCreated.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (recorder != null) {
            stopRecording(RESULT_OK);
        }
    }

    /** Ends the recording and the screen; a recording that cannot be closed counts as cancelled. */
    public void stopRecording(int result) {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ex) {
                result = RESULT_CANCELED;
            }
            recorder.release();
            // Clearing the field makes a later surfaceDestroyed skip the recorder, so a tap
            // followed by the surface going away stops and releases it only once.
            recorder = null;
        }
        setResult(result);
        finish();
    }
}
