/*
 * Groups one weather result into four separately held parts: hourly data, daily data, metadata and
 * units. The accessors only store and return these references. The names data_1h and data_day,
 * underscores included, appear in both the fields and the accessors.
 */
package com.cyrotia.mtg.model.mobile;

public class Meteo
{
    private MeteoHoursData data_1h;

    private MeteoDaysData data_day;

    private MeteoMetaData metadata;

    private MeteoUnits units;


    public MeteoHoursData getData_1h()
    {
        return data_1h;
    }


    public MeteoDaysData getData_day()
    {
        return data_day;
    }


    public MeteoMetaData getMetadata()
    {
        return metadata;
    }


    public MeteoUnits getUnits()
    {
        return units;
    }


    public void setData_1h(MeteoHoursData data_1h)
    {
        this.data_1h = data_1h;
    }


    public void setData_day(MeteoDaysData data_day)
    {
        this.data_day = data_day;
    }


    public void setMetadata(MeteoMetaData metadata)
    {
        this.metadata = metadata;
    }


    public void setUnits(MeteoUnits units)
    {
        this.units = units;
    }
}
