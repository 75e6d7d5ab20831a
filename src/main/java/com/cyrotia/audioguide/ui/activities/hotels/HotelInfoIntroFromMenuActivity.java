/*
 * Shows the how-it-works items as a single-column list and opens the paged intro screen at the
 * tapped item. onCreate attaches the shared services list fragment when a cached list or a
 * connection exists. With a connection it posts HelpTask to a private HandlerThread, which passes
 * the download to the UI thread through IntroHelpResponseRunnable; offline, it reads the rows from
 * the local database and calls populateHelpItems directly. populateHelpItems fills screenItems for
 * the list and menuScreenItems for the pager, and onValueChosen depends on both. onDestroy drops
 * pending work and stops the background thread.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.guide.ui.HotelInfoIntroAdapter;
import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;

import com.cyrotia.audioguide.data.hotels.HelpData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HotelInfoIntroFromMenuActivity extends AGActionBarActivity implements ViewTextCallback {
    private static final String TAG = "HotelInfoIntroFromMenuActivity";
    public static final int DEFAULT_PAGE = 0;

    public Activity activity;
    /**
     * fetchHandler and handlerThread exist only while a download may be pending; onDestroy clears
     * both.
     */
    public Handler fetchHandler;
    public HandlerThread handlerThread;

    /**
     * screenItems feeds the on-screen list and starts with a header item at id 0. menuScreenItems
     * holds the same content rows without the header, numbered from 0, and is what the pager
     * screen receives.
     */
    public ArrayList<ScreenItem> screenItems;
    public ArrayList<ScreenItem> menuScreenItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_intro_from_menu_list);

        // A fresh start creates the services list fragment. After recreation, the retained
        // instance is looked up by its tag and pointed at the new activity.
        if (savedInstanceState == null) {
            File cacheFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
            // The fragment is only useful with a non-empty cached list to show or a connection to
            // fetch one; otherwise the services button is turned off.
            if ((cacheFile.exists() && cacheFile.length() != 0) || AppState.isMobileDataConnected()) {
                serviceListFragment = new CommonServicesListFragment();
                serviceListFragment.activity = this;
                serviceListFragment.setRetainInstance(true);
                serviceListFragment.cacheFile = cacheFile;
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.serviceListContainer, serviceListFragment, "777")
                        .commit();
            } else {
                showServicesButton = false;
            }
        } else {
            // If the fragment was never added (offline with no cache at first start), the lookup
            // yields null, the field access throws, and the exception is swallowed, leaving
            // serviceListFragment null.
            try {
                serviceListFragment = (CommonServicesListFragment)getSupportFragmentManager().findFragmentByTag("777");
                serviceListFragment.activity = this;
            } catch(Exception ignored) {}
        }
        setupToolbar(getResources().getString(R.string.how_it_works_3));
        activity = this;

        if(AppState.isMobileDataConnected()) {//If internet available, get data from web service.
            // handlerThread is always null on a fresh instance here, so one looper thread is
            // started per activity and the fetch is posted once.
            if (handlerThread == null) {
                handlerThread = new HandlerThread("HotelInfoIntroFromMenuActivity");
                handlerThread.start();
                fetchHandler = new Handler(handlerThread.getLooper());
                fetchHandler.post(fetchRunnable);
            }
        } else {//If no internet, data will be taken from db.
            loadIntroHelpRows();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending posts are removed before the looper is quit, so no queued download starts after
        // the activity is gone; a run already in progress is not interrupted.
        try {
            if (fetchHandler != null) {
                fetchHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ex) {
            Logger2.error(TAG, "Exception!!!", ex);
        } finally {
            fetchHandler = null;
        }
        try {
            if (handlerThread != null) {
                handlerThread.quit();
            }
        } catch (Exception ex) {
            Logger2.error(TAG, "Exception!!!", ex);
        } finally {
            handlerThread = null;
        }
        // Records this screen as the last visited page, as a path under the hotels package built
        // from TAG.
        AppPreferences.instance.setLastPageIdValue("class:.hotels." + TAG);
    }

    public Runnable fetchRunnable = new HelpTask();

    /**
     * Fetches the how-it-works items on the background looper and hands them to the UI thread.
     */
    public class HelpTask implements Runnable {
        /**
         * Holds the enclosing activity so the task can reach runOnUiThread.
         */
        public final HotelInfoIntroFromMenuActivity activity = HotelInfoIntroFromMenuActivity.this;

        @Override
        public void run() {
            try {
                // The item list is requested for the current app language. If the request throws,
                // the error is only logged and nothing reaches the UI thread.
                ResponseHolder response = HttpRequestHelper.sendHttpRequest("http://tours.example/rest/site/howitworks/" + AppPreferences.instance.getCurrentLanguage(), "", HelpData[].class,false);
                IntroHelpResponseRunnable rb = new IntroHelpResponseRunnable(this, response);
                activity.runOnUiThread(rb);
            } catch (Exception ex) {
                Logger2.error(TAG, "Exception!!!", ex);
            }
        }
    }

    /**
     * Null or empty input closes the screen through onBackPressed instead of showing an empty
     * list.
     */
    public final void populateHelpItems(HelpData[] response) {
        if(response == null || response.length == 0){
            onBackPressed();
            return;
        }
        RecyclerView recyclerView = findViewById(R.id.helpItemsRecyclerView);
        recyclerView.setNestedScrollingEnabled(false);

        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> description = new ArrayList<>();
        ArrayList<String> imageUrl = new ArrayList<>();

        for (HelpData item:response){
            try {
                titles.add(item.getTitle());
                description.add(item.getDescription());
                imageUrl.add(item.getImageUrl());
            } catch (Exception ex) {
                Logger2.error(TAG, "Exception!!!", ex);
            }
        }

        String mDescription = null;
        if (screenItems == null) {
            screenItems = new ArrayList<>();
        }
        screenItems.clear();
        if (menuScreenItems == null) {
            menuScreenItems = new ArrayList<>();
        }
        menuScreenItems.clear();
        // itemInd counts only accepted rows, so ids stay consecutive even when entries are
        // skipped.
        int itemInd = 1;
        for (int i = 0; i< titles.size(); i++) {
            try {
                String title = titles.get(i);
                String desc = description.get(i);
                // Entry 0 is never listed as a row; its description becomes the header text.
                if(i == 0){
                    mDescription = desc;
                }
                String url = imageUrl.get(i);

                if(i > 0) {
                    // A row needs a non-empty title, description and image URL. Example with four
                    // entries where entry 2 has no image: entry 1 becomes screen id 1 and menu id
                    // 0, entry 2 is dropped, and entry 3 becomes screen id 2 and menu id 1.
                    if (title != null && !title.isEmpty() && desc != null && !desc.isEmpty() && url != null && !url.isEmpty()) {
                        screenItems.add(new ScreenItem(itemInd, titles.get(i), description.get(i), imageUrl.get(i)));
                        menuScreenItems.add(new ScreenItem(itemInd-1, titles.get(i), description.get(i), imageUrl.get(i)));
                        itemInd++;
                    }
                }
            } catch (Exception ex) {
                Logger2.error(TAG, "Exception!!!", ex);
            }
        }
        // The header is inserted after the loop at position 0, so id 0 precedes the rows numbered
        // from 1. It is added even when mDescription is still null.
        screenItems.add(0,new ScreenItem(0,null, mDescription, null, 1));
        HotelInfoIntroAdapter adapter = new HotelInfoIntroAdapter(this, screenItems, R.layout.intro_item, AGActionBarActivity.screenSizeClass, toolbarButtonSize, toolbarButtonPadding);
        // A one-column GridLayoutManager lays items out as a vertical list; it is typed as
        // LinearLayoutManager, which it extends.
        LinearLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        mLayoutManager.setSmoothScrollbarEnabled(false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    public final void loadIntroHelpRows(){
        // Offline path: copies the stored rows into the array form that populateHelpItems expects.
        List<HelpData> rows = PushHistoryDB.getInstance().getAllIntroHelpRows();
        if (!rows.isEmpty()) {
            HelpData [] response = new HelpData[rows.size()];
            for (int i=0; i<rows.size(); i++){
                response[i] = rows.get(i);
            }
            populateHelpItems(response);
        } else {//In case of no data and no internet (example: wrong or no data at the beginning)
            AGActionBarActivity.showToast(getString(R.string.wrong_response));
            onBackPressed();
        }
    }

    @Override
    public void onValueChosen(View view, String valueString) {
        if(valueString == null){
            return;
        }
        final Intent intent = new Intent(this, HotelInfoIntroActivity.class);
        final Bundle bundle = new Bundle();
        try {
            // The value is a list item id; non-numeric text throws and nothing is opened. Screen
            // ids start at 1 while the pager list starts at 0, so id 3 opens page 2.
            int itemId = Integer.valueOf(valueString);
            bundle.putParcelableArrayList("mListFromMenu", menuScreenItems);
            bundle.putInt("pageNbr", itemId-1);
            bundle.putBoolean("isFromMenu", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {

        FrameLayout parent = findViewById(R.id.serviceListContainer);
        // Back first closes a visible services list. Only when that list is hidden or absent does
        // the activity finish, with the reverse slide animation.
        if(serviceListFragment != null && serviceListFragment.getView() != null && serviceListFragment.getView().getVisibility() == View.VISIBLE && parent != null){
            hideServiceList();
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }
}
