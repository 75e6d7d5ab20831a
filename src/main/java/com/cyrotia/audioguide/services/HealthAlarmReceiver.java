/*
 * Posts self-protection reminder notifications from a periodic broadcast, using settings and
 * history kept in the push history database. Each accepted broadcast goes through onReceive in a
 * fixed order: it throttles repeat runs, then matches pill schedules against the current time,
 * then ends if the hour is outside the configured active window. Within the window it checks five
 * custom reminders with getReminderDate, timeBetween and showReminder, one of which also needs
 * movement inferred from stored locations, and then drives the proximity monitor from recorded
 * Bluetooth contacts. The static fields carry the database, the notification manager and the
 * monitor between broadcasts, so the monitor one run starts is stopped and evaluated by the next.
 * Every posted reminder is also written back as a dated row, and later runs read those rows to
 * space reminders apart.
 */
package com.cyrotia.audioguide.services;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.core.app.NotificationCompat;


import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSelfProtectionActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging.Logger2;

import tracing.AlarmLoop;

import app.media.GeneralUtils;

/**
 * All working state is held in static fields, so it is shared by every instance of this receiver
 * and by every broadcast handled in the same process.
 */
public class HealthAlarmReceiver extends BroadcastReceiver
{
    /**
     * Set lazily by onReceive. showReminder and getReminderDate use it without a null check, so
     * they rely on onReceive having assigned it before they are called.
     */
    public static PushHistoryDB historyDb = null;
    /**
     * Fetched lazily by whichever notification path runs first, then reused by the others.
     */
    public static NotificationManager notificationManager = null;
    /**
     * True from the run that starts proximityMonitor until the next run that stops it. onReceive
     * flips it on each run, so monitoring and evaluation alternate between runs.
     */
    public static boolean proximityRunning = false;
    /**
     * Created only when the proximity reminder is on. It is set to null whenever a run ends
     * outside the active hours, without Bluetooth, or with the proximity reminder off.
     */
    public static AlarmLoop proximityMonitor = null;
    /**
     * Value of SystemClock.uptimeMillis at the last accepted run, with 0 meaning no run yet.
     * Uptime does not advance during deep sleep, so the throttle window is measured in awake time.
     */
    public static long lastRunMillis = 0;

