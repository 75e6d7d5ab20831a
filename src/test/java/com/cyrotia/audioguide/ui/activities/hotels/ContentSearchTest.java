/*
 * Robolectric tests of hotel content search. A setup step loads the sample hotel before each test.
 * The search helper types a word into the search-type screen and follows the intent it starts into
 * the results grid. It then flattens grouped results into item ids and checks that the no-results
 * text matches whether any id was found. One test checks a known and an unknown word through the
 * screens. The other switches to the city's second hotel and calls the search helper directly,
 * expecting hits from both hotels.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;


import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.prefs.AppPreferences;


/** Search on the sample hotel that the backend stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class ContentSearchTest {

    @Before
    public void loadHotel() throws Exception {
        new ContentScreensTest().loadHotel(); // without a loaded container the screens take the app's restart path (System.exit)
    }

    /**
     * Each call builds fresh activities, so any search depends only on the word and on the
     * container loaded at that moment.
     */
    static List<String> search(String word) {
        HotelInfoSearchTypeSelectActivity select = Robolectric.buildActivity(HotelInfoSearchTypeSelectActivity.class).setup().get();
        select.searchInput.setText(word);
        select.searchPois(null);
        // The grid is built from the very intent the select screen started, so it gets whatever
        // query extras that screen put there.
        HotelInfoSearchItemsGridActivity grid = Robolectric.buildActivity(HotelInfoSearchItemsGridActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        List<String> ids = new ArrayList<>();
        for (ILabelledImage item : grid.searchItems) {
            // A header stands for a group, and its children are the actual hits, so the header's
            // own id is never collected.
            if (item instanceof GlobalSearchHeader) {
                for (ILabelledImage child : ((GlobalSearchHeader) item).getChildItems()) ids.add(child.getId());
            } else {
                ids.add(item.getId());
            }
        }
        // The no-results text must be VISIBLE exactly when the list is empty. For "zebrafish" that
        // means VISIBLE with zero ids, and for "mill" it means GONE.
        assertEquals(ids.isEmpty() ? View.VISIBLE : View.GONE, grid.noResultsText.getVisibility());
        return ids;
    }

    @Test
    public void searchFindsAPoiByAWordAndNothingForAnUnknownWord() {
        assertTrue(search("mill").contains("5f00000000000000000p0001"));
        assertTrue(search("zebrafish").isEmpty());
    }

    @Test
    public void searchQueriesEveryHotelDatabaseOfTheCity() throws Exception {
        AppPreferences.instance.setHotelId("5f0000000000000000h0a002"); // the city's other hotel: both hotel databases are installed
        // The container is rebuilt after the hotel id changes, so the search reads the newly
        // selected hotel's data.
        JsonRequestHelper.fillAppDataContainer(null, true, false);
        List<String> ids = new ArrayList<>();
        for (ILabelledImage item : GlobalSearchHelper.search("the", null)) ids.add(item.getId());
        assertTrue(ids.contains("5f0000000000000000hn0004")); // Lindenhof's garage, "behind the hotel"
        assertTrue(ids.contains("5f0000000000000000hn0101")); // Riverside Inn's welcome page
    }
}
