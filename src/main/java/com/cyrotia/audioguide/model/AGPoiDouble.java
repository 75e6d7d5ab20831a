package com.cyrotia.audioguide.model;

import app.guide.PoiItem;

public class AGPoiDouble {
    // will be null if not used
    private PoiItem agpoi1 = null;
    private PoiItem agpoi2 = null;

    /**
     * Instantiates a new list item.
     *
     * @param agpoi1
     *            the first agpoi
     * @param agpoi2
     *            the second agpoi
     */
    public AGPoiDouble(PoiItem agpoi1, PoiItem agpoi2) {
        // A null argument leaves its slot null, so one list item can hold a single POI. Each
        // non-null one is wrapped in a new PoiItem built from it.
        if (agpoi1 != null)
            this.setAgpoi1(new PoiItem(agpoi1));

        if (agpoi2 != null)
            this.setAgpoi2(new PoiItem(agpoi2));

    }

    public AGPoiDouble() {
    }

    // Getters and Setters
    public PoiItem getAgpoi1() {
        return agpoi1;
    }

    public PoiItem getAgpoi2() {
        return agpoi2;
    }

    public void setAgpoi1(PoiItem agpoi1) {
        this.agpoi1 = agpoi1;
    }

    public void setAgpoi2(PoiItem agpoi2) {
        this.agpoi2 = agpoi2;
    }

}
