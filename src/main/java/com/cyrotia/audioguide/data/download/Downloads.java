/*
 * Indexes downloads by source URI, keeping one list per URI. put files a download under its own
 * source URI or under a key the caller gives.
 */
package com.cyrotia.audioguide.data.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Downloads  {
    private static final String TAG = "Downloads";

    /**
     * key == source_uri
     */
    private final HashMap<String, List<IDownload>> map = new HashMap<>();

    public List<IDownload> get(String source_uri) {
        return null;
    }

    public void put(IDownload download) {
        put(download.getSourceUri(), download);
    }

    /**
     * A missing list is created holding the download. An existing list gains it only when no equal
     * element is already there, so duplicates are dropped.
     */
    public void put(String sourceUri, IDownload download) {
        List<IDownload> curList = map.get(sourceUri);
        if (curList == null) {
            map.remove(sourceUri);

            curList = new ArrayList<>();
            map.put(sourceUri, curList);
            curList.add(download);
        } else {
            if (!curList.contains(download)) {
                curList.add(download);
            }
        }
    }

}
