/*
 * Relays each progress value from the map downloader to its MapDownloadTask, casting the long to
 * int, so values beyond the int range wrap.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.graphhopper.util.ProgressListener;

public class DownloadProgressListener implements ProgressListener
{
    public final MapDownloadTask task;

    public DownloadProgressListener(MapDownloadTask task)
    {
        this.task = task;
    }

    @Override
    public void update( long val )
    {
        MapDownloadTask.reportProgress(task, new Integer[]{(int) val});
    }
}
