/*
 * Pairs a distance in metres with a text form of it for display. The two values are set
 * independently, so nothing keeps the text in step with the number. The no-argument constructor
 * leaves 0 and null.
 */
package com.cyrotia.mtg.model.mobile;

public class Distance
{
    private int inMeters;

    private String humanReadable;


    public Distance()
    {
    }


    public Distance(int inMeters, String humanReadable)
    {
        this.inMeters = inMeters;
        this.humanReadable = humanReadable;
    }


    public String getHumanReadable()
    {
        return humanReadable;
    }


    public int getInMeters()
    {
        return inMeters;
    }


    public void setHumanReadable(String humanReadable)
    {
        this.humanReadable = humanReadable;
    }


    public void setInMeters(int inMeters)
    {
        this.inMeters = inMeters;
    }
}
