/*
 * A WorkManager worker that triggers FirebaseService's request for partner context values on each
 * run. It reports success whatever that request does, unless the request throws.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.services.FirebaseService;

public class SubscribeWorkerCheckContextValues extends Worker {

   public SubscribeWorkerCheckContextValues(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {

        FirebaseService.requestPartnerContextValues();

        return Result.success();
    }

}
