package com.cyrotia.audioguide;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import com.cyrotia.audioguide.services.NotificationService;
import com.cyrotia.audioguide.services.JournalTracker;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.work.Configuration;

import com.cyrotia.audioguide.data.GeneralTrackerDB;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.services.ContactTracingService;
import com.cyrotia.audioguide.services.HealthAlarmReceiver3;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.goterl.lazysodium.LazySodiumAndroid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.database.ObjectDbHelper;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.bus.PlayerController;
import app.bus.SoundController;
import app.speech.AudioFocusManager;
import app.speech.AudioPlayer;
import app.speech.NotificationSoundPlayer;
import app.speech.TextToSpeechHelper;

/**
 * The application: creates the shared singletons at start and keeps the self-protection alarm and
 * service running while any health setting or pill reminder is on. WorkManager starts on first
 * use with the default configuration.
 */
public class AGApplication extends Application implements Configuration.Provider {

    public interface UserIdProvider {
        String getUserId();
    }

    public static AGApplication instance;
    public static Context appContext;
    public static Context context;
    /**
     * Created by the chat code on first use.
     */
    public static LazySodiumAndroid lazySodium;
    /**
     * The screen the app returns to once a city or partner is chosen.
     */
    public static Class<?> mainActivityClass = HotelInfoHotelAndCityEnterActivity.class;
    public static volatile boolean isInForeground;
    public static volatile boolean appStarted;
    public static volatile boolean initialized;

    /**
     * Vendor screens where the user lets the app start in the background; the first one that
     * resolves on the device is offered.
     */
    public static final List<Intent> autoStartIntents = Arrays.asList(
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));

    /**
     * The same vendor screens, then the system battery optimization list.
     */
    public static final List<Intent> backgroundSettingsIntents = Arrays.asList(
            autoStartIntents.get(0), autoStartIntents.get(1), autoStartIntents.get(2),
            autoStartIntents.get(3), autoStartIntents.get(4), autoStartIntents.get(5),
            new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));

    /**
     * HealthAlarmReceiver3 ignores broadcasts closer than 3 minutes, so the alarm comes a little
     * later than that.
     */
    public static final long HEALTH_ALARM_INTERVAL = 4 * 60 * 1000L;

    public static Intent component(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    public static AGApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        context = appContext;
        AppPreferences.instance = new AppPreferences(this);
        AppState.instance = new AppState(this);
        registerActivityLifecycleCallbacks(AppState.instance);
        AppState.instance.visibilityListeners = new ArrayList<>();
        AppState.instance.visibilityListeners.add(visible -> isInForeground = visible);
        ObjectDbHelper.application = HotelInfoPreferences::getUserId;
        ObjectDbHelper.instance = new ObjectDbHelper(this, "objects.db", null, 1);
        appStarted = true;
        if (isSelfProtectionActive()) {
            startSelfProtection(false);
        } else {
            refresh(true);
        }
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * Runs once the permissions are settled: receivers, speech and the tracker store.
     */
    public void initSubsystems() {
        if (initialized) {
            return;
        }
        AppState.instance.registerReceivers();
        TextToSpeechHelper.initialize(this);
        AudioFocusManager.instance = new AudioFocusManager(this);
        PlayerController.initialize(AudioPlayer.InstanceHolder.instance, AudioFocusManager.instance, this);
        NotificationSoundPlayer.instance = new NotificationSoundPlayer(this);
        SoundController.instance = new SoundController(NotificationSoundPlayer.instance);
        GeneralTrackerDB.init();
        // the journal tracker (it saves locations only while a user is logged in) and the
        // notification polling run from the start; nothing else starts them
        startService(new Intent(this, JournalTracker.class));
        startService(new Intent(this, NotificationService.class));
        initialized = true;
    }

    public static int getCurrentVersionCode() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * True while the proximity check or any of the reminder boxes is switched on.
     */
    public static boolean isSelfProtectionActive() {
        PushHistoryDB db = PushHistoryDB.getInstance();
        if (isOn(db.getSelfProtectionData("item1"))) {
            return true;
        }
        for (int i = 1; i <= 5; i++) {
            if (isOn(db.getSelfProtectionData("checkbox2_" + i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOn(SelfProtectionData data) {
        return data != null && "on".equals(data.getParam1());
    }

    /**
     * True when a pill in use has at least one reminder time.
     */
    public static boolean hasPillReminders() {
        for (SelfProtectionData pill : PushHistoryDB.getInstance().getAllSelfProtectionItems("pillsetting")) {
            if (pill.getParam1() != null && !pill.getParam1().equals("off")
                    && pill.getParam3() != null && !pill.getParam3().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isServiceEnabled() {
        return isSelfProtectionActive() || hasPillReminders();
    }

    public static boolean isRunning() {
        return ContactTracingService.running;
    }

    /**
     * Starts the tracing service in the foreground and arms the health alarm. With restart set, a
     * running service is stopped first.
     */
    public static void startSelfProtection(boolean restart) {
        if (restart) {
            stopSelfProtection();
        }
        if (restart || !ContactTracingService.running) {
            ContactTracingService.startPending = true;
            Intent intent = new Intent(appContext, ContactTracingService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.startForegroundService(intent);
            } else {
                appContext.startService(intent);
            }
        }
        refresh(true);
    }

    public static void stopSelfProtection() {
        appContext.stopService(new Intent(appContext, ContactTracingService.class));
        HealthAlarmReceiver3.selfProtectionActive = false;
        refresh(true);
    }

    /**
     * The reminders are checked by the health alarm; a changed pill may be checked at once.
     */
    public static void updatePillReminders(boolean checkNow) {
        refresh(true);
        if (checkNow) {
            HealthAlarmReceiver3.checkPillReminders();
        }
    }

    public static void cancelPillReminders() {
        refresh(true);
    }

    /**
     * Arms the next health alarm while anything needs it; otherwise, or when not asked to
     * schedule, cancels it.
     */
    public static void refresh(boolean schedule) {
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0,
                new Intent(appContext, HealthAlarmReceiver3.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (schedule && isServiceEnabled()) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + HEALTH_ALARM_INTERVAL, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }
}
