/*
 * Routes a request to a content screen and then closes itself. A node id that resolves to a node
 * goes to openNode. Otherwise, a POI id opens the business or standard POI screen, depending on
 * the POI's view type. With no usable node id and no POI id, only a toast is shown.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.guide.PoiItem;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiViewType;

/**
 * Opens the node or the POI given in the intent extras, then finishes.
 */
public class BeaconActivity extends AGActionBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon);

        // Records in the shared app data that this activity is running.
        AppData.getInstance().setSingleBeaconActivityRunning(true);

        Bundle extras = getIntent().getExtras();
        String nodeId = null;
        String poiId = null;
        if (extras != null) {
            nodeId = extras.getString("nodeId");
            poiId = extras.getString("poiId");
        }
        Node node;

        // The node takes priority; an unknown node id falls through to the POI branch.
        if (nodeId != null && (node = AppData.getInstance().getNodeById(nodeId)) != null) {
            openNode(node);
        } else if (poiId != null) {
            PoiItem poiItem = AppData.getInstance().getPoiById(poiId);
            // A POI id with no matching item shows nothing and just finishes.
            if (poiItem != null) {
                Bundle bundle = new Bundle();
                Intent intent;

                PoiViewType type = poiItem.getViewType();
                if (type != null && type.equals(PoiViewType.business)) {
                    intent = new Intent(this, HotelInfoPOIBusinessActivity.class);
                } else {
                    intent = new Intent(this, HotelInfoPOIActivity.class);
                }
                bundle.putString("poiId", poiId);
                bundle.putString("activityTitle", poiItem.getTitle());
                // The inherited backgroundNodeId is passed along to the POI screen.
                bundle.putString("backgroundNodeId", backgroundNodeId);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.move_in, R.anim.move_out);
            }
        } else {
            Toast.makeText(this, R.string.error_nopoi, Toast.LENGTH_LONG).show();
        }
        // Reached on every path, so this screen never stays on the back stack.
        finish();
    }
}
