/*
 * Downloads and unzips a map archive in the background, relaying progress to a progress dialog
 * through DownloadProgressListener and reportProgress. When done it dismisses the dialog, then
 * either shows an error or loads the map file given at construction.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.ProgressDialog;

import com.graphhopper.util.Downloader;
import com.graphhopper.util.Helper;
import com.cyrotia.audioguide.data.graphhopper.AndroidDownloader;
import com.cyrotia.audioguide.data.graphhopper.AndroidHelper;
import com.cyrotia.audioguide.data.graphhopper.GHAsyncTask;

import java.io.File;

public class MapDownloadTask extends GHAsyncTask<Void, Integer, Object>
{
    public final ProgressDialog progressDialog;
    public final HotelInfoGraphHopperActivity activity;
    public final File mapFile;

    public MapDownloadTask(HotelInfoGraphHopperActivity activity, ProgressDialog progressDialog, File mapFile)
    {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.mapFile = mapFile;
    }

    @Override
    public Object saveDoInBackground( Void... args ) throws Exception
    {
        // The target folder is the file name with its ending pruned plus "_13-gh" under
        // mapsFolder, so "city.ghz" becomes "city_13-gh".
        String localFolder = Helper.pruneFileEnd(AndroidHelper.getFileName(activity.downloadURL));
        localFolder = new File(activity.mapsFolder, localFolder + "_" + "13" + "-gh").getAbsolutePath();
        Downloader downloader = new AndroidDownloader();
        // Timeout in milliseconds, so 30 seconds.
        downloader.setTimeout(30000);
        downloader.downloadAndUnzip(activity.downloadURL, localFolder, new DownloadProgressListener(this));
        return null;
    }

    @Override
    public void onProgressUpdate( Integer... values )
    {
        super.onProgressUpdate(values);
        // Only the first published value is shown.
        progressDialog.setProgress(values[0]);
    }

    @Override
    public void onPostExecute( Object o )
    {
        progressDialog.dismiss();
        // The dialog is dismissed before either outcome is handled.
        if (hasError())
        {
            activity.showError("An error happened while retrieving maps:" + getErrorMessage());
        } else
        {
            activity.loadMap(mapFile);
        }
    }

    /**
     * Static bridge that lets the listener publish progress through the task.
     */
    public static void reportProgress( MapDownloadTask task, Integer[] values )
    {
        task.publishProgress(values);
    }
}
