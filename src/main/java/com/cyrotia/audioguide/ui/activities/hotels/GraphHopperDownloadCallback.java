/*
 * Area-selection callback for the remote map list. It sets or clears the activity's selectedFile,
 * then opens the chosen area.
 */
package com.cyrotia.audioguide.ui.activities.hotels;


import java.io.File;

public class GraphHopperDownloadCallback implements HotelInfoGraphHopperActivity.AreaSelectedListener {

    public final MapListDownloadTask owner;

    public GraphHopperDownloadCallback(MapListDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onAreaSelected(String ghRegion, String fileDownloaded) {
        // keep the file only while the area is not present locally in either format
        if(fileDownloaded!=null
                && !new File(owner.activity.mapsFolder, ghRegion + "_" + "13" + ".ghz").exists()
                && !new File(owner.activity.mapsFolder, ghRegion + "_" + "13" + "-gh").exists())
            owner.activity.selectedFile = fileDownloaded;
        else
            owner.activity.selectedFile = null;
        // openArea runs in both branches, after selectedFile is set. For region "x", the files
        // checked are x_13.ghz and x_13-gh in mapsFolder.
        HotelInfoGraphHopperActivity.openArea(owner.activity, ghRegion);
    }
    
}
