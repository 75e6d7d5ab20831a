package com.cyrotia.audioguide.model;

/**
 * A list item holding either 2 reduced POIs, or only 1.
 */
public class AGPoiDoubleReduced {
    // will be null if not used
    private AGPoiReduced agpoi1 = null;
    private AGPoiReduced agpoi2 = null;

    /**
     * Instantiates a new list item.
     *
     * @param agpoi1
     *            the first agpoi
     * @param agpoi2
     *            the second agpoi
     */
    public AGPoiDoubleReduced(AGPoiReduced agpoi1, AGPoiReduced agpoi2) {
        // A null argument leaves its slot empty. The copy constructor used here shares the same
        // PoiReduced, but the copy starts with distance -1, VIEW_TYPE_ITEM and no cached images.
        if (agpoi1 != null)
            this.setAgpoi1(new AGPoiReduced(agpoi1));

        if (agpoi2 != null)
            this.setAgpoi2(new AGPoiReduced(agpoi2));

    }

    public AGPoiDoubleReduced() {
    }

    // Getters and Setters
    public AGPoiReduced getAgpoi1() {
        return agpoi1;
    }

    public AGPoiReduced getAgpoi2() {
        return agpoi2;
    }

    public void setAgpoi1(AGPoiReduced agpoi1) {
        this.agpoi1 = agpoi1;
    }

    public void setAgpoi2(AGPoiReduced agpoi2) {
        this.agpoi2 = agpoi2;
    }

}
