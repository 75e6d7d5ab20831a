/*
 * Shows one of two screens, picked by the "topic" extra: a settings form or a list of stored
 * reminders. The settings form reads its checkboxes and spinners from PushHistoryDB records tagged
 * "settings". Each spinner change, each checkbox state change and each onStop writes a
 * SelfProtectionData record at once, so the database holds the state rather than the views.
 * Switching a box on also starts self protection through AGApplication, at most once per activity
 * instance, and may show a one-time dialog that points to a device autostart settings screen. The
 * reminders topic renders stored reminders through the inner RecyclerView adapter, whose cards
 * open either the pill editor or this screen's settings topic.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.GeneralUtils;
import app.prefs.AppPreferences;
import app.settings.AppState;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSelfProtectionMainActivity.SelfProtectionItem;
import dialogs.AlertDialogBuilder;
import logging.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HotelInfoSelfProtectionActivity extends AGActionBarActivity {
    /**
     * Tag passed to every Logger2.error call in this class and its inner classes, so all logged
     * exceptions from this screen group under one name.
     */
    private static final String LOG_TAG = "HotelInfoSelfProtectionActivity";

    /**
     * Evaluated once, when the class is first initialised, from the storage path at that moment.
     * The adapter looks for pill photo files here by the last segment of their stored path.
     */
    public static String imageCacheDir = AppState.getStoragePath() + File.separator + "RESTImageCache";
    /**
     * Request code for the Bluetooth enable prompt started in onClickSet1. onActivityResult acts
     * only when the returned code equals this value and the result is RESULT_OK.
     */
    public static int bluetoothRequestCode = 15;
    
    /**
     * Numeric values that line up by position with the label arrays built in onCreate. The
     * spinners store only the selected position, so position 2 of the auto-check spinner sits
     * beside 30 here. Reordering either side changes what a stored position pairs with.
     */
    public static final int[] autoCheckMinutes = {15, 20, 30, 60};
    public static final int[] proximityMinutes = {5, 10, 15, 20};
    /**
     * Two entries, matching the two labels of the repeat spinner; a stored position of 1 lines up
     * with 5.
     */
    public static final int[] repeatCounts = {3, 5};
    /**
     * Four entries beside the first-group duration spinner, whose default position set in onCreate
     * is 1, alongside 60.
     */
    public static final int[] durationMinutes = {30, 60, 120, 240};
    /**
     * The five three-entry arrays A to E line up with the five duration spinners of the second
     * group, one per checkbox row. Their default position is 1, alongside 240.
     */
    public static final int[] durationHoursA = {120, 240, 360};
    public static final int[] durationHoursB = {120, 240, 360};
    public static final int[] durationHoursC = {120, 240, 360};
    public static final int[] durationHoursD = {120, 240, 360};
    public static final int[] durationHoursE = {120, 240, 360};
    /**
     * Morning and evening hour choices. The defaults restored in onCreate are position 0 (7) and
     * position 2 (22).
     */
    public static final int[] morningHours = {7, 8, 9, 10};
    public static final int[] eveningHours = {20, 21, 22, 23};
 
    
    /**
     * Screen selector copied from the launching intent, with "reminders" as the fallback.
     * onCreate, onDestroy and onStop all branch on it, so it is set before any of them compares
     * it.
     */
    public String topic;
    /**
     * Assigned only on the settings screen and null on the reminders screen. That is why
     * onClickSet1 and toggleCheckbox return early when the view they need is null.
     */
    public ImageView checkbox1View, checkbox21View, checkbox22View, checkbox23View, checkbox24View, checkbox25View;
    /**
     * Ids of the boxes currently drawn as checked: "item1" and "checkbox2_1" to "checkbox2_5". The
     * click handlers choose between switching off and switching on by membership here, so this
     * list must mirror the drawable on each box.
     */
    public ArrayList<String> checkedItems = new ArrayList<>();
    public PushHistoryDB historyDb;
    /**
     * Lets AGApplication.startSelfProtection(false) run at most once per activity instance,
     * however many boxes are switched on. onCreate resets it to false.
     */
    public boolean notificationsRequested = false;
    /**
     * Built only on the reminders screen and handed by reference to reminderAdapter. Clearing this
     * list and notifying the adapter therefore empties the visible list.
     */
    public List<HotelInfoSelfProtectionMainActivity.SelfProtectionItem> reminderItems;
    public SelfProtectionAdapter reminderAdapter;

    /**
     * Builds the chosen screen in one pass. It reads the extras, prepares localized label arrays,
     * attaches or reattaches the services list fragment, and then fills either the settings form
     * or the reminder list. A topic other than "settings" or "reminders" leaves both containers
     * hidden.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_hotel_self_protection);
        notificationsRequested = false;
        Intent intent = getIntent();
        topic = intent.getStringExtra("topic");
        if (topic == null)
        {
            topic = "reminders";
        }
        // When the caller passes no title, the self protection string is used instead.
        String title = intent.getStringExtra("title");
        if (title == null)
        {
            title = getResources().getString(R.string.self_protection);
        }
        // Each label is looked up once and can appear in several arrays; min15, for example, is in
        // both the auto-check and the proximity lists.
        String met2 = getResources().getString(R.string.met_2);
        String met4 = getResources().getString(R.string.met_4);
        String min5 = getResources().getString(R.string.min_5);
        String min10 = getResources().getString(R.string.min_10);
        String min15 = getResources().getString(R.string.min_15);
        String min20 = getResources().getString(R.string.min_20);
        String min30 = getResources().getString(R.string.min_30);
        String min60 = getResources().getString(R.string.min_60);
        String min120 = getResources().getString(R.string.min_120);
        String min240 = getResources().getString(R.string.min_240);
        String min360 = getResources().getString(R.string.min_360);
        String hour7 = getResources().getString(R.string.hour_7);
        String hour8 = getResources().getString(R.string.hour_8);
        String hour9 = getResources().getString(R.string.hour_9);
        String hour10 = getResources().getString(R.string.hour_10);
        String hour20 = getResources().getString(R.string.hour_20);
        String hour21 = getResources().getString(R.string.hour_21);
        String hour22 = getResources().getString(R.string.hour_22);
        String hour23 = getResources().getString(R.string.hour_23);
        // Each label array below feeds one spinner through an ArrayAdapter. Its order fixes which
        // position number is stored, so the entries must stay aligned with the numeric arrays at
        // the top of the class.
        String[] autoCheckItems = {
                min15, 
                min20, 
                min30,
                min60};
        String[] proximityItems = {
                min5, 
                min10, 
                min15, 
                min20};
        String[] repeatItems = {
                met2, 
                met4};
        String[] durationItems = {
                min30, 
                min60,
                min120,
                min240
        };
        // The arrays A to E are separate instances holding the same three labels, one for each
        // duration spinner of the second group.
        String[] durationItemsA = {
                min120, 
                min240,
                min360,
        };
        String[] durationItemsB = {
                min120,
                min240,
                min360,
        };
        String[] durationItemsC = {
                min120,
                min240,
                min360,
        };
        String[] durationItemsD = {
                min120,
                min240,
                min360,
        };
        String[] durationItemsE = {
                min120,
                min240,
                min360,
        };
        String[] morningTimeItems = {
                hour7, 
                hour8, 
                hour9,
                hour10
        };
        String[] eveningTimeItems = {
                hour20, 
                hour21, 
                hour22,
                hour23
        };
        // After recreation, the retained fragment is found again by its tag and given a reference
        // to this new activity. If nothing was added under that tag, the field becomes null, the
        // next line throws, and the exception is swallowed.
        if (savedInstanceState != null)
        {
            try {
                serviceListFragment = (CommonServicesListFragment)  getSupportFragmentManager().findFragmentByTag("777");
                serviceListFragment.activity = this;
            } catch (Exception ignored) {}
        }
        else {
            // The services fragment is added only when the cache file exists and is non-empty, or
            // when mobile data is connected. Because && binds tighter than ||, a connected device
            // gets the fragment even without a cache. Otherwise showServicesButton is turned off.
            File cacheFile = new File(AppState.getStoragePath()  + File.separator + "servicesCache.json");
            if (cacheFile.exists()
                    && cacheFile.length() != 0
                    || AppState.isMobileDataConnected())
            {
                serviceListFragment = new CommonServicesListFragment();
                serviceListFragment.activity = this;
                // Retained so that it survives configuration changes, which the tag lookup in the
                // branch above relies on.
                serviceListFragment.setRetainInstance(true);
                serviceListFragment.cacheFile = cacheFile;
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Tag "777" must match the findFragmentByTag lookup used on recreation.
                fragmentTransaction.add(R.id.serviceListContainer, serviceListFragment, "777");
                fragmentTransaction.commit();
            }
            else
            {
                // No fragment is created in this case, so serviceListFragment stays unset and
                // onBackPressed goes straight to the normal back handling.
                showServicesButton = false;
            }
        }
        setupToolbar(title);
        ScrollView settingsSV = (ScrollView) findViewById(R.id.settings_SV);
        LinearLayout reminderList = (LinearLayout) findViewById(R.id.list_LL);
        // Both containers start hidden, and only the one matching topic is made visible below.
        settingsSV.setVisibility(View.GONE);
        reminderList.setVisibility(View.GONE);
        // Shared database handle used by every read and write on this screen. The handlers check
        // it for null before writing.
        historyDb = PushHistoryDB.getInstance();
        // Settings screen. All boxes are first drawn unchecked, the saved values are collected,
        // and then those values are applied to the boxes, to the dimming of their detail rows and
        // to the spinners.
        if (topic.equals("settings"))
        {
            settingsSV.setVisibility(View.VISIBLE);
            checkbox1View = (ImageView) findViewById(R.id.checkbox1);
            checkbox21View = (ImageView) findViewById(R.id.checkbox2_1);
            checkbox22View = (ImageView) findViewById(R.id.checkbox2_2);
            checkbox23View = (ImageView) findViewById(R.id.checkbox2_3);
            checkbox24View = (ImageView) findViewById(R.id.checkbox2_4);
            checkbox25View = (ImageView) findViewById(R.id.checkbox2_5);
            // Starts empty so that membership reflects only the values restored below.
            checkedItems.clear();
            checkbox1View.setBackgroundResource(R.drawable.ic_background_square);
            checkbox21View.setBackgroundResource(R.drawable.ic_background_square);
            checkbox22View.setBackgroundResource(R.drawable.ic_background_square);
            checkbox23View.setBackgroundResource(R.drawable.ic_background_square);
            checkbox24View.setBackgroundResource(R.drawable.ic_background_square);
            checkbox25View.setBackgroundResource(R.drawable.ic_background_square);
            // Defaults used when no saved record exists: every box is off. The auto-check,
            // proximity and repeat spinners open on their first label and the first-group duration
            // spinner on min60. Each second-group spinner opens on min240, and the hour spinners
            // on hour7 and hour22.
            String[] checkbox2Values = {"off", "off", "off", "off", "off"};
            int[] spinner1Values = {0, 0, 0, 1};
            int[] spinner2Values = {1, 1, 1, 1, 1};
            int[] spinner3Values = {0, 2};
            String checkbox1Value = "off";
            // Each saved record is matched by id. Its param1 holds "on" or "off" for a box, or a
            // spinner position as decimal text. A null param1 keeps the default, and a later
            // record with the same id overwrites an earlier one. For example, id "item2_det3" with
            // param1 "0" makes the third second-group spinner open on min120.
            for (SelfProtectionData data : historyDb.getAllSelfProtectionItems("settings"))
            {
                if (data.getId().equals("item1") && data.getParam1() != null)
                {
                    checkbox1Value = data.getParam1();
                }
                if (data.getId().equals("item1_det1") && data.getParam1() != null)
                {
                    spinner1Values[0] = Integer.parseInt(data.getParam1());
                }
                if (data.getId().equals("item1_det2") && data.getParam1() != null)
                {
                    spinner1Values[1] = Integer.parseInt(data.getParam1());
                }
                if (data.getId().equals("item1_det3") && data.getParam1() != null)
                {
                    spinner1Values[2] = Integer.parseInt(data.getParam1());
                }
                if (data.getId().equals("item1_det4") && data.getParam1() != null)
                {
                    spinner1Values[3] = Integer.parseInt(data.getParam1());
                }
                if (data.getId().equals("checkbox2_1") && data.getParam1() != null)
                {
                    checkbox2Values[0] = data.getParam1();
                }
                if (data.getId().equals("checkbox2_2") && data.getParam1() != null)
                {
                    checkbox2Values[1] = data.getParam1();
                }
                if (data.getId().equals("checkbox2_3") && data.getParam1() != null)
                {
                    checkbox2Values[2] = data.getParam1();
                }
                if (data.getId().equals("checkbox2_4") && data.getParam1() != null)
                {
                    checkbox2Values[3] = data.getParam1();
                }
                if (data.getId().equals("checkbox2_5") && data.getParam1() != null)
                {
                    checkbox2Values[4] = data.getParam1();
                }
                if (data.getId().equals("item2_det1") && data.getParam1() != null)
                {
                    spinner2Values[0] = Integer.parseInt(data.getParam1());
                }
                if (data.getId().equals("item2_det2") && data.getParam1() != null)
                {
                    spinner2Values[1] = Integer.parseInt(data.getParam1());
                }
                if (data.getId().equals("item2_det3") && data.getParam1() != null)
                {
                    spinner2Values[2] = Integer.parseInt(data.getParam1());
                }
                if (data.getId().equals("item2_det4") && data.getParam1() != null)
                {
                    spinner2Values[3] = Integer.parseInt(data.getParam1());
                }
                if (data.getId().equals("item2_det5") && data.getParam1() != null)
                {
                    spinner2Values[4] = Integer.parseInt(data.getParam1());
                }
                if (data.getId().equals("item3_det1") && data.getParam1() != null)
                {
                    spinner3Values[0] = Integer.parseInt(data.getParam1());
                }
                if (data.getId().equals("item3_det2") && data.getParam1() != null)
                {
                    spinner3Values[1] = Integer.parseInt(data.getParam1());
                }
            }
            // Each box is applied the same way. "on" swaps in the checked drawable, records the id
            // in checkedItems and raises the box's detail rows to full opacity. Any other value,
            // including "off", keeps the 0.4 dimming.
            int ind = 0;
            float smallAlpha = 0.4f;
            float bigAlpha = 1.0f;
            float alphaValIndex0 = smallAlpha;
            if (checkbox1Value.equals("on"))
            {
                checkbox1View.setBackgroundResource(R.drawable.ic_background_square_2);
                checkedItems.add("item1");
                alphaValIndex0 = bigAlpha;
            }
            // Group number 1 in setItemAlpha covers all four detail rows of the first box.
            setItemAlpha(alphaValIndex0, 1);
            // For the second group, setItemAlpha gets 20 + ind, so box 1 maps to 21 and box 5 to
            // 25, while checkbox2Values uses ind - 1 as its zero-based index.
            ind = 1;
            float alphaVal21 = smallAlpha;
            if (checkbox2Values[ind-1].equals("on"))
            {
                checkbox21View.setBackgroundResource(R.drawable.ic_background_square_2);
                checkedItems.add("checkbox2_1");
                alphaVal21 = bigAlpha;
            }
            setItemAlpha(alphaVal21, 20 + ind);
            ind = 2;
            float alphaVal22 = smallAlpha;
            if (checkbox2Values[ind-1].equals("on"))
            {
                checkbox22View.setBackgroundResource(R.drawable.ic_background_square_2);
                checkedItems.add("checkbox2_2");
                alphaVal22 = bigAlpha;
            }
            setItemAlpha(alphaVal22, 20 + ind);
            ind = 3;
            float alphaVal23 = smallAlpha;
            if (checkbox2Values[ind-1].equals("on"))
            {
                checkbox23View.setBackgroundResource(R.drawable.ic_background_square_2);
                checkedItems.add("checkbox2_3");
                alphaVal23 = bigAlpha;
            }
            setItemAlpha(alphaVal23, 20 + ind);
            ind = 4;
            float alphaVal24 = smallAlpha;
            if (checkbox2Values[ind-1].equals("on"))
            {
                checkbox24View.setBackgroundResource(R.drawable.ic_background_square_2);
                checkedItems.add("checkbox2_4");
                alphaVal24 = bigAlpha;
            }
            setItemAlpha(alphaVal24, 20 + ind);
            ind = 5;
            float alphaVal25 = smallAlpha;
            if (checkbox2Values[ind-1].equals("on"))
            {
                checkbox25View.setBackgroundResource(R.drawable.ic_background_square_2);
                checkedItems.add("checkbox2_5");
                alphaVal25 = bigAlpha;
            }
            setItemAlpha(alphaVal25, 20 + ind);
            // Every spinner follows one pattern. It attaches its label adapter, installs a
            // listener that stores the chosen position under a fixed id tagged "settings", and
            // then selects the restored position. Android reports the initial selection to the
            // listener after layout, so the restored position is written back once when the screen
            // opens.
            Spinner spinner1_1 = (Spinner) findViewById(R.id.spinner1_1);
            ArrayAdapter spAdapter1_1 =
                    new ArrayAdapter(
                            this,
                            R.layout.spinner_item_2, autoCheckItems);
            spinner1_1.setAdapter(spAdapter1_1);
            spinner1_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Returns without writing if the database handle is missing. Otherwise the
                    // position is stored as text such as "2" under the id that the restore loop
                    // reads.
                    if (historyDb == null)
                    {
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item1_det1");
                        data.setParam1(""+pos);
                        data.setParam5("settings");
                        historyDb.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception ex)
                    {
                        // A failed write is only logged. The spinner keeps showing the user's
                        // choice even though nothing was saved.
                        Logger2.error(LOG_TAG, "Exception!!!", ex);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Position from the restore loop: 0 unless a saved "item1_det1" record said otherwise.
            spinner1_1.setSelection(spinner1Values[0]);
            Spinner spinner1_2 = (Spinner) findViewById(R.id.spinner1_2);
            ArrayAdapter spAdapter1_2 =
                    new ArrayAdapter(
                            this,
                            R.layout.spinner_item_2, proximityItems);
            spinner1_2.setAdapter(spAdapter1_2);
            spinner1_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (historyDb == null)
                    {
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        // Id "item1_det2" is read back into spinner1Values[1] on the next visit.
                        data.setId("item1_det2");
                        data.setParam1(""+pos);
                        data.setParam5("settings");
                        historyDb.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception ex)
                    {
                        Logger2.error(LOG_TAG, "Exception!!!", ex);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinner1_2.setSelection(spinner1Values[1]);
            Spinner spinner1_3 = (Spinner) findViewById(R.id.spinner1_3);
            ArrayAdapter spAdapter1_3 =
                    new ArrayAdapter(
                            this,
                            R.layout.spinner_item_2, repeatItems);
            spinner1_3.setAdapter(spAdapter1_3);
            spinner1_3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (historyDb == null)
                    {
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        // Id "item1_det3" is read back into spinner1Values[2]; this spinner has
                        // only two labels, so valid positions are 0 and 1.
                        data.setId("item1_det3");
                        data.setParam1(""+pos);
                        data.setParam5("settings");
                        historyDb.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception ex)
                    {
                        Logger2.error(LOG_TAG, "Exception!!!", ex);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinner1_3.setSelection(spinner1Values[2]);
            Spinner spinner1_4 = (Spinner) findViewById(R.id.spinner1_4);
            ArrayAdapter spAdapter1_4 =
                    new ArrayAdapter(
                            this,
                            R.layout.spinner_item_2, durationItems);
            spinner1_4.setAdapter(spAdapter1_4);
            spinner1_4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (historyDb == null)
                    {
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        // Id "item1_det4" is read back into spinner1Values[3], whose default is 1.
                        data.setId("item1_det4");
                        data.setParam1(""+pos);
                        data.setParam5("settings");
                        historyDb.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception ex)
                    {
                        Logger2.error(LOG_TAG, "Exception!!!", ex);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinner1_4.setSelection(spinner1Values[3]);
            // The five second-group spinners store under "item2_det1" to "item2_det5". Each is
            // restored from the matching slot of spinner2Values, which defaults to 1.
            Spinner spinner2_1 = (Spinner) findViewById(R.id.spinner2_1);
            ArrayAdapter spAdapter2_1 =
                    new ArrayAdapter(
                            this,
                            R.layout.spinner_item_2, durationItemsA);
            spinner2_1.setAdapter(spAdapter2_1);
            spinner2_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (historyDb == null)
                    {
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item2_det1");
                        data.setParam1(""+pos);
                        data.setParam5("settings");
                        historyDb.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception ex)
                    {
                        Logger2.error(LOG_TAG, "Exception!!!", ex);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinner2_1.setSelection(spinner2Values[0]);
            Spinner spinner2_2 = (Spinner) findViewById(R.id.spinner2_2);
            ArrayAdapter spAdapter2_2 =
                    new ArrayAdapter(
                            this,
                            R.layout.spinner_item_2, durationItemsB);
            spinner2_2.setAdapter(spAdapter2_2);
            spinner2_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (historyDb == null)
                    {
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item2_det2");
                        data.setParam1(""+pos);
                        data.setParam5("settings");
                        historyDb.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception ex)
                    {
                        Logger2.error(LOG_TAG, "Exception!!!", ex);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinner2_2.setSelection(spinner2Values[1]);
            Spinner spinner2_3 = (Spinner) findViewById(R.id.spinner2_3);
            ArrayAdapter spAdapter2_3 =
                    new ArrayAdapter(
                            this,
                            R.layout.spinner_item_2, durationItemsC);
            spinner2_3.setAdapter(spAdapter2_3);
            spinner2_3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (historyDb == null)
                    {
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item2_det3");
                        data.setParam1(""+pos);
                        data.setParam5("settings");
                        historyDb.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception ex)
                    {
                        Logger2.error(LOG_TAG, "Exception!!!", ex);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinner2_3.setSelection(spinner2Values[2]);
            Spinner spinner2_4 = (Spinner) findViewById(R.id.spinner2_4);
            ArrayAdapter spAdapter2_4 =
                    new ArrayAdapter(
                            this,
                            R.layout.spinner_item_2, durationItemsD);
            spinner2_4.setAdapter(spAdapter2_4);
            spinner2_4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (historyDb == null)
                    {
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item2_det4");
                        data.setParam1(""+pos);
                        data.setParam5("settings");
                        historyDb.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception ex)
                    {
                        Logger2.error(LOG_TAG, "Exception!!!", ex);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinner2_4.setSelection(spinner2Values[3]);
            Spinner spinner2_5 = (Spinner) findViewById(R.id.spinner2_5);
            ArrayAdapter spAdapter2_5 =
                    new ArrayAdapter(
                            this,
                            R.layout.spinner_item_2, durationItemsE);
            spinner2_5.setAdapter(spAdapter2_5);
            spinner2_5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (historyDb == null)
                    {
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item2_det5");
                        data.setParam1(""+pos);
                        data.setParam5("settings");
                        historyDb.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception ex)
                    {
                        Logger2.error(LOG_TAG, "Exception!!!", ex);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinner2_5.setSelection(spinner2Values[4]);
            // The free-text label for the fifth reminder is kept as a separate record. It fills
            // the field only when such a record exists with non-null text, and onStop saves the
            // field back.
            SelfProtectionData data2_5_text = historyDb.getSelfProtectionData("item2_det5_text");
            if (data2_5_text != null && data2_5_text.getParam1() != null)
            {
                EditText text = (EditText) findViewById(R.id.item2_det5_text);
                text.setText(data2_5_text.getParam1());
            }
            // The hour spinners store under "item3_det1" and "item3_det2" and are restored from
            // spinner3Values.
            Spinner spinner3_1 = (Spinner) findViewById(R.id.spinner3_1);
            ArrayAdapter spAdapter3_1 =
                    new ArrayAdapter(
                            this,
                            R.layout.spinner_item_2, morningTimeItems);
            spinner3_1.setAdapter(spAdapter3_1);
            spinner3_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (historyDb == null)
                    {
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item3_det1");
                        data.setParam1(""+pos);
                        data.setParam5("settings");
                        historyDb.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception ex)
                    {
                        Logger2.error(LOG_TAG, "Exception!!!", ex);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinner3_1.setSelection(spinner3Values[0]);
            Spinner spinner3_2 = (Spinner) findViewById(R.id.spinner3_2);
            ArrayAdapter spAdapter3_2 =
                    new ArrayAdapter(
                            this,
                            R.layout.spinner_item_2, eveningTimeItems);
            spinner3_2.setAdapter(spAdapter3_2);
            spinner3_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (historyDb == null)
                    {
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item3_det2");
                        data.setParam1(""+pos);
                        data.setParam5("settings");
                        historyDb.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception ex)
                    {
                        Logger2.error(LOG_TAG, "Exception!!!", ex);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinner3_2.setSelection(spinner3Values[1]);
        }
        // Reminder screen. Each stored reminder becomes a SelfProtectionItem whose title and text
        // depend on its param6 category, with a formatted date added when param3 parses.
        if (topic.equals("reminders"))
        {
            reminderList.setVisibility(View.VISIBLE);
            String reminderText1 = getResources().getString(R.string.reminder_text_1);
            String reminderText2 = getResources().getString(R.string.reminder_text_2);
            String reminderText3 = getResources().getString(R.string.reminder_text_3);
            String reminderText4 = getResources().getString(R.string.reminder_text_4);
            // Text for the fifth reminder comes from the user's custom label, not a resource, and
            // stays empty if none was saved.
            String reminderText5 = "";
            SelfProtectionData data2_5_text = historyDb.getSelfProtectionData("item2_det5_text");
            if (data2_5_text != null && data2_5_text.getParam1() != null)
            {
                reminderText5 = data2_5_text.getParam1();
            }
            String[] reminderTextItems = {
                    reminderText1,
                    reminderText2,
                    reminderText3,
                    reminderText4,
                    reminderText5
            };
            reminderItems = new ArrayList<>();
            // getReminders is called with null, and every returned record is shown in the order it
            // is returned.
            List<SelfProtectionData> dataList = historyDb.getReminders(null);
            for (SelfProtectionData data:dataList) {
                // These defaults apply to any category not matched below, so a null or unknown
                // category is shown as a proximity alarm.
                String itemTitle = getResources().getString(R.string.proximity_alarm_title);
                String itemText = getResources().getString(R.string.proximity_alarm_text);
                // This local topic shadows the activity's topic field for the rest of the loop
                // body, so item.extraText receives the record's category, not the screen name.
                String topic = data.getParam6();
                // Categories containing "checkbox2" pick their text by the number after the first
                // underscore: "checkbox2_3" gives index 2 and reminderText3, and "checkbox2_5"
                // gives the custom label. If the suffix does not parse or is out of range, the
                // error is logged. The title has already become the reminder string, but the text
                // keeps the proximity default.
                if (topic != null && topic.contains("checkbox2"))
                {
                    try {
                        itemTitle = getResources().getString(R.string.reminder);
                        itemText = reminderTextItems[Integer.parseInt(topic.split("_")[1])-1];
                    } catch (Exception ex)
                    {
                        Logger2.error(LOG_TAG, "Exception!!!", ex);
                    }
                }
                else if ("pills".equals(topic))
                {
                    itemTitle = getResources().getString(R.string.take_medication);
                }
                // extraText carries the category; the adapter uses it to choose the photo lookup,
                // the description source and the background colour.
                HotelInfoSelfProtectionMainActivity.SelfProtectionItem item = new HotelInfoSelfProtectionMainActivity.SelfProtectionItem();
                item.extraText = topic;
                item.title = itemTitle;
                item.description = itemText;
                // Only pill reminders get extraInfo, taken from param7. The adapter treats a
                // non-empty extraInfo as a pill id, both for the photo lookup and for opening the
                // pill editor on click.
                if ("pills".equals(topic))
                {
                    item.extraInfo = data.getParam7();
                }
                // param3 is parsed with the same "yyyy-MM-dd HH:mm" pattern the click handlers use
                // when stamping records. It is then reformatted as day, short month, short weekday
                // and 24-hour time in the default locale. An unparseable value is logged, and the
                // item simply has no date.
                if (data.getParam3() != null)
                {
                    String date = data.getParam3();
                    if (date != null)
                    {
                        try {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String currentDateAsString = new SimpleDateFormat("d MMM, E, HH:mm", Locale.getDefault()).format(dateFormat.parse(date));
                            item.date = currentDateAsString;
                        } catch (Exception ex)
                        {
                            Logger2.error(LOG_TAG, "Exception!!!", ex);
                        }
                    }
                }
                reminderItems.add(item);
            }
            // With no reminders, the empty-state message is shown and the clear-all card hidden;
            // otherwise the reverse.
            TextView no_notification_TV = (TextView) findViewById(R.id.no_notification_TV);
            no_notification_TV.setVisibility(reminderItems.isEmpty() ? View.VISIBLE : View.GONE);
            CardView clear_all_CV = (CardView) findViewById(R.id.clear_all_CV);
            clear_all_CV.setVisibility(reminderItems.isEmpty() ? View.GONE : View.VISIBLE);
            // screenSizeClass is passed as layoutMode, which the adapter uses to size paddings and
            // the pill photo for modes 0, 1 and 2.
            reminderAdapter =
                    new SelfProtectionAdapter(this, reminderItems,
                            R.layout.item_self_protection_2, screenSizeClass);
            // Single-column grid. Nested scrolling is turned off so the list moves with its
            // surrounding layout instead of scrolling on its own.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this,1);
            gridLayoutManager.setSmoothScrollbarEnabled(false);
            RecyclerView reminderView = (RecyclerView) findViewById(R.id.recyclerView);
            reminderView.setNestedScrollingEnabled(false);
            reminderView.setLayoutManager(gridLayoutManager);
            reminderView.setAdapter(reminderAdapter);
        }
    }

    /**
     * Records this screen as the last page visited. For the settings topic the value is
     * "class:.hotels.HotelInfoSelfProtectionActivity:topic:settings"; any other topic gets the
     * same string without the topic suffix. The runtime class name is used, so a subclass would
     * record its own name.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (topic.equals("settings"))
        {
            AppPreferences.instance.setLastPageIdValue("class:" + ".hotels." + getClass().getSimpleName() + ":topic:" + "settings");
        }
        else
        {
            AppPreferences.instance.setLastPageIdValue("class:" + ".hotels." + getClass().getSimpleName());
        }
    }

    /**
     * Click handler for the first checkbox, which depends on Bluetooth. Switching off always saves
     * "off" with a timestamp in param3. Switching on saves "on" only when a Bluetooth adapter
     * exists and is enabled. With no adapter at all, the click changes nothing and saves nothing.
     */
    public void onClickSet1(View view)
    {
        if (historyDb == null)
        {
            return;
        }
        // Null outside the settings screen, where the box is not bound.
        if (checkbox1View == null)
        {
            return;
        }
        try {
            SelfProtectionData data = new SelfProtectionData();
            data.setId("item1");
            data.setParam5("settings");
            // Time of the change, in the pattern that the reminder list parses back.
            data.setParam3(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            if (checkedItems.contains("item1"))
            {
                checkbox1View.setBackgroundResource(R.drawable.ic_background_square);
                checkedItems.remove("item1");
                data.setParam1("off");
                setItemAlpha(0.4f, 1);
                historyDb.insertOrUpdateSelfProtectionItem(data);
                // The stop call is made only if AGApplication reports self protection inactive
                // after this "off" record has been written.
                if (!AGApplication.isSelfProtectionActive())
                {
                    AGApplication.stopSelfProtection();
                }
            }
            else
            {
                BluetoothAdapter myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (myBluetoothAdapter == null) {
                    return;
                }
                else
                {
                    // The enabled path mirrors onActivityResult: checked drawable, id added to
                    // checkedItems, rows at full opacity, record saved.
                    if (myBluetoothAdapter.isEnabled()) {
                        checkbox1View.setBackgroundResource(R.drawable.ic_background_square_2);
                        checkedItems.add("item1");
                        data.setParam1("on");
                        setItemAlpha(1.0f, 1);
                        historyDb.insertOrUpdateSelfProtectionItem(data);
                        // startSelfProtection(false) runs only on the first switch-on during this
                        // activity's life; later switch-ons only save their record.
                        if (!notificationsRequested)
                        {
                            notificationsRequested = true;
                            AGApplication.startSelfProtection(false);
                        }
                        // Offered on every switch-on, but showBackgroundServicesDialog returns
                        // immediately once it has been shown before.
                        showBackgroundServicesDialog();
                    }
                    else
                    {
                        // With Bluetooth off, the box stays unchecked here, and onActivityResult
                        // completes the switch-on once the enable request is accepted. Below API 21 no
                        // request is made, so the click leaves everything unchanged.
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Intent turnBTon = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(turnBTon, bluetoothRequestCode);
                            }
                        } catch (Exception ex)
                        {
                            Logger2.error(LOG_TAG, "Exception!!!", ex);
                        }
                    }
                }
            }
        } catch (Exception ex)
        {
            Logger2.error(LOG_TAG, "Exception!!!", ex);
        }
    }

    /**
     * The five second-group handlers differ only in the view and the index passed on. The index
     * becomes the record id "checkbox2_<index>" and the setItemAlpha number 20 + index.
     */
    public void onClickSet2_1(View view)
    {
        toggleCheckbox(checkbox21View, 1);
    }

    public void onClickSet2_2(View view)
    {
        toggleCheckbox(checkbox22View, 2);
    }

    public void onClickSet2_3(View view)
    {
        toggleCheckbox(checkbox23View, 3);
    }

    public void onClickSet2_4(View view)
    {
        toggleCheckbox(checkbox24View, 4);
    }

    public void onClickSet2_5(View view)
    {
        toggleCheckbox(checkbox25View, 5);
    }

    /**
     * Same on/off cycle as onClickSet1, without the Bluetooth step. The current state is read from
     * checkedItems, then the drawable, dimming and record are flipped, and self protection is
     * either started or possibly stopped. For index 4 it writes id "checkbox2_4" and dims or
     * restores group 24.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void toggleCheckbox(ImageView imageView, int index)
    {
        if (historyDb == null)
        {
            return;
        }
        if (imageView == null)
        {
            return;
        }
        try {
            SelfProtectionData data = new SelfProtectionData();
            data.setId("checkbox2_" + index);
            data.setParam5("settings");
            data.setParam3(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            // Membership in checkedItems, not the drawable, decides the direction of the toggle.
            if (checkedItems.contains("checkbox2_" + index)) {
                imageView.setBackgroundResource(R.drawable.ic_background_square);
                checkedItems.remove("checkbox2_"+index);
                data.setParam1("off");
                setItemAlpha(0.4f, 20 + index);
                historyDb.insertOrUpdateSelfProtectionItem(data);
                if (!AGApplication.isSelfProtectionActive())
                {
                    AGApplication.stopSelfProtection();
                }
            } else {
                // Switching on saves the record before the start call and the dialog, so the new
                // state is stored even if either of them throws.
                imageView.setBackgroundResource(R.drawable.ic_background_square_2);
                checkedItems.add("checkbox2_"+index);
                data.setParam1("on");
                setItemAlpha(1.0f, 20 + index);
                historyDb.insertOrUpdateSelfProtectionItem(data);
                if (!notificationsRequested)
                {
                    notificationsRequested = true;
                    AGApplication.startSelfProtection(false);
                }
                showBackgroundServicesDialog();
            }
        }
        catch (Exception ex)
        {
            Logger2.error(LOG_TAG, "Exception!!!", ex);
        }
    }

    /**
     * Dims or restores the detail rows tied to one checkbox. num 1 covers the four rows and
     * descriptions of the first group, 21 to 25 cover the label and row of each second-group box,
     * and any other number changes nothing. A missing view causes an exception that is logged
     * rather than thrown.
     */
    public final void setItemAlpha(float val, int num)
    {
        try {
            if (num == 1)
            {
                RelativeLayout set1 = (RelativeLayout) findViewById(R.id.item1_det1_RL);
                RelativeLayout set2 = (RelativeLayout) findViewById(R.id.item1_det2_RL);
                RelativeLayout set3 = (RelativeLayout) findViewById(R.id.item1_det3_RL);
                RelativeLayout set4 = (RelativeLayout) findViewById(R.id.item1_det4_RL);
                set1.setAlpha(val);
                set2.setAlpha(val);
                set3.setAlpha(val);
                set4.setAlpha(val);
                TextView item1_det1_TV = (TextView) findViewById(R.id.item1_det1_TV);
                TextView item1_det2_TV = (TextView) findViewById(R.id.item1_det2_TV);
                TextView item1_det3_TV = (TextView) findViewById(R.id.item1_det3_TV);
                TextView item1_det4_TV = (TextView) findViewById(R.id.item1_det4_TV);
                item1_det1_TV.setAlpha(val);
                item1_det2_TV.setAlpha(val);
                item1_det3_TV.setAlpha(val);
                item1_det4_TV.setAlpha(val);
            }
            if (num == 21)
            {
                TextView text =   (TextView) findViewById(R.id.item2_det1_text);
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.item2_det1_RL);
                text.setAlpha(val);
                layout.setAlpha(val);
            }
            if (num == 22)
            {
                TextView text =   (TextView) findViewById(R.id.item2_det2_text);
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.item2_det2_RL);
                text.setAlpha(val);
                layout.setAlpha(val);
            }
            if (num == 23)
            {
                TextView text =   (TextView) findViewById(R.id.item2_det3_text);
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.item2_det3_RL);
                text.setAlpha(val);
                layout.setAlpha(val);
            }
            if (num == 24)
            {
                TextView text =   (TextView) findViewById(R.id.item2_det4_text);
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.item2_det4_RL);
                text.setAlpha(val);
                layout.setAlpha(val);
            }
            // The fifth row's label is the editable custom text, so the EditText itself is dimmed
            // with its row.
            if (num == 25)
            {
                EditText text =   (EditText) findViewById(R.id.item2_det5_text);
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.item2_det5_RL);
                text.setAlpha(val);
                layout.setAlpha(val);
            }
        } catch (Exception ex)
        {
            Logger2.error(LOG_TAG, "Exception!!!", ex);
        }
    }

    /**
     * Deletes stored reminders by calling deleteOldReminders(0). It then empties the shared list
     * so the adapter shows nothing, and swaps the empty-state message back in. When
     * reminderAdapter or reminderItems is null, as on the settings screen, the else branch handles
     * the refresh instead.
     */
    public void clearReminders(View view)
    {
        historyDb.deleteOldReminders(0);
        if (reminderAdapter != null && reminderItems != null) {
            reminderItems.clear();
            // Works because reminderAdapter holds this same list object, so the notify shows the
            // now-empty list.
            reminderAdapter.notifyDataSetChanged();
            TextView no_notification_TV = (TextView) findViewById(R.id.no_notification_TV);
            no_notification_TV.setVisibility(View.VISIBLE);
            CardView clear_all_CV = (CardView) findViewById(R.id.clear_all_CV);
            clear_all_CV.setVisibility(View.GONE);
        } else {
            // Перестраиваем активити
            recreate();
        }
    }

    /**
     * Completes the first checkbox's switch-on once the user accepts the Bluetooth enable request,
     * with the same steps as the enabled path of onClickSet1. A refusal, or any other request
     * code, leaves the box unchecked and nothing saved. The version check matches the one that
     * guards the request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == bluetoothRequestCode && resultCode == Activity.RESULT_OK)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    SelfProtectionData indata = new SelfProtectionData();
                    indata.setId("item1");
                    indata.setParam5("settings");
                    indata.setParam3(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                    checkbox1View.setBackgroundResource(R.drawable.ic_background_square_2);
                    checkedItems.add("item1");
                    indata.setParam1("on");
                    setItemAlpha(1.0f, 1);
                    historyDb.insertOrUpdateSelfProtectionItem(indata);
                    if (!notificationsRequested)
                    {
                        notificationsRequested = true;
                        AGApplication.startSelfProtection(false);
                    }
                    showBackgroundServicesDialog();
                } catch (Exception ex)
                {
                    Logger2.error(LOG_TAG, "Exception!!!", ex);
                }
            }
        }
    }

    /**
     * Back first closes the services list when its fragment view is visible and the container
     * exists. Only otherwise does it leave the screen, using the reverse slide animation.
     */
    @Override
    public void onBackPressed() {
        FrameLayout serviceListContainer = (FrameLayout) findViewById(R.id.serviceListContainer);
        if (serviceListFragment != null
                && serviceListFragment.getView() != null
                && serviceListFragment.getView().getVisibility() == View.VISIBLE
                && serviceListContainer != null) {
            hideServiceList();
        }
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }

    /**
     * Renders reminders as cards. As an inner class, its view holder's startActivity and
     * getResources calls go to the enclosing activity. It keeps the caller's list object itself,
     * so changes made through either reference are shared.
     */
    public class SelfProtectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<SelfProtectionItem> items;
        public Integer layoutResId;
        public Activity activity;
        public int layoutMode;
        public DisplayMetrics displayMetrics;


        public SelfProtectionAdapter(
                Activity act,
                List entries,
                int resId,
                int mode) {
            activity = act;
            items = entries;
            layoutResId = resId;
            // Display metrics are captured once here for the dp-to-pixel conversions in
            // onBindViewHolder.
            displayMetrics = activity.getResources().getDisplayMetrics();
            int widthPixels = displayMetrics.widthPixels;
            layoutMode = mode;
        }

        /**
         * Every position reports type 0, so onCreateViewHolder inflates layoutResId and the view
         * holder binds all of its views.
         */
        @Override
        public int getItemViewType(int position) {
            SelfProtectionItem item = items.get(position);
            return 0;
        }

        /**
         * For any type other than 1, binds the card's views and makes the whole cell clickable.
         * reminder is reassigned on each bind, so onClick acts on the item currently shown.
         */
        public class ReminderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public LinearLayout cellContainer;
            public LinearLayout cellLayout;
            public TextView titleView;
            public TextView dateView;
            public TextView descriptionView;
            public ImageView lineView;
            public SelfProtectionItem reminder;
            public ImageView pillPhotoView;

            public ReminderViewHolder(View v, int type) {
                super(v);
                if (type != 1) {
                    this.cellLayout = (LinearLayout) v.findViewById(R.id.cell);
                    this.titleView = (TextView) v.findViewById(R.id.itemTitle);
                    this.dateView = (TextView) v.findViewById(R.id.itemDate);
                    this.descriptionView = (TextView) v.findViewById(R.id.itemDescription);
                    this.cellContainer = (LinearLayout) v.findViewById(R.id.cell_LL);
                    this.lineView = (ImageView) v.findViewById(R.id.line_IV);
                    this.pillPhotoView = (ImageView) v.findViewById(R.id.pillPhoto);
                    this.cellLayout.setOnClickListener(this);
                }
            }

            /**
             * A non-empty extraInfo marks a pill reminder and opens the pill editor with it as
             * "pillId". Every other reminder opens this activity again on its settings topic, with
             * the settings title. Launch errors are only logged.
             */
            @Override
            public void onClick(View view) {
                try {
                    Intent mainIntent;
                    if (reminder.extraInfo != null && !reminder.extraInfo.isEmpty())
                    {
                        mainIntent = new Intent(activity, HotelInfoSelfProtectionPillEditActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("pillId", reminder.extraInfo);
                        mainIntent.putExtras(extras);
                        startActivity(mainIntent);
                    }
                    else
                    {
                        mainIntent = new Intent(activity, HotelInfoSelfProtectionActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("topic", "settings");
                        extras.putString("title", getResources().getString(R.string.my_self_settings));
                        mainIntent.putExtras(extras);
                        startActivity(mainIntent);
                    }
                } catch (Exception ex)
                {
                    Logger2.error(LOG_TAG, "Exception!!!", ex);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View view;
            if (type == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_load_partner_header, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            }
            return new ReminderViewHolder(view, type);
        }

        /**
         * Fills one card: optional pill photo, separator, padding sized by layoutMode, title,
         * date, description and a background colour by category. Recycled holders are reset first,
         * with the photo, date and description hidden, so nothing carries over from a previous
         * item. Any error is logged and leaves the card partly filled.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder source, int i) {
            try {
                ReminderViewHolder viewHolder = (ReminderViewHolder) source;
                viewHolder.reminder = items.get(i);
                /* load photo */
                viewHolder.cellLayout.setTag(null);
                viewHolder.pillPhotoView.setVisibility(View.GONE);
                InputStream is = null;
                String complex = null;
                // Pill records are looked up by the id in extraInfo. param2 supplies the pill name
                // used as the description, and param4 a photo path of which only the file name is
                // used. For example, "x/y/p.jpg" is read from imageCacheDir + "/p.jpg".
                if (viewHolder.reminder.extraText != null && viewHolder.reminder.extraText.equals("pills")) {
                    if (viewHolder.reminder.extraInfo != null && !viewHolder.reminder.extraInfo.isEmpty()) {
                        try {
                            SelfProtectionData pillData = PushHistoryDB.getInstance().getSelfProtectionData(viewHolder.reminder.extraInfo);
                            if (pillData != null) {
                                complex = pillData.getParam2();
                                String photoLocalPath = pillData.getParam4();
                                if (photoLocalPath != null && !photoLocalPath.isEmpty()) {
                                    // Photo width is given in dp per layoutMode and converted with
                                    // the screen density. At density 2.0 it is 60 px in mode 0 and
                                    // 100 px in mode 2, and the height follows the content.
                                    float maxWidth = 30;
                                    if (layoutMode == 1)
                                        maxWidth = 40;
                                    else if (layoutMode == 2)
                                        maxWidth = 50;
                                    int imageWidth = (int) (displayMetrics.density * maxWidth);
                                    LinearLayout.LayoutParams imparams = new LinearLayout.LayoutParams(imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    viewHolder.pillPhotoView.setLayoutParams(imparams);
                                    String[] names = photoLocalPath.split("/");
                                    String fileName = names[names.length - 1];
                                    is = new FileInputStream(HotelInfoSelfProtectionActivity.imageCacheDir + "/" + fileName);
                                    Drawable drawable = GeneralUtils.decodeDrawableScaled(HotelInfoSelfProtectionActivity.imageCacheDir + "/" + fileName, is, 0, 0);
                                    viewHolder.pillPhotoView.setImageDrawable(drawable);
                                    viewHolder.pillPhotoView.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception ex){
                            Logger2.error(LOG_TAG, "Exception!!!", ex);
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                }
                // The separator line is hidden above the first card only.
                if (i == 0) {
                    viewHolder.lineView.setVisibility(View.GONE);
                } else {
                    viewHolder.lineView.setVisibility(View.VISIBLE);
                }
                viewHolder.cellLayout.setTag(viewHolder.reminder.topic);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewHolder.cellContainer.getLayoutParams();
                params.topMargin = 0;
                params.bottomMargin = 0;
                // Base size in dp per layoutMode (18, 28 or 34), converted to pixels. The
                // container gets half of it as horizontal padding and a third as vertical padding.
                // At density 2.0 in mode 0 that is 36 px, giving 18 px at the sides and 12 px at
                // top and bottom. Any other mode leaves zero padding.
                int sizeInPixels = 0;
                if (layoutMode == 0) {
                    sizeInPixels = (int) (18*displayMetrics.density);
                }
                else if (layoutMode == 1) {
                    sizeInPixels = (int) (28*displayMetrics.density);
                }
                else if (layoutMode == 2) {
                    sizeInPixels = (int) (34*displayMetrics.density);
                }
                params.topMargin = 0;
                params.bottomMargin = 0;
                viewHolder.cellContainer.setPadding(sizeInPixels/2,sizeInPixels/3,sizeInPixels/2,sizeInPixels/3);
                // A visible photo gets a top margin of a third and a right margin of half the base
                // size, matching the container's padding.
                if (viewHolder.pillPhotoView.getVisibility() == View.VISIBLE) {
                    params = (ViewGroup.MarginLayoutParams) viewHolder.pillPhotoView.getLayoutParams();
                    params.topMargin = sizeInPixels/3;
                    params.rightMargin = sizeInPixels/2;
                }
                // Requested after the padding and margin changes so that the recycled cell is
                // measured again with them.
                viewHolder.cellLayout.requestLayout();
                viewHolder.titleView.setText(viewHolder.reminder.title);
                viewHolder.dateView.setVisibility(View.GONE);
                if (viewHolder.reminder.date != null) {
                    viewHolder.dateView.setText(viewHolder.reminder.date);
                    viewHolder.dateView.setVisibility(View.VISIBLE);
                }
                viewHolder.descriptionView.setVisibility(View.GONE);
                // Pill cards always show a description: the pill's name, or the unnamed-pill
                // string when the name is null or empty. Other cards show their own description
                // only when it is non-null.
                if (viewHolder.reminder.extraText != null && viewHolder.reminder.extraText.equals("pills")) {
                    if (complex == null || complex.isEmpty()) {
                        String unnamed = activity.getResources().getString(R.string.pills_not_named);
                        viewHolder.descriptionView.setText(unnamed);
                    } else {
                        viewHolder.descriptionView.setText(complex);
                    }
                    viewHolder.descriptionView.setVisibility(View.VISIBLE);
                } else {
                    if (viewHolder.reminder.description != null) {
                        viewHolder.descriptionView.setText(viewHolder.reminder.description);
                        viewHolder.descriptionView.setVisibility(View.VISIBLE);
                    }
                }
                // Background colour by category: deep orange for "proximity", teal for "pills",
                // dark gray for anything else.
                if(viewHolder.reminder.extraText.equals("proximity")) {
                    int color = activity.getResources().getColor(R.color.route_deep_orange);
                    viewHolder.cellContainer.setBackgroundColor(color);
                } else if(viewHolder.reminder.extraText.equals("pills")) {
                    int color = activity.getResources().getColor(R.color.route_teal);
                    viewHolder.cellContainer.setBackgroundColor(color);
                } else {
                    int color = activity.getResources().getColor(R.color.color_dark_gray);
                    viewHolder.cellContainer.setBackgroundColor(color);
                }
            } catch (Exception ex)
            {
                Logger2.error(LOG_TAG, "Exception!!!", ex);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * On the settings screen, the custom text for the fifth reminder is saved, trimmed, every time
     * the activity stops. A cleared field is saved as an empty string. The reminders screen reads
     * this record back as that reminder's text.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (topic.equals("settings"))
        {
            try {
                EditText text = (EditText) findViewById(R.id.item2_det5_text);
                SelfProtectionData data2_5_text = new SelfProtectionData();
                data2_5_text.setId("item2_det5_text");
                data2_5_text.setParam5("settings");
                data2_5_text.setParam1(text.getText().toString().trim());
                historyDb.insertOrUpdateSelfProtectionItem(data2_5_text);
            } catch (Exception ex)
            {
                Logger2.error(LOG_TAG, "Exception!!!", ex);
            }
        }
    }

    /**
     * Opens the onboarding screen for this activity without a transition animation. The extras
     * carry the caller's class name, a flag marking the launch as a button click, and the page
     * address to load.
     */
    public void showHelp(View v)
    {
        Intent introIntent = new Intent(this, HotelInfoIntroHealthActivity.class);
        Bundle extras = new Bundle();
        extras.putString("activityClassName", ".hotels." + HotelInfoSelfProtectionActivity.class.getSimpleName());
        extras.putBoolean("isFromButtonClick", true);
        extras.putString("url", "http://tours.example/rest/site/onboarding/5ed0c3290c0af6a300f3d4ff/");
        introIntent.putExtras(extras);
        startActivity(introIntent);
        overridePendingTransition(0, 0);
    }

    /**
     * Shared click handler for the question icons and titles. It checks whether the view's
     * toString output, which includes the id's entry name for a view with an id, contains a known
     * name. It then toggles the matching description between GONE and VISIBLE. A renamed id in the
     * layout no longer matches any branch.
     */
    public void showOrHideDesc(View view)
    {
        if (view.toString().contains("questionIcon1_1")
                || view.toString().contains("item1_det1_title"))
        {
            TextView desc = (TextView) findViewById(R.id.item1_det1_TV);
            if (desc.getVisibility() == View.GONE) {
                desc.setVisibility(View.VISIBLE);
            } else {
                desc.setVisibility(View.GONE);
            }
        }
        if (view.toString().contains("questionIcon1_2")
                || view.toString().contains("item1_det2_title"))
        {
            TextView desc = (TextView) findViewById(R.id.item1_det2_TV);
            if (desc.getVisibility() == View.GONE) {
                desc.setVisibility(View.VISIBLE);
            } else {
                desc.setVisibility(View.GONE);
            }
        }
        if (view.toString().contains("questionIcon1_3")
                || view.toString().contains("item1_det3_title"))
        {
            TextView desc = (TextView) findViewById(R.id.item1_det3_TV);
            if (desc.getVisibility() == View.GONE) {
                desc.setVisibility(View.VISIBLE);
            } else {
                desc.setVisibility(View.GONE);
            }
        }
        if (view.toString().contains("questionIcon1_4")
                || view.toString().contains("item1_det4_title"))
        {
            TextView desc = (TextView) findViewById(R.id.item1_det4_TV);
            if (desc.getVisibility() == View.GONE) {
                desc.setVisibility(View.VISIBLE);
            } else {
                desc.setVisibility(View.GONE);
            }
        }
        if (view.toString().contains("questionIcon3_1")
                || view.toString().contains("item3_det1_title"))
        {
            TextView desc = (TextView) findViewById(R.id.item3_det1_TV);
            if (desc.getVisibility() == View.GONE) {
                desc.setVisibility(View.VISIBLE);
            } else {
                desc.setVisibility(View.GONE);
            }
        }
        if (view.toString().contains("questionIcon3_2")
                || view.toString().contains("item3_det2_title"))
        {
            TextView desc = (TextView) findViewById(R.id.item3_det2_TV);
            if (desc.getVisibility() == View.GONE) {
                desc.setVisibility(View.VISIBLE);
            } else {
                desc.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows at most one background-services prompt for as long as the stored preference flag
     * lasts. The flag is saved before the dialog is built, so a dismissed or failed dialog is not
     * offered again.
     */
    public final void showBackgroundServicesDialog()
    {
        SharedPreferences preferences = AppPreferences.instance.preferences;
        boolean isShown = preferences.getBoolean("is_asked_for_health_notifications", false);
        if (isShown) {
            return;
        }
        AppPreferences.instance.preferences.edit().putBoolean("is_asked_for_health_notifications", true).apply();
        Dialog dialog;
        Intent intent = null;
        int messageId;
        // first vendor settings screen that can be resolved on this device
        for (Intent i : AGApplication.autoStartIntents)
        {
            if(getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) != null){
                intent = i;
                break;
            }
        }
        // With a resolvable screen, the dialog offers to open it, using a dedicated message when
        // the intent's text names StartupNormalAppListActivity. The negative button has no
        // listener, so it only dismisses. Without such a screen, a plain informational dialog with
        // a close button is shown.
        if (intent != null)
        {
            final Intent settingsIntent = intent;
            if (intent.toString().contains("StartupNormalAppListActivity"))
            {
                messageId = R.string.allow_background_services_huawei;
            }
            else
            {
                messageId = R.string.allow_background_services_common_2;
            }
            dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogFromFourResIds(
                    this,
                    R.string.background_services_title,
                    messageId,
                    R.string.go_to_settings,
                    android.R.string.no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialogInterface,
                                int i) {
                            try {
                                // If the settings screen fails to start, the error is logged and
                                // the dialog simply closes.
                                startActivity(settingsIntent);
                            } catch (Exception ex) {
                                Logger2.error(LOG_TAG, "Exception!!!", ex);
                            }
                        }
                    },
                    null);
        }
        else
        {
            dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogFromThreeResIds(
                    this,
                    R.string.background_services_title,
                    R.string.allow_background_services_common_1,
                    R.string.close,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialogInterface,
                                int i) {
                        }
                    });
        }
        dialog.show();
    }
}
