/*
 * Gson-mapped holder for a response that carries a list of City objects under "list" and an
 * Integer under "rez". The list stays null until it is deserialized or set.
 */
package com.cyrotia.audioguide.data.places;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CitiesContainer {

    @SerializedName("list")
    @Expose
    private List<City> list = null;
    @SerializedName("rez")
    @Expose
    private Integer rez;

    public List<City> getList() {
        return list;
    }

    public Integer getRez() {
        return rez;
    }

    public void setList(List<City> list) {
        this.list = list;
    }

    public void setRez(Integer rez) {
        this.rez = rez;
    }
}
