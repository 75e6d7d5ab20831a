/*
 * Plays one video, named by the launching intent, in a VideoView with a MediaController whose
 * controls stay up far longer than usual. onCreate reads "videoPath" and an optional
 * "activityTitle" from the extras, sets up the toolbar and starts playback at once; any exception
 * there is logged and the activity closes. onConfigurationChanged rebuilds the toolbar and
 * dismisses the main popup menu if one exists.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import logging.Logger2;
import app.filter.HotelPopupMenu;

public class SlideShowStreamVideoHelpActivity extends AGActionBarActivity {

    public String videoPath;
    /**
     * Starts empty and is replaced in onCreate by the resource title or the intent's value, which
     * onConfigurationChanged then reuses.
     */
    public String activityTitle = "";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the toolbar is set up again with the stored activityTitle.
        setupToolbar(activityTitle);
        // mainMenu is read once into a local and checked, since it can be null.
        HotelPopupMenu menu = mainMenu;
        if (menu != null) {
            menu.popupWindow.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_slide_show_stream);
            activityTitle = getResources().getString(R.string.video_help_title);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                videoPath = extras.getString("videoPath");
                // When extras exist but lack "activityTitle", the resource default set above is
                // kept.
                activityTitle = extras.getString("activityTitle", activityTitle);
            }
            setupToolbar(activityTitle);
            VideoView videoview = (VideoView) findViewById(R.id.myVideo);
            Uri uri = Uri.parse(videoPath);
            videoview.setVideoURI(uri);

            MediaController mediaController = new MediaController(this) {
                @Override
                public void show(int timeout) {
                    // keep the controls visible instead of the default auto-hide
                    if (timeout == 3000) {
                        // 2000000 ms is about 33 minutes, so a call with the 3000 ms default
                        // leaves the controls on screen; any other timeout passes through
                        // unchanged.
                        timeout = 2000000;
                    }
                    super.show(timeout);
                }
            };
            // The controller is anchored to the video view, so its bar is laid out over that view.
            mediaController.setAnchorView(videoview);

            videoview.setMediaController(mediaController);
            videoview.start();
            mediaController.bringToFront();
        } catch (Exception e) {
            Logger2.error("SlideShowVideoHelpActivity.onCreate", "exception in onCreate catched", e);
            finish();
        }
    }
}
