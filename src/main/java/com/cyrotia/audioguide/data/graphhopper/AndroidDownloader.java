package com.cyrotia.audioguide.data.graphhopper;

import com.graphhopper.util.Downloader;

// graphhopper downloader with special User-Agent
public class AndroidDownloader extends Downloader
{
    /**
     * The string passed to super is the User-Agent value.
     */
    public AndroidDownloader()
    {
        super("GraphHopper Android");
    }

}
