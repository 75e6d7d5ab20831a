/*
 * A card for one hotel node that opens that node when tapped. setNode stores the id, looks the
 * node up in AppData, shows its name and main-image icon, and collapses the service image,
 * description, go-to card and question mark. It then attaches the same handler to the row and the
 * go-to card. The static handleClick debounces by lastClickTime, resolves the node again and opens
 * it through the hosting AGActionBarActivity, so the view's context must be that activity.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.MediaPathHelper;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;

import java.util.HashMap;

import ads.AdvertisementManager;

public class BeaconNodeView extends LinearLayout {

    public ImageView iconImage;
    public TextView titleText;
    public TextView descriptionText;
    public ImageView serviceImage;

    public String nodeId;
    /**
     * Kept so handleClick can cast it to AGActionBarActivity when opening a node.
     */
    public Context context;
    public CardView goToServiceCard;
    public LinearLayout mainLayout;
    public ImageView questionIcon;
    public FrameLayout questionMarkLayout;
    /**
     * Elapsed-realtime milliseconds of the last accepted click; zero until the first one.
     */
    public long lastClickTime;

    public BeaconNodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_beacon_node_view, this);
        if (isInEditMode()) return;
        mainLayout = (LinearLayout) findViewById(R.id.main_LL);
        LinearLayout headerLayout = findViewById(R.id.header_LL);
        questionMarkLayout = findViewById(R.id.question_mark_FL);
        titleText = findViewById(R.id.serviceTitleText);
        descriptionText = findViewById(R.id.serviceDescription);
        // The icon id is read from the Firebase library's R class, not the app's.
        iconImage = findViewById(com.google.firebase.R.id.icon);
        serviceImage = findViewById(R.id.serviceImage);
        questionIcon = findViewById(R.id.questionIcon);
        ImageView chevronIcon = findViewById(R.id.chevronIcon);
        chevronIcon = findViewById(R.id.chevronIcon);
        goToServiceCard = findViewById(R.id.go_to_service_CV);
    }

    public void setNode(String currentNodeId) {
        // The id is stored before the lookup, so for an unknown node the view keeps its old
        // content but clicks use the new id.
        this.nodeId = currentNodeId;
        IHotelNode node = AppData.getInstance().getNodeById(currentNodeId);
        if(node == null) {
            return;
        }
        this.setVisibility(VISIBLE);
        serviceImage.setImageDrawable(null);
        // Height 0 and GONE below keep the service image from taking any space.
        serviceImage.getLayoutParams().height = 0;

        // Takes the first main image of the node, which must be a NodeDocWrapper; an empty image
        // array throws here.
        String mainImagePath =  MediaPathHelper.getFullImagePath(((NodeDocWrapper) node).getMainImages()[0]);
        iconImage.setImageDrawable(AppData.getInstance()
                .getImageByName(mainImagePath,iconImage));

        titleText.setText(node.getName());
        questionIcon.setImageResource(R.drawable.question_7);
        serviceImage.setVisibility(GONE);
        descriptionText.setVisibility(GONE);
        goToServiceCard.setVisibility(GONE);
        questionMarkLayout.setVisibility(INVISIBLE);

        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Below Android 6.0 (API 23) the shared click animation is started by hand before
                // the click is handled.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                    mainLayout.startAnimation(AGActionBarActivity.clickAnimation);
                }
                handleClick(BeaconNodeView.this, v);
            }
        });

        goToServiceCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(BeaconNodeView.this, v);
            }
        });
    }

    // Opens the view's node; clicks within one second of the previous one are ignored.
    public static void handleClick(BeaconNodeView view, View clickedView) {
        String currentNodeId = view.nodeId;
        // The window check runs before the id check, so a click on a view without an id still
        // restarts the window. Example: clicks at 5000 and 5800 ms differ by 800, so the second is
        // dropped; one at 6001 differs by 1001 and passes.
        long timeNow = SystemClock.elapsedRealtime();
        if (timeNow - view.lastClickTime > 1000) {
            view.lastClickTime = timeNow;
        } else {
            return;
        }

        if (currentNodeId == null || currentNodeId.isEmpty()) return;
        Node selectedNode = AppData.getInstance().getNodeById(currentNodeId);

        if (selectedNode != null) {
            // Nodes with a location become the current subdestination here, which also makes the
            // offers test below false for them.
            if (selectedNode.getLocation() != null) {
                AppData.getInstance().setCurrentSubdestinationId(currentNodeId);
            }

            HashMap<String, Object> params = new HashMap<String, Object>();
            HashMap<String, Object> nodeParams = new HashMap<String, Object>();
            // A node without params gets an empty map; the separate params map goes only to the
            // attachment activity.
            if (selectedNode.getParams() == null) {
                selectedNode.setParams(nodeParams);
            }

            if (selectedNode.isFromAttachment()) {
                params.put("nodeId", selectedNode.getId());
                params.put("documentNumber", "0");
                params.put("activityTitle", selectedNode.getName());
                ((AGActionBarActivity) view.context).openActivity(".hotels.HotelInfoInformationActivity", params);
            } else {
                // The offers root is swapped for a generated offers node only when a different
                // subdestination is current, which needs the offers root to have no location of
                // its own and another node to have been chosen earlier.
                if (selectedNode.getId().equals(
                        AppData.getInstance().getOffersRootNodeId())
                        && AppData.getInstance().getCurrentSubdestinationId() != null
                        && !AppData.getInstance()
                        .getCurrentSubdestinationId()
                        .equals(currentNodeId)) {
                    selectedNode = AdvertisementManager.getInstance()
                            .createOffersNode(selectedNode);
                }
                ((AGActionBarActivity) view.context).openNode(selectedNode);
            }
            ((AGActionBarActivity) view.context).overridePendingTransition(
                    R.anim.move_in, R.anim.move_out);
            // Set on both paths, once the node was found.
            AppData.getInstance().setBeaconsChildActive(true);
        }
    }
}
