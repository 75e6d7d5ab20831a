/*
 * Lists saved pill reminders and opens the pill editor for an existing or a new pill. onCreate
 * sets up the layout and the shared services list fragment. onStart runs each time the screen
 * becomes visible. It rebuilds pillItems from the "pillsetting" records in PushHistoryDB and
 * installs a fresh PillsAdapter, so changes made in the editor show on return. onValueChosen
 * passes a pill's id to HotelInfoSelfProtectionPillEditActivity, and newPill opens the same editor
 * without one. After each reload, showBackgroundServicesDialog may ask once for permission to run
 * in the background.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;

import app.guide.ui.PillsAdapter;
import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;
import dialogs.AlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HotelInfoSelfProtectionPillsActivity extends AGActionBarActivity implements ViewTextCallback {
    public RecyclerView pillsRecyclerView;
    /**
     * A static field, so all instances of this screen share one database helper, obtained when the
     * class is loaded.
     */
    public static PushHistoryDB pushHistoryDb = PushHistoryDB.getInstance();
    /**
     * Recreated in onStart; its size decides whether showBackgroundServicesDialog asks.
     */
    public List<HotelInfoSelfProtectionPillEditActivity.PillEditState> pillItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarEnabled = false;
        toolbarEnabled = false;
        setContentView(R.layout.activity_hotel_self_protection_pills);
        displayMetrics = getResources().getDisplayMetrics();

        pillsRecyclerView = (RecyclerView) findViewById(R.id.pillsRecyclerView);
        // This uses the same services-fragment setup as the self-protection menu. A new fragment
        // is added only with a non-empty cache file or a mobile data connection. A restored start
        // finds the retained fragment by the tag "777" and re-binds it.
        if (savedInstanceState == null) {
            String servicesCacheFileName = "servicesCache.json";
            File serviceCacheFile = new File(AppState.getStoragePath() + File.separator + servicesCacheFileName);
            if (serviceCacheFile.exists() && serviceCacheFile.length() != 0 || AppState.isMobileDataConnected()) {
                serviceListFragment = new CommonServicesListFragment();
                serviceListFragment.activity = this;
                serviceListFragment.setRetainInstance(true);
                serviceListFragment.cacheFile = serviceCacheFile;
                FragmentManager fragmentMgr = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentMgr.beginTransaction();
                fragmentTransaction.add(R.id.serviceListContainer, serviceListFragment, "777");
                fragmentTransaction.commit();
            } else {
                showServicesButton = false;
            }
        } else {
            try {
            serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
            if (serviceListFragment != null) {
                serviceListFragment.activity = this;
            }
            } catch (Exception ex) {

            }
        }
        String activityTitle = getResources().getString(R.string.pills_settings);
        setupToolbar(activityTitle == null ? "" : activityTitle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppPreferences.instance.setLastPageIdValue("class:.hotels.HotelInfoSelfProtectionPillsActivity");
    }

    @Override
    public void onValueChosen(View view, String valueId) {
        // The chosen id is passed as the "pillId" extra; newPill starts the same editor without
        // that extra.
        Intent intent = new Intent(HotelInfoSelfProtectionPillsActivity.this, HotelInfoSelfProtectionPillEditActivity.class);
        Bundle b = new Bundle();
        b.putString("pillId", valueId);
        intent.putExtras(b);
        startActivity(intent);
    }

    public void newPill(View v) {
        Intent intent = new Intent(HotelInfoSelfProtectionPillsActivity.this, HotelInfoSelfProtectionPillEditActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        FrameLayout fl = (FrameLayout) findViewById(R.id.serviceListContainer);
        if (serviceListFragment != null && serviceListFragment.getView() != null && serviceListFragment.getView().getVisibility() == View.VISIBLE && fl != null) {
            hideServiceList();
            return;
        }

        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        pillItems = new ArrayList<HotelInfoSelfProtectionPillEditActivity.PillEditState>();
        List<SelfProtectionData> pills = pushHistoryDb.getAllSelfProtectionItems("pillsetting");
        for (SelfProtectionData p : pills) {
            HotelInfoSelfProtectionPillEditActivity.PillEditState itemData = new HotelInfoSelfProtectionPillEditActivity.PillEditState();
            itemData.id = p.getId();
            // The record fields map as follows. param1 equal to "on" means enabled, and null or
            // any other value means disabled. param2 is the description, and param4 is the photo
            // path.
            itemData.enabled = p.getParam1() != null && p.getParam1().equals("on");
            if (p.getParam2() != null)
                itemData.description = p.getParam2();
            // param3 holds the times joined by "|"; for example, "08:00|20:00" becomes ["08:00",
            // "20:00"]. The pipe is escaped because split takes a regex, and a bare "|" would
            // split between every character. A null or empty param3 leaves times unset.
            if (p.getParam3() != null && p.getParam3().isEmpty() == false) {
                String[] array = p.getParam3().split("\\|");
                itemData.times = new ArrayList<String>(Arrays.asList(array));
            }
            if (p.getParam4() != null) {
                itemData.photoPath = p.getParam4();
            }
            pillItems.add(itemData);
        }
        // Clears the rows of the previous visit before a new layout manager and adapter replace
        // them.
        pillsRecyclerView.removeAllViews();

        final GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        pillsRecyclerView.setLayoutManager(layoutManager);

        RecyclerView.Adapter recyclerAdapter = new PillsAdapter(this, pillItems, this);
        pillsRecyclerView.setAdapter(recyclerAdapter);
        // Runs after every reload, so the one-time check sees the current pill count.
        showBackgroundServicesDialog();
    }

    // Asks once, after the first pill is added, to allow running in the background
    public final void showBackgroundServicesDialog() {
        Dialog dialog = null;
        // The flag is written with commit(), a synchronous write, before the dialog is shown, so
        // the question is not repeated even if the dialog is dismissed. The dialog appears only
        // while exactly one pill is saved. With zero or several pills the flag stays false, and a
        // later visit can still ask.
        boolean isAskedForBackgroundService = AppPreferences.instance.preferences.getBoolean("is_asked_for_health_notifications", false);
        if (isAskedForBackgroundService == false && pillItems.size() == 1) {
            AppPreferences.instance.preferences.edit().putBoolean("is_asked_for_health_notifications", true).commit();
            Intent intent = null;
            // The first intent in AGApplication.backgroundSettingsIntents that resolves to an
            // activity is used, so the list order sets the priority.
            for (Intent i : AGApplication.backgroundSettingsIntents) {
                if (getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    intent = i;
                    break;
                }
            }
            final Intent finalIntent = intent;
            if (finalIntent != null) {
                // An intent whose string form contains "StartupNormalAppListActivity" gets the
                // alternative message; any other gets the common one.
                int messageId = finalIntent.toString().contains("StartupNormalAppListActivity") ? R.string.allow_background_services_huawei : R.string.allow_background_services_common_2;
                dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogFromFourResIds(
                        this,
                        R.string.background_services_title,
                        messageId,
                        R.string.go_to_settings,
                        android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Launching the settings screen can still fail after it resolved;
                                // the failure is only logged.
                                try {
                                    startActivity(finalIntent);
                                } catch (Exception e) {
                                    Logger2.error("HotelInfoSelfProtectionPillsActivity", "Exception!!!", e);
                                }
                            }
                        },
                        null);
            } else {
                // When no settings screen resolves, an information-only dialog with a single close
                // button is shown.
                dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogFromThreeResIds(
                        this,
                        R.string.background_services_title,
                        R.string.allow_background_services_common_1,
                        R.string.close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                return;
                            }
                        });
            }
            dialog.show();
            return;
        }
    }
}
