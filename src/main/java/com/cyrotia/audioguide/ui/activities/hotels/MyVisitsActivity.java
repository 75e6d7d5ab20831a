/*
 * Shows the stored visit history in a one-column list, with a button that opens MyVisitorsActivity
 * in selection mode to register a new visit. onCreate copies the values of FootprintHelper's
 * visit-info map into the visits list that VisitHistoryAdapter is built on. onResume refills that
 * same list and notifies the adapter, so a visit registered on the other screen appears on return.
 * As on the other footprint screens, a services-list fragment is attached under tag "777" when
 * cached data or a connection exists, and back closes it before leaving.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.model.VisitInfo;

import app.guide.ui.VisitHistoryAdapter;
import app.ui.handlers.IconProvider;
import app.settings.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyVisitsActivity extends AGActionBarActivity implements IconProvider {
    public String activityTitle = null;
    public RecyclerView visitsRecyclerView;
    public FloatingActionButton addVisitButton;

    /**
     * Shared with visitsAdapter, so it is changed in place in onResume rather than replaced; a new
     * list object would leave the adapter showing the old one.
     */
    public List<VisitInfo> visits;
    public VisitHistoryAdapter visitsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMenuButton = false;
        hasSearch = false;

        setContentView(R.layout.my_visits_activity);
        displayMetrics = getResources().getDisplayMetrics();
        String title = null;


        Bundle b = getIntent().getExtras();
        if (b != null) {
            activityTitle = b.getString("activityTitle");
            // Unlike MyVisitorsActivity, no edit-mode extra is read here.
            nodeId = b.getString("nodeId");
        }

        // This layout uses the same view ids as the visitors screen.
        visitsRecyclerView = (RecyclerView) findViewById(R.id.visitorsRecyclerView);
        addVisitButton = (FloatingActionButton) findViewById(R.id.addVisitorButton);

        if (savedInstanceState == null) {
            File file = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
            // Parsed as (cache exists and is non-empty) or connected.
            if (file.exists() && file.length() != 0 || AppState.isMobileDataConnected()) {
                serviceListFragment = new CommonServicesListFragment();
                serviceListFragment.activity = this;
                serviceListFragment.setRetainInstance(true);
                serviceListFragment.cacheFile = file;
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = supportFragmentManager.beginTransaction();
                ft.add(R.id.serviceListContainer, serviceListFragment, "777");
                ft.commit();
            } else {
                showServicesButton = false;
            }
        } else {
            // When no fragment carries the tag, the null result makes the assignment throw, and
            // the swallowed exception leaves serviceListFragment null.
            try {
                serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                serviceListFragment.activity = this;
            } catch (Exception e) {
            }
        }

        title = activityTitle == null ? getResources().getString(R.string.my_visits) : activityTitle;

        setupToolbar(title);

        // A snapshot of the map's values in the map's iteration order. Later changes to the map
        // appear only after onResume refills the list.
        visits = new ArrayList<>(FootprintHelper.getVisitInfos().values());

        int orientation = getResources().getConfiguration().orientation;


        int columns = 1;

        GridLayoutManager layoutManager = new GridLayoutManager(this, columns);
        visitsRecyclerView.setLayoutManager(layoutManager);
        visitsAdapter = new VisitHistoryAdapter(this, visits);
        visitsRecyclerView.setAdapter(visitsAdapter);


        addVisitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the visitor list in selection mode
                Intent nextScreen = new Intent(MyVisitsActivity.this, MyVisitorsActivity.class);

                //Sending data to another Activity
                Bundle b = new Bundle();
                // False puts MyVisitorsActivity in selection mode, where the select-all checkbox
                // and register card are shown.
                b.putBoolean("edit_mode_key", false);
                nextScreen.putExtras(b);
                startActivity(nextScreen);
            }
        });
    }

    @Override
    public Drawable getIcon() {
        if (!toolbarEnabled) {
            return null;
        }

        Drawable res = null;
        try {
            res = getResources().getDrawable(R.drawable.journal_background);
        } catch (OutOfMemoryError e) {
        }
        return res;
    }

    public static final int DEFAULT_FLAG4 = 0;

    @Override
    public void onBackPressed() {
        FrameLayout list = (FrameLayout) findViewById(R.id.serviceListContainer);
        if (serviceListFragment != null && serviceListFragment.getView() != null && serviceListFragment.getView().getVisibility() == View.VISIBLE && list != null) {
            this.hideServiceList();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }

    /**
     * Also runs right after onCreate on the first start, so the list is rebuilt from the map on
     * every return, including after a visit is registered.
     */
    @Override
    public void onResume() {
        //redraw recyclerview
        visits.clear();
        visits.addAll(FootprintHelper.getVisitInfos().values());
        // A full data-set change is signalled because entries can be added or removed anywhere in
        // the list.
        visitsAdapter.notifyDataSetChanged();

        super.onResume();
    }
}
