/*
 * Plain holder for a destination's name, a primary colour string and an array of logo strings,
 * with getters and setters only.
 */
package com.cyrotia.audioguide.data.couch.data;

public class DestinationMainInfo {
    private String appPrimarycolor;
    private String[] logo;
    private String name;

    public String getAppPrimarycolor() {
        return appPrimarycolor;
    }

    /**
     * Returns the stored array itself, so changes to its elements show up in this object.
     */
    public String[] getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public void setAppPrimarycolor(String appPrimarycolor) {
        this.appPrimarycolor = appPrimarycolor;
    }

    public void setLogo(String[] logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

}
