/*
 * A WorkManager worker that does no work: each run returns success straight away, without reading
 * or changing any stored state.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class NotificationIllnessWorker extends Worker {

    public NotificationIllnessWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        // Do nothing

        return Result.success();
    }
}
