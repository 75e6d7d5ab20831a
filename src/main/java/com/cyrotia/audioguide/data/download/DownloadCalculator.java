/*
 * Static helpers that turn byte counts into a 0 to 100 percentage and average per-download
 * progress over an expected number of files.
 */
package com.cyrotia.audioguide.data.download;

import java.util.Map;

public class DownloadCalculator {

    /**
     * Zero total gives 0 and downloaded at or above total gives 100, so a -1 total with 0
     * downloaded reads 100; otherwise 50 of 200 gives 5000 / 200 = 25, truncated.
     */
    public static int progressFromBytes(long total, long downloaded) {
        if (total == 0) return 0;
        if (downloaded >= total) return 100;
        return (int) (downloaded * 100 / total);
    }

    public static int getOverallProgress(Map<String, IDownload> downloadMap, int totalNoOfDownloads) {
        int sum = 0;
        int total = 0;
        for (IDownload download : downloadMap.values()) {
            sum = sum + download.getProgress();
            total = total + 1;
        }
        if (total == 0) return 0;
        // While entries do not outnumber the expected count, missing ones count as 0%: progresses
        // 100 and 50 with 4 expected give 150 / 4 = 37; more entries than expected give a plain
        // average.
        if (total <= totalNoOfDownloads) return sum / totalNoOfDownloads;
        return sum / total;
    }

    public static int getDMProgress(Map<String, IDownload> downloadMap, int expectedFiles) {
        int sum = 0;
        int realDownloads = 0;
        for (IDownload download : downloadMap.values()) {
            // Text with 0 bytes and a -1 total, which progressFromBytes reads as 100, counts as 0
            // here while still counting as a download.
            if (download.toString().contains("0::-1::100")) {
                sum = sum + 0;
            } else {
                sum = sum + download.getProgress();
            }
            realDownloads = realDownloads + 1;
        }
        if (realDownloads == 0) return 0;
        if (realDownloads <= expectedFiles) return sum / expectedFiles;
        return sum / realDownloads;
    }
}
