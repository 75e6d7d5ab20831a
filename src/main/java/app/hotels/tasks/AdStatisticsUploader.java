/*
 * Uploads cached advertisement statistics in one background POST and, after a 200 response,
 * removes the uploaded entries from the user cache. The constructor loads the pending map and
 * starts the task itself only when the map is not empty, so callers just construct it, and under
 * AsyncTask's rules they do so on the main thread. doInBackground copies the map's values, sets
 * the shared request token and blanks some campaign ids before posting. onPostExecute runs on the
 * main thread and deletes by the key set loaded at construction.
 */
package app.hotels.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.mtg.model.mobile.AdvertisementStatistic;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdStatisticsUploader extends AsyncTask<String, Void, Object> {

    public final Context context;
    public Map<String, AdvertisementStatistic> pendingStatistics;

    public AdStatisticsUploader(Context context) {
        this.context = context;
        pendingStatistics = UserCacheDb.getInstance(context).getAdStatistic();
        if (!pendingStatistics.isEmpty()) {
            execute("");
        }
    }

    @Override
    public Object doInBackground(String... strings) {
        List<AdvertisementStatistic> stats = new ArrayList<>();
        stats.addAll(pendingStatistics.values());
        String token = HotelInfoPreferences.getToken();
        HttpRequestHelper.setToken(token);

        for(AdvertisementStatistic statistic : stats) {
            if (statistic.getAdId().equals(statistic.getPoiId() + statistic.getPartnerId())) {
                statistic.setCampaignId("");
            }
        }

        return HttpRequestHelper.sendPostRequest("https://backend.example/rest/ads/updateAdsClicks", stats);
    }

    @Override
    public void onPostExecute(Object o) {
        ResponseData data = (ResponseData)o;
        if (data.getCode() == 200) {
            Set<String> ids = pendingStatistics.keySet();
            for (String id : ids) {
                try {
                    // Each removal has its own try block, so one id that fails does not stop the
                    // remaining ids from being removed.
                    UserCacheDb.getInstance(context).removeAdStatistic(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pendingStatistics = null;

        }
    }
}
