/*
 * Runs two Robolectric tests against the application class itself. The first checks that startup
 * fills the shared singletons and that a fresh AppPreferences reads back the values written
 * through those singletons. The second builds a small SQLite content file and wraps it in a
 * JsonDoc and an AppDataContainer. It then checks that AppData answers node, POI, image
 * attribution, image and city lookups from that container. The preference, the database file name,
 * the media folder and the City all use the id c1, so every lookup refers to the same destination.
 */
package com.cyrotia.audioguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;

import app.database.ObjectDbHelper;
import app.prefs.AppPreferences;
import app.settings.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AGApplication.class)
public class AGApplicationTest {

    @Test
    public void applicationStartsAndPreferencesSurviveARestart() {
        // The Config annotation makes Robolectric create AGApplication before each test, so these
        // static fields must already be set by the application's own startup.
        assertNotNull(AGApplication.appContext);
        assertNotNull(AppState.instance);
        assertNotNull(ObjectDbHelper.instance);
        AppPreferences.instance.setDestinationId("c1");
        HotelInfoPreferences.storeToken("token-1");
        // A second AppPreferences built over the same application context reads what the first one
        // stored, which acts as a restart of the app.
        AppPreferences restarted = new AppPreferences(AGApplication.instance);
        assertEquals("c1", restarted.getDestinationId());
        assertEquals("token-1", HotelInfoPreferences.getToken());
        // No user id was ever stored, so the getter is expected to give an empty string rather
        // than null.
        assertEquals("", HotelInfoPreferences.getUserId());
    }

    @Test
    public void appDataAnswersLookupsFromTheLoadedContainer() throws Exception {
        File file = new File(AGApplication.instance.getFilesDir(), "city_c1_en.sqlite");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The rows below carry ids n1 and p1, which the lookups at the end ask for; the name and
        // title inside jsondata come back through getName.
        db.execSQL("create table document(objid text primary key, id text, doctype text, jsondata text, type text)");
        db.execSQL("insert into document values('node-n1', 'n1', 'node', '{\"name\":\"Old Town\"}', 'node')");
        db.execSQL("insert into document values('poi-p1', 'p1', 'poi', '{\"title\":\"Castle\",\"lat\":49.45,\"lng\":11.07}', 'poi')");
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("castle-mobile.jpg", "Photo: city archive");
        // Only the attribution map, the open database and its file path carry values here; every
        // other argument is an empty map or null.
        JsonDoc doc = new JsonDoc("1", new HashMap<>(), new HashMap<>(), new HashMap<>(), null, null, null, null, null,
                new HashMap<>(), null, null, new HashMap<>(), new HashMap<>(), new HashMap<>(), null, null, null, null, null,
                attributes, db, file.getPath(), new HashMap<>(), null, null, null);
        // The container gets a DAO over that document and the same attribution map; the many null
        // arguments leave every other section empty.
        AppDataContainer container = new AppDataContainer(new DestinationDAO(doc), null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, attributes, null, null);
        container.cityMediaUrls = new HashMap<>();
        // Only the png is registered as city media, while the attribution map is keyed by the jpg
        // name, so the two image lookups use separate maps.
        container.cityMediaUrls.put("castle-mobile.png", "/city/1/c1/");
        AppPreferences.instance.setDestinationId("c1");
        File media = new File(AppState.getMediaPath(), "city_c1");
        media.mkdirs();
        // A real 4x4 PNG is written into city_c1 under the media path, so getImageByName has a
        // decodable file to return.
        try (FileOutputStream out = new FileOutputStream(new File(media, "castle-mobile.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        City city = new City();
        city.setId("c1");
        CitiesContainer cities = new CitiesContainer();
        cities.setList(Collections.singletonList(city));
        // The cities list is set before the destination, so getCityInfoById can find the City with
        // id c1.
        AppData.getInstance().setCitiesInfo(cities);
        AppData.getInstance().setDestinationAndSetFields(container);

        assertEquals("Old Town", AppData.getInstance().getNodeById("n1").getName());
        assertEquals("Castle", AppData.getInstance().getPoiById("p1").getName());
        assertNull(AppData.getInstance().getPoiById("missing"));
        // The lookup passes a name with an images/ prefix but expects the attribution stored under
        // the bare file name.
        assertEquals("Photo: city archive", AppData.getInstance().getImageInfoByName("images/castle-mobile.jpg"));
        assertNotNull(AppData.getInstance().getImageByName("castle-mobile.png"));
        assertEquals(city, AppData.getInstance().getCityInfoById(city.getId()));
    }
}
