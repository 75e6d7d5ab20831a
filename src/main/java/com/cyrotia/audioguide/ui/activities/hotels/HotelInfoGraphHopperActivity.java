/*
 * Builds its screen in code: two button and spinner pairs above a map view. Local area names come
 * from the storage folder, as filtered by GhzFileFilter, and the Remote button starts
 * MapListDownloadTask for the remote list. A choice goes through an AreaSelectedListener. openArea
 * then loads the area's -gh folder, or first starts MapDownloadTask when selectedFile names a file
 * that is not yet unpacked. Once a graph is loaded, calcPath hands the coordinates to
 * RouteCalculationTask, one calculation at a time.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.graphhopper.GraphHopper;
import com.graphhopper.config.Profile;

import com.cyrotia.audioguide.ui.components.VtmMapView;

import org.oscim.layers.vector.PathLayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.settings.AppState;
import logging.Logger2;

/**
 * Offline foot routing on one GraphHopper area: an area is chosen from the local maps folder or
 * from the remote list (fileListUrl, files under downloadBaseUrl, both given by the starting
 * intent), downloaded if needed, loaded, and routes are drawn on the map by RouteCalculationTask.
 */
public class HotelInfoGraphHopperActivity extends Activity {

    /**
     * ghRegion is the area name; fileDownloaded is the remote URL, or null for a local area.
     */
    public interface AreaSelectedListener {
        void onAreaSelected(String ghRegion, String fileDownloaded);
    }

    public GraphHopper hopper;
    public VtmMapView mapView;
    public PathLayer pathLayer;
    /**
     * Volatile so that a change made on another thread is seen by calcPath; calcPath sets it but
     * never clears it, and while it stays true new requests are dropped.
     */
    public volatile boolean isCalculating;
    public File mapsFolder;
    /**
     * A URL to download, or null; openArea only downloads when this is set and the area folder is
     * missing.
     */
    public String selectedFile;
    public String currentArea;
    public String downloadURL;
    public String fileListUrl;
    public String downloadBaseUrl;
    public Button localButton;
    public Spinner localSpinner;
    public Button remoteButton;
    public Spinner remoteSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileListUrl = getIntent().getStringExtra("fileListUrl");
        downloadBaseUrl = getIntent().getStringExtra("downloadBaseUrl");
        mapsFolder = new File(AppState.getStoragePath());
        mapsFolder.mkdirs();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        localButton = new Button(this);
        localButton.setText("Local");
        localSpinner = new Spinner(this);
        remoteButton = new Button(this);
        remoteButton.setText("Remote");
        remoteSpinner = new Spinner(this);
        mapView = new VtmMapView(this);
        root.addView(localButton);
        root.addView(localSpinner);
        root.addView(remoteButton);
        root.addView(remoteSpinner);
        root.addView(mapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        // list returns null when the folder cannot be read, and that is treated as no local areas.
        String[] names = mapsFolder.list(new GhzFileFilter(this));
        List<String> local = new ArrayList<>();
        for (String name : names == null ? new String[0] : names) {
            // Both berlin_13.ghz and berlin_13-gh stand for the area "berlin".
            local.add(name.replace("_13.ghz", "").replace("_13-gh", ""));
        }
        // With no local area, the Local button gets no click listener at all.
        if (!local.isEmpty()) {
            showAreaChooser(localButton, localSpinner, local, new GraphHopperCallbackForwarder(this));
        }
        remoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MapListDownloadTask(HotelInfoGraphHopperActivity.this).execute();
            }
        });
    }

    /**
     * Fills the spinner with the items; the button reports the item shown, or null for none.
     */
    public void showAreaChooser(Button button, final Spinner spinner, final List<String> items, final AreaSelectedListener listener) {
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object item = spinner.getSelectedItem();
                if (item == null) {
                    return;
                }
                String name = item.toString();
                // A remote item is a URL; its area is the file name without "_13.ghz".
                String area = name.substring(name.lastIndexOf('/') + 1).replace("_13.ghz", "").replace(".ghz", "");
                // Local items are bare names such as "berlin", left unchanged above and reported
                // with a null URL; a remote ".../berlin_13.ghz" gives "berlin" together with the
                // URL.
                listener.onAreaSelected(area, name.startsWith("http") ? name : null);
            }
        });
    }

    /**
     * Loads the area's graph, downloading it first when selectedFile names a download.
     */
    public static void openArea(HotelInfoGraphHopperActivity activity, String area) {
        activity.currentArea = area;
        File areaFolder = new File(activity.mapsFolder, area + "_13-gh");
        // An unpacked folder wins over a pending download, so an area already on disk is never
        // fetched again.
        if (activity.selectedFile == null || areaFolder.exists()) {
            activity.loadMap(areaFolder);
            return;
        }
        activity.downloadURL = activity.selectedFile;
        // The horizontal dialog stays open while MapDownloadTask runs; the task receives it
        // together with the target folder.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Downloading and uncompressing " + activity.downloadURL);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.show();
        new MapDownloadTask(activity, dialog, areaFolder).execute();
    }

    public void loadMap(File areaFolder) {
        logUser("loading graph " + areaFolder.getName());
        GraphHopper graph = new GraphHopper().forMobile();
        graph.setProfiles(Arrays.asList(new Profile("foot").setVehicle("foot").setWeighting("fastest")));
        try {
            // load returns false when the folder holds no usable graph; hopper is assigned only on
            // success, so a failed load keeps any earlier graph.
            if (graph.load(areaFolder.getAbsolutePath())) {
                hopper = graph;
                logUser("graph loaded, nodes: " + graph.getGraphHopperStorage().getNodes());
            } else {
                showError("No graph in " + areaFolder.getName());
            }
        } catch (Exception e) {
            showError("Could not load the graph: " + e.getMessage());
        }
    }

    /**
     * Starts a route calculation unless one is running or no graph is loaded.
     */
    public void calcPath(double fromLat, double fromLon, double toLat, double toLon) {
        if (hopper == null || isCalculating) {
            return;
        }
        isCalculating = true;
        // The previous route is taken off the map before the new calculation starts.
        if (pathLayer != null) {
            mapView.map.layers().remove(pathLayer);
        }
        new RouteCalculationTask(this, fromLat, fromLon, toLat, toLon).execute();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Errors and progress messages both go to the log and to a long toast; only the log level
     * differs.
     */
    public void showError(String message) {
        Logger2.error("GraphHopperActivity", message);
        showMessage(message);
    }

    public void logUser(String message) {
        Logger2.log("GraphHopperActivity", message);
        showMessage(message);
    }
}
