/*
 * Loads the city list off the main thread when the screen opens and adds one tappable row per
 * city; a tap hands the city id to the multi-city loader. The two button handlers open the
 * certificate web page and the stored certificate, the latter only when a certificate URL has been
 * saved.
 */
package com.cyrotia.audioguide.ui.activities.green;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadMultiCityActivity;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.prefs.AppPreferences;
import base.BaseActivity;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Start of the health-certificate screens: opens the stored certificate and the certificate web
 * page, and lists the cities of the current language, each opening its guide.
 */
public class GreenLaunchPageActivity extends BaseActivity {

    /**
     * Sends the request for the language's destinations, with the language as the last path
     * segment and a body limiting the answer to active ones.
     */
    public static ResponseHolder<CitiesContainer> requestCities(String language) {
        return HttpRequestHelper.sendHttpRequestForCities(
                "http://api.example/rest/datapub/mobdestinations/" + language, "{\"getActive\":\"true\"}");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_green_launch_page);
        // The callable runs on an IO thread and its result is handled on the main thread; a failed
        // request only shows the network toast.
        Observable.fromCallable(new CityLoadingTask(AppPreferences.instance.getCurrentLanguage(), 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showCities((ResponseHolder<CitiesContainer>) result),
                        e -> AGActionBarActivity.showToast(getString(R.string.network_unavailable)));
    }

    public final void showCities(ResponseHolder<CitiesContainer> result) {
        // A null response or a null list counts as a network failure, and nothing is added to the
        // screen.
        if (result.getResponse() == null || result.getResponse().getList() == null) {
            AGActionBarActivity.showToast(getString(R.string.network_unavailable));
            return;
        }
        LinearLayout citiesLayout = findViewById(R.id.greenCitiesLL);
        // Rows are added in the order of the list, and each row's click listener captures its own
        // city.
        for (City city : result.getResponse().getList()) {
            TextView cityView = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, citiesLayout, false);
            cityView.setText(city.getName());
            cityView.setOnClickListener(v -> startActivity(new Intent(this, HotelInfoStartPageLoadMultiCityActivity.class)
                    .putExtra("cityId", city.getId())));
            citiesLayout.addView(cityView);
        }
    }

    public void openWeb(View view) {
        startActivity(new Intent(this, GreenWebActivity.class).putExtra(GreenWebActivity.KEY_URL, getString(R.string.green_web_url)));
    }

    public void openCertificate(View view) {
        // Only the saved certificate URL is checked; the certificate screen itself is started
        // without extras.
        if (AppPreferences.instance.getMobileGreenCertificateUrl() == null) {
            AGActionBarActivity.showToast(getString(R.string.object_not_found));
            return;
        }
        startActivity(new Intent(this, GreenCertificateActivity.class));
    }
}
