/*
 * Keeps location trackers in a local SQLite table and uploads them in one batch. saveTracker
 * inserts a row and trims the table to about the latest 200 rows. sendLocalDBToServer reads every
 * row into Tracker objects, posts them as one Journal and, on HTTP 200, deletes the sent rows by
 * their tm key. All state is static, and DB_LOCK serializes the row reads, the inserts and the
 * deletes, while the network call runs outside it. Each operation closes the database when done,
 * and the next getmDatabase call reopens it.
 */
package com.cyrotia.audioguide.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import logging.Logger2;
import app.media.GeneralUtils;
import app.prefs.AppPreferences;

public class GeneralTrackerDB {
    private static final String TAG = "GeneralTrackerDB";

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Kept after closeMDatabase closes it, so isInitialized stays true from the first open until
	 * cleanup nulls it.
	 */
	private static SQLiteDatabase mDatabase;
	private static SQLiteGeneralTrackerHelper mDbHelper;
	private static PushHistoryDB phDb;
	private static final Object DB_LOCK = new Object();

	static {
		// Runs on class load, while mDatabase is still null, so the helper exists before any other
		// static method runs.
		init();
	}

	public static class SQLiteGeneralTrackerHelper extends SQLiteOpenHelper {

		private static final int DATABASE_VERSION = 1;

		/**
		 * tm is the primary key, so two trackers with the same time cannot both be stored. The
		 * delete after an upload matches rows by tm alone.
		 */
		private static final String SQL_CREATE_TABLE =
				"CREATE TABLE `track`" + 
				" (`tm` BIGINT(20) NOT NULL PRIMARY KEY, " +
				"`tmend` BIGINT(20) DEFAULT NULL, " +
		  		"`lat` DOUBLE NOT NULL, " +
		  		"`lng` DOUBLE NOT NULL, " +
		  		"`type` VARCHAR(16) DEFAULT NULL, " +
		  		"`objectId` VARCHAR(255) DEFAULT NULL, " +
		  		"`title` TEXT DEFAULT NULL"+
				") ";

		public SQLiteGeneralTrackerHelper(Context context, String name) {
			super(context, name, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_TABLE);
		}

		/**
		 * Version 1 is the only schema, so neither an upgrade nor a downgrade changes the table.
		 * Routing the downgrade here replaces SQLiteOpenHelper's default downgrade, which throws.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onUpgrade(db, oldVersion, newVersion);
		}
	}

	/**
	 * Returns early only once mDatabase is set. Before that, each call builds a new helper for the
	 * file gtdb.db on the application context.
	 */
	public static void init() {
		if(isInitialized()) {
			return;
		}
		mDbHelper = new SQLiteGeneralTrackerHelper(AGApplication.appContext, "gtdb.db");
		phDb = PushHistoryDB.getInstance();
	}

	/**
	 * The AppData refreshing flag turns away a second upload while one is running. The finally
	 * block clears the flag on every exit, including the early returns for a missing login or an
	 * empty table.
	 */
	public static synchronized void sendLocalDBToServer() {
        if (AppData.getInstance().isGeneralTrackersRefreshing()) {
            return;
        }
        AppData.getInstance().setGeneralTrackersRefreshing(true);
		try {
			if  (HotelInfoPreferences.getLogin().isEmpty()) { //if not registered then do nothing
				return;
			}

			List<Tracker> allTrackers = new ArrayList<>();
			synchronized (DB_LOCK) {
			// All rows are read into memory under DB_LOCK, so saveTracker cannot insert or close
			// the database between the read and the close.
			Cursor cursor = getmDatabase().rawQuery("select * from 'track'", null);

			// An empty table closes the database and returns without sending a request.
			if (cursor.getCount() == 0) {
				cursor.close();
				closeMDatabase();
				return;
			}
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					Tracker tracker = new Tracker();
					tracker.setTime(cursor.getLong(cursor.getColumnIndex("tm")));
					tracker.setEnd(cursor.getLong(cursor.getColumnIndex("tmend")));
					tracker.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
					tracker.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
					tracker.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					// The stored type text must name a Tracker.TYPE constant, otherwise valueOf
					// throws.
					tracker.setType(Tracker.TYPE.valueOf(cursor.getString(cursor.getColumnIndex("type"))));
					tracker.setObjectId(cursor.getString(cursor.getColumnIndex("objectId")));

					allTrackers.add(tracker);
					cursor.moveToNext();
				}
			}
			cursor.close();
			closeMDatabase();
			}

			GeneralUtils.joinItems(allTrackers,  new GeneralUtils.ItemStringer<Tracker>() {
				@Override
				public String toStringCmd(Tracker obj) {
					return trackerToString(obj);
				}
			});

			// All rows go into one Journal whose id is "general_" followed by the destination id.
			Journal groupedTracker = new Journal();
			groupedTracker.setId("general_"+AppPreferences.instance.getDestinationIdOrEmpty());
			groupedTracker.setTrackersList(allTrackers);

