package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

public final class VideoHelpDialogClickListener implements DialogInterface.OnClickListener {
    public final SlideShowVideoHelpActivity activity;

    public VideoHelpDialogClickListener(SlideShowVideoHelpActivity slideShowVideoHelpActivity) {
        this.activity = slideShowVideoHelpActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Every dialog button shares the video, because the button index is ignored.
        this.activity.copyAndShare(this.activity.videoPath, "video");
    }
}
