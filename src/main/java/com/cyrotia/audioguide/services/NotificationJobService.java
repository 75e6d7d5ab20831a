package com.cyrotia.audioguide.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.cyrotia.audioguide.AGApplication;

import java.util.Objects;

import logging.Logger2;

/**
 * Job service that checks for the application context before any job-specific work.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NotificationJobService extends JobService {

    public static final String logTag = NotificationJobService.class.getName();

    @Override
    public boolean onStartJob(final android.app.job.JobParameters jobParams) {
        // Let's check if the service should be running
        // by retrieving the application's context
        final Context ctx = this.getApplicationContext();
        if (!(ctx instanceof AGApplication)) {
            // Nothing runs, so the job is reported finished.
            return false;
        }
        final AGApplication app = (AGApplication) ctx;
        Objects.toString(jobParams);

        try {

            if (jobParams.getJobId() == 46732123) {

                new AsyncTask<String, Object, String>() {
                    @Override
                    protected String doInBackground(String... params) {

                        return "";
                    }

                    @Override
                    protected void onPostExecute(String val) {
                        super.onPostExecute(val);
                        NotificationJobService.this.jobFinished(jobParams, true);
                    }
                }.execute();
            }
        } catch (IllegalStateException e) {
            Logger2.logException(logTag, "IllegalStateException @53", e);
        }
        // Only the matching job runs on; its task calls jobFinished.
        return jobParams.getJobId() == 46732123;
    }

    @Override
    public boolean onStopJob(android.app.job.JobParameters jobParams) {
        // Called if the job must be stopped before jobFinished() has been called.
        return true;
    }
}
