/*
 * Parses one sample each of a point of interest, a navigation node, a map-area property and a
 * media index from JSON strings with a single default Gson, then asserts values reached through
 * nested objects, lists and maps. The map-area document is parsed as MapPropertyDoc and then
 * wrapped in MapAreaDocWrapper, so the check goes through the wrapper's getters. All checks share
 * one test method, so the first failing assertion hides the ones after it.
 */
package com.cyrotia.mtg.model.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrotia.audioguide.json.MapAreaDocWrapper;
import com.cyrotia.mtg.model.hotel.QuestionItem;
import com.cyrotia.mtg.model.misc.Location;
import com.cyrotia.mtg.model.mobile.contact.Wifi;
import com.google.gson.Gson;

import org.junit.Test;

/**
 * A city's and a hotel's content documents, as the content databases hold them (jsondata), parsed
 * the way the app's reader parses them and read back.
 */
public class ContentDocumentsTest {
    /**
     * A default Gson, so JSON keys must match the Java field names exactly.
     */
    private final Gson gson = new Gson();

    @Test
    public void cityDocumentsReadBack() {
        PoiDoc poi = gson.fromJson("{\"title\":\"Castle\",\"lat\":49.458,\"lng\":11.076,\"area\":[40.0],\"tags\":[\"1.3.1\"],"
                + "\"contact\":{\"street\":\"Burg 13\",\"phones\":[{\"number\":\"+49 911 1\"}],"
                + "\"wifis\":[{\"name\":\"Castle-Guest\",\"conftype\":\"SELECT\",\"confwifi\":\"FREE\"}]}}", PoiDoc.class);
        assertEquals("Castle", poi.title);
        assertEquals(40.0, poi.area.get(0), 0);
        assertEquals("Burg 13", poi.contact.getStreet());
        assertEquals("+49 911 1", poi.contact.getPhones().get(0).getNumber());
        // Under Gson's default enum handling, the JSON string "SELECT" maps to the constant of the
        // same name.
        assertEquals(Wifi.CONFTYPE.SELECT, poi.contact.getWifis().get(0).getConftype());

        NodeDoc node = gson.fromJson("{\"type\":\"LINK\",\"name\":\"Sights\",\"link\":{\"activity\":\"POI_GRID\","
                + "\"filters\":[\"1.3.1\"],\"params\":{\"poiGridDisplay\":\"GRID\",\"weather\":true}},"
                + "\"location\":{\"lat\":49.45,\"lng\":11.07,\"radius\":2000,\"destinationId\":\"c1\"}}", NodeDoc.class);
        assertEquals("POI_GRID", node.link.getActivity());
        assertEquals("1.3.1", node.link.getFilters().get(0));
        // Gson reads a JSON true as Boolean, so this compares two Boolean values.
        assertEquals(true, node.link.getParams().get("weather"));
        // The POI's point is about 0.008 degrees north and 0.006 degrees east of the node's
        // centre, roughly 1 km on the ground.
        assertTrue(node.location.pointLiesIn(new Location(49.458, 11.076)));

        MapAreaDocWrapper map = new MapAreaDocWrapper(gson.fromJson("{\"name\":\"c1\",\"minzoom\":10,"
                + "\"routeFindingAreas\":{\"c1\":{\"north\":49.5,\"south\":49.4,\"east\":11.2,\"west\":11.0}}}", MapPropertyDoc.class));
        assertEquals(49.5, map.getRouteFindingAreas().get("c1").getNorth(), 0);

        // mediaFiles is a two-level map: first a group name, then a file name mapped to its
        // directory prefix.
        MediaDoc media = gson.fromJson("{\"mediaFiles\":{\"all\":{\"p1-0-tablet.png\":\"poi/1/p1/\"}}}", MediaDoc.class);
        assertEquals("poi/1/p1/", media.mediaFiles.get("all").get("p1-0-tablet.png"));
    }

}
