/*
 * A JobService for API 24 and above that handles content-change jobs. It routes every non-null
 * triggered URI to PictureTakenReceiver.handleNewPicture or VideoTakenReceiver.handleNewVideo,
 * depending on which of two job ids fired. All work is done synchronously inside onStartJob.
 */
package com.cyrotia.audioguide.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.cyrotia.audioguide.AGApplication;

import java.util.Objects;

import logging.Logger2;

@TargetApi(Build.VERSION_CODES.N)
public class PhotoSaveJobService extends JobService {

    public static final String TAG = PhotoSaveJobService.class.getName();

    static {
        new Handler();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Context context = getApplicationContext();
        // The job does nothing unless the application context is AGApplication.
        if (!(context instanceof AGApplication))
            return false;

        Objects.toString(params);

        // content URIs that triggered the camera/media job
        Uri[] triggeredUris = params.getTriggeredContentUris();
        // A job that fires without triggered content URIs is treated as finished right away.
        boolean hasUris = triggeredUris != null && triggeredUris.length != 0;
        if (!hasUris) {
            // nothing to do
            return false;
        }

        if (triggeredUris != null) {
            for (int i = 0; i < triggeredUris.length; i++) {
                triggeredUris[i].toString();
            }
        }
        try {
            // Job ids other than these two match neither branch, so their URIs are ignored.
            if(params.getJobId() == 7863457) {
                for (int i = 0; i < triggeredUris.length; i++) {
                    if (triggeredUris[i] != null) {
                        new PictureTakenReceiver().handleNewPicture(context, triggeredUris[i]);
                    }
                }


            } else if(params.getJobId() == 4566456) {
                for (int i = 0; i < triggeredUris.length; i++) {
                    if (triggeredUris[i] != null) {
                        new VideoTakenReceiver().handleNewVideo(context, triggeredUris[i]);
                    }
                }
            }



        } catch (IllegalStateException ex) {
            // Only IllegalStateException is caught. It is logged, and the job still returns false.
            Logger2.logError(TAG, "IllegalStateException @53", ex);
        }
        // Returning false tells the scheduler that no work is still running, because everything
        // above finished synchronously.
        return false;
    }

    /**
     * Returning true asks the scheduler to reschedule the job if the system stops it early.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }

}
