/*
 * Holds a download's type and URIs, and parses them either from the five-field line or from a
 * three-field line that has no id and no status.
 */
package com.cyrotia.audioguide.data.download;

public class DownloadInfoProto implements IDownloadInfoProto {

    public IDownload.DOWTYPE type = null;
    public String targetUri = null;
    public String sourceUri = null;

    public DownloadInfoProto() {
    }

    public DownloadInfoProto(IDownload.DOWTYPE type, String targetUri, String sourceUri) {
        this.type = type;
        this.targetUri = targetUri;
        this.sourceUri = sourceUri;
    }

    /**
     * Picks the URI positions by field count. 'TYPE::7::t::s::PENDING' splits into five, so target
     * and source sit at indices 2 and 3, while 'TYPE::t::s' gives three, with them at 1 and 2. The
     * type name must match a DOWTYPE constant or valueOf throws.
     */
    public DownloadInfoProto(String line) {
        String[] ttempar = line.split(IDownloadInfo.SS_DELIMETER);
        this.type = IDownload.DOWTYPE.valueOf(ttempar[0]);

        // might be {DOWTYPE}::{ID}::{TARGETURI}::{SOURCEURI}::{STATUS} or {DOWTYPE}::{TARGETURI}::{SOURCEURI}
        if (ttempar.length == 5) {
            // id, status available
            this.targetUri = ttempar[2];
            this.sourceUri = ttempar[3];
        } else {
            // id unavailable
            this.targetUri = ttempar[1];
            this.sourceUri = ttempar[2];
        }
    }


    @Override
    public String getSourceUri() {
        return sourceUri;
    }

    @Override
    public String getTargetUri() {
        return targetUri;
    }

    @Override
    public IDownload.DOWTYPE getType() {
        return type;
    }

    /**
     * Validity depends on the type alone, so the URIs may still be null.
     */
    @Override
    public boolean isValid() {
        return type != null;
    }

    @Override
    public String toString() {
        return getType() + IDownloadInfo.SS_DELIMETER + "--id--" + IDownloadInfo.SS_DELIMETER + getTargetUri()
                + IDownloadInfo.SS_DELIMETER + getSourceUri()
                + IDownloadInfo.SS_DELIMETER + "--status--";
    }

}
