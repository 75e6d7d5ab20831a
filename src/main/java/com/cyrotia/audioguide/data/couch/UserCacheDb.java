/*
 * Keeps one app-wide SQLite database with three tables of Gson-encoded rows: action logs queued
 * until moveTrackerDataToUserDb passes them to UserDb, ad statistics queued until read with
 * getAdStatistic and dropped one by one with removeAdStatistic, and one control record per ad. All
 * access goes through the instance from getInstance, and its single Gson instance encodes and
 * decodes every row.
 */
package com.cyrotia.audioguide.data.couch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrotia.mtg.model.mobile.ActionLog;
import com.cyrotia.mtg.model.mobile.AdvertisementStatistic;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local cache of what the user did: action logs (handed on to UserDb) and ad statistics and ad
 * controls (sent by AdStatisticsUploader). Rows are JSON documents.
 */
public class UserCacheDb extends SQLiteOpenHelper {

    private static UserCacheDb instance;
    private final Gson gson = new Gson();

    private UserCacheDb(Context context) {
        super(context, "usercachedb", null, 1);
    }

    /**
     * The first call must pass a non-null context, and it fixes the database for the process;
     * later calls ignore their argument. Keeping the application context stops the singleton from
     * holding on to a shorter-lived context.
     */
    public static synchronized UserCacheDb getInstance(Context context) {
        if (instance == null) {
            instance = new UserCacheDb(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // actionlog and adstatistic are append-only queues whose autoincrement id lets a row be
        // deleted once it is handled; adcontrol is keyed by ad id, so it holds at most one row per
        // ad.
        db.execSQL("CREATE TABLE actionlog (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
        db.execSQL("CREATE TABLE adstatistic (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
        db.execSQL("CREATE TABLE adcontrol (adid TEXT PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveActionLog(ActionLog log) {
        ContentValues cv = new ContentValues();
        cv.put("json", gson.toJson(log));
        getWritableDatabase().insert("actionlog", null, cv);
    }

    /** Hands the cached action logs to UserDb and removes them here. */
    public synchronized void moveTrackerDataToUserDb() {
        List<ActionLog> logs = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT id, json FROM actionlog", null);
        while (c.moveToNext()) {
            ids.add(c.getString(0));
            logs.add(gson.fromJson(c.getString(1), ActionLog.class));
        }
        c.close();
        // With nothing cached, UserDb is not called at all.
        if (logs.isEmpty()) return;
        UserDb.getInstance(null).saveActionLog(logs);
        // Rows are deleted only after the handoff returns, so if saveActionLog throws they stay
        // cached for the next call. Logs inserted after the SELECT above are not in ids and stay
        // as well.
        for (String id : ids) {
            getWritableDatabase().delete("actionlog", "id=?", new String[]{id});
        }
    }

    public void saveAdStatistic(AdvertisementStatistic statistic) {
        ContentValues cv = new ContentValues();
        cv.put("json", gson.toJson(statistic));
        getWritableDatabase().insert("adstatistic", null, cv);
    }

    /** The statistics not yet sent, by row id. */
    public Map<String, AdvertisementStatistic> getAdStatistic() {
        // Keys are row ids as strings, the form removeAdStatistic expects back; an empty table
        // gives an empty map.
        Map<String, AdvertisementStatistic> map = new HashMap<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT id, json FROM adstatistic", null);
        while (c.moveToNext()) {
            map.put(c.getString(0), gson.fromJson(c.getString(1), AdvertisementStatistic.class));
        }
        c.close();
        return map;
    }

    public void removeAdStatistic(String id) {
        getWritableDatabase().delete("adstatistic", "id=?", new String[]{id});
    }

    AdvertisementStatistic getAdControl(String adId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT json FROM adcontrol WHERE adid=?", new String[]{adId});
        // Null when the ad has no saved control.
        AdvertisementStatistic control = c.moveToFirst() ? gson.fromJson(c.getString(0), AdvertisementStatistic.class) : null;
        c.close();
        return control;
    }

    void saveAdControl(AdvertisementStatistic control) {
        ContentValues cv = new ContentValues();
        cv.put("adid", control.getAdId());
        cv.put("json", gson.toJson(control));
        // Replace on conflict makes this an upsert: saving ad a1 twice leaves one row holding the
        // second JSON.
        getWritableDatabase().insertWithOnConflict("adcontrol", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
