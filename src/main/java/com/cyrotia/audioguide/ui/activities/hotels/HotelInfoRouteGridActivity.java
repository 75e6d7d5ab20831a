/*
 * Lists the destination's routes in a GridView and opens a tapped route on FastMapActivity. Before
 * opening, it clears the playback queue, skips the current item and dispatches a MusicEvent
 * afterwards. onCreate can offer to install Google TTS and prefetches missing route photos into
 * the image cache. In non-portrait orientation it pairs routes two per cell with
 * RouteDoubleGridAdapter; in portrait it shows one per cell. A "key_route_id" extra makes it open
 * that route at once. The click listener maps a cell position back to a route index by checking
 * which adapter is attached.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.bus.RouteController;
import app.guide.MapItem;
import app.guide.RouteInfo;
import app.guide.RouteItem;
import logging.Logger2;
import app.settings.AppState;
import app.slideshow.RouteDoubleGridAdapter;
import app.slideshow.RouteGridAdapter;
import app.speech.TextToSpeechHelper;
import audio.playback.PlaybackController;
import audio.playback.PlaybackQueue;
import dialogs.AlertDialogBuilder;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.model.RouteDouble;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.mobile.Route;
import events.MusicEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HotelInfoRouteGridActivity extends AGActionBarActivity {

    public GridView routeGridView;

    public List<MapItem> routes;
    public RouteGridAdapter routeAdapter;
    public RouteDoubleGridAdapter doubleRouteAdapter;
    public ArrayList<RouteDouble> routeDoubles;
    public int  columnMode;
    public int  layoutMode;


    /**
     * routeId is used as an index into AppData.getRoutes(), not as a route id; the value sent to
     * FastMapActivity is that item's getId(). The queue is cleared and the current item skipped
     * before the map starts, so the new route begins from an empty queue.
     */
    public final void openRoute(int routeId) {
        //clear the playing queue and skip the current playing item so we can start a new routeId
        PlaybackQueue.getInstance().queue.clear();
        PlaybackController.getInstance().skip();

        MapItem route = AppData.getInstance().getRoutes().get(routeId);
        Intent intent = new Intent(this, FastMapActivity.class);
        Bundle b = new Bundle();
        b.putInt("key_route_id", route.getId());
        intent.putExtras(b);

        startActivity(intent);

        RouteController.getInstance().dispatchEvent(new MusicEvent(false));
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_route_grid);

        String header =  getResources().getString(R.string.mobile_guide);
        setupToolbar(header);

        // check TTS availability
        if (!TextToSpeechHelper.InstanceHolder.instance.isReady() && !AppState.instance.isPackageInstalled("com.google.android.tts") && AppState.isMobileDataConnected()) {
            // Shown only when the TTS helper is not ready, the Google TTS package is missing and
            // mobile data is connected. OK opens the Play Store page with request code 103, which
            // onActivityResult handles. The second button has no listener and just dismisses the
            // dialog. If no app can handle the market URI, the error is logged and nothing opens.
            AlertDialogBuilder.Holder.AlertDialogFactory.createDialogFromFourResIds(this, R.string.attention, R.string.tts_install_text, R.string.dialog_ok, android.R.string.no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent goToMarketIntent;
                            try {
                                goToMarketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.google.android.tts"));
                                startActivityForResult(goToMarketIntent, 103);
                            } catch (ActivityNotFoundException e) {
                                Logger2.error("HotelInfoRouteGridActivity", "Failed ti install Google TTS from Google Play", e);
                            }
                        }
                    }, null).show();
        }

        routeGridView = (GridView) findViewById(R.id.routesGridView1);

        routeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v,
                                    int position, long id) {

                // The clicked view's id says which half of a cell was tapped. In paired mode cell
                // p holds routes 2p and 2p+1, so tapping the second half of cell 2 opens index 5.
                // In single mode both ids open the position itself. In portrait doubleRouteAdapter
                // is null, so equals() is false and the single mapping is used.
                switch (v.getId()) {
                    case R.id.routeGridItem:
                        v.startAnimation(clickAnimation);

                        if (routeGridView.getAdapter().equals(doubleRouteAdapter)) {
                            openRoute(position * 2);
                        } else {
                            openRoute(position);
                        }
                        break;

                    case R.id.routeGridItemS:
                        v.startAnimation(clickAnimation);

                        if (routeGridView.getAdapter().equals(doubleRouteAdapter)) {
                            openRoute(position * 2 + 1);
                        } else {
                            openRoute(position);
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        float scaleWidth = width / metrics.density;
        float scaleHeight = height / metrics.density;

        // Width is in dp, and any width over 500 dp gives columnMode 1: a 360 dp phone gets 0 and
        // a 600 dp tablet gets 1.
        final int widthDivider = 900;
        if (scaleWidth > widthDivider) {
            // set column mode for xlarge screens
            columnMode = 1;
        } else if (scaleWidth > 500) {
            // for large screens
            columnMode = 1;
        } else {
            columnMode = 0;
        }

        // Any orientation other than portrait, including undefined, selects the paired layout (2).
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            layoutMode = 2;
        } else {
            layoutMode = 1;
            float temp = scaleWidth;
            scaleWidth = scaleHeight;
            scaleHeight = temp;
        }

        // 40% of the smaller screen side, halved on xlarge screens
        float imageSize = Math.min(
                (scaleWidth > widthDivider ? scaleWidth * metrics.density / 2.0F : scaleWidth * metrics.density) * 0.4F,
                (scaleHeight > widthDivider ? scaleHeight * metrics.density / 2.0F : scaleHeight * metrics.density) * 0.4F);


        routes = AppData.getInstance().getRoutes();
        for (MapItem m : routes) {
            // Prefetch runs only for routes with id 1 or more while destination routes are loaded;
            // route id n is read from the destination list at n-1. The cache path is built from
            // that route's id and its second photo entry. getImageByName is called only when the
            // file is not already cached.
            String photoCachePath = AppState.getStoragePath() + File.separator + "RESTImageCache" + File.separator;
            if (m.getId() >= 1 && AppData.getInstance().getDestination() != null && AppData.getInstance().getDestination().getRoutes() != null) {
                Route route = AppData.getInstance().getDestination().getRoutes().get(m.getId() - 1);

                String photoname = "route/1/" + route.getId() + "/" + route.getPhoto()[1];
                File photoCached = new File(photoCachePath + File.separator + photoname);
                if (!photoCached.exists()) {
                    AppData.getInstance().getImageByName(photoname);
                }
            }
        }

        if (layoutMode != 1) {
            // mode alternates so each odd item starts a new RouteDouble and the next item fills
            // its second slot. Five routes make three cells, and the last one has only route1 set.
            routeDoubles = new ArrayList<RouteDouble>();
            int mode = 1;

            for (MapItem m : routes) {
                RouteItem ri = new RouteItem(m.getId(), m.getName(), m.getBoard(), m.getImageSet(), 0, 0);
                if (m instanceof RouteInfo) {
                    RouteInfo ri2 = (RouteInfo)m;
                    // Only RouteInfo items carry distance and duration; other map items keep the
                    // zeros given in the constructor.
                    ri.setDistance(ri2.getDistance2());
                    ri.setDuration(ri2.getDuration2());
                }

                if (mode == 1) {
                    RouteDouble rd = new RouteDouble();
                    rd.setRoute1(ri);
                    routeDoubles.add(rd);
                    mode = 2;
                } else {
                    routeDoubles.get(routeDoubles.size() - 1).setRoute2(ri);
                    mode = 1;
                }
            }

            doubleRouteAdapter = new RouteDoubleGridAdapter(this, routeDoubles, imageSize, columnMode, metrics.density);
            routeGridView.setAdapter(doubleRouteAdapter);
        } else {
            // The adapter starts with an empty list and is filled through addAll after it is
            // attached to the grid.
            routeAdapter = new RouteGridAdapter(this, new ArrayList<MapItem>(), imageSize, columnMode, metrics.density);
            routeGridView.setAdapter(routeAdapter);
            routeAdapter.addAll(routes);
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // -1 means no route was requested; any other value is passed straight to openRoute and
            // used there as a list index.
            int route_id = b.getInt("key_route_id", -1);

            if (route_id != -1) {
                openRoute(route_id);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            case 103:
            {
                // Runs for request code 103 whatever resultCode is, so TTS is re-initialized even
                // if the user left the store without installing.
                TextToSpeechHelper.initialize(getApplicationContext());

                break;
            }

            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
