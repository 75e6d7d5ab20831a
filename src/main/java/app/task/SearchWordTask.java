/*
 * Debounces a search entry: the background thread waits until 1.5 seconds have passed since the
 * shared TimeStamp's startTime. It then stores the trimmed query as the map search word, or as the
 * search word of one node filter, and posts a TaskResult on the bus.
 */
package app.task;

import android.os.AsyncTask;
import android.text.Editable;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;

import java.util.HashMap;

public class SearchWordTask extends AsyncTask<Void, Void, String> {

    public TimeStamp timer;
    public String filterKey;
    public Editable query;

    public SearchWordTask(TimeStamp timer, String filterKey, Editable query) {
        super();
        this.timer = timer;
        this.filterKey = filterKey;
        this.query = query;
    }//c'tor

    @Override
    public String doInBackground(Void... voids) {
        // startTime is reread on every 300 ms poll, so moving it forward extends the wait; e.g.
        // startTime 1000 ends the wait at the first poll after 2500.
        while (System.currentTimeMillis() - this.timer.startTime <= 1500) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
        }
        if (filterKey == null || filterKey.isEmpty()) {
            AppData.getInstance().setMapSearchWordFilter(this.query.toString().trim());
        } else {
            // The filter map and the entry for filterKey are created on demand, so the word is
            // always stored.
            if (AppData.getInstance().getMapOfNodeFilters() == null) {
                AppData.getInstance().setMapOfNodeFilters(new HashMap<>());
            }
            if (AppData.getInstance().getMapOfNodeFilters().get(this.filterKey) == null) {
                AppData.getInstance().getMapOfNodeFilters().put(this.filterKey, new FilterWrapper());
            }
            FilterWrapper filterWrapper = AppData.getInstance().getMapOfNodeFilters().get(this.filterKey);
            filterWrapper.setSearchWord(this.query.toString().trim());
        }
        return "Executed TaskHandleQuickClickOnSearchWord";
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onProgressUpdate(Void... progress) {
    }

    @Override
    public void onPostExecute(String result) {
        this.filterKey = null;
        this.query = null;
        this.timer = null;
        BusHolder.bus.post(new TaskResult(result));
    }
}