    /**
     * Posts a custom reminder whose body is picked by optionSelected, counted from 1. Options 1 to
     * 4 use fixed resource texts and option 5 uses the user's text stored under item2_det5_text.
     * It then saves a "reminder" row holding the current minute and the caller's text as its tag.
     * onReceive passes keys of the form checkbox2_N, the same form getReminderDate looks up, so
     * the saved row is what spaces the next reminder. An exception stops the remaining steps and
     * is only logged.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showReminder(String text, int optionSelected)
    {
        try
        {
            // The fifth slot stays empty unless a custom message exists. For example,
            // optionSelected 5 reads messages[4].
            String[] messages = new String[]
            {
                AGApplication.instance.getResources().getString(R.string.reminder_text_1),
                AGApplication.instance.getResources().getString(R.string.reminder_text_2),
                AGApplication.instance.getResources().getString(R.string.reminder_text_3),
                AGApplication.instance.getResources().getString(R.string.reminder_text_4),
                ""
            };

            // Needs historyDb to be set already, which onReceive does before it calls this method.
            SelfProtectionData customMessage = historyDb.getSelfProtectionData("item2_det5_text");
            if (customMessage != null && customMessage.getParam1() != null)
            {
                messages[4] = customMessage.getParam1();
            }

            // This id is used below Android O. On O and later it is replaced by a channel created
            // here, and creating a channel again with an existing id leaves that channel in place.
            String channelId = "notify_002";
            if (notificationManager == null)
                notificationManager = (NotificationManager) AGApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= Build.VERSION_CODES.O)
            {
                channelId = "my_channel_id_" + 2;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "Self protection alarm", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(AGApplication.instance, channelId);
            Intent intent = null;
            // In the foreground, the tap opens the self-protection screen and clears any
            // activities above it. In the background, it opens the start page with a flag extra
            // telling that screen a warning arrived.
            if (AGApplication.isInForeground)
            {
                intent = new Intent(AGApplication.instance, HotelInfoSelfProtectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            else
            {
                intent = new Intent(AGApplication.instance, HotelInfoStartPageActivity.class);
                Bundle b = new Bundle();
                b.putBoolean("wasSelfProtectionWarningArrived", true);
                intent.putExtras(b);
            }

            PendingIntent pendingIntent = null;
            // FLAG_IMMUTABLE only exists from API 23, so older versions fall back to
            // FLAG_UPDATE_CURRENT alone.
            if (sdk >= Build.VERSION_CODES.M)
                pendingIntent = PendingIntent.getActivity(AGApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            else
                pendingIntent = PendingIntent.getActivity(AGApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // optionSelected must be between 1 and 5. Any other value throws
            // ArrayIndexOutOfBoundsException, which the catch below logs, so nothing is posted or
            // saved.
            String info = messages[optionSelected - 1];
            String title = "Reminder";
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(info);
            style.setBigContentTitle(title);
            style.setSummaryText(AGApplication.instance.getResources().getString(R.string.self_protection));

            // Ongoing together with auto-cancel means the notification cannot be swiped away but
            // is removed once it is tapped.
            builder.setOngoing(true);

            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.drawable.check_mark_48);
            builder.setContentTitle(title);
            builder.setContentText(AGApplication.instance.getResources().getString(R.string.proximity_alarm_title_2));
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setCategory("service");
            builder.setStyle(style);
            builder.setSound(alarmSound);
            builder.setAutoCancel(true);

            // Every custom reminder uses this one fixed id, so a newer custom reminder replaces
            // the one already shown instead of stacking beside it.
            notificationManager.notify(5468, builder.build());

            // Minute precision matches the pattern getReminderDate uses to parse param3 back.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SelfProtectionData contact = new SelfProtectionData();
            Date lastReminderDate = new Date();
            // A random id makes each reminder a new row rather than overwriting the last one.
            // param3 holds the time, param5 marks the row as a reminder, and param6 holds the
            // reminder key.
            contact.setId(GeneralUtils.randomString());
            contact.setParam3(sdf.format(lastReminderDate));
            contact.setParam5("reminder");
            contact.setParam6(text);
            historyDb.insertOrUpdateSelfProtectionItem(contact);
            historyDb.insertOrUpdateEventNotification();
        }
        catch (Exception e)
        {
            Logger2.error("HealthAlarmReceiver", "Exception!!!", e);
        }
    }

    /**
     * Returns the instant from which a custom reminder's interval is counted: the later of the
     * setting's last change (param3) and the last reminder saved for this alarm. Examples: changed
     * 10:00 and last reminder 09:30 gives 10:00; changed 09:00 and last reminder 09:30 gives
     * 09:30; equal times give the last reminder. If only one of the two parses, that one is
     * returned. If neither does, the result is null, and callers treat null as "not too early".
     */
    public static Date getReminderDate(SelfProtectionData customAlarm)
    {
        Date lastSetDate = null;
        Date lastLaunchDate = null;

        // properties of this item (remember date of last modification of settings)
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // param3 is expected in "yyyy-MM-dd HH:mm". An unparsable value counts as no change date.
        String modified = customAlarm.getParam3();
        if (modified != null)
        {
            try
            {
                lastSetDate = sdf.parse(modified);
            }
            catch (Exception e)
            {
                lastSetDate = null;
            }
        }
        // this is what we save each time when reminder is shown after this alarm
        try
        {
            // The id must contain an underscore followed by a number, for example "checkbox2_3"
            // gives 3. Any other shape throws, is logged, and leaves lastLaunchDate null.
            int alarmId = Integer.parseInt(customAlarm.getId().split("_")[1]);
            // Looks up the last saved reminder whose tag is "checkbox2_" plus that number, the
            // same tag showReminder stores.
            SelfProtectionData item = historyDb.getLastReminder("checkbox2_" + alarmId);
            String launched = item != null ? item.getParam3() : null;
            if (launched != null)
            {
                lastLaunchDate = sdf.parse(launched);
            }
        }
        catch (Exception e)
        {
            Logger2.error("HealthAlarmReceiver", "Exception!!!", e);
        }

        // if this item was modified later than reminder then it is date of modification
        // otherwise it is date of last reminder sent
        return ((lastSetDate == null) || (lastLaunchDate != null && !lastSetDate.after(lastLaunchDate))) ? lastLaunchDate : lastSetDate;
    }

