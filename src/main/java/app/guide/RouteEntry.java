package app.guide;

import com.cyrotia.mtg.model.mobile.Route;

/**
 * 
 * Holder of a route and its index. 
 * 
 *
 */
public class RouteEntry {
	
    /**
     * Both fields keep their defaults until a caller sets them.
     */
    public Route route;
    
    public int index;
    
}
