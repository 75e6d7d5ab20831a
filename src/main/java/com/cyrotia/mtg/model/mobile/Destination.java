/*
 * Holds a whole destination as loaded for the app: name, language, logo and colour, centre point,
 * map areas, routes, points of interest and a node map keyed by id. getMaps, getNodes, getPoints
 * and getRoutes create an empty collection on first use, so callers can add to them without a null
 * check. The setters store whatever is passed, including null. checkDestinationSanity checks that
 * every poi id named by a route's waypoints is declared in the points list. It logs each problem
 * through the shared logger and folds it into a bit flag.
 */
package com.cyrotia.mtg.model.mobile;

import com.cyrotia.mtg.codec.IDaLogger;
import com.cyrotia.mtg.codec.LoggerObtainer;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.StructureNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class Destination
{
    private static final String TAG = "Destination";

    public static IDaLogger logger = LoggerObtainer.getLogger();

    private String appPrimaryColor;

    private StructureNode cityRootNode;

    private LatLng destCenter;

    private String language;

    private String[] logo;

    private Map<String, int[]> logoDimensions;

    private List<MapArea> maps;

    private String name;

    private Map<String, Node> nodes;

    private List<Poi> points;

    private boolean pushEnabled;

    private String rootNodeId;

    private List<Route> routes;


    /**
     * Goes through getPoints(), so the list is created when the field is still null on a fresh
     * instance.
     */
    public void addPoint(Poi pPoi)
    {
        getPoints().add(pPoi);
    }


    public void addPoints(List<Poi> aPoints)
    {
        getPoints().addAll(aPoints);
    }


    /**
     * @return true if destination has no errors - otherwise - false
     */
    public boolean checkDestinationSanity()
    {
        // Collects the poi ids named by the waypoints of all routes. The set later shrinks to the
        // ids that have no matching declared point.
        Set<String> knownPointIds = new HashSet<>();
        // Bit flags for the problems found: 1 means points are declared but no waypoint names a
        // poi, 2 means the routes list is null, 4 means a route's waypoint list is null, and 8
        // means waypoint pois are missing from the points list. OR-ing records each kind once, so
        // two routes with null waypoints still give just 4, and any set bit makes the result
        // false.
        int errors = 0;
        // Reads the field directly instead of calling getRoutes. A null routes field is therefore
        // reported with flag 2 rather than silently replaced by an empty list.
        List<Route> routesList = routes;
        if (routesList != null)
        {
            for (Route r : routesList)
            {
                List<Waypoint> waypointsList = r.getWaypoints();
                if (waypointsList != null)
                {
                    for (Waypoint w : waypointsList)
                    {
                        // Ids repeated across several waypoints collapse into one entry of the
                        // set.
                        knownPointIds.addAll(w.getPois());
                    }
                }
                else
                {
                    logger.e(TAG, "waypoints list-objetct is null for the route [" + r.getId() + "]!!!");
                    errors |= 4;
                }
            }
        }
        else
        {
            logger.e(TAG, "routes list-object is null!!!");
            errors |= 2;
        }

        Set<String> declaredPointIds = new HashSet<>();
        // Goes through getPoints, so a null points field becomes an empty list and contributes no
        // declared ids.
        List<Poi> pListCopy = getPoints();
        for (Poi p : pListCopy)
        {
            declaredPointIds.add(p.getId());
        }

        // Catches declared points when no waypoint names any poi, which also happens when routes
        // are null or empty. The subtraction below cannot see this case, because it only looks for
        // waypoint ids that are missing from the declared set.
        if (knownPointIds.isEmpty() && !declaredPointIds.isEmpty())
        {
            logger.e(TAG, "INCONSISTENCY DETECTED: there are some pois in destination header without correspondence in waypoints (waypoints or routes has no pois)!");
            errors |= 1;
        }

        // Leaves only the ids that waypoints use but the points list does not declare. For
        // example, {a, b, c} minus declared {a, b} leaves {c}, which sets flag 8. Declared points
        // that no waypoint uses are not reported by this step.
        knownPointIds.removeAll(declaredPointIds);
        if (!knownPointIds.isEmpty())
        {
            // The capacity allows about 25 characters per missing id; the builder grows if the
            // lines are longer.
            StringBuilder sb = new StringBuilder(knownPointIds.size() * 25);
            for (String s : knownPointIds)
            {
                sb.append("INCONSISTENCY " + s + "\n");
            }

            logger.e(TAG, "INCONSISTENCY DETECTED: there are some pois in waypoints without correspondence in destination header!\n" + sb.toString());
            errors |= 8;
        }

        return errors == 0;
    }


    public String getAppPrimaryColor()
    {
        return appPrimaryColor;
    }


    public StructureNode getCityRootNode()
    {
        return cityRootNode;
    }


    public LatLng getDestCenter()
    {
        return destCenter;
    }


    public String getLanguage()
    {
        return language;
    }


    public String[] getLogo()
    {
        return logo;
    }


    public Map<String, int[]> getLogoDimensions()
    {
        return logoDimensions;
    }


    public List<MapArea> getMaps()
    {
        if (maps == null)
        {
            maps = new ArrayList<MapArea>();
        }

        return maps;
    }


    public String getName()
    {
        return name;
    }


    public Map<String, Node> getNodes()
    {
        if (nodes == null)
        {
            nodes = new HashMap<>();
        }

        return nodes;
    }


    public List<Poi> getPoints()
    {
        if (points == null)
        {
            points = new ArrayList<Poi>();
        }

        return points;
    }


    public String getRootNodeId()
    {
        return rootNodeId;
    }


    public List<Route> getRoutes()
    {
        if (routes == null)
        {
            routes = new ArrayList<Route>();
        }

        return routes;
    }


    public boolean isPushEnabled()
    {
        return pushEnabled;
    }


    public void setAppPrimaryColor(String pAppPrimaryColor)
    {
        appPrimaryColor = pAppPrimaryColor;
    }


    public void setCityRootNode(StructureNode pCityRootNode)
    {
        cityRootNode = pCityRootNode;
    }


    public void setDestCenter(LatLng pDestCenter)
    {
        destCenter = pDestCenter;
    }


    public void setLanguage(String pLanguage)
    {
        language = pLanguage;
    }


    public void setLogo(String[] pLogo)
    {
        logo = pLogo;
    }


    public void setLogoDimensions(Map<String, int[]> pLogoDimensions)
    {
        logoDimensions = pLogoDimensions;
    }


    public void setMaps(List<MapArea> pMaps)
    {
        maps = pMaps;
    }


    public void setName(String name)
    {
        this.name = name;
    }


    public void setNodes(Map<String, Node> nodes)
    {
        this.nodes = nodes;
    }


    public void setPoints(List<Poi> points)
    {
        this.points = points;
    }


    public void setPushEnabled(boolean pushEnabled)
    {
        this.pushEnabled = pushEnabled;
    }


    public void setRootNodeId(String rootNodeId)
    {
        this.rootNodeId = rootNodeId;
    }


    public void setRoutes(List<Route> routes)
    {
        this.routes = routes;
    }
}
