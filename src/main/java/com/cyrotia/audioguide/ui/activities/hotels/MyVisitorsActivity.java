/*
 * Lists the stored visitors and, outside edit mode, lets the user tick some of them and register a
 * visit for them. Visitor data and the footprint QR are kept by FootprintHelper. This activity
 * reads them, writes checked flags back, and rebuilds the VisitorAdapter whenever the data may
 * have changed. Registering needs a stored QR: with one, registerVisit runs at once; otherwise a
 * scan screen is started under request code 111 and onActivityResult completes the registration.
 * Tapping a visitor or the add button opens VisitorEditActivity.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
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
import com.cyrotia.model.Visitor;

import app.guide.ui.VisitorAdapter;
import app.ui.handlers.IconProvider;
import listeners.SelectionListener;
import app.settings.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class MyVisitorsActivity extends AGActionBarActivity implements IconProvider, ViewTextCallback, SelectionListener {
    public String activityTitle = null;
    public RecyclerView visitorsRecyclerView;
    public CardView registerVisitCard;
    public RelativeLayout checkboxLayout;
    public ImageView selectAllCheckbox;
    /**
     * Read from the edit_mode_key extra, and false when the extra or the whole bundle is absent.
     */
    public boolean editMode;
    public FloatingActionButton addVisitorButton;

    /**
     * Mirrors the select-all checkbox image; setSelectAllState and onClickSelectDeselectAll keep
     * the two in step.
     */
    public boolean allSelected = false;

    @Override
    public void onValueChosen(View view, String item) {

        Intent nextScreen = new Intent(this, VisitorEditActivity.class);

        //Sending data to another Activity
        Bundle b = new Bundle();
        b.putString("visitorId", item);
        nextScreen.putExtras(b);
        startActivity(nextScreen);

    }

    /**
     * Listens to the clicks on the top checkbox
     */
    public void onClickSelectDeselectAll(View view) {

        // Flips the flag and the image first, then applies the new value to every visitor.
        if (allSelected) {
            selectAllCheckbox.setBackgroundResource(R.drawable.ic_background_square);
            allSelected = false;
        } else {
            selectAllCheckbox.setBackgroundResource(R.drawable.ic_background_square_2);
            allSelected = true;
        }

        boolean selected = allSelected;

        for (Visitor v : FootprintHelper.getVisitors()) {
            v.setChecked(selected);
            // Each change is written back through FootprintHelper, so getCheckedVisitors and other
            // screens read the new flags.
            FootprintHelper.updateVisitor(v);
        }

        // A new adapter over a freshly read visitor list makes every row redraw with its new
        // checked state.
        visitorsRecyclerView.setAdapter(new VisitorAdapter(this, FootprintHelper.getVisitors(), this, this, !editMode));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMenuButton = false;
        hasSearch = false;

        setContentView(R.layout.my_visitors_activity);
        displayMetrics = getResources().getDisplayMetrics();
        String title = null;


        Bundle b = getIntent().getExtras();
        if (b != null) {
            activityTitle = b.getString("activityTitle");
            nodeId = b.getString("nodeId");
            editMode = b.getBoolean("edit_mode_key");
        }

        visitorsRecyclerView = (RecyclerView) findViewById(R.id.visitorsRecyclerView);
        registerVisitCard = (CardView) findViewById(R.id.registerVisit);
        checkboxLayout = (RelativeLayout) findViewById(R.id.checkboxLayout);
        selectAllCheckbox = (ImageView) findViewById(R.id.checkbox1);
        addVisitorButton = (FloatingActionButton) findViewById(R.id.addVisitorButton);

        // Edit mode hides the selection controls; the same rule hides the register card further
        // down.
        checkboxLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);

        // Same services-list setup as the footprint menu: create and retain on a fresh start,
        // otherwise find the retained fragment by tag "777".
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
            // A missing fragment makes the lookup return null. The resulting exception is
            // swallowed, leaving serviceListFragment null.
            try {
                serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                serviceListFragment.activity = this;
            } catch (Exception e) {
            }
        }

        // An activityTitle extra overrides the default my-visitors title.
        title = activityTitle == null ? getResources().getString(R.string.my_visitors) : activityTitle;

        setupToolbar(title);

        registerVisitCard.setVisibility(editMode ? View.GONE : View.VISIBLE);
        registerVisitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyVisitorsActivity a = MyVisitorsActivity.this;
                ArrayList<Visitor> checked = a.getCheckedVisitors();
                // With nothing ticked, a tap only shows a hint toast.
                if (checked.isEmpty()) {
                    showToast(getString(R.string.select_visitor_tip));
                } else {
                    // A stored QR registers immediately. Without one, the scan screen opens, and
                    // its result returns to onActivityResult under code 111.
                    if (FootprintHelper.getFootprintQR() != null) {
                        registerVisit(checked);
                    } else {
                        Intent intent = new Intent(a, HotelInfoQRScanActivity.class);
                        a.startActivityForResult(intent, 111);
                    }
                }
            }
        });

        int orientation = getResources().getConfiguration().orientation;

        int columns = 1;
        GridLayoutManager layoutManager = new GridLayoutManager(this, columns);
        visitorsRecyclerView.setLayoutManager(layoutManager);
        // The last argument is the inverse of editMode, so the adapter receives true in selection
        // mode.
        visitorsRecyclerView.setAdapter(new VisitorAdapter(this, FootprintHelper.getVisitors(), this, this, !editMode));

        addVisitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor for a new visitor
                Intent nextScreen = new Intent(MyVisitorsActivity.this, VisitorEditActivity.class);

                //Sending data to another Activity
                Bundle b = new Bundle();
                // A null id asks the editor for a new visitor.
                b.putString("visitorId", null);
                nextScreen.putExtras(b);
                startActivity(nextScreen);
            }
        });

        // Brings the checkbox image in line with the checked flags already stored for the
        // visitors.
        refreshSelectAllState();
    }

    /**
     * Builds a VisitInfo stamped with the current time from the stored QR's partnerId, tableId and
     * eventName fields and the given visitors, then stores it. The upload is attempted only while
     * a mobile connection is reported. The stored QR is then cleared, so the next registration
     * needs a new scan. Back handling runs last; it leaves the screen, or only closes the services
     * list if that list is showing.
     */
    public final void registerVisit(ArrayList<Visitor> checkedVisitors) {
        Map<String, String> qrmap = FootprintHelper.getFootprintFieldsFromQr(FootprintHelper.getFootprintQR());
        VisitInfo visitInfo = new VisitInfo(System.currentTimeMillis(), qrmap.get("partnerId"), checkedVisitors);
        visitInfo.setTable(qrmap.get("tableId"));
        visitInfo.setEventName(qrmap.get("eventName"));

        FootprintHelper.addVisitInfo(visitInfo);

        final boolean online = AppState.isMobileDataConnected();
        if (online) {
            FootprintHelper.sendVisitInfoToServer();
        }

        FootprintHelper.storeFootprintQR(null);
        AGActionBarActivity.showToast(this.getString(R.string.visit_registered_text));
        this.onBackPressed();

    }

    /**
     * Returns a new list of every visitor whose flag is set, in FootprintHelper's order, and an
     * empty list when none are.
     */
    public final ArrayList<Visitor> getCheckedVisitors() {
        ArrayList<Visitor> res = new ArrayList<>();
        for (Visitor c : FootprintHelper.getVisitors()) {
            if (c.isChecked()) {
                res.add(c);
            }
        }

        return res;
    }

    public final void setSelectAllState(boolean state) {
        if (state) {
            selectAllCheckbox.setBackgroundResource(R.drawable.ic_background_square_2);
            allSelected = true;
        } else {
            selectAllCheckbox.setBackgroundResource(R.drawable.ic_background_square);
            allSelected = false;
        }
    }

    /**
     * With no visitors the loop never runs and allChecked stays true, so an empty list shows the
     * checkbox as selected.
     */
    public final void refreshSelectAllState() {
        boolean allChecked = true;
        for (Visitor v : FootprintHelper.getVisitors()) {
            if (!v.isChecked()) {
                allChecked = false;
                break;
            }
        }

        setSelectAllState(allChecked);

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

    public static final int DEFAULT_FLAG3 = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The checked visitors are read again because the list from the tap is not kept across the
        // scan. A cancelled scan, or any other request code, does nothing.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            registerVisit(getCheckedVisitors());
        }
    }

    /**
     * Back closes a visible services list first; otherwise it finishes with the reverse slide
     * animation.
     */
    @Override
    public void onBackPressed() {
        FrameLayout list = (FrameLayout) findViewById(R.id.serviceListContainer);
        if (serviceListFragment!=null&&serviceListFragment.getView()!=null && serviceListFragment.getView().getVisibility() == View.VISIBLE && list != null) {
            this.hideServiceList();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }

    /**
     * Rebuilding the adapter on every resume shows visitors added or edited in
     * VisitorEditActivity. This also runs after onCreate on the first start.
     */
    @Override
    public void onResume() {
        //redraw recyclerview
        visitorsRecyclerView.setAdapter(new VisitorAdapter(this, FootprintHelper.getVisitors(), this, this, !editMode));
        super.onResume();
    }
}
