/*
 * Pairs up to two routes for one list row. The constructor builds a new RouteItem for each
 * non-null argument from its id, name, board, image, getDistance2 and getDuration2 values, and
 * leaves a slot null when its argument is null.
 */
package com.cyrotia.audioguide.model;

import app.guide.RouteItem;

public class RouteDouble {
    // will be null if not used


    private RouteItem route1 = null;
    private RouteItem route2 = null;

    public RouteDouble(RouteItem route1, RouteItem route2) {
        if (route1 != null)
            this.setRoute1(new RouteItem(route1.id,route1.name,route1.board,route1.image,route1.getDistance2(),route1.getDuration2()));
        if (route2 != null)
            this.setRoute2(new RouteItem(route2.id,route2.name,route2.board,route2.image,route2.getDistance2(),route2.getDuration2()));




    }
    public RouteDouble() {
    }

    public RouteItem getRoute1() {
        return route1;
    }

    public RouteItem getRoute2() {
        return route2;
    }

    public void setRoute1(RouteItem route1) {
        this.route1 = route1;
    }

    public void setRoute2(RouteItem route2) {
        this.route2 = route2;
    }
}
