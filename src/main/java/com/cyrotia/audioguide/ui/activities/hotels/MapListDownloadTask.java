/*
 * Downloads the remote map list page in the background and collects a download URL for each ".ghz"
 * link. It then shows an area chooser wired to GraphHopperDownloadCallback, or a message for an
 * error or an empty list. saveDoInBackground returns the list that onPostExecute receives as its
 * Object argument.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.graphhopper.AndroidDownloader;
import com.cyrotia.audioguide.data.graphhopper.GHAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class MapListDownloadTask extends GHAsyncTask {

    public final HotelInfoGraphHopperActivity activity;

    public MapListDownloadTask(HotelInfoGraphHopperActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onPostExecute(Object o) {
        final List<String> items = (List<String>) o;
        // An error recorded in the background step takes priority over any list.
        if (hasError()) {
            getError().printStackTrace();
            activity.showMessage("Are you connected to the internet? Problem while fetching remote area list: " + getErrorMessage());
        } else if (items != null && !items.isEmpty()) {
            final HotelInfoGraphHopperActivity.AreaSelectedListener cc = new GraphHopperDownloadCallback(this);
            activity.showAreaChooser(activity.remoteButton, activity.remoteSpinner, items, cc);
        } else {
            activity.showMessage("No maps created for your version!? " + activity.fileListUrl);
        }
    }

    @Override
    public Object saveDoInBackground(Object[] params) throws Exception {
        final String url = activity.fileListUrl;
        final AndroidDownloader downloader = new AndroidDownloader();
        final List<String> items = new ArrayList<>();
        final String page = downloader.downloadAsString(url, false);
        final String[] list = page.split("\n");
        for (String line : list) {
            // Only the first href on each line is used. For example, <a href="area_13.ghz"> yields
            // downloadBaseUrl + "area_13.ghz".
            final int hrefIndex = line.indexOf("href=\"");
            if (hrefIndex >= 0) {
                // 6 is the length of href=" so i points at the first character of the link target.
                final int i = hrefIndex + 6;
                // The search starts at i, so a ".ghz" before the href is ignored. Lines whose link
                // has no ".ghz" are skipped.
                final int endIndex = line.indexOf(".ghz", i);
                if (endIndex >= 0) {
                    final String area = line.substring(i, endIndex);
                    items.add(activity.downloadBaseUrl + area + ".ghz");
                }
            }
        }
        return items;
    }

}
