/*
 * Robolectric tests of the health screens. Each test starts from a loaded city and a signed-in
 * guest, set up in that order through JournalTest's setup and signIn. The tests drive activities
 * by clicks and by firing shadow alarms. They assert on SelfProtectionData rows in PushHistoryDB,
 * on posted notifications, on preferences or on activity fields. Replies that arrive in the
 * background are awaited by waitFor, which alternates real sleeps with running the main looper.
 * tapCard and next follow the intent a screen started by building that activity class by name,
 * with the intent attached.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.data.sqllite.SQLiteHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.HealthAlarmReceiver3;
import com.cyrotia.model.VisitInfo;
import com.cyrotia.model.Visitor;

import app.prefs.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Health screens against the stand-in: reminders, illness and exposure, visitors and visits. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    @Before
    public void signedIn() throws Exception {
        // cityLoaded resets the user and comment stores and installs an empty container, and
        // signIn must follow because it registers the account the health requests use.
        new JournalTest().cityLoaded();
        JournalTest.signIn();
    }

    /**
     * Polls the condition for at most 100 rounds, each sleeping 100 ms of real time and then
     * advancing the main looper by 200 ms. That gives about 10 s of wall time before the final
     * assertion fails with "timed out".
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // The condition is checked before each sleep, so a condition that already holds returns
        // without waiting.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A hygiene reminder switched on more than its interval ago is raised when the health alarm fires. */
    @Test
    public void hygieneReminderRaisedByAlarm() throws Exception {
        // noon on the phone's clock, within the hours reminders are given
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Shifts the default zone so the local hour reads 12. For example, at 09 UTC the zone
        // becomes "GMT+3", and at 20 UTC it becomes "GMT-8". %+d always prints the sign, so at 12
        // UTC the zone is "GMT+0".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        HotelInfoSelfProtectionActivity a = Robolectric.buildActivity(HotelInfoSelfProtectionActivity.class,
                new Intent().putExtra("topic", "settings")).setup().get();
        a.findViewById(R.id.checkbox2_1).performClick();
        PushHistoryDB db = PushHistoryDB.getInstance();
        SelfProtectionData on = db.getSelfProtectionData("checkbox2_1");
        // The stored time uses the pattern "yyyy-MM-dd HH:mm" in the shifted default zone, and 5 *
        // 3600000 ms is five hours.
        on.setParam3(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 5 * 3600000L)));
        db.insertOrUpdateSelfProtectionItem(on); // switched on five hours ago, past its four-hour interval
        // Sends the PendingIntent of the next scheduled alarm directly, so the receiver runs
        // without the clock being advanced.
        shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        // Runs whatever the receiver posted to the main looper before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first notification, so this test expects the reminder to be the first one
        // posted.
        Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(a.getString(R.string.reminder_text_1), n.extras.getString(Notification.EXTRA_BIG_TEXT));
    }

    /** Declining to switch Bluetooth on leaves the proximity alarm off. */
    @Test
    public void proximityAlarmStaysOffWhenBluetoothIsDeclined() throws Exception {
        // With the shadow adapter disabled, the click has to ask the user to enable Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        HotelInfoSelfProtectionActivity a = Robolectric.buildActivity(HotelInfoSelfProtectionActivity.class,
                new Intent().putExtra("topic", "settings")).setup().get();
        a.findViewById(R.id.checkbox1).performClick();
        Intent enable = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // Cancelling answers that same request, which is the path where the user declines.
        shadowOf(a).receiveResult(enable, Activity.RESULT_CANCELED, null);
        SelfProtectionData item1 = PushHistoryDB.getInstance().getSelfProtectionData("item1");
        // Passes if item1 has no row, or if its row's param1 is anything other than "on".
        assertFalse(item1 != null && "on".equals(item1.getParam1()));
        assertFalse(a.checkedItems.contains("item1"));
    }

    /** Two pills due at the same time each keep their own reminder on screen. */
    @Test
    public void twoPillsDueTogetherBothShowAReminder() throws Exception {
        PushHistoryDB db = PushHistoryDB.getInstance();
        // Both pills get the current "HH:mm", so both are due in the same minute.
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        for (String name : new String[]{"Aspirin", "Vitamin D"}) {
            SelfProtectionData pill = new SelfProtectionData();
            pill.setId("pill-" + name);
            pill.setParam1("on");
            pill.setParam2(name);
            pill.setParam3(now);
            pill.setParam5("pillsetting");
            db.insertOrUpdateSelfProtectionItem(pill);
        }
        // The pill check is called directly rather than through an alarm, so its notifications are
        // already posted when the next line reads them.
        HealthAlarmReceiver3.checkPillReminders();
        NotificationManager nm = (NotificationManager) AGApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notifications whose big text is one of the two pill names are counted, so other
        // notifications cannot make the count reach 2.
        long shown = shadowOf(nm).getAllNotifications().stream()
                .map(n -> n.extras.getString(Notification.EXTRA_BIG_TEXT))
                .filter(t -> "Aspirin".equals(t) || "Vitamin D".equals(t)).count();
        assertEquals(2, shown);
    }

    /** The health hub's cards lead to the pills; a new pill gets an afternoon time on the dial's second half. */
    @Test
    public void newPillFromHealthHub() throws Exception {
        // Puts the main self-protection screen's name into the intro_health_files_set preference
        // before the hub opens.
        AppPreferences.instance.preferences.edit().putStringSet("intro_health_files_set",
                Collections.singleton(".hotels.HotelInfoSelfProtectionMainActivity")).commit();
        Activity hub = Robolectric.buildActivity(HotelInfoStartHealthActivity.class).setup().get();
        Activity pills = tapCard(tapCard(hub, 2), 2); // "my safety", then "pills"
        pills.findViewById(R.id.newPillButton).performClick();
        HotelInfoSelfProtectionPillEditActivity edit = (HotelInfoSelfProtectionPillEditActivity) next(pills);
        edit.findViewById(R.id.period_2).performClick();
        edit.findViewById(R.id.time_90_RL).performClick();
        edit.findViewById(R.id.save_CV).performClick();
        // The second period turns the 03:00 that time_90 gives on its own, as the photo test
        // shows, into 15:00.
        assertEquals("15:00", PushHistoryDB.getInstance().getSelfProtectionData(edit.state.id).getParam3());
    }

    /** A photo taken while the pill screen was recreated (turned) is attached to the pill with its time. */
    @Test
    public void pillPhotoTakenAcrossRecreationIsAttached() throws Exception {
        // The camera feature and the camera permission let the photo click go ahead instead of
        // stopping on a missing camera or a permission request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<HotelInfoSelfProtectionPillEditActivity> c = Robolectric.buildActivity(HotelInfoSelfProtectionPillEditActivity.class).setup();
        c.get().findViewById(R.id.time_90_RL).performClick(); // 03:00
        c.get().findViewById(R.id.loadPhoto_CV).performClick();
        // The file name is read before recreation so the stored path can be compared afterwards.
        String photo = c.get().photoFileName;
        // Recreation destroys and rebuilds the activity, so the chosen time and the photo name
        // survive only through the screen's saved state.
        c.recreate();
        HotelInfoSelfProtectionPillEditActivity edit = c.get();
        // The result is delivered straight to the recreated instance, not to the one that started
        // the camera.
        edit.onActivityResult(5, Activity.RESULT_OK, null); // the camera app returns
        SelfProtectionData pill = PushHistoryDB.getInstance().getSelfProtectionData(edit.state.id);
        assertEquals("03:00", pill.getParam3());
        // The expected path is cacheDir, then "/", then the photo name, then ".jpg".
        assertEquals(edit.cacheDir + "/" + photo + ".jpg", pill.getParam4());
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so the
     * card must be on screen after setup.
     */
    private static Activity tapCard(Activity list, int position) throws Exception {
        ((RecyclerView) list.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cell).performClick();
        return next(list);
    }

    private static Activity next(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The started activity's class is loaded from the intent's component name, and the intent
        // is passed along so its extras reach that activity. An implicit intent has no component,
        // and a class that is not an Activity makes asSubclass throw.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** Illness is reported with the contacts' keys (saveNearUserKeys); the exposure check (findInfectedContact) answers. */
    @Test
    public void illnessReportedAndExposureChecked() throws Exception {
        AppPreferences.instance.preferences.edit().putStringSet("intro_health_files_set",
                Collections.singleton(".hotels.HotelInfoContactTracingActivity")).commit();
        HotelInfoContactTracingActivity a = Robolectric.buildActivity(HotelInfoContactTracingActivity.class).setup().get();
        // Waits until the screen's first answer shows contact_trace_5 in the incoming
        // notifications text.
        waitFor(() -> a.getString(R.string.contact_trace_5).equals(a.incomingNotificationsText.getText().toString()));
        a.findViewById(R.id.button_send_to_server_CV).performClick();
        a.findViewById(R.id.confirm_button_TV).performClick();
        // Blocks until the report has completed in the background.
        waitFor(() -> a.reported);
        // A stored report in the contact_tracing preference contains "|". Its "" default cannot
        // pass.
        assertTrue(AppPreferences.instance.preferences.getString("contact_tracing", "").contains("|"));
    }

    /** A guest whose key another guest reported with an illness sees the exposure text. */
    @Test
    public void exposureShownToReportedContact() throws Exception {
        // Replaces the token with one from a newly registered anonymous account, so the next
        // request is sent as a different guest.
        HttpRequestHelper.setToken(HttpRequestHelper.sendHttpRequest("https://api.example/rest/auth/registerAnonym",
                new HashMap<String, String>(), TokenHolder.class).getResponse().getToken()); // another guest, who met this one, reports
        // The body lists this guest's user id as a met key, so this guest is the one who gets
        // reported.
        HttpRequestHelper.sendHttpRequestForContact("https://tourapp.example/rest/health/saveNearUserKeys",
                "{\"userKeys\": [{\"" + HotelInfoPreferences.getUserId() + "\":\"1\"}], \"confirmCode\":\"ABCDEFGH\"}", ResponseData.class, true);
        AppPreferences.instance.preferences.edit().putStringSet("intro_health_files_set",
                Collections.singleton(".hotels.HotelInfoContactTracingActivity")).commit();
        HotelInfoContactTracingActivity a = Robolectric.buildActivity(HotelInfoContactTracingActivity.class).setup().get();
        // The screen must come to show the exposure text contact_trace_7 for this guest.
        waitFor(() -> a.getString(R.string.contact_trace_7).equals(a.incomingNotificationsText.getText().toString()));
    }

    /** A visitor added on the visitors screen is registered at the scanned place and the visit reaches the stand-in. */
    @Test
    public void visitorAddedAndVisitSent() throws Exception {
        ActivityController<MyVisitorsActivity> screen = Robolectric.buildActivity(MyVisitorsActivity.class).setup();
        MyVisitorsActivity visitors = screen.get();
        visitors.addVisitorButton.performClick();
        VisitorEditActivity edit = Robolectric.buildActivity(VisitorEditActivity.class, shadowOf(visitors).getNextStartedActivity()).setup().get();
        edit.nameInput.setText("Ann");
        edit.surnameInput.setText("Lee");
        edit.phoneInput.setText("0911 123");
        edit.saveCard.performClick();
        // Saving with a name, surname and phone finishes the edit screen.
        assertTrue(edit.isFinishing());
        // Pausing and resuming the visitors screen makes it show the visitor saved on the other
        // screen.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first row, so the new visitor is expected at position 0.
        visitors.visitorsRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox).performClick();
        // Stores a footprint built from the place "p1", the table "t1" and the label "Lunch", as a
        // scan would.
        FootprintHelper.storeFootprintQR(FootprintHelper.getFootprintStringFromFields("p1", "t1", "Lunch"));
        visitors.registerVisitCard.performClick();
        assertEquals("Ann", FootprintHelper.getVisitInfos().values().iterator().next().getVisitors().get(0).getName());
        // The server visit table empties only after the send succeeds, so an empty table shows the
        // visit reached the server.
        waitFor(() -> SQLiteHelper.getAllItemsFromTable(ResourceProvider.getLocalVisitInfoDBPath(),
                FootprintHelper.SERVER_VISIT_INFO_TABLE_NAME, VisitInfo.class).isEmpty());
    }

    /** A visit registered while away shows on the visits screen on return. */
    @Test
    public void myVisitsShowsANewVisitOnReturn() {
        ActivityController<MyVisitsActivity> screen = Robolectric.buildActivity(MyVisitsActivity.class).setup();
        // The count is taken before the visit is added, so the check holds whatever visits earlier
        // tests left behind.
        int before = screen.get().visitsAdapter.getItemCount();
        Visitor visitor = new Visitor();
        visitor.setName("Ann");
        FootprintHelper.addVisitInfo(new VisitInfo(System.currentTimeMillis(), "p1", Collections.singletonList(visitor)));
        // The screen must reload its visits on resume, so the count goes from before to before +
        // 1.
        screen.pause().resume();
        assertEquals(before + 1, screen.get().visitsAdapter.getItemCount());
    }
}
