/*
 * Accumulates display and interaction figures for one advertisement: how often the ad and its
 * details were shown, how often it was clicked, total time spent on each, and when each was last
 * shown. Callers bump the counters with the increment and add methods as events happen. The
 * setters overwrite a value outright, for example when a saved record is restored. The single-id
 * constructor and setCampaignId keep the ad id and the campaign id equal, and the poi/partner
 * constructor sets both to empty strings.
 */
package com.cyrotia.mtg.model.mobile;

public class AdvertisementStatistic
{
    /**
     * advertisement id
     */
    private String adId;

    /**
     * advertisement campaign id
     */
    private String campaignId;

    private int clickAdNumber;

    private long date;

    private long lastTimeAdDetailsShown;

    private long lastTimeAdShown;

    private boolean paid;

    /**
     * Partner id
     */
    private String partnerId;

    private String poiId;

    private int showAdDetailsNumber;

    private int showAdNumber;

    private String stayId;

    private int stayType;

    private long totalAdDetailsTime;

    private long totalAdTime;


    public AdvertisementStatistic()
    {
    }


    /**
     * Stores the single argument as both adId and campaignId, the same pairing that setCampaignId
     * keeps. The counters and totals start at zero.
     */
    public AdvertisementStatistic(String pAdCampaignId)
    {
        adId = pAdCampaignId;
        campaignId = pAdCampaignId;
    }


    /**
     * Sets both ids to empty strings instead of leaving them null, so the id getters return
     * non-null values for records built this way. stayId stays null and every counter starts at
     * zero.
     */
    public AdvertisementStatistic(String poiId, String partnerId)
    {
        this.poiId = poiId;
        this.partnerId = partnerId;
        adId = "";
        campaignId = "";
    }


    /**
     * Adds to the running total instead of replacing it. A negative argument lowers the total.
     */
    public void addTotalAdDetailsTime(long time)
    {
        totalAdDetailsTime += time;
    }


    /**
     * Works like addTotalAdDetailsTime, for the ad itself. On a fresh instance, calls with 1500
     * and then 2500 leave totalAdTime at 4000.
     */
    public void addTotalAdTime(long time)
    {
        this.totalAdTime += time;
    }


    public String getAdId()
    {
        return adId;
    }


    public String getCampaignId()
    {
        return campaignId;
    }


    public int getClickAdNumber()
    {
        return clickAdNumber;
    }


    public long getDate()
    {
        return date;
    }


    public long getLastTimeAdDetailsShown()
    {
        return lastTimeAdDetailsShown;
    }


    public long getLastTimeAdShown()
    {
        return lastTimeAdShown;
    }


    public String getPartnerId()
    {
        return partnerId;
    }


    public String getPoiId()
    {
        return poiId;
    }


    public int getShowAdDetailsNumber()
    {
        return showAdDetailsNumber;
    }


    public int getShowAdNumber()
    {
        return showAdNumber;
    }


    public String getStayId()
    {
        return stayId;
    }


    public int getStayType()
    {
        return stayType;
    }


    public long getTotalAdDetailsTime()
    {
        return totalAdDetailsTime;
    }


    public long getTotalAdTime()
    {
        return totalAdTime;
    }


    /**
     * Each call adds one to the int counter, which wraps to a negative value past
     * Integer.MAX_VALUE. setClickAdNumber can reset it directly.
     */
    public void incrementClickAdNumber()
    {
        clickAdNumber++;
    }


    public void incrementShowAdDetailsNumber()
    {
        showAdDetailsNumber++;
    }


    public void incrementShowAdNumber()
    {
        showAdNumber++;
    }


    public boolean isPaid()
    {
        return paid;
    }


    /**
     * Also overwrites adId with the same value, because there is no separate adId setter. After
     * setCampaignId("c7"), both getAdId and getCampaignId return "c7".
     */
    public void setCampaignId(String campaignId)
    {
        this.campaignId = campaignId;
        adId = campaignId;
    }


    public void setClickAdNumber(int pClickAdNumber)
    {
        clickAdNumber = pClickAdNumber;
    }


    public void setDate(long date)
    {
        this.date = date;
    }


    public void setLastTimeAdDetailsShown(long lastTimeAdDetailsShown)
    {
        this.lastTimeAdDetailsShown = lastTimeAdDetailsShown;
    }


    public void setLastTimeAdShown(long lastTimeAdShown)
    {
        this.lastTimeAdShown = lastTimeAdShown;
    }


    public void setPaid(boolean paid)
    {
        this.paid = paid;
    }


    public void setPartnerId(String partnerId)
    {
        this.partnerId = partnerId;
    }


    public void setPoiId(String poiId)
    {
        this.poiId = poiId;
    }


    public void setShowAdDetailsNumber(int showAdDetailsNumber)
    {
        this.showAdDetailsNumber = showAdDetailsNumber;
    }


    public void setShowAdNumber(int showAdNumber)
    {
        this.showAdNumber = showAdNumber;
    }


    public void setStayId(String stayId)
    {
        this.stayId = stayId;
    }


    public void setStayType(int stayType)
    {
        this.stayType = stayType;
    }


    public void setTotalAdDetailsTime(long totalAdDetailsTime)
    {
        this.totalAdDetailsTime = totalAdDetailsTime;
    }


    public void setTotalAdTime(long totalAdTime)
    {
        this.totalAdTime = totalAdTime;
    }
}
