package geometry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrotia.mtg.model.mobile.LatLng;

import org.junit.Test;

import app.guide.LocationPoint;

/** A POI's circle area holds the points within its radius in metres, on the earth's surface. */
public class CircleTest {
    @Test
    public void circleAreaHoldsPointsWithinRadiusInMetres() {
        Circle area = new Circle(new LocationPoint(new LatLng(49.4580, 11.0760)), 40.0);
        // 0.0003 degrees of latitude are about 33 m, 0.0005 of longitude at 49.46 N about 36 m, 0.0005 of latitude 56 m
        assertTrue(area.contains(new LocationPoint(new LatLng(49.4583, 11.0760))));
        assertTrue(area.contains(new LocationPoint(new LatLng(49.4580, 11.0765))));
        assertFalse(area.contains(new LocationPoint(new LatLng(49.4585, 11.0760))));
    }
}
