/*
 * Describes one download with an id and a status, and converts it to and from a five-field line of
 * type, id, target URI, source URI and status name, joined by '::'. parseString rebuilds an
 * instance from a line made by toStructuredString.
 */
package com.cyrotia.audioguide.data.download;

public class DownloadInfo extends DownloadInfoProto implements IDownloadInfo {
    public static final int ID_NOT_ASSIGNED = -1;
    private static final String TAG = "DownloadInfo";

    private long id = ID_NOT_ASSIGNED;
    public DownloadStatus status = DownloadStatus.NOTSTARTED;

    public DownloadInfo() {
    }

    public DownloadInfo(long id, String target, String source, IDownload.DOWTYPE type, DownloadStatus stat) {
        super(type, target, source);
        // An id of ID_NOT_ASSIGNED is replaced by one derived from the URIs, so super must run
        // first for makeId to read them.
        this.id = id == ID_NOT_ASSIGNED ? makeId() : id;
        this.status = stat;
    }

    public DownloadInfo(IDownload down) {
        super(down.getType(), down.getTargetUri(), down.getSourceUri());
        long downId = down.getId();
        this.id = downId == ID_NOT_ASSIGNED ? makeId() : downId;
        this.status = down.getStatus();
    }

    /**
     * Needs the five-field form. In the three-field form index 1 holds a URI rather than a number,
     * and there is no index 4, so parsing would throw.
     */
    public DownloadInfo(String line) {
        super(line);
        String[] parts = line.split(SS_DELIMETER);
        this.id = Long.parseLong(parts[1]);
        this.status = DownloadStatus.valueOf(parts[4]);
    }


    /**
     * Combines both URI hashes, e.g. a source hash of 3 and a target hash of 5 give 305. A null
     * URI makes hashCode throw NullPointerException.
     */
    private long makeId() {
        int tcode = getTargetUri().hashCode();
        int scode = getSourceUri().hashCode();
        return 100L * scode + tcode;
    }

    public static IDownloadInfoProto parseString(String line) {
        return new DownloadInfo(line);
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public IDownloadInfo.DownloadStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(DownloadStatus stat) {
        this.status = stat;
    }

    @Override
    public String toString() {
        return toStructuredString() + "\n";
    }

    @Override
    public String toStructuredString() {
        return getType() + SS_DELIMETER + getId() + SS_DELIMETER + getTargetUri() + SS_DELIMETER + getSourceUri() + SS_DELIMETER + getStatus().name();
    }

}
