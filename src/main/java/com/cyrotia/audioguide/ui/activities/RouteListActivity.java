/*
 * Hosts the route list and reacts to each selection. When the layout contains a detail container,
 * it shows the route in an embedded RouteDetailFragment. Otherwise, clicking the route that
 * AppData already holds as selected opens RouteActivity, and any other route opens
 * RouteDetailActivity. The restoredState field and AppState.instance.pendingLocation block both
 * launches while either is set, and onResume clears them. It may also offer to install Google
 * text-to-speech from the store.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.providers.DestinationDependingObjectsProvider;
import com.cyrotia.audioguide.nuremberg.R;

import dialogs.AlertDialogBuilder;
import app.ui.handlers.RouteDetailFragment;
import app.guide.MapItem;
import logging.Logger2;
import audio.playback.PlaybackController;
import audio.playback.PlaybackQueue;
import app.settings.AppState;
import app.speech.TextToSpeechHelper;

import java.util.Iterator;
import java.util.Map;

public class RouteListActivity extends AGActionBarActivity implements RouteListFragment.OnRouteSelectedListener {

    /**
     * Set in onCreate only when the layout has a detail container; it decides between updating in
     * place and starting a new activity.
     */
    public boolean twoPane;
    public RouteDetailFragment detailFragment;
    /**
     * True from a recreating onCreate until onResume, so a selection that RouteListFragment
     * replays while restoring does not start another screen.
     */
    public boolean restoredState;
    
    @Override
    public void onRouteSelected(String id) {
    	// Each selection first empties the playback queue and skips the current playback, so audio
    	// from the previously shown route stops.
    	PlaybackQueue.getInstance().queue.clear();
    	PlaybackController.getInstance().skip();
        if(twoPane) {
        	MapItem route = null;
        	// Resolve the route by its string id; fall back to the list position
        	try {
                String achtname = null;
                // This reverse lookup scans the string-id-to-integer map for the entry whose value
                // equals the position and keeps the first key found, for example id "2" matching
                // an entry with value 2.
                Iterator it = AppData.getInstance().getRoutesStringIdsToIntegers().entrySet().iterator();
                while(it.hasNext()) {
                    Map.Entry pairs = (Map.Entry)it.next();
                    if(((Integer)pairs.getValue()).equals(Integer.parseInt(id))) {
                        achtname = (String)pairs.getKey();
                        break; 
                    }
                }
                if(achtname != null) {
                    route = AppData.getInstance().getRoute(achtname);
                }
            } catch (Exception e) {
                // Any failure during the lookup leaves route null, so the position fallback below
                // runs.
                route = null;
            }
			if(route == null) {
                // getRoutes() is the same list that RouteListFragment hands to its adapter, so the
                // position indexes the row that was clicked.
                route = AppData.getInstance().getRoutes().get(Integer.parseInt(id));
            }
        	detailFragment.showRoute(route);
        } else {
        	// In single-pane mode the clicked route is compared with the route already selected in
        	// AppData.
        	MapItem route = AppData.getInstance().getSelectedRoute();
        	if(route != null) {
        		MapItem clickedRoute = null;
	        	try {
	                String achtname = null;
	                Iterator it = AppData.getInstance().getRoutesStringIdsToIntegers().entrySet().iterator();
	                while(it.hasNext()) {
	                    Map.Entry pairs = (Map.Entry)it.next();
	                    if(((Integer)pairs.getValue()).equals(Integer.parseInt(id))) {
	                        achtname = (String)pairs.getKey();
	                        break; 
	                    }
	                }
	                if(achtname != null) {
	                    clickedRoute = AppData.getInstance().getRoute(achtname);
	                }
	            } catch (Exception e) {
	                clickedRoute = null;
	            }
				if(clickedRoute == null) {
					clickedRoute = AppData.getInstance().getRoutes().get(Integer.parseInt(id));
	            }
				// Clicking the already-selected route goes straight to the route screen. The flags
				// are cleared and the method returns, so the detail screen is not opened as well.
				if(clickedRoute.getId() == route.getId() && !AppState.instance.pendingLocation && !this.restoredState) {
					startActivity(new Intent(this, RouteActivity.class));
					AppState.instance.pendingLocation = false;
					this.restoredState = false;
					return;
				}
        	}
			// Any other route opens its detail screen, unless a pending location or a restore is
			// in progress.
			if (!AppState.instance.pendingLocation && !this.restoredState) {
				Intent detailIntent = new Intent(this, RouteDetailActivity.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
				AppState.instance.pendingLocation = false;
				this.restoredState = false;
			}
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, which arms the suppression flag
        // for replayed selections.
        this.restoredState = (savedInstanceState != null);
        setContentView(R.layout.activity_route_list);
        Toolbar actionbarToolbar = findViewById(R.id.app_actionbar);
        setSupportActionBar(actionbarToolbar);
        getSupportActionBar().setTitle(DestinationDependingObjectsProvider.getStringByName("app_name_splash_first"));
        getSupportActionBar().setSubtitle(DestinationDependingObjectsProvider.getStringByName("app_name_splash_second"));
        // The detail container exists only in the two-pane layout.
        if (findViewById(R.id.route_detail_container) != null) {
            this.twoPane = true;
            this.detailFragment = new RouteDetailFragment();
            getFragmentManager().beginTransaction().replace(R.id.route_detail_container, this.detailFragment).commit();
            ((RouteListFragment) getFragmentManager().findFragmentById(R.id.route_list)).getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        // The install prompt appears only when the TTS helper is not ready, the Google TTS package
        // is absent and mobile data is connected.
        if (!TextToSpeechHelper.InstanceHolder.instance.isReady() && !AppState.instance.isPackageInstalled("com.google.android.tts") && AppState.isMobileDataConnected()) {
            AlertDialogBuilder.Holder.AlertDialogFactory.createDialogFromFourResIds(this, R.string.attention, R.string.tts_install_text, R.string.dialog_ok, android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Request code 103 is the code that onActivityResult checks.
                        RouteListActivity.this.startActivityForResult(new Intent("android.intent.action.VIEW").setData(Uri.parse("market://details?id=com.google.android.tts")), 103);
                    } catch (ActivityNotFoundException e) {
                        // If no app handles the market link, the error is logged and the dialog
                        // simply closes.
                        Logger2.error("RouteListActivity", "Failed to install Google TTS from Google Play", e);
                    }
                }
            }, null).show();
        }
    }

    @Override
    public void onResume() {
    	super.onResume();
		// Once the activity is visible, both flags are cleared so that later taps by the user
		// navigate normally.
		AppState.instance.pendingLocation = false;
		this.restoredState = false;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 103) {
            // The helper is reinitialized for any resultCode, so an engine installed from the
            // store can be picked up.
            TextToSpeechHelper.initialize(getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
}
