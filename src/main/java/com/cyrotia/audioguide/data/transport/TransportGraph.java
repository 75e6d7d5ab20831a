package com.cyrotia.audioguide.data.transport;

/**
 * A public-transport answer: the plan with its itineraries.
 */
public class TransportGraph {
    private Plan plan;

    public Plan getPlan() {
        return plan;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }
}
