/*
 * Plain holder for the state of a filter pass: the matched items, the search word, a POI count
 * kept as text, a map of integer pairs and a flag. Each setter stores the given reference as is,
 * with no copy or check. Every getter returns null, or false for the flag, until its setter runs.
 */
package com.cyrotia.audioguide.data;

import java.util.List;
import java.util.Map;

import app.filter.FilterItem;

public class FilterWrapper {

    private List<FilterItem> listOfItems;
    private String searchWord;
    private String nbrPOIFiltered;
    private Map<Integer, Integer> sortedDistanceMap;
    private boolean latchIsIntersect;

    public List<FilterItem> getListOfItems() {
        return listOfItems;
    }

    public String getNbrPOIFiltered() {
        return nbrPOIFiltered;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public Map<Integer, Integer> getSortedDistanceMap() {
        return sortedDistanceMap;
    }

    public boolean isLatchIsIntersect() {
        return latchIsIntersect;
    }

    public void setLatchIsIntersect(boolean latchIsIntersect) {
        this.latchIsIntersect = latchIsIntersect;
    }

    public void setListOfItems(List<FilterItem> listOfItems) {
        this.listOfItems = listOfItems;
    }

    public void setNbrPOIFiltered(String nbrPOIFiltered) {
        this.nbrPOIFiltered = nbrPOIFiltered;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public void setSortedDistanceMap(Map<Integer, Integer> sortedDistanceMap) {
        this.sortedDistanceMap = sortedDistanceMap;
    }
}
