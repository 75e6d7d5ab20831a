/*
 * Describes one map area: its bounding box, centre, radius, zoom range, backing file, flags for
 * gzip, inversion and online or offline transport, and a map of named bounding boxes for route
 * finding. The flags, defaultOverzoom and the route-finding map are public fields and also have
 * accessors, so code can read or write them either way.
 */
package com.cyrotia.mtg.model.mobile;

import java.util.HashMap;
import java.util.Map;

public class MapArea
{
    private BoundingBox boundingBox;

    private double centerLat;

    private double centerLng;

    public int defaultOverzoom;

    private String file;

    public boolean gzip;

    public boolean inverted;

    /**
     * A boxed Integer, so a zoom bound can be left unset as null, unlike the int fields, which
     * default to 0. Code that unboxes getMaxZoom or getMinZoom into an int must handle null.
     */
    private Integer maxZoom;

    private Integer minZoom;

    public boolean offlineTransport;

    public boolean onlineTransport;

    private int radius;

    /**
     * Starts as an empty HashMap, so a new instance returns a usable map. setRouteFindingAreas or
     * direct assignment can still replace it, including with null.
     */
    public Map<String, BoundingBox> routeFindingAreas = new HashMap<>();


    public MapArea()
    {
    }


    /**
     * Sets only the box, the zoom range and the file. Centre, radius and overzoom stay 0, the
     * flags stay false and routeFindingAreas stays empty.
     */
    public MapArea(BoundingBox boundingBox, Integer minZoom, Integer maxZoom, String file)
    {
        this.boundingBox = boundingBox;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.file = file;
    }


    public BoundingBox getBoundingBox()
    {
        return boundingBox;
    }


    public double getCenterLat()
    {
        return centerLat;
    }


    public double getCenterLng()
    {
        return centerLng;
    }


    public int getDefaultOverzoom()
    {
        return defaultOverzoom;
    }


    public String getFile()
    {
        return file;
    }


    public Integer getMaxZoom()
    {
        return maxZoom;
    }


    public Integer getMinZoom()
    {
        return minZoom;
    }


    public int getRadius()
    {
        return radius;
    }


    public Map<String, BoundingBox> getRouteFindingAreas()
    {
        return routeFindingAreas;
    }


    public boolean isGzip()
    {
        return gzip;
    }


    public boolean isInverted()
    {
        return inverted;
    }


    public boolean isOfflineTransport()
    {
        return offlineTransport;
    }


    public boolean isOnlineTransport()
    {
        return onlineTransport;
    }


    public void setBoundingBox(BoundingBox pBoundingBox)
    {
        boundingBox = pBoundingBox;
    }


    public void setCenterLat(double centerLat)
    {
        this.centerLat = centerLat;
    }


    public void setCenterLng(double centerLng)
    {
        this.centerLng = centerLng;
    }


    public void setDefaultOverzoom(int defaultOverzoom)
    {
        this.defaultOverzoom = defaultOverzoom;
    }


    public void setFile(String pDestinationMapId)
    {
        file = pDestinationMapId;
    }


    public void setGzip(boolean gzip)
    {
        this.gzip = gzip;
    }


    public void setInverted(boolean inverted)
    {
        this.inverted = inverted;
    }


    public void setMaxZoom(Integer maxZoom)
    {
        this.maxZoom = maxZoom;
    }


    public void setMinZoom(Integer minZoom)
    {
        this.minZoom = minZoom;
    }


    public void setOfflineTransport(boolean offlineTransport)
    {
        this.offlineTransport = offlineTransport;
    }


    public void setOnlineTransport(boolean onlineTransport)
    {
        this.onlineTransport = onlineTransport;
    }


    public void setRadius(int pRadius)
    {
        radius = pRadius;
    }


    public void setRouteFindingAreas(Map<String, BoundingBox> routeFindingAreas)
    {
        this.routeFindingAreas = routeFindingAreas;
    }
}
