package com.cyrotia.audioguide.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyrotia.audioguide.data.AppData;

import logging.Logger2;

/**
 * Service that keeps a reference to the AppData instance.
 *
 * Initialization is done in onStartCommand instead of onCreate.
 */
public class AppDataService extends Service {

    //AppData instance
    public AppData appData;

    public AppDataService(){
        appData = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported and throws, so the service has to be started, not bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        if(intent == null){
            //NOTE If Service is killed by Android and restarted,
            //the 'intent' parameter will be null so we set the action to
            //"start_foreground_appd"  so that we can re-directed to the correct branch of the if statement.
            action = "start_foreground_appd";
        }else{
            action = intent.getAction();
        }
        // Only the start action fetches AppData, and only while appData is null. Missing
        // destination or container is just logged.
        if("start_foreground_appd".equals(action)){
            if(appData == null){
                appData = AppData.getInstance();
                if(appData!=null){
                    if(appData.getDestination() == null){
                        Logger2.log("AppDataService", "APPDATA DESTINATION IS NULL !!!!!!!!!!!");
                    }
                    if(appData.getContainer() == null){
                        Logger2.log("AppDataService", "APPDATA CONTAINER IS NULL !!!!!!!!!!!");
                    }
                }
            }
        }else{
            Logger2.log("AppDataService", "NOT A START !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            if ("stop_foreground_appd".equals(action)) {
                stopForegroundAndSelf();
            }
        }

        // START_STICKY makes the system recreate the service after it is killed, passing a null
        // intent. That is why the null branch above exists.
        return START_STICKY;
    }

    /**
     * Removes the foreground notification and stops the service. It is called on the stop action,
     * on task removal and from onDestroy.
     */
    public final void stopForegroundAndSelf() {
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopForegroundAndSelf();
    }

    @Override
    public boolean stopService(Intent name) {
        // Clearing the reference makes a later start action fetch AppData again.
        appData = null;
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        stopForegroundAndSelf();
        super.onDestroy();
    }
}
