/*
 * Sends a stay confirmation status to the server and, on success, records it in shared
 * preferences. The constructor fills params with the status, the current stay id and the user id,
 * sets the shared request token, then runs StayConfirmCall on the IO scheduler and handles the
 * result on the Android main thread. A 200 response adds the stay id to confirmed_stay_sent_ids
 * and removes it from stays_need_to_send; other codes and errors change nothing.
 */
package app.hotels.tasks;

import app.prefs.AppPreferences;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StayConfirmer {

    public final Map<String, String> params = new HashMap<>();

    public StayConfirmer(int confStatus) {
        // The status is sent as its decimal string, so 2 becomes "2".
        params.put("confirmedStatus", confStatus + "");
        params.put("id", AppPreferences.instance.getStayId());
        params.put("userId", HotelInfoPreferences.getUserId());
        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());

        Observable.fromCallable(new StayConfirmCall(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseData>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseData data) {
                        if (data.getCode() == 200) {
                            // Remember the stay as confirmed and drop it from the pending list.
                            AppPreferences prefs = AppPreferences.instance;
                            // The stay id is read from preferences again when the response
                            // arrives, not taken from params.
                            String stayId = AppPreferences.instance.getStayId();
                            // The set from getStringSet is copied before it is changed, because
                            // SharedPreferences does not allow the returned instance to be edited
                            // in place; commit writes synchronously.
                            Set<String> sentIds = new HashSet<>(prefs.preferences.getStringSet("confirmed_stay_sent_ids", new HashSet<>()));
                            sentIds.add(stayId);
                            prefs.preferences.edit().putStringSet("confirmed_stay_sent_ids", sentIds).commit();
                            AppPreferences pendingPrefs = AppPreferences.instance;
                            String pendingStayId = AppPreferences.instance.getStayId();
                            Set<String> pendingIds = new HashSet<>(pendingPrefs.preferences.getStringSet("stays_need_to_send", new HashSet<>()));
                            pendingIds.remove(pendingStayId);
                            pendingPrefs.preferences.edit().putStringSet("stays_need_to_send", pendingIds).commit();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