			ResponseData responseData = HttpRequestHelper.sendPostRequest("https://tracks.example/rest/datapub/savetracks", UserDb.getDataBox(groupedTracker));
			responseData.toString();
			// Only HTTP 200 counts as success. Any other code leaves the rows in place for the
			// next upload.
			boolean isSuccess = responseData.getCode()==200;

            if (isSuccess) {
				// Deleting by the times read earlier keeps any rows inserted during the request,
				// because their tm values were not in the sent list.
				synchronized (DB_LOCK) { removeTrackersFromLocalDB(allTrackers); }
			} else {
				Logger2.log(TAG, "Response code from server is not ok.");
			}

		} finally {
	        AppData.getInstance().setGeneralTrackersRefreshing(false);
	    }
	}

	private static String trackerToString(Tracker tracker) {
		if (tracker == null) {
			return "null";
		}
		StringBuilder buf = new StringBuilder();
		buf.append("time=");
		buf.append(GeneralUtils.formatDate(tracker.getTime(), "dd.MM.yyyy HH:mm:ss.SSS ZZZZ"));
		buf.append(", lat=");
		buf.append(tracker.getLat());
		buf.append(", lng=");
		buf.append(tracker.getLng());
		buf.append(", type=");
		buf.append(tracker.getType().name());
		buf.append(", objectId=");
		buf.append(tracker.getObjectId());
		buf.append(", title=");
		buf.append(tracker.getTitle());
		buf.append(", end=");
		buf.append(tracker.getEnd());
		return buf.toString();
	}

	/**
	 * Does nothing unless mDatabase is set. Afterwards isInitialized is false, so the next
	 * getmDatabase runs init again and builds a new helper.
	 */
	public static void cleanup() {
		if(isInitialized()) {
			mDatabase.close();
			mDatabase = null;
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	/**
	 * Closes the database without nulling mDatabase, which keeps isInitialized true so later calls
	 * reuse the same helper.
	 */
	private static void closeMDatabase() {
		if(isInitialized()) {
			if(null != mDatabase) {
				mDatabase.close();
			}
		}
	}

	private static long getDbSize(SQLiteDatabase db) {
		if(db == null) {
			return -1;
		}
	    return DatabaseUtils.queryNumEntries(db, "track");
	}

	/**
	 * Asks the helper for a writable database on every call, which reopens it after
	 * closeMDatabase. Each caller closes it again when done.
	 */
	private static SQLiteDatabase getmDatabase() {
		if(!isInitialized()) {
			init();
		}
		mDatabase = mDbHelper.getWritableDatabase();
		return mDatabase;
	}

	public static boolean isInitialized() {
		return mDatabase != null;
	}

	/**
	 * Collects the tm key of each sent tracker and deletes those rows with DELETE ... IN
	 * statements of at most 22000 values each.
	 */
	private static void removeTrackersFromLocalDB(List<Tracker> allTrackers) {
		List<Long> removeTrackers = new ArrayList<>();

		for (Tracker tracker : allTrackers) {
			removeTrackers.add(tracker.getTime());
		}

		int setSize = 22000;
		int partitions = removeTrackers.size() / setSize;

		//updating partitions
		partitions = removeTrackers.size() % setSize + partitions > 0 ? 1 : 0;

		SQLiteDatabase database = getmDatabase();
		for (int i = 0; i< partitions; i++) {
			database.execSQL(String.format(
					"DELETE FROM track WHERE tm IN (%s);",
					TextUtils.join(", ", removeTrackers.subList(i * setSize, Math.min((i + 1) * setSize, removeTrackers.size()))
					)));
			getDbSize(database);
		}
		closeMDatabase();
	}

	/**
	 * Stores a general-type row with no end time or title.
	 */
	public static void saveTracker(long time, double lat, double lng, String objectId) {
		synchronized (DB_LOCK) {
		
		ContentValues values = new ContentValues();

		values.put("tm", time);
        values.put("lat", lat);
        values.put("lng", lng);
        values.put("type", Tracker.TYPE.general.name());
        values.put("objectId", objectId);

        SQLiteDatabase db = getmDatabase();
        long rowId = db.insert("track", null, values);
		// insert returns the new rowid, or -1 on failure, and subtracting 200 gives the cut-off.
		// For example, rowid 250 gives 50, and if the table holds over 200 rows, those below rowid
		// 50 are deleted, leaving rowids 50 to 250. A failed insert, or a rowid of 200 or less,
		// skips the trimming.
		rowId -= 200;
		Cursor cr = null;
		// keep only the latest 200 rows
		if (rowId > 0) {
			try {
				cr = getmDatabase().rawQuery("select rowid from 'track'", null);
				if (cr.getCount() > 200) {
					db.delete("track", " rowid < ?", new String[]{rowId + ""});
				}
			} catch (Exception e) {
				Logger2.logException(TAG, "Exception!!!", e);
			} finally {
				if (null != cr) {
					cr.close();
				}
			}
		}
        closeMDatabase();
		}
	}
}
