/*
 * Gson-mapped holder with the same shape as CitiesContainer, except that its "list" key holds
 * CountryInfo entries, with an Integer under "rez". The list stays null until it is deserialized
 * or set.
 */
package com.cyrotia.audioguide.data.places;

import app.transport.CountryInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlacesContainer {

    @SerializedName("list")
    @Expose
    private List<CountryInfo> list = null;
    @SerializedName("rez")
    @Expose
    private Integer rez;

    public List<CountryInfo> getList() {
        return list;
    }

    public Integer getRez() {
        return rez;
    }

    public void setList(List<CountryInfo> list) {
        this.list = list;
    }

    public void setRez(Integer rez) {
        this.rez = rez;
    }
}
