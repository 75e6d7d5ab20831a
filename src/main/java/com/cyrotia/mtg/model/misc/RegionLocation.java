/*
 * Describes a region either as a circle, with a radius around the inherited lat/lng, or as one or
 * more polygons of Location points, and tests whether a point lies inside it. pointLiesIn uses the
 * polygons when any are set; otherwise it compares a great-circle distance with the radius.
 * Longitude is taken as x and latitude as y, in raw degrees with no projection. A second, private
 * winding-angle test built on Angle2D handles a single polygon.
 */
package com.cyrotia.mtg.model.misc;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RegionLocation extends Location {
    /**
     * Tolerance in degrees for treating an edge's two latitudes as equal; edges within it are
     * skipped by the ray test as horizontal.
     */
    private static double  DOUBLE_DEVIATION = 0.00000001;

    private String                      destinationId;
    private String                      name;
    /**
     * Compared as radius / 1000 against a distance in kilometres, so it is meant in metres: 2100
     * gives 2.1 km.
     */
    private int                         radius;
    private List<List<Location>>        polygons;

    // ======================================================================================================================
    // ===                                                    DEMO and TEST methods
    // ======================================================================================================================

    public static void main(String[] args) {
        RegionLocation              location;
        Location                    center;

        // Once polygons are set, the circle center and radius are ignored, so the printed result
        // comes from the ray test against the five-point polygon.
        location = new RegionLocation();
        location.setLat(47.050823);
        location.setLng(8.306137);
        location.setRadius(2100);
        location.setPolygons(Collections.singletonList(Arrays.asList(
                new Location(59.80474018019711,30.35832559100168),
                new Location(59.84489279890816,30.422628937008056),
                new Location(59.88581365606591,30.390960006851),
                new Location(59.88733410848618,30.309893606418484),
                new Location(59.83392457977556,30.295953215828415))));

        center = new Location(59.842063873248776,30.376395898557316);
        System.out.println(location.pointLiesIn(center));
    }

    // ======================================================================================================================

    public static double Angle2D(double y1, double x1, double y2, double x2)
    {
        double dtheta,theta1,theta2;

        // Each atan2 gives a vector's angle from the x axis, and the loops wrap the difference
        // into -π to π. Example: theta1 = 170° and theta2 = -170° give -340°, which the second
        // loop raises to 20°.
        theta1 = Math.atan2(y1,x1);
        theta2 = Math.atan2(y2,x2);
        dtheta = theta2 - theta1;
        while (dtheta > Math.PI)
            dtheta -= Math.PI*2;
        while (dtheta < -Math.PI)
            dtheta += Math.PI*2;
        return(dtheta);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Spherical law of cosines; clamping to [-1, 1] stops rounding error from making acos
        // return NaN for identical or antipodal points.
        dist = Math.acos(Math.max(-1.0, Math.min(1.0, dist)));
        dist = rad2deg(dist);
        // Degrees of arc times 60 gives nautical miles, and times 1.1515 gives statute miles; the
        // next line converts to kilometres, so one degree of arc comes to about 111.19 km.
        dist = dist * 60 * 1.1515;
        dist = dist * 1.609344;

        return dist;
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    public String getDestinationId() {
        return destinationId;
    }

    public String getName() {
        return name;
    }

    public List<List<Location>> getPolygons() {
        return polygons;
    }

    public int getRadius() {
        return radius;
    }

    public boolean pointLiesIn(Location location) {
        if (polygons == null || polygons.isEmpty()) {
            return distance(location.getLat(), location.getLng(), this.getLat(), this.getLng()) < radius / 1000.0D;
        }
        // Ray casting counts how many edges a ray from the point toward larger longitude crosses;
        // an odd count means inside, and the first polygon that holds the point returns true. Each
        // polygon needs at least one point, since an empty one makes get(-1) throw.
        for (List<Location> polygon: polygons) {
            int points_count = polygon.size();
            double partia_sum;
            double pXIJ = location.getLng();
            double pYIJ = location.getLat();
            // The previous vertex starts at the last point, so the first edge closes the ring back
            // to point 0.
            double pXI1J = polygon.get(points_count - 1).getLng();
            double pYI1J = polygon.get(points_count - 1).getLat();
            double pXIJ1, pYIJ1;
            int n = 0;
            for (int i = 0; i < points_count; i++) {
                pXIJ1 = polygon.get(i).getLng();
                pYIJ1 = polygon.get(i).getLat();
                if (Math.abs(pYIJ1 - pYI1J) < DOUBLE_DEVIATION) {
                    // Точки лежат на одной прямой y = pYIJ
                }
                else {
                    double min_pX = Math.min(pXIJ1, pXI1J);
                    double max_pX = Math.max(pXIJ1, pXI1J);
                    // Проверчем может ли данное ребро пересекать правый лушв:
                    if (pXIJ >= max_pX) {
                    }
                    else {
                        // Проверяем пересекает ли точка pY диапазон значений,
                        // оределенный ребром по оси y:
                        if (pYIJ1 < pYI1J) {
                            // The latitude range is half-open, with the lower end included and the
                            // upper excluded, so a ray passing exactly through a vertex shared by
                            // two edges is counted once.
                            if ((pYIJ < pYIJ1) || (pYIJ >= pYI1J)) {
                            }
                            else {
                                // Есть ли пересечение с правым лучем по оси x?
                                // Проверим, не лежит ли точка ребра справа:
                                if (pXIJ < min_pX) {
                                    n++;
                                }
                                else {
                                    // Определить точно пересечен ли правый луч
                                    partia_sum = (pYIJ - pYIJ1) / (pYI1J - pYIJ1);
                                    partia_sum *= (pXI1J - pXIJ1);
                                    partia_sum += pXIJ1;
                                    if (pXIJ < partia_sum) {
                                        n++;
                                    }
                                }
                            }
                        }
                        else {
                            if ((pYIJ < pYI1J) || (pYIJ >= pYIJ1)) {
                            }
                            else {
                                if (pXIJ < min_pX) {
                                    n++;
                                }
                                else {
                                    partia_sum = (pYIJ - pYI1J) / (pYIJ1 - pYI1J);
                                    partia_sum *= (pXIJ1 - pXI1J);
                                    partia_sum += pXI1J;
                                    if (pXIJ < partia_sum) {
                                        n++;
                                    }
                                }
                            }
                        }
                    }
                }
                pXI1J = pXIJ1;
                pYI1J = pYIJ1;
            }
            if ((n & 1) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums the signed angles swept between consecutive vertices as seen from the point, wrapping
     * from the last vertex back to the first. The total is near ±2π when the point is enclosed and
     * near 0 when it is not, so π is the cut-off.
     */
    private boolean pointLiesIn(Location location, List<Location> polygon) {
        double          angle = 0;
        double          dx1, dy1, dx2, dy2;
        int             polygonPoints = polygon.size();

        for (int i = 0; i < polygonPoints; i++) {
            dx1 = polygon.get(i).getLng() - location.getLng();
            dy1 = polygon.get(i).getLat() - location.getLat();
            dx2 = polygon.get((i + 1) % polygonPoints).getLng() - location.getLng();
            dy2 = polygon.get((i + 1) % polygonPoints).getLat() - location.getLat();
            angle += Angle2D(dy1, dx1, dy2, dx2);
        }
        return (Math.abs(angle) >= Math.PI ? true : false);
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPolygons(List<List<Location>> polygons) {
        this.polygons = polygons;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append("destinationId: " + destinationId);
        // The radius is shown only when positive and the polygons only when non-empty; name is not
        // printed.
        ret.append(radius > 0 ? ", radius: " + radius : "");
        ret.append(polygons != null && !polygons.isEmpty() ? ", polygons: " + polygons : "");
        return ret.toString();
    }
}
