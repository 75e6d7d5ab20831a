/*
 * File provider whose base path comes from a mounted OBB expansion file. When the listener reports
 * MOUNTED, it asks StorageManager for the mount directory and sets that directory, with a trailing
 * separator, as the base path.
 */
package com.cyrotia.audioguide.data.providers;

import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;

import logging.Logger2;

public class ExpansionAccessProvider extends ExternalAccessProvider {

    private OnObbStateChangeListener obbStateChangeListener = new OnObbStateChangeListener() {
        @Override
        public void onObbStateChange(String path, int state) {
            if(state == OnObbStateChangeListener.MOUNTED) {
                // Path which can be prepended to all files paths to access resources
                String mountedObbPath = storage.getMountedObbPath(path);
                setBasePath(mountedObbPath + File.separator);
            } else {
                // Any state other than MOUNTED is only logged, and the base path stays as it was.
                Logger2.error("Fatal", "Failed to mount obb file. state: " + state);
            }
        }
    };

    private StorageManager storage;

    public ExpansionAccessProvider() {

    }
}
