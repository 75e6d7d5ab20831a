/*
 * Tracks one download's byte counts, listener and a change flag on top of DownloadInfo. The
 * setters for total and downloaded raise justChanged only when the value differs, and
 * isJustChanged(true) reads and clears it, so the manager reports each change once. getProgress
 * derives a percentage from the two counts and keeps the highest value seen in ratchetProgress,
 * which getMaximumProgress returns.
 */
package com.cyrotia.audioguide.data.download;

import java.util.Objects;

public class AGDownload extends DownloadInfo implements IDownload {
    private static final String TAG = "AGDownload";
    private int ratchetProgress = 0;
    private long downloaded = 0;
    private long total = 0;
    private IDownloadListener listener = null;
    /**
     * Starts true so a new download is reported on the first notification pass.
     */
    private boolean justChanged = true;

    public AGDownload(long id, String target, String source, DownloadStatus status, long total, long downloaded, DOWTYPE type) {
        super(id, target, source, type, status);
        setTotal(total);
        setDownloaded(downloaded);
    }

    public AGDownload(IDownloadInfo info) {
        // A Long.MAX_VALUE total with 0 downloaded reads as 0% until real byte counts are merged
        // in through setInfo.
        this(info.getId(), info.getTargetUri(), info.getSourceUri(), info.getStatus(), Long.MAX_VALUE, 0, info.getType());
    }

    public AGDownload(String target, String source, DownloadStatus status, long total, long downloaded, DOWTYPE type) {
        this(-1, target, source, status, total, downloaded, type);
    }

    private void setDownloaded(long downloaded) {
        if (this.downloaded != downloaded) {
            justChanged = true;
        }
        this.downloaded = downloaded;
    }

    private void setTotal(long totalLength) {
        if (this.total != totalLength) {
            justChanged = true;
        }
        this.total = totalLength;
    }

    @Override
    public long getDownloaded() {
        return downloaded;
    }

    @Override
    public IDownloadListener getListener() {
        return listener;
    }

    @Override
    public int getMaximumProgress() {
        // getProgress is called for its side effect of raising ratchetProgress before that value
        // is returned.
        int progr = getProgress();
        return ratchetProgress;
    }

    @Override
    public int getProgress() {
        // Example: total 200, downloaded 50 gives 25; if downloaded later reads 20, this returns
        // 10 while getMaximumProgress still returns 25.
        int currentProgress = DownloadCalculator.progressFromBytes(getTotal(), getDownloaded());
        if (ratchetProgress < currentProgress) {
            ratchetProgress = currentProgress;
        }
        return currentProgress;
    }

    @Override
    public long getTotal() {
        return total;
    }

    @Override
    public boolean isFinished() {
        toString();
        // Only INPROGRESS and PENDING count as unfinished; any other status, INVALID included,
        // counts as finished.
        if (status.equals(DownloadStatus.INPROGRESS) ||
                status.equals(DownloadStatus.PENDING)) {
            Objects.toString(status);
            return false;
        } else {
            Objects.toString(status);
            return true;
        }
    }

    @Override
    public boolean isJustChanged(boolean reset) {
        boolean res = justChanged;
        if (reset) {
            justChanged = false;
        }
        return res;
    }

    @Override
    public boolean registerListener(IDownloadListener listener) {
        return false;
    }

    @Override
    public void setInfo(IDownload anotherOne) {
        // The argument must be an AGDownload because of the cast below; status is set before
        // downloaded, so a FINISHED status first pushes downloaded to total and the explicit
        // setDownloaded then overwrites it with the other's count.
        setTotal(anotherOne.getTotal());
        setStatus(anotherOne.getStatus());
        setDownloaded(((AGDownload) anotherOne).getDownloaded());
    }

    @Override
    public void setListener(IDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void setStatus(DownloadStatus status) {
        // Marking FINISHED forces downloaded up to total, so progress reads 100, or 0 when total
        // is 0.
        if (status == DownloadStatus.FINISHED) {
            setDownloaded(getTotal());
        }
        super.setStatus(status);
    }

    @Override
    public String toString() {
        // areDownloadsAppDataFinished, cleanSystemDM and DownloadCalculator.getDMProgress match
        // against this text, so changing its layout changes their results.
        return getDownloaded() + "::" + getTotal() + "::" + getProgress() + "::" + super.toString();
    }

    @Override
    public boolean unRegisterListener(IDownloadListener listener) {
        return false;
    }

}
