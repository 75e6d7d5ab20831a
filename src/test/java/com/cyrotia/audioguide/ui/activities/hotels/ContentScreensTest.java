/*
 * Drives the hotel's content screens under Robolectric against the local backend. Setup selects
 * city CITY and hotel HOTEL in English, fills AppData from the content request, starts the app's
 * subsystems and stops any playback. Most tests reach a screen through grid, which opens the
 * services grid and waits for its children, and open, which waits past the double-tap guard,
 * chooses a child and builds whatever activity that started. They then assert on that screen's
 * fields. waitFor polls the main looper and find searches a view tree by text. Several tests
 * change shared singletons such as preferences, AppData and PoiPlayer.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.BeaconSearchService;
import com.cyrotia.audioguide.ui.activities.QuestionsActivity;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Meteo;
import com.cyrotia.testing.Backend;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.squareup.picasso.PicassoProvider;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import ads.AdsActionProvider;
import ads.AdvertisementManager;
import app.filter.FilterItem;
import app.guide.PoiItem;
import app.guide.ui.HotelInfoServicesAdapter;
import app.prefs.AppPreferences;
import app.settings.AppState;
import audio.playback.MediaController2;
import audio.playback.PoiPlayer;

/** The content tree, questionnaires, POIs, ads and offers on the sample hotel that the backend stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    /**
     * The POI expected alone under the Museums filter, and the one whose audio the POI test plays.
     */
    static final String MILL = "5f00000000000000000p0001";
    /**
     * N is a node id prefix. Tests append two digits to form node ids, so N + "06" is the
     * questionnaire node.
     */
    static final String CITY = "5f0000000000000000c1a001", HOTEL = "5f0000000000000000h0a001", N = "5f0000000000000000hn00";

    @Before
    public void loadHotel() throws Exception {
        Backend.start();
        AppPreferences.instance.setDestinationId(CITY);
        AppPreferences.instance.setDestinationLanguage("en");
        AppPreferences.instance.setHotelId(HOTEL);
        AppPreferences.instance.setHotelLanguage("en");
        // Stores the hotel image path built from HOTEL's id, in the same form the hotel's entry
        // uses.
        AppPreferences.instance.setHotelImage("hotel/1/" + HOTEL + "/" + HOTEL + "_0-tablet.png"); // as the hotel's entry stores it
        // Loads the whole content container from the backend and makes it the current AppData.
        AppData.getInstance().setContainer(JsonRequestHelper.fillAppDataContainer(null, true, false));
        // Guards every test: they only run on a fully loaded hotel.
        assertTrue(AppData.getInstance().isNormalStart());
        AGApplication.instance.initSubsystems(); // as the start does once permissions are settled
        // Every MediaPlayer data source reports a duration of 1000 ms with no preparation delay,
        // so prepare completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the stand-in's one-second tone
        PoiPlayer.instance.stopPlayback(); // nothing plays at a start
        // Clears the music flag so playback state from an earlier test does not carry over.
        AppData.getInstance().setBackroundMusicPlaying(false);
    }

    /**
     * Up to 400 rounds of 50 ms, about 20 seconds, each idling the main looper. The test fails
     * with "timed out" if the condition never holds.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The services grid of a node (the hotel's root without one), once its children are listed. */
    static HotelInfoServicesActivity grid(String nodeId) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HotelInfoServicesActivity.class);
        // Without nodeId the grid shows the hotel's root.
        if (nodeId != null) i.putExtra("nodeId", nodeId);
        HotelInfoServicesActivity a = Robolectric.buildActivity(HotelInfoServicesActivity.class, i).setup().get();
        // Children arrive asynchronously, so the helper waits for more than one item before tests
        // look them up.
        waitFor(() -> a.items.size() > 1);
        return a;
    }

    static HotelInfoServicesActivity.ListItem item(HotelInfoServicesActivity a, String id) {
        // Linear search by node id. It returns null when the node is not listed, which tests use
        // to assert a node is hidden.
        for (HotelInfoServicesActivity.ListItem i : a.items) if (id.equals(i.node.getId())) return i;
        return null;
    }

    /** Taps a child and starts the screen that the tap opens. */
    static Activity open(HotelInfoServicesActivity a, String id) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the double-tap guard
        // Choosing the id directly runs the grid's selection path without needing a view.
        a.onValueChosen(null, id);
        Intent next = shadowOf(a).getNextStartedActivity();
        // Rebuilds the started activity from the class name in the intent. This requires that the
        // choice started an activity; otherwise next is null.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    @Test
    public void servicesGridOpensEachNodeTypesScreen() throws Exception {
        HotelInfoServicesActivity root = grid(null);
        assertTrue(item(root, N + "06") != null && item(root, N + "27") != null);
        // Pairs each root node suffix with its screen name. For example, {"06", "Questionnaire"}
        // expects N + "06" to open HotelInfoQuestionnaireActivity.
        String[][] opens = {{"01", "Services"}, {"05", "Services"}, {"06", "Questionnaire"}, {"13", "AdvertisementsGrid"},
                {"15", "POIStaticGrid"}, {"17", "Information"}, {"20", "Request"}, {"22", "Advertisement"},
                {"23", "CouponActivation"}, {"24", "RouteGrid"}, {"26", "BannersList"}, {"27", "OffersList"}};
        // The suffix doubles as the assertion message, so a failure names the node. Each open
        // first idles 2 seconds.
        for (String[] o : opens) assertEquals(o[0], "HotelInfo" + o[1] + "Activity", open(root, N + o[0]).getClass().getSimpleName());
        // Inside the Services node, its children 03 and 04 open a request screen and an
        // information screen.
        HotelInfoServicesActivity services = grid(N + "01");
        assertEquals(HotelInfoRequestActivity.class, open(services, N + "03").getClass());
        assertEquals(HotelInfoInformationActivity.class, open(services, N + "04").getClass());
    }

    /** On a phone the grid draws its node cards, and the first card's own view opens its node. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void servicesGridDrawsItsCardsAndTheFirstCardOpensItsNode() throws Exception {
        HotelInfoServicesActivity a = grid(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // laid out, and past the double-tap guard
        View screen = a.getWindow().getDecorView();
        // Drawing the decor view into a bitmap of its own size runs the real draw and layout path
        // under native graphics.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        RecyclerView cards = a.findViewById(R.id.hotelInfoGridView);
        HotelInfoServicesAdapter.ServiceViewHolder first = (HotelInfoServicesAdapter.ServiceViewHolder) cards.findViewHolderForAdapterPosition(0);
        assertEquals("Services", first.titleText.getText().toString());
        // Non-zero heights show the card and its picture were actually laid out, not just bound.
        assertTrue(first.card.getHeight() > 0 && first.pictureView.getHeight() > 0);
        first.card.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HotelInfoServicesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(N + "01", next.getStringExtra("nodeId"));
    }

    @Test
    public void weatherShowsTheCitysForecastOfflineAndContactsDialTheHotel() throws Exception {
        HotelInfoServicesActivity root = grid(null);
        AppPreferences.instance.preferences.edit().putBoolean("mobile_connection_allowed", false).commit(); // offline: the stored forecast
        HotelInfoWeatherActivity weather = (HotelInfoWeatherActivity) open(root, N + "32");
        // The list starts at today, so the first child is today's row.
        View today = weather.recyclerView.getChildAt(0); // the city's forecast from today on
        assertEquals(weather.getString(R.string.today), ((TextView) today.findViewById(R.id.dayNumber)).getText().toString());
        today.performClick(); // the day's details
        shadowOf(Looper.getMainLooper()).idle();
        today = weather.recyclerView.getChildAt(0);
        // Joins the sun-hours and humidity texts with a space, giving one string to compare.
        assertEquals("07:30 - 16:30 70%", ((TextView) today.findViewById(R.id.sunHours)).getText() + " " + ((TextView) today.findViewById(R.id.humidity)).getText());
        HotelInfoContactsActivity contacts = (HotelInfoContactsActivity) open(root, N + "33");
        contacts.officePhoneLayout.performClick();
        // The office phone tap starts an intent whose data is a tel: URI; its scheme-specific part
        // is the number.
        assertEquals("+70000000001", shadowOf(contacts).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    /** A day's hours, opened in full: tomorrow's rows show the chance of rain; today's open when it is the last day stored. */
    @Test
    public void weatherHoursShowTheChanceOfRainAndTheLastDayOpens() throws Exception {
        HotelInfoServicesActivity root = grid(null);
        AppPreferences.instance.preferences.edit().putBoolean("mobile_connection_allowed", false).commit();
        Robolectric.setupContentProvider(PicassoProvider.class); // a device creates the manifest's providers at start; Robolectric on first use
        Meteo meteo = AppData.getInstance().getMeteo();
        // Sets 48 hourly chances of rain, all 40, so the opened day's hours show "0 mm, 40%".
        meteo.getData_1h().setPrecipitation_probability(Collections.nCopies(48, 40));
        assertEquals("0 mm, 40%", ((TextView) weatherHours(open(root, N + "32"), 1).findViewById(R.id.hour_0_6)).getText().toString());
        List<String> days = meteo.getData_day().getTime();
        // Cuts the day list so it ends with today's date in yyyy-MM-dd form. If today is missing,
        // indexOf gives -1 and the list becomes empty.
        meteo.getData_day().setTime(days.subList(0, days.indexOf(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) + 1)); // the stored forecast ends today
        // Opening today's hours when it is the last stored day must complete; reaching the end
        // without an exception is the check.
        weatherHours(open(root, N + "32"), 0);
    }

    /** Taps a weather day open, then its details, and gives its full card. */
    static View weatherHours(Activity weather, int day) {
        RecyclerView days = ((HotelInfoWeatherActivity) weather).recyclerView;
        days.findViewHolderForAdapterPosition(day).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        days.findViewHolderForAdapterPosition(day).itemView.findViewById(R.id.details_ll_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return days.findViewHolderForAdapterPosition(day).itemView;
    }

    @Test
    public void aBeaconWithSeveralItemsListsThemInTheBeaconGrid() throws Exception {
        // Declares Bluetooth LE present so the beacon service runs its ranging setup.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The "window" type makes a ranged beacon open the beacon grid itself, as the assertion
        // below relies on.
        AppPreferences.instance.preferences.edit().putString("beacon_notification_type", "window").commit();
        Robolectric.buildService(BeaconSearchService.class).create().startCommand(0, 1);
        Beacon near = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3("9").build();
        // Feeds the beacon to every registered ranging notifier, as if a scan had found it in the
        // all-beacons region.
        for (RangeNotifier n : BeaconSearchService.beaconManager.getRangingNotifiers()) n.didRangeBeaconsInRegion(List.of(near), BeaconSearchService.allBeaconsRegion);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HotelInfoBeaconItemsGridActivity beacons = Robolectric.buildActivity(HotelInfoBeaconItemsGridActivity.class, next).setup().get(); // the grid opens itself
        List<String> shown = new ArrayList<>();
        for (ILabelledImage i : beacons.items) shown.add(i.getId());
        // Sorted so the assertion does not depend on the grid's order.
        Collections.sort(shown);
        assertEquals(List.of(N + "03", N + "04"), shown);
        // Idles past the double-tap guard before the item tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        beacons.recyclerView.getChildAt(0).findViewById(R.id.cellPoi).performClick(); // the item's own screen
        assertEquals(beacons.items.get(0).getId(), shadowOf(beacons).getNextStartedActivity().getStringExtra("nodeId"));
    }

    /** A tapped item of the beacon grid opens its screen once. */
    @Test
    public void aBeaconGridItemOpensOneScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        AppPreferences.instance.preferences.edit().putString("beacon_notification_type", "window").commit();
        Robolectric.buildService(BeaconSearchService.class).create().startCommand(0, 1);
        Beacon near = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3("9").build();
        for (RangeNotifier n : BeaconSearchService.beaconManager.getRangingNotifiers()) n.didRangeBeaconsInRegion(List.of(near), BeaconSearchService.allBeaconsRegion);
        HotelInfoBeaconItemsGridActivity beacons = Robolectric.buildActivity(HotelInfoBeaconItemsGridActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        beacons.recyclerView.getChildAt(0).findViewById(R.id.cellPoi).performClick();
        assertEquals(beacons.items.get(0).getId(), shadowOf(beacons).getNextStartedActivity().getStringExtra("nodeId"));
        // getNextStartedActivity removes each intent it returns, so a second null shows the single
        // tap started only one screen.
        assertEquals(null, shadowOf(beacons).getNextStartedActivity()); // no second screen for the same tap
    }

    @Test
    public void lockedNodeStaysLockedUntilItsConditionHolds() throws Exception {
        // The partner API endpoint holding the hotel's context values; the node's lock condition
        // is read from them.
        String values = "https://partner-api.example/rest/partner/contextvalues/" + HOTEL;
        HttpRequestHelper.sendPostRequest(values, Collections.singletonMap("pool_open", "false"));
        HotelInfoServicesActivity a = grid(null);
        assertTrue(item(a, N + "29").unlocked); // the flag marks a locked card
        HttpRequestHelper.sendPostRequest(values, Collections.singletonMap("pool_open", "true"));
        // A new grid is built so the node is listed again, this time under pool_open true.
        assertFalse(item(grid(null), N + "29").unlocked);
    }

    @Test
    public void informationShowsTextAndImagesAndPlaysAudio() throws Exception {
        HotelInfoInformationActivity info = (HotelInfoInformationActivity) open(grid(N + "01"), N + "02");
        // A non-zero height checks the text was laid out on the page, not only set.
        assertTrue(info.infoText.getText().toString().contains("Daily from 7 to 10.") && info.infoText.getHeight() > 0); // laid out on the page
        // The information screen lists two images.
        assertEquals(2, ((LinearLayout) info.findViewById(R.id.hotelInfoInformationImagesList)).getChildCount());
        assertEquals(View.VISIBLE, info.findViewById(R.id.playLL).getVisibility());
        info.findViewById(R.id.playLL).performClick(); // the hotel's own audio
        assertTrue(PoiPlayer.instance.isPlaying());
        // The player holds one audio file for this node.
        assertEquals(1, PoiPlayer.instance.currentPoi.getAudioFiles().size());
        View menu = ((RecyclerView) info.findViewById(R.id.hotelInfoAttachmentRecyclerView1)).getChildAt(0); // the node's PDF
        assertEquals("Menu", ((TextView) menu.findViewById(R.id.hotelInfoAttachmentsItemTitleText)).getText().toString());
        menu.findViewById(R.id.hotelInfoAttachmentsCard).performClick();
        HotelInfoInformationActivity pdf = Robolectric.buildActivity(HotelInfoInformationActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        waitFor(() -> pdf.pdfProgressTimer == null); // downloaded, then handed to the renderer (no native one under Robolectric)
        // The downloaded PDF is cached under the storage path, named after the node id.
        assertTrue(new File(AppState.getStoragePath() + "/RESTImageCache/" + N + "02.pdf").length() > 0);
    }

    /** A device's guest, as the hotel's entry registers it. */
    static void register(String device) {
        Map<String, Object> guest = HttpRequestHelper.sendPostRequest("https://api.example/rest/auth/registerAnonym", new DeviceForm(device)).getBody();
        HotelInfoPreferences.storeToken((String) guest.get("token"));
        HotelInfoPreferences.storeUserId((String) guest.get("userId"));
    }

    static View find(View v, String text) {
        // Depth-first search: the view itself is checked before its children, and the first
        // TextView whose text equals the given string is returned. contentEquals compares
        // characters, so any styling spans on the text are ignored.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // Stops at leaf views. It returns null when nothing in the tree matches.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Ticks an answer and saves: the answer is kept on the device and the upload queue empties once the stand-in took it. */
    static void answer(Activity questions, String text, String outbox) throws Exception {
        find(questions.getWindow().getDecorView(), text).performClick();
        ((QuestionsActivity) questions).answer(null);
        // Waits until the given upload table is empty, which means the answers were sent.
        waitFor(() -> QuestionsHelper.getQuestions(outbox).isEmpty());
    }

    @Test
    public void questionnaireAnswersAreStoredAndSent() throws Exception {
        register("survey-device");
        // A questionnaire screen started with no intent extras answers the hotel's general
        // questions, queued in the server table.
        answer(Robolectric.buildActivity(QuestionsActivity.class).setup().get(), "Holiday", QuestionsHelper.SERVER_QUESTIONS_INFO_TABLE_NAME);
        // The local table keeps q1 with the chosen answer's id.
        assertEquals(Collections.singletonList("a2"), QuestionsHelper.getQuestions(QuestionsHelper.LOCAL_QUESTIONS_INFO_TABLE_NAME).get("q1").getSelectedAnswerIds());
        assertEquals(null, item(grid(null), N + "31")); // the quiz's prize shows once the quiz is passed
        HotelInfoInformationActivity quiz = (HotelInfoInformationActivity) open(grid(null), N + "30");
        quiz.findViewById(R.id.check_yourself_CV).performClick();
        Intent next = shadowOf(quiz).getNextStartedActivity();
        // A node's questionnaire uploads through its own table, named by the node prefix plus the
        // node id.
        answer(Robolectric.buildActivity(QuestionsActivity.class, next).setup().get(), "From 7 to 10", QuestionsHelper.PREFIX_SERVER_FOR_NODE + N + "30");
        // The answered record for the node starts with passed_with_ok once the quiz is passed.
        assertTrue(QuestionsHelper.getAnswered().get(N + "30").startsWith("passed_with_ok"));
        assertTrue(item(grid(null), N + "31") != null);
        // The server's stored answers for the hotel now include this answer's id.
        assertTrue(HttpRequestHelper.sendGetRequestInOwnThread("https://api.example/rest/user/nodeAnswers/" + HOTEL).getBody().toString().contains("k1a"));
        HotelInfoQuestionnaireActivity stay = (HotelInfoQuestionnaireActivity) open(grid(null), N + "06"); // the stay's rating form
        // Submitting with no rating shows the empty toast and sends nothing.
        stay.submitQuestionnaire(null);
        assertEquals(stay.getString(R.string.hotel_questions_empty), ShadowToast.getTextOfLatestToast().toString());
        // One star set is enough for the thanks toast.
        stay.starButtons[0][3].performClick();
        stay.submitQuestionnaire(null);
        assertEquals(stay.getString(R.string.hotel_questions_thanks), ShadowToast.getTextOfLatestToast().toString());
    }

    static List<String> ids(List<PoiItem> pois) {
        List<String> ids = new ArrayList<>();
        // Items without an id are skipped, so only POIs with ids are counted and compared.
        for (PoiItem p : pois) if (p.getId() != null) ids.add(p.getId());
        return ids;
    }

    @Test
    public void poiGridFiltersByCategoryAndOpensAPoiThatPlaysItsAudio() throws Exception {
        HotelInfoPOIStaticGridActivity sights = (HotelInfoPOIStaticGridActivity) open(grid(null), N + "15");
        waitFor(() -> ids(sights.displayedPois).size() == 3);
        // Selects the Museums filter and clears every other one, then refreshes the list.
        for (FilterItem f : sights.getFilterItems()) f.selected = "Museums".equals(f.title);
        sights.refreshPoiList();
        waitFor(() -> ids(sights.displayedPois).equals(Collections.singletonList(MILL)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        sights.onValueChosen(null, MILL);
        Intent next = shadowOf(sights).getNextStartedActivity();
        HotelInfoPOIActivity mill = Robolectric.buildActivity(HotelInfoPOIActivity.class, next).setup().get();
        assertTrue(AppData.getInstance().isBackroundMusicPlaying() && PoiPlayer.instance.isPlaying()); // the hotel's music, started by its home
        long tap = System.nanoTime();
        mill.findViewById(R.id.audioPlay).performClick();
        // The tap must return within one second, so playback preparation does not block the UI
        // thread.
        assertTrue(System.nanoTime() - tap < 1_000_000_000L); // the tap does not hold the UI thread
        waitFor(MediaController2.instance::isPlaying);
        assertTrue(PoiPlayer.instance.isPlaying());
        assertEquals(MILL, PoiPlayer.instance.currentPoi.getId());
        // The media player's source must be the mill's own file URL, built from its id.
        assertEquals(DataSource.toDataSource("https://media-host.example/pub/poi/1/" + MILL + "/" + MILL + ".wav"), shadowOf(MediaController2.instance.player).getDataSource()); // the mill's tone
        // A second tap on the same button pauses rather than restarts.
        mill.findViewById(R.id.audioPlay).performClick(); // the second tap pauses the mill
        assertTrue(PoiPlayer.instance.isPaused() && !MediaController2.instance.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The play icon is checked after the extra second, because it changes only after playback
        // pauses.
        assertEquals(R.drawable.ic_play_arrow_24px_wrapper, shadowOf(mill.playButton.getDrawable()).getCreatedFromResId()); // the icon follows a second later
    }

    /** A POI page for an id that no database knows closes instead of failing. */
    @Test
    public void poiPageOfAnUnknownIdCloses() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOIActivity.class).putExtra("poiId", "5f00000000000000000p9999");
        // Only create runs; the activity must already be finishing when the id matches no POI.
        assertTrue(Robolectric.buildActivity(HotelInfoPOIActivity.class, i).create().get().isFinishing());
    }

    @Test
    public void adCouponActivatesOnce() throws Exception {
        register("coupon-device");
        HotelInfoAdvertisementsGridActivity ads = (HotelInfoAdvertisementsGridActivity) open(grid(null), N + "13");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Chooses the ad with id "1" on the ad grid.
        ads.onValueChosen(null, "1");
        HotelInfoAdvertisementActivity ad = Robolectric.buildActivity(HotelInfoAdvertisementActivity.class, shadowOf(ads).getNextStartedActivity()).setup().get();
        // The ad carries exactly one coupon.
        assertEquals(1, ad.couponsView.coupons.size());
        ad.couponsView.couponGridView.getChildAt(0).performClick(); // the coupon's card
        HotelInfoCouponActivationActivity coupon = Robolectric.buildActivity(HotelInfoCouponActivationActivity.class, shadowOf(ad).getNextStartedActivity()).setup().get();
        assertEquals("Two coffees for one", coupon.titleText.getText().toString());
        find(coupon.getWindow().getDecorView(), coupon.getString(R.string.content_activate_coupon)).performClick();
        // After activation the ad offers no actions, so the coupon cannot be activated a second
        // time.
        assertTrue(AdsActionProvider.getInstance().getAvailableActionsFor(AdvertisementManager.getInstance().getAdById("1")).isEmpty());
    }

    /** On the ad grid the distance banner's button switches from the base point to the GPS fix. */
    @Test
    public void adGridDistanceBannerSwitchesToGps() throws Exception {
        // A favorite POI at these coordinates becomes the base point that distances are counted
        // from.
        PoiItem base = FavoritesHelper.createAGPoi(49.4493, 11.0712, "Base");
        FavoritesHelper.saveFavoritePoi(base);
        AppData.getInstance().setDistancePoi(base);
        // Distances start out counted from the base point, which the banner button then switches
        // away from.
        AppData.getInstance().setCalcFromDistancePoi(true);
        HotelInfoAdvertisementsGridActivity ads = (HotelInfoAdvertisementsGridActivity) open(grid(null), N + "13");
        ads.distanceNotificationView.buttonLayout.performClick(); // "From GPS"
        assertFalse(AppData.getInstance().isCalcFromDistancePoi());
        assertEquals(ads.getString(R.string.distance_from_gps, "Base"), ads.distanceNotificationView.captionView.getText().toString());
        AppData.getInstance().setDistancePoi(null); // no base point left for the other tests
    }

    /** The hotel's home pages through the city's nodes in its slideshow and turns its banner through the banner ads. */
    @Test
    public void homeSlideshowPagesAndBannerAdsRotate() throws Exception {
        HotelInfoHotelAndCityEnterActivity home = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class).setup().get();
        // Waits until the slideshow has its three city node images.
        waitFor(() -> home.cityNodeImages != null && home.cityNodeImages.size() == 3);
        Set<String> titles = new HashSet<>(), banners = new HashSet<>();
        // 150 rounds of 5 seconds of looper time, 750 seconds in all, enough to see every slide
        // and both banners.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the next slide; each sixth time the next banner
            // Only the first six rounds also sleep in real time, giving the slide pictures time to
            // load.
            if (i < 6) Thread.sleep(200); // the slides' pictures load
            titles.add(home.cityNodesTitle.getText().toString());
            banners.add(home.currentAdId);
        }
        assertTrue(titles.containsAll(Set.of("Sights", "Tours", "About\nRiverton")));
        assertEquals(Set.of("3", "4"), banners); // the city's and the hotel's banner ads
        assertEquals(View.VISIBLE, home.adsBannerLayout.getVisibility());
    }

    @Test
    public void offerCouponCountsDownAndTakesTheInvoicePhoto() throws Exception {
        // Camera hardware and permission are both granted so the invoice photo path reaches the
        // camera screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HotelInfoOffersListActivity list = (HotelInfoOffersListActivity) open(grid(null), N + "27");
        assertEquals("Bridge Cafe: two coffees for one", list.offers.get(0).getTitle());
        // Position 1 is the first offer, since position 0 is the list's header.
        list.listView.performItemClick(list.listView.getChildAt(1), 1, 1); // under the header
        HotelInfoOfferActivity offer = Robolectric.buildActivity(HotelInfoOfferActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // An amount is entered so the Get button can start the coupon.
        offer.amountEdit.setText("12");
        offer.getButton.performClick();
        HotelInfoOfferCouponActivity coupon = Robolectric.buildActivity(HotelInfoOfferCouponActivity.class, shadowOf(offer).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String left = coupon.timeText.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After 60 more seconds the remaining-time text must differ, which shows the countdown
        // runs.
        assertFalse(left.equals(coupon.timeText.getText().toString()));
        find(coupon.getWindow().getDecorView(), coupon.getString(R.string.content_photo_invoice)).performClick(); // still valid: the camera opens
        Intent next = shadowOf(coupon).getNextStartedActivity();
        assertEquals(HotelInfoCameraActivity.class.getName(), next.getComponent().getClassName());
        HotelInfoCameraActivity camera = Robolectric.buildActivity(HotelInfoCameraActivity.class, next).setup().get();
        camera.findViewById(R.id.HotelInfoOfferCameraTakePicture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.pictureTaken);
        // The invoice path is stored as a text resource keyed by "invoice_" plus the offer's shop
        // id.
        String invoice = CommentDB.getInstance().getTextResource("invoice_" + list.offers.get(0).getShopId()).getText1();
        assertTrue(new File(invoice).exists()); // the photo is kept in the user's database for the offer
        // Five more minutes of looper time pass the coupon's end, after which the not-valid layout
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5)); // the coupon runs out
        assertEquals(View.VISIBLE, coupon.notValidLayout.getVisibility());
    }

    /** An amount begun with a point, as ".5" is typed, leaves Get off until it is a number. */
    @Test
    public void offerAmountBegunWithAPointKeepsGetOffUntilANumber() throws Exception {
        HotelInfoOffersListActivity list = (HotelInfoOffersListActivity) open(grid(null), N + "27");
        list.listView.performItemClick(list.listView.getChildAt(1), 1, 1); // under the header
        HotelInfoOfferActivity offer = Robolectric.buildActivity(HotelInfoOfferActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        offer.amountEdit.setText(".");
        // A lone point is not a number, so Get stays disabled.
        assertFalse(offer.getButton.isEnabled());
        offer.amountEdit.setText(".5");
        // ".5" parses as a number, so Get becomes enabled.
        assertTrue(offer.getButton.isEnabled());
    }
}
