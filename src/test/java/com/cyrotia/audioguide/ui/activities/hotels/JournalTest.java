package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.data.sqllite.SQLiteHelper;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.model.VisitInfo;
import com.cyrotia.model.Visitor;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.testing.Backend;

import app.prefs.AppPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Journal and health screens: notes by place and date, pill reminders, the visit queue. */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    /** As after a city load: a destination and its container. */
    @Before
    public void cityLoaded() throws Exception {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "device1");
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

    /** A photo note is reached from the journal: city, then (one year, one month) its days. */
    @Test
    public void noteAppearsByCityYearMonthDay() throws Exception {
        File photo = File.createTempFile("note", ".jpg");
        Comment note = CommentHelper.saveMarker(new LatLng(49.45, 11.08), photo, Comment.CommentMimeType.PHOTO, null);
        HotelInfoPOIGridActivity.journalEntered = true;
        Intent next = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOIGridActivity.class);
        for (int level = 0; level < 2; level++) {
            HotelInfoPOIGridActivity grid = Robolectric.buildActivity(HotelInfoPOIGridActivity.class, next).setup().get();
            idle();
            assertEquals(1, grid.pois.size());
            grid.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view_outer).performClick();
            next = shadowOf(grid).getNextStartedActivity();
        }
        assertEquals(HotelInfoPOICommentsGridActivity.class.getName(), next.getComponent().getClassName());
        HotelInfoPOICommentsGridActivity day = Robolectric.buildActivity(HotelInfoPOICommentsGridActivity.class, next).setup().get();
        assertEquals(note.getId(), day.userPois.get(0).getId());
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
