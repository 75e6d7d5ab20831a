/*
 * Registers this device's push token with the notifications backend. doWork registers a stored
 * current token directly. If none is stored, it asks Firebase Instance ID for a token
 * asynchronously and registers it from the completion callback. The request also carries the
 * previously stored token, the hotel id and the current language. The current-token preference is
 * the one the subscribe and unsubscribe workers read for their own requests.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.firebase.FirebaseRequest;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.prefs.AppPreferences;

public class RegisterDeviceWorker extends Worker {

    public RegisterDeviceWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        // A missing token and an empty one both fall through to fetching a new token from
        // Firebase.
        String token = AppPreferences.instance.preferences.getString("current_firebase_token",null);
        if (token != null && !token.isEmpty()) {
            sendDeviceRegistration(token);
            return Result.success();
        }

        // Get Token
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnCompleteListener<InstanceIdResult>() {
                    // Runs later on AsyncTask's thread pool, not on the worker thread, so doWork
                    // may already have returned by then.
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Exception exception = task.getException();

                            return;
                        }

                        // If the task succeeded but its result is null, this empty string is what
                        // gets stored and registered.
                        String token = "";

                        // Get new Instance ID token
                        if (task.getResult() != null) {
                            token = task.getResult().getToken();
                            task.getResult().getId();
                        }

                        // The old current token, null on a first run, moves to the previous slot
                        // before the new one is saved. Swapping these two writes would store the
                        // new token as the previous one. The writes must come before
                        // sendDeviceRegistration, which reads the previous token back from
                        // preferences.
                        String previousToken = AppPreferences.instance.preferences.getString("current_firebase_token",null);
                        AppPreferences.instance.preferences.edit().putString("previous_firebase_token", previousToken).commit();
                        AppPreferences.instance.preferences.edit().putString("current_firebase_token", token).commit();

                        sendDeviceRegistration(token);
                    }
                });

        // Returned without waiting for the callback, so the run's result does not reflect whether
        // the token fetch or the registration worked.
        return Result.success();
    }

    /**
     * The server reply is not examined, and nothing is stored based on it.
     */
    public final void sendDeviceRegistration(String token){
        FirebaseRequest firebaseRequest = new FirebaseRequest();
        firebaseRequest.setPreviousDeviceToken(AppPreferences.instance.preferences.getString("previous_firebase_token", null));
        firebaseRequest.setDeviceToken(token);
        firebaseRequest.setDeviceOS("Android");
        firebaseRequest.setOwnerId(AppPreferences.instance.getHotelId());
        firebaseRequest.setLanguage(AppPreferences.instance.getCurrentLanguage());

        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
        HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/registerdevice",
                firebaseRequest, ResponseData.class);
    }



}
