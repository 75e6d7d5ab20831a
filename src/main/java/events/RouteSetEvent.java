/*
 * An event that carries one RouteInfo, fixed when it is constructed.
 */
package events;

import app.event.Event2;
import app.guide.RouteInfo;

public class RouteSetEvent implements Event2 {
    public final RouteInfo route;

    public RouteSetEvent(RouteInfo route) {
        this.route = route;
    }
}