    /**
     * TimeUnit.convert truncates toward zero. For example, 119999 ms gives 1 minute. The result is
     * negative when later is before earlier.
     */
    public static long timeBetween(Date earlier, Date later, TimeUnit timeUnit)
    {
        long timeDiffMillis = later.getTime() - earlier.getTime();
        return timeUnit.convert(timeDiffMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs once per accepted broadcast. The early returns decide which stages run: pills always
     * run, custom reminders only within the active hours, and proximity only when Bluetooth is on
     * as well.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onReceive(Context context, Intent intent)
    {
        // make sure we don't run it twice in short time span
        long now = SystemClock.uptimeMillis();
        // A broadcast within 20000 ms of the last accepted run is dropped. A dropped run does not
        // move lastRunMillis, so the window is measured from the last run that actually went
        // through.
        if (lastRunMillis > 0 && now < (lastRunMillis + 20000))
        {
            return;
        }
        lastRunMillis = now;

        // This must happen before any database use, including the calls made inside showReminder
        // and getReminderDate.
        if (historyDb == null)
        {
            historyDb = PushHistoryDB.getInstance();
        }

        // Taken once, so every pill time in this run is compared against the same instant.
        Calendar nowCalendar = new GregorianCalendar();
        int nowYear = nowCalendar.get(GregorianCalendar.YEAR);
        int nowMonth = nowCalendar.get(GregorianCalendar.MONTH);
        int nowDay = nowCalendar.get(GregorianCalendar.DAY_OF_MONTH);
        long nowTimeMillis = nowCalendar.getTimeInMillis();

        // check if we have a pill reminder to show
        {
            // A set, so each pill is posted at most once per run even if more than one of its
            // times could match.
            HashSet<String> uniquePills = new HashSet<String>();
            List<SelfProtectionData> contacts = historyDb.getAllSelfProtectionItems("pillsetting");
            for (SelfProtectionData pillSchedule : contacts)
            {
                // if pill schedule is on and contains any times
                String isSet = pillSchedule.getParam1();
                String times = pillSchedule.getParam3();
                // param1 is the on/off state and param3 is a "|"-separated list of "hour:minute"
                // times. A schedule that is off, unset or has no times is skipped.
                if (isSet != null && !isSet.equals("off") && times != null && !times.isEmpty())
                {
                    // test if it matches any time
                    String[] timeEvents = times.split("\\|");
                    for (String timeEvent : timeEvents)
                    {
                        try
                        {
                            // A time without a colon, or with non-numeric parts, throws here and
                            // only that one time is skipped.
                            String[] hourEvent = timeEvent.split(":");
                            Calendar dateEvent = new GregorianCalendar(nowYear, nowMonth, nowDay);
                            dateEvent.set(GregorianCalendar.HOUR, Integer.parseInt(hourEvent[0])); // 12 hour clock
                            dateEvent.set(GregorianCalendar.MINUTE, Integer.parseInt(hourEvent[1]));
                            dateEvent.set(GregorianCalendar.SECOND, 0);
                            long timeEventMillis = dateEvent.getTimeInMillis();
                            // 90000 ms allows 90 seconds on either side. For example, an event at
                            // 08:30 matches a run at 08:31:10, which is 70 s away. That span is
                            // wider than the 20 s throttle, so several runs can match one time,
                            // and the stored-reminder check below leaves out pills it reports as
                            // already pushed.
                            if (Math.abs(timeEventMillis - nowTimeMillis) < 90000) // within 90 seconds of event time
                            {
                                // it is now, unless it was already pushed just before
                                if (!historyDb.wasStoredPillReminderJustNow(pillSchedule.getId()))
                                {
                                    uniquePills.add(pillSchedule.getId());
                                }
                                // The loop stops at the first matching time whether or not the
                                // pill was added, so one schedule never yields two reminders in
                                // one run.
                                break; // one match per pill is enough, disregard rest of events
                            }
                        }
                        catch (Exception e)
                        {
                            Logger2.error("HealthAlarmReceiver", "Exception!!!", e);
                        }
                    }
                }
            }

            // create and push pill reminder for each pill
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            for (String pillId : uniquePills)
            {
                try
                {
                    SelfProtectionData item = historyDb.getSelfProtectionData(pillId);

                    // Pill reminders use their own channel ids, separate from the custom and
                    // proximity ones.
                    String channelId = "notify_0010";
                    if (notificationManager == null)
                        notificationManager = (NotificationManager) AGApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= Build.VERSION_CODES.O)
                    {
                        channelId = "my_channel_id0";
                        NotificationChannel notificationChannel = new NotificationChannel(channelId, "Self protection alarm", NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(AGApplication.instance, channelId);
                    Intent launchIntent = null;
                    if (AGApplication.isInForeground)
                    {
                        launchIntent = new Intent(AGApplication.instance, HotelInfoSelfProtectionActivity.class);
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    else
                    {
                        launchIntent = new Intent(AGApplication.instance, HotelInfoStartPageActivity.class);
                        Bundle b = new Bundle();
                        b.putBoolean("wasSelfProtectionWarningArrived", true);
                        launchIntent.putExtras(b);
                    }

                    PendingIntent pendingIntent = null;
                    if (sdk >= Build.VERSION_CODES.M)
                        pendingIntent = PendingIntent.getActivity(AGApplication.instance, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    else
                        pendingIntent = PendingIntent.getActivity(AGApplication.instance, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    String title = AGApplication.instance.getResources().getString(R.string.take_medication);
                    // param2 holds the pill's name. When it is unset, a generic resource text is
                    // used instead.
                    String info = item.getParam2() == null ? AGApplication.instance.getResources().getString(R.string.pills_not_named) : item.getParam2();
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.bigText(info);
                    style.setBigContentTitle(title);
                    style.setSummaryText(AGApplication.instance.getResources().getString(R.string.self_protection));

                    builder.setOngoing(true);

                    builder.setContentIntent(pendingIntent);
                    builder.setSmallIcon(R.drawable.pill_2_48);
                    builder.setContentTitle(title);
                    builder.setContentText(AGApplication.instance.getResources().getString(R.string.proximity_alarm_title_2));
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    builder.setCategory("service");
                    builder.setStyle(style);
                    builder.setSound(alarmSound);
                    builder.setAutoCancel(true);

                    // The pill id is the tag, so each pill gets its own notification. A repeat for
                    // the same pill replaces that pill's earlier notification.
                    notificationManager.notify(pillId, 5469, builder.build());

                    SelfProtectionData contact = new SelfProtectionData();
                    Date lastReminderDate = new Date();
                    contact.setId(GeneralUtils.randomString());
                    contact.setParam3(sdf.format(lastReminderDate));
                    contact.setParam5("reminder");
                    // param6 "pills" and param7 with the pill id tag this row, so a later run can
                    // find the pill's recent push.
                    contact.setParam6("pills");
                    contact.setParam7(pillId);
                    historyDb.insertOrUpdateSelfProtectionItem(contact);
                    historyDb.insertOrUpdateEventNotification();
                }
                catch (Exception e)
                {
                    Logger2.error("HealthAlarmReceiver", "Exception!!!", e);
                }
            }
        }

        // check if it is within time limits
        int activeFromHour = HotelInfoSelfProtectionActivity.morningHours[0];
        // Defaults are morningHours[0] and eveningHours[2]. Stored settings replace them with an
        // index into the same arrays, kept in param1.
        int activeToHour = HotelInfoSelfProtectionActivity.eveningHours[2];

        SelfProtectionData workingTime1 = historyDb.getSelfProtectionData("item3_det1");
        SelfProtectionData workingTime2 = historyDb.getSelfProtectionData("item3_det2");

        if (workingTime1 != null)
        {
            // param1 must be a numeric index within morningHours. Nothing in onReceive catches a
            // parse or index error here.
            int time1 = Integer.parseInt(workingTime1.getParam1());
            activeFromHour = HotelInfoSelfProtectionActivity.morningHours[time1];
        }
        if (workingTime2 != null)
        {
            int time2 = Integer.parseInt(workingTime2.getParam1());
            activeToHour = HotelInfoSelfProtectionActivity.eveningHours[time2];
        }

        Date nowDate = new Date();
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(nowDate);
        // HOUR_OF_DAY runs from 0 to 23, the same scale the hour limits are compared on.
        int hour = calendar.get(Calendar.HOUR_OF_DAY); // 24 hour clock

        // we are outside of selected time range
        if (hour >= activeToHour || hour < activeFromHour)
        {
            // The window is half-open. With hours from 8 to 20, 19:59 is inside and 20:00 is
            // outside. Pill reminders have already run above, so they are not limited by this
            // window.
            if (proximityRunning)
            {
                proximityRunning = false;
                if (proximityMonitor != null)
                {
                    proximityMonitor.stop();
                }
            }
            // Dropping the reference means the next in-window run with the proximity reminder on
            // builds a new monitor.
            proximityMonitor = null; // clean it up if we are outside regardless of if it is currently running or not
            return;
        }

        // 1. custom reminders
        {
            // Custom reminder 1 is on when param1 is "on". Its interval comes from durationHoursA
            // at the index stored in item2_det1, or index 1 by default. The other custom blocks
            // follow the same pattern with their own arrays and keys.
            SelfProtectionData customReminder1 = historyDb.getSelfProtectionData("checkbox2_1");
            if (customReminder1 != null && customReminder1.getParam1().equals("on"))
            {
                int reminderChoice = HotelInfoSelfProtectionActivity.durationHoursA[1];
                SelfProtectionData timeChoice = historyDb.getSelfProtectionData("item2_det1");
                if (timeChoice != null)
                {
                    int choiceIndex = Integer.parseInt(timeChoice.getParam1());
                    reminderChoice = HotelInfoSelfProtectionActivity.durationHoursA[choiceIndex];
                }

                Date lastReminderDate = getReminderDate(customReminder1);
                // The interval is compared as minutes. With an interval of 60 and a last reminder
                // at 10:00, a run at 10:59 gives 59 and is too early, while 11:00 gives 60 and
                // shows the reminder.
                boolean isTooEarly = lastReminderDate != null && timeBetween(lastReminderDate, new Date(), TimeUnit.MINUTES) < reminderChoice;

                if (!isTooEarly)
                {
                    // show notification and store information
                    showReminder("checkbox2_1", 1);
                }
            }
        }
        {
            // Same as reminder 1, using durationHoursB, item2_det2 and message option 2.
            SelfProtectionData customReminder2 = historyDb.getSelfProtectionData("checkbox2_2");
            if (customReminder2 != null && customReminder2.getParam1().equals("on"))
            {
                int reminderChoice = HotelInfoSelfProtectionActivity.durationHoursB[1];
                SelfProtectionData timeChoice = historyDb.getSelfProtectionData("item2_det2");
                if (timeChoice != null)
                {
                    int choiceIndex = Integer.parseInt(timeChoice.getParam1());
                    reminderChoice = HotelInfoSelfProtectionActivity.durationHoursB[choiceIndex];
                }

                Date lastReminderDate = getReminderDate(customReminder2);
                boolean isTooEarly = lastReminderDate != null && timeBetween(lastReminderDate, new Date(), TimeUnit.MINUTES) < reminderChoice;

                if (!isTooEarly)
                {
                    // show notification and store information
                    showReminder("checkbox2_2", 2);
                }
            }
        }
        {
            // Same as reminder 1, using durationHoursC, item2_det3 and message option 3.
            SelfProtectionData customReminder3 = historyDb.getSelfProtectionData("checkbox2_3");
            if (customReminder3 != null && customReminder3.getParam1().equals("on"))
            {
                int reminderChoice = HotelInfoSelfProtectionActivity.durationHoursC[1];
                SelfProtectionData timeChoice = historyDb.getSelfProtectionData("item2_det3");
                if (timeChoice != null)
                {
                    int choiceIndex = Integer.parseInt(timeChoice.getParam1());
                    reminderChoice = HotelInfoSelfProtectionActivity.durationHoursC[choiceIndex];
                }

                Date lastReminderDate = getReminderDate(customReminder3);
                boolean isTooEarly = lastReminderDate != null && timeBetween(lastReminderDate, new Date(), TimeUnit.MINUTES) < reminderChoice;

                if (!isTooEarly)
                {
                    // show notification and store information
                    showReminder("checkbox2_3", 3);
                }
            }
        }
        {
            SelfProtectionData customReminder4 = historyDb.getSelfProtectionData("checkbox2_4");
            // The interval is read before the on check because deleteOldLocations receives it on
            // every in-window run, even when this reminder is off.
            int reminderChoice = HotelInfoSelfProtectionActivity.durationHoursD[1];
            SelfProtectionData timeChoice = historyDb.getSelfProtectionData("item2_det4");
            if (timeChoice != null)
            {
                int choiceIndex = Integer.parseInt(timeChoice.getParam1());
                reminderChoice = HotelInfoSelfProtectionActivity.durationHoursD[choiceIndex];
            }
            historyDb.deleteOldLocations(reminderChoice);

            // Passing the interval check is not enough here. The reminder is shown only if the
            // stored locations show movement.
            if (customReminder4 != null && customReminder4.getParam1().equals("on"))
            {
                Date lastReminderDate = getReminderDate(customReminder4);
                boolean isTooEarly = lastReminderDate != null && timeBetween(lastReminderDate, new Date(), TimeUnit.MINUTES) < reminderChoice;

                if (!isTooEarly)
                {
                    // calculate if we are moving based on location
                    boolean isMoving = false;

                    // The ids of location rows are timestamps with seconds. param1 and param2 hold
                    // latitude and longitude.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    List<SelfProtectionData> locations = historyDb.getLocations();
                    ArrayList<Location> detailedLocations = new ArrayList<Location>();
                    ArrayList<Long> timeWindows = new ArrayList<Long>();
                    // index counts the samples in the group being built, and latitude and
                    // longitude hold their running sums.
                    int index = 0;
                    Date prevDate = null;
                    long prevTimeWindowMinutes = 0;
                    double latitude = 0;
                    double longitude = 0;
                    for (SelfProtectionData item : locations)
                    {
                        index++;
                        // At the first sample of each group, the summed span is reset. The gap
                        // leading into this sample is added after the reset, so a group's span
                        // includes the gap from the previous group.
                        if (index == 1) prevTimeWindowMinutes = 0;

                        try
                        {
                            Date date = null;
                            String dateStr = item.getId();
                            if (dateStr != null)
                            {
                                try
                                {
                                    date = sdf.parse(dateStr);
                                }
                                catch (Exception e)
                                {
                                    // an unparsable date is ignored
                                }
                            }

                            // Used for the first sample and for samples with a missing or
                            // unparsable timestamp, where no gap can be measured.
                            long timeWindowMinutes = 2; // default value
                            if (date != null)
                            {
                                if (prevDate != null)
                                {
                                    // This is the gap since the last dated sample. It sets the
                                    // group size below and is added to the group's span.
                                    timeWindowMinutes = timeBetween(prevDate, date, TimeUnit.MINUTES);
                                    prevTimeWindowMinutes += timeWindowMinutes;
                                }
                                prevDate = date;
                            }

                            double lat = Double.parseDouble(item.getParam1());
                            double lng = Double.parseDouble(item.getParam2());
                            latitude += lat;
                            longitude += lng;

                            // the larger the gap between samples, the fewer samples are averaged into one location
                            int smallesWindowMinutes = timeWindowMinutes > 4 ? 4 : 10;
                            // The group size follows the latest gap. A gap of 4 minutes or less
                            // closes the group at 10 samples, a gap of 5 to 8 minutes at 4, and a
                            // gap over 8 minutes at 2. For example, a gap of 6 closes the group as
                            // soon as it holds 4 samples.
                            if (timeWindowMinutes > 8) smallesWindowMinutes = 2;

                            if (index >= smallesWindowMinutes)
                            {
                                // Averages the group. For example, 4 samples with latitudes
                                // summing to 200.0 give 50.0.
                                latitude /= index;
                                longitude /= index;

                                try
                                {
                                    Location newLoc = new Location(LocationManager.GPS_PROVIDER);
                                    newLoc.setLatitude(latitude);
                                    newLoc.setLongitude(longitude);
                                    detailedLocations.add(newLoc);
                                    // Each averaged location is stored together with its group's
                                    // time span. The speed check reads the two lists index by
                                    // index.
                                    timeWindows.add(prevTimeWindowMinutes);

                                    latitude = 0;
                                    longitude = 0;
                                    index = 0;
                                }
                                catch (Exception e)
                                {
                                    Logger2.error("HealthAlarmReceiver", "Exception!!!", e);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            Logger2.error("HealthAlarmReceiver", "Exception!!!", e);
                        }
                    }

                    // At least two averaged locations are needed to measure any speed.
                    if (detailedLocations.size() >= 2)
                    {
                        for (int i = 0; i < detailedLocations.size() - 1; i++)
                        {
                            try
                            {
                                Location x = detailedLocations.get(i);
                                Location y = detailedLocations.get(i + 1);

                                // device counts as moving faster than 1 km/h (16.67 meters per minute)
                                double distanceMeters = x.distanceTo(y);
                                double prevDt = (double) timeWindows.get(i);
                                double currDt = (double) timeWindows.get(i + 1);
                                // The time between two group centres is taken as the mean of their
                                // spans. For example, 100 m with spans of 4 and 6 gives 5 minutes,
                                // which is 20 m/min, above the limit, so the device counts as
                                // moving.
                                double timeWindowMinutes = (prevDt + currDt) / 2;
                                double metersPerMinute = distanceMeters / timeWindowMinutes;

                                // 16.666... is 1000 / 60, which is 1 km/h in meters per minute.
                                if (metersPerMinute > 16.666666666666668)
                                {
                                    isMoving = true;
                                    break;
                                }
                            }
                            catch (Exception e)
                            {
                                Logger2.error("HealthAlarmReceiver", "Exception!!!", e);
                            }
                        }
                    }

                    // When no movement is found, nothing is saved, so the same check runs again on
                    // every later in-window run.
                    if (isMoving)
                    {
                        // show notification and store information
                        showReminder("checkbox2_4", 4);
                    }

                }
            }
        }
        {
            SelfProtectionData customReminder5 = historyDb.getSelfProtectionData("checkbox2_5");
            SelfProtectionData customMessage = historyDb.getSelfProtectionData("item2_det5_text");
            // Reminder 5 also needs a non-blank custom text, because showReminder option 5
            // displays messages[4], which is filled from that text.
            if (customReminder5 != null && customReminder5.getParam1().equals("on") && customMessage != null && customMessage.getParam1() != null && !customMessage.getParam1().trim().isEmpty())
            {
                int reminderChoice = HotelInfoSelfProtectionActivity.durationHoursE[1];
                SelfProtectionData timeChoice = historyDb.getSelfProtectionData("item2_det5");
                if (timeChoice != null)
                {
                    int choiceIndex = Integer.parseInt(timeChoice.getParam1());
                    reminderChoice = HotelInfoSelfProtectionActivity.durationHoursE[choiceIndex];
                }

                Date lastReminderDate = getReminderDate(customReminder5);
                boolean isTooEarly = lastReminderDate != null && timeBetween(lastReminderDate, new Date(), TimeUnit.MINUTES) < reminderChoice;

                if (!isTooEarly)
                {
                    // show notification and store information
                    showReminder("checkbox2_5", 5);
                }
            }
        }
        // Runs on every in-window run, after all five custom reminders have been checked.
        historyDb.deleteOldReminders(3);

        // 2. proximity reminders
        {
            // proximity detection needs Bluetooth
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Without an enabled adapter, the monitor is stopped and cleared, and the run ends
            // before any proximity work.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
            {
                if (proximityRunning)
                {
                    proximityRunning = false;
                    if (proximityMonitor != null)
                    {
                        proximityMonitor.stop();
                    }
                }
                proximityMonitor = null;
                return;
            }

            // param1 "on" enables proximity reminders. param3 holds the time of the last settings
            // change.
            SelfProtectionData proximityReminder = historyDb.getSelfProtectionData("item1");
            if (proximityReminder != null && proximityReminder.getParam1().equals("on"))
            {
                if (proximityMonitor == null)
                    proximityMonitor = new AlarmLoop();
                // When the monitor is running, this run stops it and evaluates what it collected.
                // Otherwise this run starts it, so the two actions alternate run by run.
                if (proximityRunning)
                {
                    proximityRunning = false;
                    proximityMonitor.stop();

                    // Each setting stores an index into its array, kept in param1. The defaults
                    // use index 0, except durationMinutes, which uses index 1.
                    int defaultWarnMin = HotelInfoSelfProtectionActivity.autoCheckMinutes[0];
                    int defaultWarnMax = HotelInfoSelfProtectionActivity.proximityMinutes[0];
                    int defaultMaxDistance = HotelInfoSelfProtectionActivity.repeatCounts[0];
                    int defaultReminderTimeHours = HotelInfoSelfProtectionActivity.durationMinutes[1];
                    SelfProtectionData warnMin = historyDb.getSelfProtectionData("item1_det1");
                    SelfProtectionData warnMax = historyDb.getSelfProtectionData("item1_det2");
                    SelfProtectionData period = historyDb.getSelfProtectionData("item1_det3");
                    SelfProtectionData time = historyDb.getSelfProtectionData("item1_det4");
                    int minMinutes = (warnMin != null) ? HotelInfoSelfProtectionActivity.autoCheckMinutes[Integer.parseInt(warnMin.getParam1())] : defaultWarnMin;
                    int maxMinutes = (warnMax != null) ? HotelInfoSelfProtectionActivity.proximityMinutes[Integer.parseInt(warnMax.getParam1())] : defaultWarnMax;
                    int maxDistance = (period != null) ? HotelInfoSelfProtectionActivity.repeatCounts[Integer.parseInt(period.getParam1())] : defaultMaxDistance;
                    int reminderMinutes = (time != null) ? HotelInfoSelfProtectionActivity.durationMinutes[Integer.parseInt(time.getParam1())] : defaultReminderTimeHours;

                    // contacts are counted from the later of last settings change and last proximity reminder
                    Date proximityReminderLastSetDate = null;
                    Date proximityReminderLastDate = null;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String modified = proximityReminder.getParam3();
                    if (modified != null)
                    {
                        try
                        {
                            proximityReminderLastSetDate = sdf.parse(modified);
                        }
                        catch (Exception e)
                        {
                            proximityReminderLastSetDate = null;
                        }
                    }
                    // Finds the last proximity reminder through the "proximity" tag saved when
                    // that notification was posted.
                    SelfProtectionData item = historyDb.getLastReminder("proximity");
                    String launched = item != null ? item.getParam3() : null;
                    if (launched != null)
                    {
                        try
                        {
                            proximityReminderLastDate = sdf.parse(launched);
                        }
                        catch (Exception e)
                        {
                            proximityReminderLastDate = null;
                        }
                    }
                    // Contacts are read from the later of the settings change and the last
                    // proximity reminder, which is the same rule getReminderDate applies to custom
                    // reminders.
                    Date lastReminderDate = (proximityReminderLastSetDate == null ||
                            (proximityReminderLastDate != null && !proximityReminderLastSetDate.after(proximityReminderLastDate))) ? proximityReminderLastDate : proximityReminderLastSetDate;

                    // check contacts if reminder is within time limit
                    boolean isTooEarly = proximityReminderLastDate != null && timeBetween(proximityReminderLastDate, new Date(), TimeUnit.MINUTES) < reminderMinutes;
                    // Stays false when the reminder is too early, so no notification is posted,
                    // but old contacts are still deleted below.
                    boolean toWarn = false;
                    if (!isTooEarly)
                    {
                        // Counts the nearby contacts long enough to pass the second threshold. Two
                        // of them trigger a warning.
                        int observedInRecentTime = 0;
                        List<SelfProtectionData> contacts = historyDb.getContactsStartedAfterDate(lastReminderDate);
                        for (SelfProtectionData contact : contacts)
                        {
                            try
                            {
                                // estimated distance in meters from signal strength in dBm (-69 dBm is about 1 meter)
                                double strengthF = -69 - Integer.parseInt(contact.getParam6());
                                // For example, param6 of -79 gives strengthF 10, which is about
                                // 3.16 m, and -69 gives 1 m. A weaker signal means a larger
                                // distance.
                                double distanceMeters = Math.pow(10, strengthF / 20);
                                if (distanceMeters <= maxDistance)
                                {
                                    // param4 is the number of signals received. For example, 4
                                    // signals give (4 - 1) × 120 = 360 s, which is 6 minutes, so a
                                    // single signal counts as zero seconds.
                                    int totalSeconds = (Integer.parseInt(contact.getParam4()) - 1) * 120; // each signal received counts 2 minutes

                                    // one long contact is enough
                                    if (totalSeconds >= minMinutes * 60)
                                    {
                                        toWarn = true;
                                        break;
                                    }

                                    // shorter contacts have to repeat twice
                                    if (totalSeconds >= maxMinutes * 60)
                                    {
                                        // A contact long enough for the second threshold but not
                                        // the first counts once here. A second such contact sets
                                        // toWarn.
                                        observedInRecentTime++;
                                    }
                                    if (observedInRecentTime >= 2)
                                    {
                                        toWarn = true;
                                        break;
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                Logger2.error("HealthAlarmReceiver", "Exception!!!", e);
                            }
                        }
                    }

                    if (toWarn)
                    {
                        try
                        {
                            String channelId = "notify_001";
                            if (notificationManager == null)
                                notificationManager = (NotificationManager) AGApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

                            int sdk = Build.VERSION.SDK_INT;
                            if (sdk >= Build.VERSION_CODES.O)
                            {
                                channelId = "my_channel_id";
                                NotificationChannel notificationChannel = new NotificationChannel(channelId, "Self protection alarm", NotificationManager.IMPORTANCE_HIGH);
                                notificationManager.createNotificationChannel(notificationChannel);
                            }

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(AGApplication.instance, channelId);
                            Intent launchIntent = null;
                            if (AGApplication.isInForeground)
                            {
                                launchIntent = new Intent(AGApplication.instance, HotelInfoSelfProtectionActivity.class);
                                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                            else
                            {
                                launchIntent = new Intent(AGApplication.instance, HotelInfoStartPageActivity.class);
                                Bundle b = new Bundle();
                                b.putBoolean("wasSelfProtectionWarningArrived", true);
                                launchIntent.putExtras(b);
                            }

                            PendingIntent pendingIntent = null;
                            if (sdk >= Build.VERSION_CODES.M)
                                pendingIntent = PendingIntent.getActivity(AGApplication.instance, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            else
                                pendingIntent = PendingIntent.getActivity(AGApplication.instance, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            String title = AGApplication.instance.getResources().getString(R.string.proximity_alarm_title);
                            String info = AGApplication.instance.getResources().getString(R.string.proximity_alarm_text);
                            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                            style.bigText(info);
                            style.setBigContentTitle(title);
                            style.setSummaryText(AGApplication.instance.getResources().getString(R.string.self_protection));

                            builder.setOngoing(true);

                            builder.setContentIntent(pendingIntent);
                            builder.setSmallIcon(R.drawable.group_48);
                            builder.setContentTitle(title);
                            builder.setContentText(AGApplication.instance.getResources().getString(R.string.proximity_alarm_title_2));
                            builder.setPriority(NotificationCompat.PRIORITY_MAX);
                            builder.setCategory("service");
                            builder.setStyle(style);
                            builder.setSound(alarmSound);
                            builder.setAutoCancel(true);

                            // A fixed id, so a new proximity warning replaces any one already
                            // shown.
                            notificationManager.notify(5467, builder.build());

                            SimpleDateFormat reminderDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            SelfProtectionData contact = new SelfProtectionData();
                            Date reminderDate = new Date();
                            contact.setId(GeneralUtils.randomString());
                            contact.setParam3(reminderDateFormat.format(reminderDate));
                            contact.setParam5("reminder");
                            // This tag is what getLastReminder("proximity") looks up on later
                            // runs, both for the start date and for the too-early check.
                            contact.setParam6("proximity");
                            historyDb.insertOrUpdateSelfProtectionItem(contact);
                            historyDb.insertOrUpdateEventNotification();
                        }
                        catch (Exception e)
                        {
                            Logger2.error("HealthAlarmReceiver", "Exception!!!", e);
                        }
                    }

                    // delete contacts older than the reminder interval plus a margin
                    historyDb.deleteOldContacts((int)((float)reminderMinutes * 1.2f));
                    // The run returns without restarting the monitor. The next run takes the start
                    // branch and begins collecting again.
                    return;
                }
                else
                {
                    // start monitoring; collected contacts are evaluated on the next run
                    proximityRunning = true;
                    // Contacts collected from here on are evaluated by the next accepted run,
                    // which stops the monitor first.
                    proximityMonitor.start();
                    return;
                }
            }
            else
            {
                // With proximity off, any running monitor is stopped before the reference is
                // cleared below.
                if (proximityRunning)
                {
                    proximityRunning = false;
                    if (proximityMonitor != null)
                    {
                        proximityMonitor.stop();
                    }
                }
            }
        }

        // Reached only when the proximity reminder is off or not stored, because every other
        // branch of the proximity block returns earlier.
        proximityMonitor = null;
    }
}
