/*
 * Plays one video full screen in a VideoView with standard playback controls, starting as soon as
 * the screen is created.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

/**
 * Plays a chat video, the file named by the "videoUrl" extra.
 */
public class SlideShowChatActivity extends AGActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("videoUrl"));
        // Playback is requested right away; the VideoView begins once its surface and the file are
        // ready.
        videoView.start();
    }
}
