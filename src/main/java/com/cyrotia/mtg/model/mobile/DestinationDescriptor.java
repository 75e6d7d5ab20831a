/*
 * Describes one destination for listing and selection. The id, the country id and the location are
 * fixed by the constructor. The name, country details, store links, logo, colour, slug, union,
 * media size and search radius are mutable. compareTo orders instances by country name and then by
 * destination name, ignoring case. toString prints a subset of the fields for logging.
 */
package com.cyrotia.mtg.model.mobile;

import com.cyrotia.mtg.model.misc.Location;

public class DestinationDescriptor implements Comparable<DestinationDescriptor>
{
    private String androidLink;

    private String appPrimaryColor;

    private Location countryLocation;

    private String countryName;

    private int countryZoom;

    private String description;

    private String iosLink;

    /**
     * countryId, id and location are final and have no setters, so the constructor is the only
     * place to give them.
     */
    private final String countryId;

    private final String id;

    private String logo;

    private long mediaSize;

    private String name;

    /**
     * Stays 50 until setRadiusKm replaces it.
     */
    private long radiusKm = 50;

    private String slug;

    private String unionId;

    private String unionName;

    private final Location location;


    /**
     * countryName is not set here and stays null until setCountryName is called, which affects how
     * compareTo orders the instance.
     */
    public DestinationDescriptor(String pId, String pName, String pCountryId, Location pCoordinates)
    {
        this.id = pId;
        this.name = pName;
        this.countryId = pCountryId;
        this.location = pCoordinates;
    }


    @Override
    public int compareTo(DestinationDescriptor pOther)
    {
        // Joins country name and destination name with an underscore, so a single case-insensitive
        // string comparison sorts by country first. For example, "Italy_Rome" comes before
        // "Spain_Madrid". A null name or country name turns into the text "null" through
        // concatenation, so it is sorted as that word instead of throwing.
        String strThis = countryName + "_" + name;
        String strOther = pOther.getCountryName() + "_" + pOther.getName();
        return strThis.compareToIgnoreCase(strOther);
    }


    public String getAndroidLink()
    {
        return androidLink;
    }


    public String getAppPrimaryColor()
    {
        return appPrimaryColor;
    }


    public String getCountryId()
    {
        return countryId;
    }


    public Location getCountryLocation()
    {
        return countryLocation;
    }


    public String getCountryName()
    {
        return countryName;
    }


    public int getCountryZoom()
    {
        return countryZoom;
    }


    public String getDescription()
    {
        return description;
    }


    public String getId()
    {
        return id;
    }


    public String getIosLink()
    {
        return iosLink;
    }


    public Location getLocation()
    {
        return location;
    }


    public String getLogo()
    {
        return logo;
    }


    public long getMediaSize()
    {
        return mediaSize;
    }


    public String getName()
    {
        return name;
    }


    public long getRadiusKm()
    {
        return radiusKm;
    }


    public String getSlug()
    {
        return slug;
    }


    public String getUnionId()
    {
        return unionId;
    }


    public String getUnionName()
    {
        return unionName;
    }


    public void setAndroidLink(String androidLink)
    {
        this.androidLink = androidLink;
    }


    public void setAppPrimaryColor(String pAppPrimaryColor)
    {
        appPrimaryColor = pAppPrimaryColor;
    }


    public void setCountryLocation(Location countryLocation)
    {
        this.countryLocation = countryLocation;
    }


    public void setCountryName(String pCountryName)
    {
        countryName = pCountryName;
    }


    public void setCountryZoom(int countryZoom)
    {
        this.countryZoom = countryZoom;
    }


    public void setDescription(String description)
    {
        this.description = description;
    }


    public void setIosLink(String iosLink)
    {
        this.iosLink = iosLink;
    }


    public void setLogo(String logo)
    {
        this.logo = logo;
    }


    public void setMediaSize(long mediaSize)
    {
        this.mediaSize = mediaSize;
    }


    public void setName(String name)
    {
        this.name = name;
    }


    public void setRadiusKm(long pRadiusKm)
    {
        this.radiusKm = pRadiusKm;
    }


    public void setSlug(String slug)
    {
        this.slug = slug;
    }


    public void setUnionId(String unionId)
    {
        this.unionId = unionId;
    }


    public void setUnionName(String unionName)
    {
        this.unionName = unionName;
    }


    @Override
    public String toString()
    {
        // Leaves out the store links, description, country location and zoom, union fields and
        // radius.
        StringBuilder sb = new StringBuilder();
        sb.append("id = ");
        sb.append(id);
        sb.append(", ");
        sb.append("name = ");
        sb.append(name);
        sb.append(", ");
        sb.append("countryId = ");
        sb.append(countryId);
        sb.append(", ");
        sb.append("location = ");
        sb.append(location);
        sb.append(", ");
        sb.append("logo = ");
        sb.append(logo);
        sb.append(", ");
        sb.append("appPrimaryColor = ");
        sb.append(appPrimaryColor);
        sb.append(", ");
        sb.append("countryName = ");
        sb.append(countryName);
        sb.append(", ");
        sb.append("slug = ");
        sb.append(slug);
        sb.append(", ");
        sb.append("mediaSize = ");
        sb.append(mediaSize);
        return sb.toString();
    }
}
