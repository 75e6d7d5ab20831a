package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.audioguide.data.sqllite.SQLiteHelper;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.PictureTakenReceiver;
import com.cyrotia.audioguide.ui.activities.green.GreenLaunchPageActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.audioguide.ui.components.hotels.PlanningView;
import com.cyrotia.model.VisitInfo;
import com.cyrotia.model.Visitor;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.testing.Backend;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.filter.DeleteJournalListener;
import app.guide.PoiItem;
import app.prefs.AppPreferences;
import app.settings.AppState;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Journal and health screens: notes by place and date, plans, pill reminders, the visit queue. */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    /** As after a city load: a destination and its container. */
    @Before
    public void cityLoaded() throws Exception {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "device1");
        // each test starts the app afresh (its comments database, a static path, stays shared)
        for (Class<?> store : new Class<?>[]{UserDb.class, CommentDB.class}) {
            java.lang.reflect.Field instance = store.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AppPreferences.instance.setDestinationId("city1");
        java.lang.reflect.Constructor<?> empty = AppDataContainer.class.getConstructors()[0];
        AppData.getInstance().setDestinationAndSetFields((AppDataContainer) empty.newInstance(new Object[empty.getParameterCount()]));
    }

    /** Lets background replies arrive and the main looper run them. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        }
    }

    /** A guest signed in at the stand-in, as the login screen leaves it. */
    public static void signIn() throws Exception {
        Backend.start();
        ResponseHolder<TokenHolder> account = HttpRequestHelper.sendHttpRequest(
                "https://api.example/rest/auth/registerAnonym", new HashMap<String, String>(), TokenHolder.class);
        HotelInfoPreferences.storeToken(account.getResponse().getToken());
        HotelInfoPreferences.storeUserId(account.getResponse().getUserId());
        HotelInfoPreferences.storeLogin("guest");
    }

    /** The stand-in's city, loaded as on entering it from the list of cities. */
    private static void loadCity() throws Exception {
        Backend.start();
        AppData.getInstance().setCitiesInfo(GreenLaunchPageActivity.requestCities("en").getResponse());
        AppPreferences.instance.setDestinationId("5f0000000000000000c1a001");
        AppPreferences.instance.setDestinationLanguage("en");
        AppData.getInstance().setContainer(JsonRequestHelper.fillAppDataContainer(null, true, false));
    }

    /** The journal at its days: city, then (one year, one month) its days. */
    private static HotelInfoPOIGridActivity openDays() throws Exception {
        HotelInfoPOIGridActivity.journalEntered = true;
        HotelInfoPOIGridActivity grid = Robolectric.buildActivity(HotelInfoPOIGridActivity.class).setup().get();
        idle();
        assertEquals(1, grid.pois.size());
        grid.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view_outer).performClick();
        grid = Robolectric.buildActivity(HotelInfoPOIGridActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(1, grid.pois.size());
        return grid;
    }

    private static HotelInfoPOICommentsGridActivity open(Intent day) {
        assertEquals(HotelInfoPOICommentsGridActivity.class.getName(), day.getComponent().getClassName());
        return Robolectric.buildActivity(HotelInfoPOICommentsGridActivity.class, day).setup().get();
    }

    /** The notes of the first day, opened from its card. */
    private static HotelInfoPOICommentsGridActivity openDay(HotelInfoPOIGridActivity days) {
        days.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view_outer).performClick();
        return open(shadowOf(days).getNextStartedActivity());
    }

    private static List<String> ids(List<PoiItem> notes) {
        List<String> ids = new ArrayList<>();
        for (PoiItem note : notes) ids.add(note.getId());
        return ids;
    }

    /** A photo note is reached from the journal by city, year, month and day. */
    @Test
    public void noteAppearsByCityYearMonthDay() throws Exception {
        Comment note = CommentHelper.saveMarker(new LatLng(49.45, 11.08), File.createTempFile("note", ".jpg"), Comment.CommentMimeType.PHOTO, null);
        HotelInfoPOIGridActivity days = openDays();
        assertEquals(new SimpleDateFormat("d MMM yyyy, E").format(new Date(days.pois.get(0).poi.getDate())), // the day's card reads as its date
                ((android.widget.TextView) days.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        assertTrue(ids(openDay(days).userPois).contains(note.getId()));
    }

    /** A video the camera wrote and an audio note from the recorder are kept at the phone's location. */
    @Test
    public void videoAndAudioNotesKeepTheirLocation() throws Exception {
        AppState.instance.lastLocation = new LatLng(49.45, 11.08);
        HotelInfoPOIGridActivity grid = Robolectric.buildActivity(HotelInfoPOIGridActivity.class).setup().get();
        grid.recordVideo();
        File recorded = new File(PictureTakenReceiver.filePath(grid, grid.videoUri));
        recorded.getParentFile().mkdirs();
        Files.write(recorded.toPath(), new byte[]{1, 2}); // the camera app records into the file behind the uri
        shadowOf(grid).receiveResult(shadowOf(grid).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        grid.showSoundRecorder(grid);
        grid.findViewById(R.id.recordStartImage).performClick();
        Files.write(new File(grid.audioRecorder.filePath).toPath(), new byte[]{1, 2}); // what the microphone gave
        grid.findViewById(R.id.recordStopImage).performClick();
        HotelInfoPOICommentsGridActivity day = open(shadowOf(grid).getNextStartedActivity());
        PoiItem video = day.userPois.get(day.userPois.size() - 2), audio = day.userPois.get(day.userPois.size() - 1);
        assertEquals(1, video.getVideoFiles().size());
        assertEquals(1, audio.getAudioFiles().size());
        assertEquals(11.08, video.latLng.getLng(), 1e-9);
        assertEquals(11.08, audio.latLng.getLng(), 1e-9);
    }

    /** A note renamed from its menu shows the new title; deleted, its day is gone. */
    @Test
    public void noteRenamedThenDeleted() throws Exception {
        CommentHelper.saveMarker(new LatLng(49.45, 11.08), File.createTempFile("note", ".jpg"), Comment.CommentMimeType.PHOTO, null);
        HotelInfoPOICommentsGridActivity day = openDay(openDays());
        View menu = ((RecyclerView) day.findViewById(R.id.journalGridRecyclerView)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.poi_grid_item_menu);
        HotelInfoPOICommentsGridActivity.openEditPanel(day, menu, 0); // the menu's "rename"
        day.editPanel.titleEditText.setText("Castle");
        day.editPanel.findViewById(R.id.menuTick).performClick();
        assertEquals("Castle", day.userPois.get(0).getTitle());
        String renamed = day.userPois.get(0).getId();
        day.deleteComment(menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negativeButton).performClick(); // "yes"
        assertFalse(ids(AppData.getInstance().getUserPOIByDate(day.userPoiDate, day.destinationId)).contains(renamed));
    }

    /** The days opened again after a delete reopen that day's notes once, not on each later reload. */
    @Test
    public void dayReopenedAfterADeleteOpensOnce() throws Exception {
        CommentHelper.saveMarker(new LatLng(49.45, 11.08), File.createTempFile("note", ".jpg"), Comment.CommentMimeType.PHOTO, null);
        HotelInfoPOIGridActivity days = openDays();
        PoiItem day = days.pois.get(0);
        Intent back = new Intent(days, HotelInfoPOIGridActivity.class) // as the notes screen sends it after a delete
                .putExtra("deleteCommentPosition", 10000).putExtra("userPoiDate", Long.parseLong(day.getId()))
                .putExtra("jurnal_year", days.journalYear).putExtra("journal_month", days.journalMonth)
                .putExtra("destinationId", days.destinationId).putExtra("d1", day.poi.getDeviceId());
        HotelInfoPOIGridActivity grid = Robolectric.buildActivity(HotelInfoPOIGridActivity.class, back).setup().get();
        open(shadowOf(grid).getNextStartedActivity());
        grid.loadPoiGrid(); // as after a day renamed from its menu
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    /** A day made public at the stand-in (journal/access) is offered to mail with its link. */
    @Test
    public void dayMadePublicMailsItsLink() throws Exception {
        signIn();
        loadCity();
        CommentHelper.saveMarker(new LatLng(49.45, 11.08), File.createTempFile("note", ".jpg"), Comment.CommentMimeType.PHOTO, null);
        UserDb.getInstance(null).tryOneShotPushPullViaRest(); // the day's journal reaches the stand-in
        HotelInfoPOIGridActivity days = openDays();
        days.itemMenu(days.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.poi_grid_item_menu));
        for (int i = 0; i < days.popupMenu.items.size(); i++) // the menu's "make public"
            if (days.popupMenu.items.get(i).label.equals(days.getString(R.string.journal_make_public))) days.popupMenu.gridView.performItemClick(null, i, i);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negativeButton).performClick(); // "yes"
        assertNull(shadowOf(days).getNextStartedActivity()); // "yes" returns at once: the request runs off the UI thread
        idle();
        String extId = UserDb.getInstance(null).getJournalExtId(days.destinationId, String.valueOf(days.poiDate), days.poiDeviceId);
        assertTrue(Uri.decode(shadowOf(days).getNextStartedActivity().getDataString()).contains("/journal/display/" + extId));
    }

    /** The journal's demo video, shared from its player, is copied out off the UI thread and offered from the copy. */
    @Test
    public void demoVideoSharedFromItsCopy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File video = File.createTempFile("demo", ".mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        SlideShowVideoHelpActivity player = Robolectric.buildActivity(SlideShowVideoHelpActivity.class,
                new Intent().putExtra("videoPath", video.getPath())).setup().get();
        player.shareItem(null);
        assertNull(shadowOf(player).getNextStartedActivity()); // the tap returns at once: the copy runs off the UI thread
        idle();
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()));
    }

    /** A day's replay marks its notes on the map and plays them in the order they were taken. */
    @Test
    public void dayReplayPlaysItsNotesInTurn() throws Exception {
        loadCity();
        Comment first = CommentHelper.saveMarker(new LatLng(49.45, 11.08), File.createTempFile("note", ".jpg"), Comment.CommentMimeType.PHOTO, null);
        Thread.sleep(1000); // the track keeps one point a second
        Comment next = CommentHelper.saveMarker(new LatLng(49.46, 11.09), File.createTempFile("note", ".jpg"), Comment.CommentMimeType.PHOTO, null);
        HotelInfoPOICommentsGridActivity day = openDay(openDays());
        day.showOnMap(null); // the day's play button
        JournalPlaybackActivity replay = Robolectric.buildActivity(JournalPlaybackActivity.class, shadowOf(day).getNextStartedActivity()).setup().get();
        assertTrue(((VtmMapViewAdapter) replay.mapFragment.mapView).markers.containsAll(Arrays.asList(replay.mapFragment.markers.get(first.getId()), replay.mapFragment.markers.get(next.getId()))));
        List<String> played = new ArrayList<>(); // the day may hold other tests' notes too
        for (com.cyrotia.mtg.model.mobile.Tracker event : replay.events) played.add(event.getObjectId());
        assertEquals(next.getId(), played.get(played.indexOf(first.getId()) + 1));
    }

    /** A replay left and returned to goes on one step at a time, not two. */
    @Test
    public void dayReplayReturnedToKeepsItsPace() throws Exception {
        loadCity();
        UserDb.getInstance(null).deleteDayDocuments(UserDb.getDateInUTC(System.currentTimeMillis()), null, null); // a day of these notes only, as in a fresh run
        for (int i = 0; i < 3; i++) {
            if (i > 0) Thread.sleep(1000); // the track keeps one point a second
            CommentHelper.saveMarker(new LatLng(49.45 + i / 100.0, 11.08), File.createTempFile("note", ".jpg"), Comment.CommentMimeType.PHOTO, null);
        }
        HotelInfoPOICommentsGridActivity day = openDay(openDays());
        day.showOnMap(null); // the day's play button
        ActivityController<JournalPlaybackActivity> replay = Robolectric.buildActivity(JournalPlaybackActivity.class,
                shadowOf(day).getNextStartedActivity()).setup();
        int shown = replay.get().currentEventIndex;
        replay.pause().resume(); // away and back while the first photo is up
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000)); // one photo's time on screen: one step, not two
        assertEquals(shown + 1, replay.get().currentEventIndex);
    }

    /** A note made at 22:30 in New York is kept under its own local day, not two days later. */
    @Test
    public void lateEveningWestOfUtcIsKeyedToTheLocalDay() {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            Calendar evening = Calendar.getInstance();
            evening.clear();
            evening.set(2026, Calendar.MARCH, 10, 22, 30);
            assertEquals(java.time.Instant.parse("2026-03-10T12:00:00Z").toEpochMilli(), (long) UserDb.getDateInUTC(evening.getTimeInMillis()));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** The planning screen opened afresh, as after a restart, once the stand-in has answered. */
    private static ActivityController<HotelInfoPlanningActivity> openPlans() throws Exception {
        ActivityController<HotelInfoPlanningActivity> plans = Robolectric.buildActivity(HotelInfoPlanningActivity.class).setup();
        idle();
        return plans;
    }

    /** A plan with a note, made on the planning screen, is shown again after a restart; deleted, it stays gone. */
    @Test
    public void planAndNoteShownAfterRestart() throws Exception {
        signIn();
        ActivityController<HotelInfoPlanningActivity> first = openPlans();
        PlanningView view = first.get().planningView;
        view.plusButtonCenter.performClick();
        view.editTextDialog.editText.setText("Museum at ten");
        view.editTextDialog.onConfirm(null);
        first.pause().stop().destroy();
        ActivityController<HotelInfoPlanningActivity> again = openPlans();
        view = again.get().planningView;
        assertEquals("Museum at ten", view.plans.get(0).getTrackersList().get(0).getTitle());
        new DeleteJournalListener(view, view.plans.get(0)).onClick(null, 0); // the delete dialog's "yes"
        again.pause().stop().destroy();
        assertTrue(openPlans().get().planningView.plans.isEmpty());
    }

    /** A note typed on the planning screen and then cancelled is not added to the plan; back then closes the day's editor, not the screen. */
    @Test
    public void aCancelledNoteIsNotAddedToThePlan() throws Exception {
        signIn();
        HotelInfoPlanningActivity plans = openPlans().get();
        PlanningView view = plans.planningView;
        view.plusButtonCenter.performClick();
        view.editTextDialog.editText.setText("Museum at ten");
        view.editTextDialog.cancelButton.performClick();
        assertTrue(view.plans.get(0).getTrackersList().isEmpty());
        plans.onBackPressed();
        assertFalse(view.editDayDialog.active);
        assertFalse(plans.isFinishing());
    }

    /** A pill saved with the current time raises its reminder when the health alarm fires. */
    @Test
    public void pillAlarmRaisesNotification() throws Exception {
        HotelInfoSelfProtectionPillEditActivity edit = Robolectric.buildActivity(HotelInfoSelfProtectionPillEditActivity.class).setup().get();
        edit.state.enabled = true;
        edit.state.times.add(new SimpleDateFormat("HH:mm").format(new Date()));
        edit.savePill(new android.view.View(edit));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) edit.getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();
        idle();
        NotificationManager nm = (NotificationManager) edit.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    /** Without sign-in the stand-in refuses the visit (401), and it stays in the send queue. */
    @Test
    public void refusedVisitStaysQueued() throws Exception {
        Backend.start();
        Visitor visitor = new Visitor();
        visitor.setName("Ann");
        FootprintHelper.addVisitInfo(new VisitInfo(System.currentTimeMillis(), "p1", Collections.singletonList(visitor)));
        FootprintHelper.sendVisitInfoToServer();
        Thread.sleep(3000);
        assertEquals(1, SQLiteHelper.getAllItemsFromTable(ResourceProvider.getLocalVisitInfoDBPath(),
                FootprintHelper.SERVER_VISIT_INFO_TABLE_NAME, VisitInfo.class).size());
    }
}
