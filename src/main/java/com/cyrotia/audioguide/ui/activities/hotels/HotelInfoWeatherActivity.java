/*
 * Shows a day-by-day weather forecast built from the meteo data held by AppData, or, when there is
 * no such data, opens the intent's url in a browser and closes. onCreate first sets up a retained
 * services-list fragment: it is created over the servicesCache.json file on a fresh start, or
 * found again by its tag after recreation. It then turns each daily entry from today onward into a
 * DayForecast, and attaches three-hourly HourlyForecast rows for today and tomorrow through
 * addHourlyEntry. The rows, plus an optional link row, go to a WeatherGridAdapter in a one-column
 * grid whose side padding follows the screen size class and orientation. onBackPressed closes a
 * visible services list before it leaves the screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.guide.ui.WeatherGridAdapter;
import app.media.GeneralUtils;
import app.prefs.AppPreferences;
import app.settings.AppState;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.WebActivity2;
import com.cyrotia.mtg.model.mobile.Meteo;
import com.cyrotia.mtg.model.mobile.MeteoDaysData;
import com.cyrotia.mtg.model.mobile.MeteoHoursData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HotelInfoWeatherActivity extends AGActionBarActivity {

    /**
     * Link read from the launching intent's "url" extra. When no meteo data exists it is opened in
     * a browser; otherwise it is added as the last row of the grid.
     */
    public String url;

    /**
     * Single-column grid manager, created in onCreate after the forecast rows are known.
     */
    public GridLayoutManager layoutManager;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_hotel_weather);

        recyclerView = findViewById(R.id.gridRecyclerView);

        Bundle extras = getIntent().getExtras();
        // The "" default means a missing extra gives an empty string rather than null, so the
        // isEmpty checks below skip the browser and the link row instead of throwing.
        url = extras.getString("url", "");

        // A new fragment is added only on a first creation. After recreation the retained instance
        // is still attached and is looked up by tag, so the container never gets a second copy.
        if (savedInstanceState == null) {
            File file = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");


            // With no cache file, or an empty one, a fragment is only created while mobile data is
            // connected. Offline, the services button is turned off and serviceListFragment is not
            // assigned here.
            if (!file.exists() || file.length() == 0) {
                if (!AppState.isMobileDataConnected()) {
                    showServicesButton = false;
                } else {
                    // The fragment gets a back reference to this activity and the cache file.
                    // setRetainInstance keeps the same instance across recreation, which is what
                    // lets the restore branch find it by tag.
                    serviceListFragment = new CommonServicesListFragment();
                    serviceListFragment.activity = this;
                    serviceListFragment.setRetainInstance(true);
                    serviceListFragment.cacheFile = file;


                    FragmentManager fragmentManager = getSupportFragmentManager();

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The tag "777" must match the findFragmentByTag lookup in the restore branch.
                    fragmentTransaction.add(R.id.serviceListContainer, serviceListFragment, "777");
                    fragmentTransaction.commit();
                }

            } else {
                // A non-empty cache is enough: the fragment is added here whatever the
                // connectivity.
                serviceListFragment = new CommonServicesListFragment();
                serviceListFragment.activity = this;
                serviceListFragment.setRetainInstance(true);
                serviceListFragment.cacheFile = file;


                FragmentManager fragmentManager = getSupportFragmentManager();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.serviceListContainer, serviceListFragment, "777");
                fragmentTransaction.commit();
            }

        } else {
            // The retained fragment still points at the previous activity instance, so its
            // activity field is rebound. If no fragment was ever added, the lookup returns null,
            // the assignment throws, and the catch ignores it.
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                serviceListFragment = (CommonServicesListFragment) fragmentManager.findFragmentByTag("777");

                serviceListFragment.activity = this;
            } catch (Exception ex) {
            }
        }

        // The title is the localized weather string followed by a place name. The name comes from
        // AppData's destination, else from the stored real destination name, else it is empty.
        String locationName = "";

        if (AppData.getInstance().getDestination() != null) {
            locationName = AppData.getInstance().getDestination().getName();
        } else if (AppPreferences.instance.getRealDestinationName() != null) {
            locationName = AppPreferences.instance.getRealDestinationName();
        }

        setupToolbar(getResources().getString(R.string.weather) + " " + locationName);

        recyclerView.setNestedScrollingEnabled(false);

        // Span count 1 makes the grid a single column.
        layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        // With no meteo data, a non-empty url is opened while connected, either in WebActivity2
        // under "key_url" or through ACTION_VIEW, as AppData.useEmbededBrowser decides. Offline, a
        // centered toast is shown instead. Either way finish and return stop the rest of onCreate
        // from running.
        Meteo meteo = AppData.getInstance().getMeteo();

        //no meteo data - open url
        if (meteo == null) {

            if (!url.isEmpty()) {

                if (AppState.isMobileDataConnected()) {
                    Intent webIntent;

                    if (AppData.useEmbededBrowser(url)) {
                        webIntent = new Intent(this, WebActivity2.class);
                        webIntent.putExtra("key_url", url);
                    } else {
                        webIntent = new Intent(Intent.ACTION_VIEW, GeneralUtils.parseUri(url));
                    }

                    HotelInfoWeatherActivity.this.startActivity(webIntent);
                    HotelInfoWeatherActivity.this.overridePendingTransition(R.anim.move_in, R.anim.move_out);

                } else {
                    Toast toast = Toast.makeText(getBaseContext(), R.string.network_unavailable, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            finish();

            return;
        }

        // times, timesAsDate and every daily value list below are read with the same index i, so
        // they are expected to line up entry for entry.
        MeteoDaysData meteoDaysData = meteo.getData_day();
        List<String> times = meteoDaysData.getTime();

        List<Date> timesAsDate = meteoDaysData.getTimeAsDate();

        List<DayForecast> itemModels = new ArrayList<>();

        // "E" gives the short weekday name in the default locale. It is later recased with only
        // the first letter upper case, so "MON" becomes "Mon".
        SimpleDateFormat format = new SimpleDateFormat("E");

        //first day
        int currentDayID = 0;

        Date today = null;
        Date tomorrow = null;

        // today is local midnight and tomorrow is the next midnight. All time fields are zeroed
        // down to milliseconds because both are compared with parsed date-only values through
        // equals.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        today = calendar.getTime();

        Calendar tomorrowCalendar = Calendar.getInstance();
        tomorrowCalendar.set(Calendar.HOUR_OF_DAY, 0);
        tomorrowCalendar.set(Calendar.MINUTE, 0);
        tomorrowCalendar.set(Calendar.SECOND, 0);
        tomorrowCalendar.set(Calendar.MILLISECOND, 0);
        tomorrowCalendar.add(Calendar.DAY_OF_YEAR, 1);

        tomorrow = tomorrowCalendar.getTime();


        MeteoHoursData meteoHoursData = meteo.getData_1h();

        // now, truncated to the minute, decides which of today's hourly slots are still in the
        // future.
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.set(Calendar.SECOND, 0);
        calendarNow.set(Calendar.MILLISECOND, 0);

        Date now = calendarNow.getTime();


        Calendar calendarLessNow = Calendar.getInstance();
        calendarLessNow.add(Calendar.HOUR_OF_DAY, -3);
        calendarLessNow.set(Calendar.SECOND, 0);
        calendarLessNow.set(Calendar.MILLISECOND, 0);

        calendarLessNow.getTime();


        //current day or tomorrow
        for (int i = 0; i < timesAsDate.size(); i++) {
            Date currentDay = timesAsDate.get(i);

            // If the very first daily entry lies after today's midnight, the loop ends at once,
            // and only the link row, if any, reaches the adapter.
            if (i == 0 && currentDay.after(today)) {
                break;
            }

            // Entries before today are skipped. Every later entry becomes a row, and currentDayID
            // counts the rows added: 0 is labeled today, 1 tomorrow, and any later row shows its
            // time string from the sixth character onward.
            if (!currentDay.before(today)) {

                //create DayForecast
                DayForecast dayForecast = new DayForecast();
                dayForecast.viewType = 1;
                String dayName = format.format(currentDay);
                dayForecast.weekday = dayName.substring(0, 1).toUpperCase() + dayName.substring(1).toLowerCase();

                if (currentDayID == 0) {
                    dayForecast.dayLabel = getResources().getString(R.string.today);
                } else if (currentDayID == 1) {
                    dayForecast.dayLabel = getResources().getString(R.string.tomorrow);
                } else {
                    dayForecast.dayLabel = times.get(i).substring(5);
                }

                // The daily code picks the icon name, and any code not listed keeps "sunny". The
                // description is looked up by the resource name "w_cd_" plus the code.
                // getIdentifier returns 0 for a name that does not exist, and getString(0) then
                // throws Resources.NotFoundException.
                int weather = meteoDaysData.getPictocode().get(i);
                String icon = "sunny";
                if (weather == 2) {
                    icon = "partly_cloudy";
                } else if (weather == 3) {
                    icon = "cloudy";
                } else if (weather == 4 || weather == 5 || weather == 12 || weather == 13) {
                    icon = "fog";
                } else if (weather == 6 || weather == 7 || weather == 14 || weather == 16) {
                    icon = "rain";
                } else if (weather == 8) {
                    icon = "rain_with_thunder";
                } else if ((weather >= 9 && weather <= 11) || weather == 15 || weather == 17) {
                    icon = "snow";
                }
                dayForecast.description = HotelInfoWeatherActivity.this.getString(HotelInfoWeatherActivity.this.getResources().getIdentifier("w_cd_" + weather, "string", HotelInfoWeatherActivity.this.getPackageName()));
                dayForecast.iconKey = "w_" + weather;
                dayForecast.icon = icon;

                // The cast through double unboxes the value and then truncates toward zero, so
                // 12.7 becomes 12 and -0.4 becomes 0. Only values above zero get a "+", and
                // negative ones carry their own minus sign.
                int max = (int) (double) meteoDaysData.getTemperature_max().get(i);
                int min = (int) (double) meteoDaysData.getTemperature_min().get(i);

                String maxPlus = "";
                String minPlus = "";
                if (max > 0) {
                    maxPlus = "+";
                }
                if (min > 0) {
                    minPlus = "+";
                }

                dayForecast.maxTemp = maxPlus + max + "\u2103";
                dayForecast.minTemp = minPlus + min + "\u2103";
                dayForecast.sunHours = meteoDaysData.getSunHours().get(i);
                // Adding 0.5 before the int cast rounds non-negative amounts half up, so 2.4 mm
                // becomes 2 and 2.5 mm becomes 3. The probability follows as a percentage.
                dayForecast.precipitation = "" + ((int) (meteoDaysData.getPrecipitation().get(i) + 0.5)) + " mm, " + meteoDaysData.getPrecipitation_probability().get(i) + "%";
                dayForecast.humidity = meteoDaysData.getRelativehumidity_mean().get(i) + "%";
                dayForecast.pressure = meteoDaysData.getSealevelpressure_mean().get(i) + " hPa";

                dayForecast.windDirection = meteoDaysData.getWinddirection().get(i);
                dayForecast.wind = "" + meteoDaysData.getWindspeed_mean().get(i) + " m/s";

                // format1 reads the date and the time. format2 reads the same string, but parse
                // stops after the date and ignores the rest, which gives that day's midnight for
                // comparison with today or tomorrow.
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");

                List<String> hourTimes = meteoHoursData.getTime();

                //hours list
                if (currentDayID == 0) {

                    dayForecast.hours = new ArrayList<>();

                    boolean found = false;

                    for (int t = 0; t < hourTimes.size(); t++) {

                        String hourTime = hourTimes.get(t);

                        Date dateOnly = null;
                        Date dateTime = null;
                        try {
                            dateTime = format1.parse(hourTime);

                            dateOnly = format2.parse(hourTime);
                        } catch (Exception ex) {
                            continue;
                        }


                        if (dateOnly.equals(today)) {
                            found = true;

                            try {
                                Calendar c = Calendar.getInstance();
                                c.setTime(dateTime);
                                int hrs = c.get(Calendar.HOUR_OF_DAY);

                                if (hrs == 2 && dateTime.after(now)) {
                                    addHourlyEntry("02", meteoHoursData, t, dayForecast);
                                } else if (hrs == 5 && dateTime.after(now)) {
                                    addHourlyEntry("05", meteoHoursData, t, dayForecast);
                                } else if (hrs == 8 && dateTime.after(now)) {
                                    addHourlyEntry("08", meteoHoursData, t, dayForecast);
                                } else if (hrs == 11 && dateTime.after(now)) {
                                    addHourlyEntry("11", meteoHoursData, t, dayForecast);
                                } else if (hrs == 14 && dateTime.after(now)) {
                                    addHourlyEntry("14", meteoHoursData, t, dayForecast);
                                } else if (hrs == 17 && dateTime.after(now)) {
                                    addHourlyEntry("17", meteoHoursData, t, dayForecast);
                                } else if (hrs == 20 && dateTime.after(now)) {
                                    addHourlyEntry("20", meteoHoursData, t, dayForecast);
                                } else if (hrs == 23 && dateTime.after(now)) {
                                    addHourlyEntry("23", meteoHoursData, t, dayForecast);
                                }

                            } catch (Exception ex) {

                            }

                        } else {
                            if (found) {
                                break;
                            }
                        }
                    }

                }

                //tomorrow hours
                if (currentDayID == 1) {

                    dayForecast.hours = new ArrayList<>();

                    boolean found = false;

                    for (int t = 0; t < hourTimes.size(); t++) {

                        String hourTime = hourTimes.get(t);

                        Date dateOnly = null;
                        Date dateTime = null;
                        try {
                            dateTime = format1.parse(hourTime);

                            dateOnly = format2.parse(hourTime);
                        } catch (Exception ex) {
                            continue;
                        }

                        if (dateOnly.equals(tomorrow)) {
                            found = true;

                            try {
                                Calendar c = Calendar.getInstance();
                                c.setTime(dateTime);
                                int hrs = c.get(Calendar.HOUR_OF_DAY);

                                if (hrs == 2) {
                                    addHourlyEntry("02", meteoHoursData, t, dayForecast);
                                } else if (hrs == 5) {
                                    addHourlyEntry("05", meteoHoursData, t, dayForecast);
                                } else if (hrs == 8) {
                                    addHourlyEntry("08", meteoHoursData, t, dayForecast);
                                } else if (hrs == 11) {
                                    addHourlyEntry("11", meteoHoursData, t, dayForecast);
                                } else if (hrs == 14) {
                                    addHourlyEntry("14", meteoHoursData, t, dayForecast);
                                } else if (hrs == 17) {
                                    addHourlyEntry("17", meteoHoursData, t, dayForecast);
                                } else if (hrs == 20) {
                                    addHourlyEntry("20", meteoHoursData, t, dayForecast);
                                } else if (hrs == 23) {
                                    addHourlyEntry("23", meteoHoursData, t, dayForecast);
                                }

                            } catch (Exception ex) {

                            }
                        } else {
                            if (found) {
                                break;
                            }
                        }
                    }
                }

                // Rows after the first two keep hours null, because neither hourly block runs for
                // them.
                itemModels.add(dayForecast);

                currentDayID++;
            }
        }

        // The link row sets only viewType and link. Every other DayForecast field stays null.
        if (url != null && !url.isEmpty()) {
            DayForecast dayForecast = new DayForecast();
            dayForecast.viewType = 1;
            dayForecast.link = url;

            itemModels.add(dayForecast);
        }


        int screenWidth = AGActionBarActivity.displayMetrics.widthPixels;
        int screenHeight = AGActionBarActivity.displayMetrics.heightPixels;

        // The base margin is 12 dp, or 18 dp for size classes 1 and 2, converted to pixels through
        // density. At density 3 that is 36 px. The same margin is also passed to the adapter.
        float pagePadding = 12f;

        if (AGActionBarActivity.screenSizeClass == 1) {
            pagePadding = 18f;
        }

        if (AGActionBarActivity.screenSizeClass == 2) {
            pagePadding = 18f;
        }

        int margin = (int) (pagePadding * AGActionBarActivity.displayMetrics.density);

        int deviceOrientation = getResources().getConfiguration().orientation;

        // Class 0 uses the margin on both sides. In landscape each side gets (2·margin + width −
        // height) / 2. With margin 36, width 1920 and height 1080 that is 456 px, which leaves a
        // 1008 px column, the height minus both margins.
        if (AGActionBarActivity.screenSizeClass == 0) {
            recyclerView.setPadding(margin, 0, margin, margin);

            if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                //landscape

                int leftPadding = (int) ((margin * 2f + ((float) screenWidth - screenHeight)) / 2f);


                recyclerView.setPadding(leftPadding, 0, leftPadding, margin);
            }
        } else if (AGActionBarActivity.screenSizeClass == 1) {


            // Class 1 centers a 480 dp column. At density 2 on a 1600 px wide screen, w is 960 and
            // each side gets 320 px.
            float w = 480f * AGActionBarActivity.displayMetrics.density;


            float leftPadding = (AGActionBarActivity.displayMetrics.widthPixels - w) / 2f;


            recyclerView.setPadding((int) leftPadding, 0, (int) leftPadding, margin);

        } else if (AGActionBarActivity.screenSizeClass == 2) {
            // Class 2 centers a wider column of 560 dp in the same way. Any other class sets no
            // padding here.
            float w = 560f * AGActionBarActivity.displayMetrics.density;


            float leftPadding = (AGActionBarActivity.displayMetrics.widthPixels - w) / 2f;


            recyclerView.setPadding((int) leftPadding, 0, (int) leftPadding, margin);
        }

        //adapter
        WeatherGridAdapter gridAdapter = new WeatherGridAdapter(HotelInfoWeatherActivity.this, itemModels, margin);
        recyclerView.setAdapter(gridAdapter);
    }

    /**
     * One grid row, either a day with preformatted display strings or a link-only row. Here
     * viewType is always set to 1, and hours is filled only for today and tomorrow.
     */
    public class DayForecast {
        public String weekday;
        public int viewType;
        public String icon;
        public String maxTemp;
        public String minTemp;
        public String dayLabel;
        public String description;
        public String iconKey;
        public String sunHours;
        public String precipitation;
        public String humidity;
        public String pressure;
        public String wind;

        public float windDirection;
        public List<HourlyForecast> hours;

        public String link;
    }

    /**
     * One three-hour slot, held as seven strings in a fixed order: hour label, icon key,
     * temperature, wind direction, wind speed, the "w_drop" key, and a precipitation text.
     */
    public class HourlyForecast {
        public List<String> values;
    }

    /**
     * Appends one slot built from hourly index t to dayForecast.hours, which the caller must have
     * created already. The hourly code is mapped onto a daily-style "w_N" icon key, and codes not
     * listed fall back to "w_16".
     */
    public final void addHourlyEntry(String hourID, MeteoHoursData meteoHoursData, int t, DayForecast dayForecast) {

        HourlyForecast hourlyForecast = new HourlyForecast();
        hourlyForecast.values = new ArrayList<>();

        //hour
        hourlyForecast.values.add(hourID);

        //icon key
        String wDesc = "w_16";

        int w = meteoHoursData.getPictocode().get(t);
        if ((w >= 1 && w <= 3) || (w >= 13 && w <= 15)) {
            wDesc = "w_1";
        } else if (w >= 4 && w <= 6) {
            wDesc = "w_2";
        } else if ((w >= 7 && w <= 12) || (w >= 19 && w <= 21)) {
            wDesc = "w_3";
        } else if (w == 22) {
            wDesc = "w_4";
        } else if (w >= 16 && w <= 18) {
            wDesc = "w_5";
        } else if (w == 23) {
            wDesc = "w_6";
        } else if (w >= 27 && w <= 28) {
            wDesc = "w_8";
        } else if (w == 26 || w == 29) {
            wDesc = "w_9";
        } else if (w == 25 || w == 33) {
            wDesc = "w_12";
        } else if (w == 24 || w == 34) {
            wDesc = "w_13";
        } else if (w == 31) {
            wDesc = "w_14";
        } else if (w == 32) {
            wDesc = "w_15";
        } else if (w == 30) {
            wDesc = "w_30";
        } else if (w == 35) {
            wDesc = "w_35";
        }
        hourlyForecast.values.add(wDesc);

        //temperature
        int temp = (int) (double) meteoHoursData.getTemperature().get(t);
        String plus = "";
        if (temp > 0) {
            plus = "+";
        }
        hourlyForecast.values.add(plus + temp + "\u2103");

        //wind direction
        hourlyForecast.values.add("" + meteoHoursData.getWinddirection().get(t));

        //wind speed
        int windSpeed = (int) (meteoHoursData.getWindspeed().get(t) + 0.5);

        hourlyForecast.values.add(windSpeed + " m/s");

        hourlyForecast.values.add("w_drop");

        // precipitation summed over this hour and the two before it
        double prec3Hours = meteoHoursData.getPrecipitation().get(t);
        // Only the indices that exist are added, so at t = 0 the total is that hour alone. For
        // 0.4, 0.3 and 0.0 mm the total 0.7 rounds to 1 mm.
        if (t > 0) {
            try {
                double prev = meteoHoursData.getPrecipitation().get(t - 1);
                prec3Hours += prev;
            } catch (Exception ex) {

            }
        }
        if (t > 1) {
            try {
                double prev = meteoHoursData.getPrecipitation().get(t - 2);
                prec3Hours += prev;
            } catch (Exception ex) {

            }
        }

        int precipitation = (int) (prec3Hours + 0.5);

        // average of the precipitation probabilities of the same three hours
        float precProbability = meteoHoursData.getPrecipitation_probability().get(t);
        // Missing earlier hours count as 0 while the sum is still divided by 3. At t = 0, a single
        // 60 % therefore gives 20 %.
        float prevProbability = 0f;
        if (t > 0) {
            try {
                prevProbability = meteoHoursData.getPrecipitation_probability().get(t - 1);
            } catch (Exception ex) {
                prevProbability = 0f;
            }
        }
        float prev2Probability = 0f;
        if (t > 1) {
            try {
                prev2Probability = meteoHoursData.getPrecipitation_probability().get(t - 2);
            } catch (Exception ex) {

            }
        }

        // The division is truncated. For 40, 30 and 10 % this gives 26 %.
        int averageProbability = (int) ((precProbability + prevProbability + prev2Probability) / 3f);
        hourlyForecast.values.add("" + precipitation + " mm, " + averageProbability + "%");


        dayForecast.hours.add(hourlyForecast);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Every destroy stores this screen's class identifier as the last page id in the
        // preferences.
        AppPreferences.instance.setLastPageIdValue("class:.hotels.HotelInfoWeatherActivity");

    }

    @Override
    public void onBackPressed() {

        // Back first hides the services list when the fragment's view exists and is visible and
        // the container is present. Otherwise the screen closes with the reverse slide animation.
        FrameLayout frame = findViewById(R.id.serviceListContainer);

        if (serviceListFragment != null
                && serviceListFragment.getView() != null
                && serviceListFragment.getView().getVisibility() == View.VISIBLE
                && frame != null) {

            hideServiceList();
        } else {

            super.onBackPressed();
            HotelInfoWeatherActivity.this.overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }

    }
}
