/*
 * Pairs a duration in seconds with a text form of it for display. The two values are set
 * independently, so nothing keeps the text in step with the number. The no-argument constructor
 * leaves 0 and null.
 */
package com.cyrotia.mtg.model.mobile;

public class Duration
{
    private String humanReadable;

    private int inSeconds;


    public Duration()
    {
    }


    public Duration(int inSeconds, String humanReadable)
    {
        this.inSeconds = inSeconds;
        this.humanReadable = humanReadable;
    }


    public String getHumanReadable()
    {
        return humanReadable;
    }


    public int getInSeconds()
    {
        return inSeconds;
    }


    public void setHumanReadable(String humanReadable)
    {
        this.humanReadable = humanReadable;
    }


    public void setInSeconds(int inSeconds)
    {
        this.inSeconds = inSeconds;
    }
}
