/*
 * Checks JsonRequestHelper.fillAppDataContainer against the local backend. A first call with no
 * earlier container downloads the city and its partner hotel into SQLite files. A second call,
 * given the first container, reuses those files without writing them again. The other test starts
 * the city's media timer and waits until AppData reports 100 percent, then compares the downloaded
 * files with the container's media map.
 */
package com.cyrotia.audioguide.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import app.prefs.AppPreferences;
import app.settings.AppState;

/** Loading a city with its partner hotel: first from the backend, then from the local copy. */
@RunWith(RobolectricTestRunner.class)
public class JsonRequestHelperTest {

    /**
     * Lists the content databases in the storage folder whose names start with city_, cityads_ or
     * hotel_ and end in .sqlite, sorted by name so two listings can be compared element by
     * element.
     */
    private static File[] contentDbs() {
        File[] dbs = new File(AppState.getStoragePath()).listFiles((dir, name) -> name.matches("(city|cityads|hotel)_.*\\.sqlite"));
        Arrays.sort(dbs);
        return dbs;
    }

    @Test
    public void cityAndHotelLoadFromServerThenFromLocalCopy() throws Exception {
        Backend.start();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setDestinationId("5f0000000000000000c1a001");
        prefs.setDestinationLanguage("en");
        prefs.setHotelId("5f0000000000000000h0a001");
        prefs.setHotelLanguage("en");

        AppDataContainer first = JsonRequestHelper.fillAppDataContainer(null, false, false);
        assertNotNull(first.destination);
        assertNotNull(first.hotelInfo);
        File[] dbs = contentDbs();
        assertEquals(3, dbs.length); // city_, cityads_ and hotel_ <id>[_lang]_<ts>.sqlite
        // The modification times from the first download are kept to show that the second call
        // rewrites none of the files.
        long[] modified = Arrays.stream(dbs).mapToLong(File::lastModified).toArray();

        AppDataContainer second = JsonRequestHelper.fillAppDataContainer(first, false, false);
        assertNotNull(second.destination);
        // Identical names show that no new file was added, and identical times show that none was
        // rewritten.
        assertEquals(Arrays.asList(dbs), Arrays.asList(contentDbs()));
        assertEquals(Arrays.toString(modified), Arrays.toString(Arrays.stream(contentDbs()).mapToLong(File::lastModified).toArray()));
    }

    /** The media download timers fetch the city's media files until the city is complete. */
    @Test
    public void mediaTimersFetchTheCityMedia() throws Exception {
        Backend.start();
        AppPreferences.getInstance().setDestinationId("5f0000000000000000c1a001");
        AppPreferences.getInstance().setDestinationLanguage("en");
        AppDataContainer city = JsonRequestHelper.fillAppDataContainer(null, false, false);
        File media = new File(AppState.getMediaPath(), "city_5f0000000000000000c1a001");
        AppData.getInstance().startTimerForCityMap("5f0000000000000000c1a001", "en");
        // This waits at most 150 rounds of 200 ms, about 30 seconds. Calling equals on Integer 100
        // copes with the null the map returns before the city has any percentage.
        for (int i = 0; i < 150 && !Integer.valueOf(100).equals(AppData.getInstance().getCitiesTotalPercents().get("5f0000000000000000c1a001")); i++) {
            Thread.sleep(200);
        }
        assertEquals(Integer.valueOf(100), AppData.getInstance().getCitiesTotalPercents().get("5f0000000000000000c1a001"));
        // Both sides are put into TreeSets because media.list returns names in no fixed order.
        assertEquals(new TreeSet<>(city.cityMediaUrls.keySet()), new TreeSet<>(Arrays.asList(media.list())));
    }
}
