/*
 * An Event2 that carries the numeric id of a completed download.
 */
package app.core;

import app.event.Event2;

public class DownloadCompleteEvent implements Event2 {
    public final long downloadId;

    public DownloadCompleteEvent(long downloadId) {
        this.downloadId = downloadId;
    }
}
