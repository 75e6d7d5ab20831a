/*
 * Fills a banner list for a grid adapter off the UI thread. publishItems, called from
 * doInBackground, sends each banner through publishProgress, and onProgressUpdate appends it on
 * the UI thread and notifies the adapter of the insertion. onPreExecute empties the shared list
 * first, and onPostExecute posts a TaskResult with an empty message on the bus.
 */
package app.task;

import android.os.AsyncTask;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.List;

import ads.AdBanner;
import app.guide.ui.PoiGridAdapter;
import app.settings.AppState;

public class PopulateListTask extends AsyncTask<Void, AdBanner, String> {

    public boolean headerEnabled;
    public List<AdBanner> items;
    public PoiGridAdapter adapter;

    public String queryText;

    public List<AdBanner> candidateItems;
    public List<AdBanner> priorityItems;
    public String[] labels;

    /**
     * Requires priorityItems to be non-null, and labels to have length two or more when
     * priorityItems is empty and headerEnabled is set. Priority items go first in list order,
     * skipping nulls; if there are none, a header banner titled with labels[1] in upper case and
     * layoutType 1 is published instead.
     */
    public final void publishItems() {
        //add priority items
        if (!priorityItems.isEmpty()) {
            for (final AdBanner pickItem : priorityItems) {
                if (pickItem == null) continue;
                publishProgress(pickItem);
            }
        } else if (headerEnabled) {
            String insideMostPOIs = labels[1].toUpperCase();
            AdBanner buildingItem = new AdBanner();
            buildingItem.title = insideMostPOIs;
            buildingItem.layoutType = 1;
            publishProgress(buildingItem);
        }
        //then add the rest of the items
        if (candidateItems != null) {
            // A candidate that is already among the priority items is not published twice, and no
            // candidate is published while headerEnabled is set.
            for (AdBanner item : candidateItems) {
                if (!priorityItems.contains(item)) {
                    if (!headerEnabled) {
                        publishProgress(item);
                    }
                }
            }
        }
    }

    @Override
    public void onPreExecute() {
        // Clears the shared list before any progress arrives, so adapter positions start from zero
        // for this run.
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String doInBackground(Void... newItems) {
        final FilterWrapper filterWrapper;

        //look up the filter of the category, if any
        if (queryText != null && !queryText.isEmpty() && AppData.getInstance().getMapOfNodeFilters() != null) {
            filterWrapper = AppData.getInstance().getMapOfNodeFilters().get(queryText);
        }

        AppData.getInstance().getLastUserLocation();
        LatLng loc = AppState.instance.getLastLocation();
        AppData.getInstance().getRandomToken();
        if (loc != null) {
            if (queryText != null && !queryText.isEmpty() && AppData.getInstance().getMapOfNodeFilters() != null) {
                FilterWrapper wrapper = AppData.getInstance().getMapOfNodeFilters().get(queryText);
            }

            publishItems();

        } else { //no gps
            publishItems();
        }
        return "";
    }

    @Override
    public void onProgressUpdate(AdBanner... progress) {
        // Only the first banner of each progress call is used; publishItems always passes exactly
        // one.
        items.add(progress[0]);
        if (adapter != null) {
            adapter.notifyItemInserted(items.size() - 1);
        }
    }

    @Override
    public void onPostExecute(String result) {
        BusHolder.bus.post(new TaskResult(result));
    }

    public PopulateListTask(boolean newItems, List<AdBanner> items,
                            PoiGridAdapter adapter, String queryText, String insideMost,
                            List<AdBanner> candidateItems, List<AdBanner> priorityItems,
                            String[] labels
    ) {
        super();
        this.headerEnabled = newItems;
        this.items = items;
        this.adapter = adapter;
        this.queryText = queryText;
        this.candidateItems = candidateItems;
        this.priorityItems = priorityItems;
        this.labels = labels;
    }
}
