/*
 * Keeps a local SQLite store behind one shared instance for push notifications and their image
 * URLs, intro help texts, hotel notification read state, Bluetooth contact records, and a generic
 * eight-parameter table whose param5 holds the kind of row ('contact', 'location' or 'reminder').
 * Every public method except the insertOrUpdate methods for intro help, intro health help, the
 * event notification and self-protection items first reopens the shared _db through dbHelper when
 * it is null or closed. Each method then runs its table's CREATE TABLE IF NOT EXISTS, so tables
 * appear on first use. Readers map cursor columns by fixed index, so they rely on the column order
 * in the create statements. Most methods log and swallow failures and return an empty list, null,
 * 0 or false; the two deleteAllRows methods and those four insertOrUpdate methods pass exceptions
 * to the caller.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.crowds.BTContactData;
import com.cyrotia.audioguide.data.hotels.HelpData;
import com.cyrotia.audioguide.data.hotels.NotificationHistoryData;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.model.Notification;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import history.PushHistory;
import filter.PushHistoryItem;

import logging.Logger2;

import app.settings.AppState;

public class PushHistoryDB {

    private static String TAG = PushHistoryDB.class.getSimpleName();

    /**
     * Evaluated once when the class loads, from AppState.getStoragePath() followed by the platform
     * path separator.
     */
    private static final String PATH = AppState.getStoragePath() + File.separator;
    private static final String DATABASE_NAME = "pushhistorydb";

    // Table Names
    private static final String TABLE_NOTIFICATION = "notification";
    /**
     * Holds one row per image URL, linked to a notification row through notificationId;
     * getNotificationHistoryData reads these rows back for a single notification.
     */
    private static final String TABLE_IMAGE_URL = "imageurl";

    private static final String TABLE_INTRO_HELP = "introhelp";
    /**
     * Has the same layout as the intro help table, but its keys combine a title and a
     * caller-supplied id, so one title can be stored once per id (see
     * insertOrUpdateIntroHealthHelp).
     */
    private static final String TABLE_INTRO_HEALTH_HELP = "introhealthhelp";

    /**
     * Bluetooth contact rows. data2 is null for a contact not yet reported and 'sent' for one
     * recorded as reported, which is how insertBTContact and fetchAllNotSentToServerContacts tell
     * them apart.
     */
    private static final String TABLE_CONTACTED_BT_DEVICES = "btdevices";
    /**
     * Generic rows keyed by id, with the kind in param5. The queries below give the other params
     * their meaning by kind: locations use a date-time id, contacts keep their first-sighting time
     * in param1, a sighting count in param4 and an averaged value in param6, and reminders sort
     * and expire by the date-time in param3.
     */
    private static final String TABLE_SELF_PROTECTION = "selfprotection";

    /**
     * Read and statistic state of hotel notifications, kept apart from the notification table and
     * without title, description or month.
     */
    private static final String TABLE_HOTEL_NOTIFICATION = "hotel_notification";

    // Column names
    private static final String KEY_PK_ID = "id";
    /**
     * Column name shared by the image URL table's link column and its create statement;
     * getNotificationHistoryData filters on it.
     */
    private static final String KEY_FK_NOTIFICATION_ID = "notificationId";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_IMAGE_URL = "imageUrl";
    private static final String COLUMN_SHORTCUT_URL = "shortcutImageUrl";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_UPDATED = "updated";
    private static final String COLUMN_MONTH = "month";
    private static final String COLUMN_OWNER_ID = "ownerId";
    private static final String COLUMN_OWNER_INFO = "ownerInfo";
    private static final String COLUMN_PARAM_1 = "param1";
    private static final String COLUMN_PARAM_2 = "param2";
    private static final String COLUMN_PARAM_3 = "param3";
    private static final String COLUMN_PARAM_4 = "param4";
    private static final String COLUMN_PARAM_5 = "param5";
    private static final String COLUMN_PARAM_6 = "param6";
    private static final String COLUMN_PARAM_7 = "param7";
    private static final String COLUMN_PARAM_8 = "param8";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_DATA_1 = "data1";
    private static final String COLUMN_DATA_2 = "data2";
    private static final String COLUMN_DATA_3 = "data3";
    private static final String COLUMN_INSERTED = "inserted";
    private static final String COLUMN_DATE_READ = "dateRead";
    private static final String COLUMN_WAS_STATISTIC_SENT = "wasStatisticSent";

    // Table Create Statements
    private static final String CREATE_TABLE_NOTIFICATION
            = "CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATION
            + " ("
            + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_OWNER_ID + " VARCHAR, "
            + COLUMN_OWNER_INFO + " VARCHAR, "
            + COLUMN_TITLE + " VARCHAR, "
            + COLUMN_DESCRIPTION + " VARCHAR, "
            + COLUMN_UPDATED + " VARCHAR, "
            + COLUMN_MONTH + " VARCHAR"
            + ");";

    /**
     * Every create statement uses IF NOT EXISTS and runs before each access, so a missing table is
     * created on demand, while a table that already exists with another layout is left unchanged.
     * Here the AUTOINCREMENT id lets several URLs, including duplicates, exist for one
     * notificationId; the reader takes the URL from index 2, so the order id, notificationId, url
     * must stay.
     */
    private static final String CREATE_TABLE_IMAGE_URL
            = "CREATE TABLE IF NOT EXISTS " + TABLE_IMAGE_URL
            + " ("
            + KEY_PK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_FK_NOTIFICATION_ID+ " VARCHAR, "
            + COLUMN_URL + " VARCHAR"
            + ");";

    /**
     * Intro help rows use the title as id (see insertOrUpdateIntroHelp); readers take title,
     * description, shortcut URL and image URL from indexes 1 to 4.
     */
    private static final String CREATE_TABLE_INTRO_HELP
            = "CREATE TABLE IF NOT EXISTS " + TABLE_INTRO_HELP
            + " ("
            + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_TITLE + " VARCHAR, "
            + COLUMN_DESCRIPTION + " VARCHAR, "
            + COLUMN_SHORTCUT_URL + " VARCHAR, "
            + COLUMN_IMAGE_URL + " VARCHAR"
            + ");";

    private static final String CREATE_TABLE_INTRO_HEALTH_HELP
            = "CREATE TABLE IF NOT EXISTS " + TABLE_INTRO_HEALTH_HELP
            + " ("
            + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_TITLE + " VARCHAR, "
            + COLUMN_DESCRIPTION + " VARCHAR, "
            + COLUMN_SHORTCUT_URL + " VARCHAR, "
            + COLUMN_IMAGE_URL + " VARCHAR"
            + ");";

    /**
     * fetchAllNotSentToServerContacts reads time from index 1 and data1 from index 2. time must be
     * text that SQLite's Datetime() can parse, or the age filters in insertBTContact and
     * deleteOldBTContacts never match the row.
     */
    private static final String CREATE_TABLE_CONTACTED_BT_DEVICES
            = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTED_BT_DEVICES
            + " ("
            + KEY_PK_ID + " INTEGER primary key autoincrement, "
            + COLUMN_TIME + " VARCHAR, "
            + COLUMN_DATA_1 + " VARCHAR, "
            + COLUMN_DATA_2 + " VARCHAR, "
            + COLUMN_DATA_3 + " VARCHAR"
            + ");";

    /**
     * Readers take id from index 0 and param1 to param8 from indexes 1 to 8, and
     * insertOrUpdateSelfProtectionItem reads the stored count at index 4 and the averaged value at
     * index 6, so these columns must keep this order.
     */
    private static final String CREATE_TABLE_SELF_PROTECTION
            = "CREATE TABLE IF NOT EXISTS " + TABLE_SELF_PROTECTION
            + " ("
            + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_PARAM_1 + " VARCHAR, "
            + COLUMN_PARAM_2 + " VARCHAR, "
            + COLUMN_PARAM_3 + " VARCHAR, "
            + COLUMN_PARAM_4 + " VARCHAR, "
            + COLUMN_PARAM_5 + " VARCHAR, "
            + COLUMN_PARAM_6 + " VARCHAR, "
            + COLUMN_PARAM_7 + " VARCHAR, "
            + COLUMN_PARAM_8 + " VARCHAR"
            + ");";

    /**
     * getAllHotelNotifications reads indexes 0 to 6 in this order. It parses updated and inserted
     * as longs, dateRead as a long unless it is the text 'null', and wasStatisticSent as a
     * boolean.
     */
    private static final String CREATE_TABLE_HOTEL_NOTIFICATION
            = "CREATE TABLE IF NOT EXISTS " + TABLE_HOTEL_NOTIFICATION
            + " ("
            + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_OWNER_ID + " VARCHAR, "
            + COLUMN_OWNER_INFO + " VARCHAR, "
            + COLUMN_UPDATED + " VARCHAR, "
            + COLUMN_INSERTED + " VARCHAR, "
            + COLUMN_DATE_READ + " VARCHAR, "
            + COLUMN_WAS_STATISTIC_SENT + " VARCHAR"
            + ");";

    /**
     * Database helper classes
     */

    private PushHistoryDBHelper dbHelper;
    /**
     * Shared by every method. Most methods reopen it through dbHelper when it is null or closed,
     * so a failed open in the constructor is retried on the next such call.
     */
    private SQLiteDatabase _db;

    /**
     * Singleton pattern
     */

    private static PushHistoryDB instance;

    /**
     * Creates the single instance lazily. Only this method is synchronized; the instance methods
     * share one _db with no locking of their own.
     */
    public static synchronized PushHistoryDB getInstance() {
        if (instance == null)
            instance = new PushHistoryDB();
        return instance;
    }

    /**
     * Opens the writable database at once. Any failure is printed and swallowed, leaving _db null
     * for the per-method reopen to retry; if creating the helper itself fails, dbHelper stays null
     * and later reopen attempts throw.
     */
    private PushHistoryDB() {
        try{
            dbHelper = new PushHistoryDBHelper(AGApplication.context);
            _db = dbHelper.getWritableDatabase();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Methods
     */

    public void deleteAllRowsInIntroHelp(){
        // Here an open failure reaches the caller, unlike in most other methods.
        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
        }
        catch (SQLiteException ex) {
            throw ex;
        }
        // The table is created first so the delete also works on a fresh database. All rows go,
        // and any SQL failure is rethrown to the caller.
        try {
            String qry = "CREATE TABLE IF NOT EXISTS " + TABLE_INTRO_HELP
                    + " ("
                    + KEY_PK_ID +" VARCHAR primary key, "
                    + COLUMN_TITLE + " VARCHAR, "
                    + COLUMN_DESCRIPTION + " VARCHAR, "
                    + COLUMN_SHORTCUT_URL + " VARCHAR, "
                    + COLUMN_IMAGE_URL + " VARCHAR"
                    + ");";
            _db.execSQL(qry);

            String sql = "delete from "+ TABLE_INTRO_HELP;
            _db.execSQL(sql);
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Empties the intro health help table for every caller id at once, creating the table first if
     * needed; open and SQL failures both reach the caller.
     */
    public void deleteAllRowsInIntroHealthHelp(){
        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
        }
        catch (SQLiteException sqle) {
            throw sqle;
        }
        try {
            String qry = "CREATE TABLE IF NOT EXISTS " + TABLE_INTRO_HEALTH_HELP
                    + " ("
                    + KEY_PK_ID +" VARCHAR primary key, "
                    + COLUMN_TITLE + " VARCHAR, "
                    + COLUMN_DESCRIPTION + " VARCHAR, "
                    + COLUMN_SHORTCUT_URL + " VARCHAR, "
                    + COLUMN_IMAGE_URL + " VARCHAR"
                    + ");";
            _db.execSQL(qry);

            String sql = "delete from "+ TABLE_INTRO_HEALTH_HELP;
            _db.execSQL(sql);
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Inserts the notifications of a batch into the db
     * @param batch the notification batch
     */
    public void insertNotificationAndImageUrls(final PushHistory batch) {
        // The body stores each notification of the batch that is not yet in the table, together
        // with all its image URLs, inside one transaction. On any exception the error is logged,
        // setTransactionSuccessful is skipped, and endTransaction in finally rolls back every
        // insert of the batch. Notifications already stored are left as they are, and their URLs
        // are not added again.
        Cursor cursor = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            // The transaction begins before the null check, so a null batch throws inside it; the
            // exception is logged and the empty transaction is ended in finally.
            _db.beginTransaction();
            _db.execSQL(CREATE_TABLE_NOTIFICATION);

            Objects.requireNonNull(batch);
            for (Notification n : batch.notifications) {
                // check if previous saved notification already exists in db
                cursor = _db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NOTIFICATION + " WHERE " + KEY_PK_ID + " = ?", new String[]{n.getId()});
                // COUNT(*) always returns exactly one row, so the outer check passes for any
                // successful query and the count decides. Example: a stored id gives no insert; a
                // new id with three URLs gives one notification row and three URL rows. A repeated
                // id within the same batch is also skipped, because the earlier insert is visible
                // inside the transaction.
                if (cursor != null && cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    if (cursor.getInt(0) == 0) {
                        // updated and month are stored as decimal text; getAllNotifications,
                        // getNotificationHistoryData and getMaxTimestamp parse them back as longs.
                        insertNotification(n.getId(), n.getOwnerId(), n.getOwnerInfo(), n.getTitle(), n.getDescription(), "" + n.getUpdated(), "" + n.getMonth());
                        for (String url : n.getImageUrls()) {
                            insertImageUrl(n.getId(), url);
                        }
                    }
                }
                // Each notification opens a new cursor, so the cursor is closed on every pass; the
                // finally block then closes the last one a second time.
                if (cursor != null) {
                    cursor.close();
                }
            }
            _db.setTransactionSuccessful();
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            _db.endTransaction();
        }
    }

    /**
     * Removes location rows whose date-time id is older than diffMin minutes. Example: diffMin 30
     * moves the limit back 30 × 60 × 1000 = 1,800,000 ms, formatted to the minute as yyyy-MM-dd
     * HH:mm.
     */
    public void deleteOldLocations(int diffMin) {
        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            // The locale only affects names, and this numeric pattern uses none. The formatter
            // uses the default time zone, so the limit is local wall-clock time, like the times
            // this class writes itself.
            Locale locale = Locale.GERMAN;
            String qry = "CREATE TABLE IF NOT EXISTS " + TABLE_SELF_PROTECTION
                    + " ("
                    + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_PARAM_1 + " VARCHAR, "
                    + COLUMN_PARAM_2 + " VARCHAR, "
                    + COLUMN_PARAM_3 + " VARCHAR, "
                    + COLUMN_PARAM_4 + " VARCHAR, "
                    + COLUMN_PARAM_5 + " VARCHAR, "
                    + COLUMN_PARAM_6 + " VARCHAR, "
                    + COLUMN_PARAM_7 + " VARCHAR, "
                    + COLUMN_PARAM_8 + " VARCHAR"
                    + ");";
            _db.execSQL(qry);

            SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
            Date currentDateTime = new Date(System.currentTimeMillis() - (diffMin * 1 * 60 * 1000));
            String dateTimeLimit = sdfDateTime.format(currentDateTime);
            // Datetime(id) yields yyyy-MM-dd HH:MM:SS, which is compared as text with the
            // minute-only limit. A row stamped within the limit's own minute therefore sorts after
            // the shorter limit and is kept. An id that Datetime cannot parse gives NULL, so that
            // row is never deleted.
            String sql = " param5 = 'location' and Datetime(" + KEY_PK_ID + ") < ?";
            _db.delete(TABLE_SELF_PROTECTION, sql, new String[]{dateTimeLimit});
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Works like deleteOldLocations, but for contact rows and by param1, the first-sighting time
     * that insertOrUpdateSelfProtectionItem keeps across updates. A contact seen again therefore
     * becomes old diffMin minutes after its first sighting, not after its latest one.
     */
    public void deleteOldContacts(int diffMin) {
        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            Locale locale = Locale.GERMAN;
            String qry = "CREATE TABLE IF NOT EXISTS " + TABLE_SELF_PROTECTION
                    + " ("
                    + KEY_PK_ID +" VARCHAR primary key, "
                    + COLUMN_PARAM_1 + " VARCHAR, "
                    + COLUMN_PARAM_2 + " VARCHAR, "
                    + COLUMN_PARAM_3 + " VARCHAR, "
                    + COLUMN_PARAM_4 + " VARCHAR, "
                    + COLUMN_PARAM_5 + " VARCHAR, "
                    + COLUMN_PARAM_6 + " VARCHAR, "
                    + COLUMN_PARAM_7 + " VARCHAR, "
                    + COLUMN_PARAM_8 + " VARCHAR"
                    + ");";
            _db.execSQL(qry);

            SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
            Date currentDateTime = new Date(System.currentTimeMillis() - (diffMin * 1 * 60 * 1000));
            String dateTimeLimit = sdfDateTime.format(currentDateTime);
            String sql = " param5 = 'contact' and Datetime(" + COLUMN_PARAM_1 + ") < ?";
            _db.delete(TABLE_SELF_PROTECTION, sql, new String[]{dateTimeLimit});
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Deletes Bluetooth rows, sent and unsent alike, whose time is more than diffDays days old.
     * The 24L makes the day arithmetic run in long; for example, diffDays 14 gives 1,209,600,000
     * ms. This limit keeps seconds, matching the output format of Datetime.
     */
    public void deleteOldBTContacts(int diffDays) {
        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            Locale locale = Locale.GERMAN;
            _db.execSQL(CREATE_TABLE_CONTACTED_BT_DEVICES);

            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
            Date currentDate = new Date(System.currentTimeMillis() - (diffDays * 24L * 60 * 60 * 1000));
            String dateLimit = sdfDate.format(currentDate);
            String sql = "Datetime(" + COLUMN_TIME + ") < ?";
            _db.delete(TABLE_CONTACTED_BT_DEVICES, sql, new String[]{dateLimit});
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Deletes reminders whose param3 date-time is more than diffDays days old, using a limit cut
     * to the minute. Reminders whose param3 cannot be parsed stay.
     */
    public void deleteOldReminders(int diffDays) {
        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            Locale locale = Locale.GERMAN;
            String qry = "CREATE TABLE IF NOT EXISTS " + TABLE_SELF_PROTECTION
                    + " ("
                    + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_PARAM_1 + " VARCHAR, "
                    + COLUMN_PARAM_2 + " VARCHAR, "
                    + COLUMN_PARAM_3 + " VARCHAR, "
                    + COLUMN_PARAM_4 + " VARCHAR, "
                    + COLUMN_PARAM_5 + " VARCHAR, "
                    + COLUMN_PARAM_6 + " VARCHAR, "
                    + COLUMN_PARAM_7 + " VARCHAR, "
                    + COLUMN_PARAM_8 + " VARCHAR"
                    + ");";
            _db.execSQL(qry);

            SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
            Date currentDateTime = new Date(System.currentTimeMillis() - (diffDays * 24L * 60 * 60 * 1000));
            String dateTimeLimit = sdfDateTime.format(currentDateTime);
            String sql = " param5 = 'reminder' and Datetime(" + COLUMN_PARAM_3 + ") < ?";
            _db.delete(TABLE_SELF_PROTECTION, sql, new String[]{dateTimeLimit});
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Returns the number of rows deleted: 1 when the id existed, and 0 when it did not or when the
     * delete failed.
     */
    public int deleteSelfProtectionData(String id) {
        int rows = 0;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            rows = _db.delete(TABLE_SELF_PROTECTION, " " + KEY_PK_ID + " = ?", new String[]{id});
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }

        return rows;
    }

    /**
     * Builds a list for grouped display. When sortBy equals the ownerId column name, rows come by
     * owner and then newest first, with a header entry (view type 2, expanded) before the first
     * row of each owner. When it equals the month column name, rows come newest first, with a
     * header whenever month differs from the row before. Any other value gives a flat list, newest
     * first. Example: owners A, A, B give header A, A1, A2, header B, B1.
     */
    public List<NotificationHistoryData> getAllNotifications(String sortBy) {
        NotificationHistoryData notf;
        List<NotificationHistoryData> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_NOTIFICATION);

            String qry;
            // A null sortBy throws here, outside the per-row try, so the method returns an empty
            // list.
            if (sortBy.equals(COLUMN_OWNER_ID))
                qry = "SELECT * FROM " + TABLE_NOTIFICATION + " ORDER BY " + COLUMN_OWNER_ID + ", " + COLUMN_UPDATED + " DESC";
            else
                qry = "SELECT * FROM " + TABLE_NOTIFICATION + " ORDER BY " + COLUMN_UPDATED + " DESC";

            cursor = _db.rawQuery(qry, null);

            if (cursor != null && cursor.getCount() > 0) {
                // Starts empty, so the first row always gets a header unless its group key is
                // itself the empty string.
                String lastGroupKey = "";
                while (cursor.moveToNext()) {
                    // A failing row is logged and skipped while the rest of the list still builds.
                    // Failures include a non-numeric updated or month, or a null ownerId when
                    // grouping by owner.
                    try {
                        String id = cursor.getString(0);
                        String ownerId = cursor.getString(1);
                        String ownerInfo = cursor.getString(2);
                        String title = cursor.getString(3);
                        String description = cursor.getString(4);
                        String updated = cursor.getString(5);
                        String month = cursor.getString(6);

                        notf = new NotificationHistoryData();
                        notf.setId(id);
                        notf.setOwnerId(ownerId);
                        notf.setOwnerInfo(ownerInfo);
                        notf.setTitle(title);
                        notf.setDescription(description);
                        notf.setUpdated(Long.parseLong(updated));
                        notf.setMonth(Long.parseLong(month));

                        if (sortBy.equals(COLUMN_OWNER_ID)) {
                            if (ownerId.equals(lastGroupKey)) {
                                notf.setExpanded(false);
                                list.add(notf);
                            }
                            else {
                                lastGroupKey = ownerId;

                                // The header copies the first row's id, owner and month but has no
                                // title or description; that first row then follows as a normal
                                // collapsed entry.
                                NotificationHistoryData headerRow = new NotificationHistoryData();
                                headerRow.setGuiViewType(2);
                                headerRow.setId(id);
                                headerRow.setOwnerId(ownerId);
                                headerRow.setOwnerInfo(ownerInfo);
                                headerRow.setMonth(Long.parseLong(month));
                                headerRow.setExpanded(true);

                                list.add(headerRow);
                                notf.setExpanded(false);
                                list.add(notf);
                            }
                        }
                        else {
                            if (sortBy.equals(COLUMN_MONTH)) {
                                if (month.equals(lastGroupKey)) {
                                    notf.setExpanded(false);
                                    list.add(notf);
                                }
                                else {
                                    lastGroupKey = month;

                                    // Month headers leave ownerInfo unset, unlike owner headers.
                                    NotificationHistoryData headerRow = new NotificationHistoryData();
                                    headerRow.setGuiViewType(2);
                                    headerRow.setId(id);
                                    headerRow.setOwnerId(ownerId);
                                    headerRow.setMonth(Long.parseLong(month));
                                    headerRow.setExpanded(true);

                                    list.add(headerRow);
                                    notf.setExpanded(false);
                                    list.add(notf);
                                }
                            }
                            else {
                                notf.setExpanded(false);
                                list.add(notf);
                            }
                        }
                    } catch (Exception e) {
                        Logger2.error(TAG, "Exception!!!", e);
                    }
                }
            }
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Reads a notification and its image urls
     */
    public NotificationHistoryData getNotificationHistoryData(String notificationId) {
        // Returns null when no row has this id or reading fails; otherwise returns the
        // notification with all its stored image URLs, which the query returns without an explicit
        // order.
        NotificationHistoryData notificationHistoryData = null;
        Cursor cursorNotificationHistoryData = null;
        Cursor cursorImageUrls = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_NOTIFICATION);

            String qryNotificationHistoryData = "SELECT * FROM " + TABLE_NOTIFICATION + " WHERE " + KEY_PK_ID + " = ?";
            // String.valueOf turns a null id into the text 'null', which is then matched
            // literally.
            cursorNotificationHistoryData = _db.rawQuery(qryNotificationHistoryData, new String[]{String.valueOf(notificationId)});

            if (cursorNotificationHistoryData != null && cursorNotificationHistoryData.getCount() == 1) {
                cursorNotificationHistoryData.moveToFirst();

                // read notification details
                String id = cursorNotificationHistoryData.getString(0);
                String ownerId = cursorNotificationHistoryData.getString(1);
                String ownerInfo = cursorNotificationHistoryData.getString(2);
                String title = cursorNotificationHistoryData.getString(3);
                String description = cursorNotificationHistoryData.getString(4);
                String updated = cursorNotificationHistoryData.getString(5);
                String month = cursorNotificationHistoryData.getString(6);

                // create list of image urls
                ArrayList<String> imageUrls = new ArrayList<>();

                // The URL table is created before it is queried, as every table is, so a
                // notification with no stored URLs gets an empty list rather than an error.
                _db.execSQL(CREATE_TABLE_IMAGE_URL);
                String qryImageUrls = "SELECT * FROM " + TABLE_IMAGE_URL + " WHERE " + KEY_FK_NOTIFICATION_ID + " = ?";
                cursorImageUrls = _db.rawQuery(qryImageUrls, new String[]{String.valueOf(id)});

                if (cursorImageUrls != null && cursorImageUrls.getCount() > 0) {
                    while (cursorImageUrls.moveToNext()) {
                        // Index 2 is the url column; index 0 is the row's own id and index 1 the
                        // notification id.
                        String imageUrl = cursorImageUrls.getString(2);
                        imageUrls.add(imageUrl);
                    }
                }
                // create notification
                notificationHistoryData = new NotificationHistoryData();
                notificationHistoryData.setId(id);
                notificationHistoryData.setOwnerId(ownerId);
                notificationHistoryData.setOwnerInfo(ownerInfo);
                notificationHistoryData.setTitle(title);
                notificationHistoryData.setDescription(description);
                notificationHistoryData.setUpdated(Long.parseLong(updated));
                notificationHistoryData.setMonth(Long.parseLong(month));
                notificationHistoryData.setImageUrls(imageUrls);
            }
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursorNotificationHistoryData != null) {
                cursorNotificationHistoryData.close();
            }

            if (cursorImageUrls != null) {
                cursorImageUrls.close();
            }
        }

        return notificationHistoryData;
    }

    /**
     * Returns every intro help row in table order, since the query has no ORDER BY. The stored id,
     * which equals the title (see insertOrUpdateIntroHelp), is not copied into HelpData.
     */
    public List<HelpData> getAllIntroHelpRows() {
        HelpData helpData;
        List<HelpData> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_INTRO_HELP);

            String qry = "SELECT * FROM " + TABLE_INTRO_HELP;
            cursor = _db.rawQuery(qry, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    cursor.getString(0);
                    String title = cursor.getString(1);
                    String description = cursor.getString(2);
                    String shortcurImageUrl = cursor.getString(3);
                    String imageUrl = cursor.getString(4);

                    helpData = new HelpData();
                    helpData.setTitle(title);
                    helpData.setDescription(description);
                    helpData.setShortcutImageUrl(shortcurImageUrl);
                    helpData.setImageUrl(imageUrl);
                    list.add(helpData);
                }
            }
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Reads the health help table the same way as getAllIntroHelpRows; rows of every caller id are
     * returned together.
     */
    public List<HelpData> getAllIntroHealthHelpRows() {
        HelpData helpData;
        List<HelpData> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_INTRO_HEALTH_HELP);

            String qry = "SELECT * FROM " + TABLE_INTRO_HEALTH_HELP;
            cursor = _db.rawQuery(qry, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String title = cursor.getString(1);
                    String description = cursor.getString(2);
                    String shortcurImageUrl = cursor.getString(3);
                    String imageUrl = cursor.getString(4);

                    helpData = new HelpData();
                    helpData.setTitle(title);
                    helpData.setDescription(description);
                    helpData.setShortcutImageUrl(shortcurImageUrl);
                    helpData.setImageUrl(imageUrl);
                    list.add(helpData);
                }
            }
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Inserts the item keyed by its title, or updates the row with that title, so a later item
     * with the same title replaces the earlier one. It uses _db without reopening it, so _db must
     * already be open. It throws when the update affects no row.
     */
    public void insertOrUpdateIntroHelp(HelpData helpData) throws Exception {
        Cursor cursor = null;

        try {
            _db.execSQL(CREATE_TABLE_INTRO_HELP);

            String id = helpData.getTitle();
            String title = helpData.getTitle();
            String description = helpData.getDescription();
            String shortcutImageUrl = helpData.getShortcutImageUrl();
            String imageUrl = helpData.getImageUrl();

            String qry = "select * from " + TABLE_INTRO_HELP + " where " + KEY_PK_ID + " = ?";
            cursor = _db.rawQuery(qry, new String[]{String.valueOf(id)});

            // The primary key allows at most one match, so these two branches cover every
            // successful lookup.
            if (cursor == null || cursor.getCount() == 0) {
                insertIntroHelp(id, title, description, shortcutImageUrl, imageUrl);
            }
            else if (cursor.getCount() == 1) {
                long rows = updateIntroHelp(id, title, description, shortcutImageUrl, imageUrl);
                if (rows == 0) {
                    throw new Exception("Failed update intro help: " + id);
                }
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Keys each row by title + '_' + uuId; for example, title T and uuId U give T_U. The same
     * title is therefore stored once per uuId and replaced only for that uuId. _db must already be
     * open.
     */
    public void insertOrUpdateIntroHealthHelp(HelpData helpData, String uuId) throws Exception {
        Cursor cursor = null;

        try {
            _db.execSQL(CREATE_TABLE_INTRO_HEALTH_HELP);

            String id = helpData.getTitle() + "_" + uuId;
            String title = helpData.getTitle();
            String description = helpData.getDescription();
            String shortcutImageUrl = helpData.getShortcutImageUrl();
            String imageUrl = helpData.getImageUrl();

            String qry = "select * from " + TABLE_INTRO_HEALTH_HELP + " where " + KEY_PK_ID + " = ?";
            cursor = _db.rawQuery(qry, new String[]{id});

            if (cursor == null || cursor.getCount() == 0) {
                insertIntroHealthHelp(id, title, description, shortcutImageUrl, imageUrl);
            }
            else if (cursor.getCount() == 1) {
                long rows = updateIntroHealthHelp(id, title, description, shortcutImageUrl, imageUrl);
                if (rows == 0) {
                    throw new Exception("Failed update intro help: " + id);
                }
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the updated value of the row that sorts first by updated descending. It returns 0
     * when the table is empty or the value fails to parse.
     */
    public long getMaxTimestamp() {
        long result = 0;
        Cursor cursor = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_NOTIFICATION);
            // LIMIT 1 keeps only the top row; index 5 is the updated column.
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_NOTIFICATION + " Order by " + COLUMN_UPDATED + " DESC Limit 1", null);

            if(cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                result = Long.valueOf(cursor.getString(5));
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    private ContentValues createContentValuesForNotification(String id, String ownerId, String ownerInfo,
                                                             String title, String description, String updated, String month) {
        ContentValues values = new ContentValues();
        values.put(KEY_PK_ID, id);
        values.put(COLUMN_OWNER_ID, ownerId);
        values.put(COLUMN_OWNER_INFO, ownerInfo);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_DESCRIPTION, description);
        values.put(COLUMN_UPDATED, updated);
        values.put(COLUMN_MONTH, month);
        return values;
    }

    /**
     * insertOrThrow raises SQLException when an insert fails, for example on a duplicate id. The
     * exception propagates to insertNotificationAndImageUrls, which then rolls back its
     * transaction.
     */
    private void insertNotification(String id, String ownerId, String ownerInfo, String title, String description, String updated, String month) throws SQLException {
        ContentValues values = createContentValuesForNotification(id, ownerId, ownerInfo, title, description, updated, month);
        _db.insertOrThrow(TABLE_NOTIFICATION, null, values);
    }

    private ContentValues createContentValuesForImageUrl(String notificationId, String imageUrl) {
        ContentValues values = new ContentValues();
        values.put(KEY_FK_NOTIFICATION_ID, notificationId);
        values.put(COLUMN_URL, imageUrl);
        return values;
    }

    /**
     * Runs the create statement on each call, so a URL can be stored even before the URL table has
     * been created.
     */
    private void insertImageUrl(String notificationId, String url) throws SQLException {
        _db.execSQL(CREATE_TABLE_IMAGE_URL);
        ContentValues values = createContentValuesForImageUrl(notificationId, url);
        _db.insertOrThrow(TABLE_IMAGE_URL, null, values);
    }

    /**
     * The insert flag decides whether id goes into the values. Updates leave it out, so the row
     * keeps its key and only the four text columns change.
     */
    private ContentValues createContentValuesForIntroHelp(String id, String title, String description, String shortcurImageUrl, String imageUrl, boolean insert) {
        ContentValues values = new ContentValues();
        if (insert)
            values.put(KEY_PK_ID, id);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_DESCRIPTION, description);
        values.put(COLUMN_SHORTCUT_URL, shortcurImageUrl);
        values.put(COLUMN_IMAGE_URL, imageUrl);
        return values;
    }

    private void insertIntroHelp(String id, String title, String description, String shortcurImageUrl, String imageUrl) throws SQLException {
        ContentValues values = createContentValuesForIntroHelp(id, title, description, shortcurImageUrl, imageUrl, true);
        _db.insertOrThrow(TABLE_INTRO_HELP, null, values);
    }

    /**
     * Returns the number of rows updated, which is 0 when no row has this id.
     */
    private long updateIntroHelp(String id, String title, String description, String shortcurImageUrl, String imageUrl) {
        ContentValues values = createContentValuesForIntroHelp(id, title, description, shortcurImageUrl, imageUrl, false);
        String sql = KEY_PK_ID + " = ?";
        return _db.update(TABLE_INTRO_HELP, values, sql, new String[]{String.valueOf(id)});
    }

    private ContentValues createContentValuesForIntroHealthHelp(String id, String title, String description, String shortcurImageUrl, String imageUrl, boolean insert) {
        ContentValues values = new ContentValues();
        if (insert)
            values.put(KEY_PK_ID, id);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_DESCRIPTION, description);
        values.put(COLUMN_SHORTCUT_URL, shortcurImageUrl);
        values.put(COLUMN_IMAGE_URL, imageUrl);
        return values;
    }

    private void insertIntroHealthHelp(String id, String title, String description, String shortcurImageUrl, String imageUrl) throws SQLException {
        ContentValues values = createContentValuesForIntroHealthHelp(id, title, description, shortcurImageUrl, imageUrl, true);
        _db.insertOrThrow(TABLE_INTRO_HEALTH_HELP, null, values);
    }

    private long updateIntroHealthHelp(String id, String title, String description, String shortcurImageUrl, String imageUrl) {
        ContentValues values = createContentValuesForIntroHealthHelp(id, title, description, shortcurImageUrl, imageUrl, false);
        String sql = KEY_PK_ID + " = ?";
        return _db.update(TABLE_INTRO_HEALTH_HELP, values, sql, new String[]{String.valueOf(id)});
    }

    private ContentValues createContentValuesForBTContacts(String time, String data1, String data2, String data3) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TIME, time);
        values.put(COLUMN_DATA_1, data1);
        values.put(COLUMN_DATA_2, data2);
        values.put(COLUMN_DATA_3, data3);
        return values;
    }

    /**
     * Assumes the Bluetooth table exists; both public callers create it first.
     */
    private void insertBTContacts(String time, String data1, String data2, String data3) throws SQLException {
        ContentValues values = createContentValuesForBTContacts(time, data1, data2, data3);
        _db.insertOrThrow(TABLE_CONTACTED_BT_DEVICES, null, values);
    }

    /**
     * As with intro help, the insert flag keeps id out of the update values. Every param is
     * written, including nulls, so an update replaces all eight columns.
     */
    private ContentValues createContentValuesForSelfProtection(String id, String param1, String param2, String param3,
                                                               String param4, String param5, String param6,
                                                               String param7, String param8, boolean insert) {
        ContentValues values = new ContentValues();
        if (insert)
            values.put(KEY_PK_ID, id);
        values.put(COLUMN_PARAM_1, param1);
        values.put(COLUMN_PARAM_2, param2);
        values.put(COLUMN_PARAM_3, param3);
        values.put(COLUMN_PARAM_4, param4);
        values.put(COLUMN_PARAM_5, param5);
        values.put(COLUMN_PARAM_6, param6);
        values.put(COLUMN_PARAM_7, param7);
        values.put(COLUMN_PARAM_8, param8);
        return values;
    }

    private void insertSelfProtection(String id, String param1, String param2, String param3,
                                      String param4, String param5, String param6,
                                      String param7, String param8) throws SQLException {
        ContentValues values = createContentValuesForSelfProtection(id, param1, param2, param3, param4, param5, param6, param7, param8, true);
        _db.insertOrThrow(TABLE_SELF_PROTECTION, null, values);
    }

    private long updateSelfProtection(String id, String param1, String param2, String param3,
                                      String param4, String param5, String param6, String param7, String param8) {
        ContentValues values = createContentValuesForSelfProtection(id, param1, param2, param3, param4, param5, param6, param7, param8, false);
        String sql = KEY_PK_ID + " = ?";
        return _db.update(TABLE_SELF_PROTECTION, values, sql, new String[]{String.valueOf(id)});
    }

    /**
     * Keeps one row with the fixed id event_notification whose param3 holds the current local time
     * to the second. Every call writes that time and sets the other seven params to null. _db must
     * already be open, and an update that affects no row throws.
     */
    public void insertOrUpdateEventNotification() throws Exception {
        String uuId = "event_notification";
        Locale locale = Locale.GERMAN;
        Cursor cursor = null;

        try {
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
            String timestamp = sdfDateTime.format(new Date());

            // The fixed id is written into the SQL text rather than bound; because it is the
            // primary key, at most one row comes back.
            String qry = "select * from " + TABLE_SELF_PROTECTION + " where " + KEY_PK_ID + " = '" + uuId + "'";
            cursor = _db.rawQuery(qry, null);

            if (cursor == null || cursor.getCount() == 0) {
                insertSelfProtection(uuId, null, null, timestamp, null, null, null, null, null);
            }
            else if (cursor.getCount() == 1) {
                // The loop body runs once, since the count is 1.
                while (cursor.moveToNext()) {
                    long rows = updateSelfProtection(uuId, null, null, timestamp, null, null, null, null, null);
                    if (rows == 0) {
                        throw new Exception("Failed update self-protection settings: " + uuId);
                    }
                }
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts or updates a self-protection row. A contact row is merged with the stored one: the
     * first-sighting time in param1 is kept, param4 counts sightings, and param6 becomes a
     * count-weighted average of the stored and new value. Rows of other kinds are written as
     * given. _db must already be open, and every failure reaches the caller, including a null or
     * non-numeric new param6 during a merge.
     */
    public void insertOrUpdateSelfProtectionItem(SelfProtectionData selfProtectionData) throws Exception {
        Cursor c = null;

        try {
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            String id = selfProtectionData.getId();
            String param1 = selfProtectionData.getParam1();
            String param2 = selfProtectionData.getParam2();
            String param3 = selfProtectionData.getParam3();
            String param4 = selfProtectionData.getParam4();
            String param5 = selfProtectionData.getParam5();
            String param6 = selfProtectionData.getParam6();
            String param7 = selfProtectionData.getParam7();
            String param8 = selfProtectionData.getParam8();

            String qry = "select * from " + TABLE_SELF_PROTECTION + " where " + KEY_PK_ID + " = ?";
            c = _db.rawQuery(qry, new String[]{String.valueOf(id)});

            if (c == null || c.getCount() == 0) {
                // A new contact gets the current local time as its first sighting and a count of
                // 1, whatever param1 and param4 the caller passed.
                if (param5 != null) {
                    if (param5.equals("contact")) {
                        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
                        Date currentDateTime = new Date();
                        param1 = sdfDateTime.format(currentDateTime);
                        param4 = "1";
                    }
                }
                insertSelfProtection(id, param1, param2, param3, param4, param5, param6, param7, param8);
            }
            else if (c.getCount() == 1) {
                while (c.moveToNext()) {
                    if (param5 != null) {
                        if (param5.equals("contact")) {
                            param1 = c.getString(1); // keep the stored time of the first contact

                            // Index 4 is param4, the stored count. A null or non-numeric count
                            // leaves the value at -1, and any count of 0 or less resets param4 to
                            // 1 below.
                            String countString = c.getString(4);
                            int count = -1;
                            if (countString != null) {
                                try {
                                    count = Integer.parseInt(countString);
                                } catch (NumberFormatException e) {
                                    Logger2.error(TAG, "Exception!!!", e);
                                }

                                if (count > 0) {
                                    // average the stored value and the new one, weighted by the count
                                    String sum = c.getString(6);
                                    if (sum != null) {
                                        // This parse of the caller's value sits outside the inner
                                        // try, so a null or non-numeric new param6 aborts the
                                        // update with an exception.
                                        int latest = Integer.parseInt(param6);
                                        try {
                                            int currentSum = Integer.parseInt(sum);
                                            if (currentSum > -84) { // stored values up to -84 are not averaged
                                                currentSum = currentSum * count;
                                                param6 = "" + (int) (((float) currentSum + latest) / ((float) count + 1));
                                            }
                                        } catch (Exception e) {
                                            Logger2.error(TAG, "Exception!!!", e);
                                        }
                                    }
                                    count++;
                                    param4 = "" + count; // count contacts
                                } else {
                                    param4 = "1";
                                }
                            } else {
                                param4 = "1";
                            }
                        }
                    }
                    // For contacts this writes the merged values; for other kinds it overwrites
                    // all eight params with the caller's values. An update that affects no row
                    // throws.
                    long result = updateSelfProtection(id, param1, param2, param3, param4, param5, param6, param7, param8);
                    if (result == 0) {
                        throw new Exception("Failed update self-protection settings: " + id);
                    }
                }
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Stores a hotel notification the first time its id is seen, recording owner, updated,
     * delivered time, read time and statistic flag as text. Later calls for the same id change
     * only the read time and the statistic flag. Failures, including a null item or notification,
     * are logged and nothing is stored.
     */
    public void insertOrUpdateHotelNotificationAndImageUrls(PushHistoryItem notificationItem) {
        Cursor cursor = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            // Creates the hotel table on first use, so the lookup below always has a table to
            // query.
            _db.execSQL(CREATE_TABLE_HOTEL_NOTIFICATION);

            // check if previous saved notification already exists in db
            cursor = _db.rawQuery("SELECT * FROM " +
                    TABLE_HOTEL_NOTIFICATION + " WHERE " +
                    KEY_PK_ID + " = ?", new String[]{String.valueOf(notificationItem.notification.getId())});

            if (cursor == null || cursor.getCount() == 0) {
                // If readTime or statsSent is null, String.valueOf writes the text 'null'.
                // getAllHotelNotifications skips a 'null' dateRead and reads a 'null' statistic
                // flag as false.
                insertHotelNotification(notificationItem.notification.getId(), notificationItem.notification.getOwnerId(),
                        notificationItem.notification.getOwnerInfo(), String.valueOf(notificationItem.notification.getUpdated()),
                        String.valueOf(notificationItem.deliveredTime), String.valueOf(notificationItem.readTime), String.valueOf(notificationItem.statsSent));
            }
            else if (cursor.getCount() == 1){
                // An existing row keeps its owner, updated and inserted values. Only readTime and
                // statsSent change (columns dateRead, wasStatisticSent), and only when not null.
                updateHotelNotification(notificationItem.notification.getId(), notificationItem.readTime, notificationItem.statsSent);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds the full row used only for the first insert; all seven columns are set, with values
     * already converted to text by the caller.
     */
    private ContentValues createContentValuesForHotelNotification(String id, String ownerId, String ownerInfo, String updated,
                                                                  String inserted, String dateRead, String wasStatisticSent) {
        ContentValues values = new ContentValues();
        values.put(KEY_PK_ID, id);
        values.put(COLUMN_OWNER_ID, ownerId);
        values.put(COLUMN_OWNER_INFO, ownerInfo);
        values.put(COLUMN_UPDATED, updated);
        values.put(COLUMN_INSERTED, inserted);
        values.put(COLUMN_DATE_READ, dateRead);
        values.put(COLUMN_WAS_STATISTIC_SENT, wasStatisticSent);
        return values;
    }

    /**
     * Puts id alongside the changed columns, which rewrites the key with its own value. A null
     * dateRead or wasStatisticSent is left out, so the stored value stays.
     */
    private ContentValues createContentValuesForHotelNotification2(String id, String dateRead, String wasStatisticSent) {
        ContentValues values = new ContentValues();
        values.put(KEY_PK_ID, id);
        if (dateRead != null)
            values.put(COLUMN_DATE_READ, dateRead);
        if (wasStatisticSent != null)
            values.put(COLUMN_WAS_STATISTIC_SENT, wasStatisticSent);
        return values;
    }

    private void insertHotelNotification(String id, String ownerId, String ownerInfo, String updated,
                                         String inserted, String dateRead, String wasStatisticSent) throws SQLException {
        ContentValues values = createContentValuesForHotelNotification(id, ownerId, ownerInfo, updated, inserted, dateRead, wasStatisticSent);
        _db.insertOrThrow(TABLE_HOTEL_NOTIFICATION, null, values);
    }

    /**
     * Converts the boxed values to text only when present. Example: readTime 1234 and statsSent
     * null give values for id and dateRead '1234' only, so wasStatisticSent keeps its stored text.
     */
    private void updateHotelNotification(String id, Long dateRead, Boolean wasStatisticSent) throws SQLException {
        String dateRead1 = null;
        String wasStatisticSent1 = null;
        if (dateRead != null)
            dateRead1 = String.valueOf(dateRead);
        if (wasStatisticSent != null)
            wasStatisticSent1 = String.valueOf(wasStatisticSent);

        ContentValues values = createContentValuesForHotelNotification2(id, dateRead1, wasStatisticSent1);
        String sql = KEY_PK_ID + " = ?";
        _db.update(TABLE_HOTEL_NOTIFICATION, values, sql, new String[]{String.valueOf(id)});
    }

    /**
     * Inserts a bt contact unless an unsent one with the same data1 was stored within the given days
     */
    public void insertBTContact(BTContactData btContact, int diffDays) {
        // Skips the insert when an unsent row (data2 null) with the same data1 and a time newer
        // than diffDays days ago already exists; otherwise stores the contact with the data2 it
        // carries. Example: with diffDays 14, an unsent row for the same data1 from 3 days ago
        // blocks the insert, while one from 20 days ago does not.
        Cursor cursor = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_CONTACTED_BT_DEVICES);

            String time = btContact.getTime();
            String data1 = btContact.getData1();
            String data2 = btContact.getData2();
            String data3 = btContact.getData3();

            Locale locale = Locale.GERMAN;
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
            Date currentDate = new Date(System.currentTimeMillis() - (diffDays * 24L * 60 * 60 * 1000));
            String dateLimit = sdfDate.format(currentDate);

            // check if previous saved bluetooth contact already exists in db
            cursor = _db.rawQuery("SELECT * FROM " +
                    TABLE_CONTACTED_BT_DEVICES +
                    " where " + COLUMN_DATA_1 + " = ?" +
                    " and " + COLUMN_DATA_2 + " is null" +
                    " and " + "Datetime(" + COLUMN_TIME + ") > '" + dateLimit + "'", new String[]{String.valueOf(data1)});

            // A failed lookup throws before reaching this check, so the contact is stored only
            // after the lookup succeeded.
            if (cursor == null || cursor.getCount() <= 0) {
                insertBTContacts(time, data1, data2, data3);
            }
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Stores the contact without any duplicate check. fetchAllNotSentToServerContacts treats rows
     * with data2 'sent' as reported, and this method writes whatever data2 the contact carries.
     */
    public void insertBTContactAsSentToServer(BTContactData btContact) {
        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_CONTACTED_BT_DEVICES);
            insertBTContacts(btContact.getTime(), btContact.getData1(), btContact.getData2(), btContact.getData3());
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Returns the unsent contacts (data2 null) whose data1 has no 'sent' row, ordered by row id
     * and filled with only time and data1. The first pass collects the data1 of every sent row;
     * the second filters unsent rows against that list. Example: a sent row for X and unsent rows
     * X, Y, Y give Y, Y, because unsent duplicates are not merged.
     */
    public List<BTContactData> fetchAllNotSentToServerContacts() {
        List<String> sentData1 = new ArrayList<>();
        List<BTContactData> unsentContacts = new ArrayList<>();
        Cursor cursor = null;

        // read sent contacts
        try {
            // If this first pass fails, the list of sent data1 stays empty and the second pass
            // returns every unsent row.
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_CONTACTED_BT_DEVICES);
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_CONTACTED_BT_DEVICES + " WHERE " + COLUMN_DATA_2 + " = 'sent'", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    sentData1.add(cursor.getString(2));
                }
            }
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // read unsent contacts and skip those already sent
        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_CONTACTED_BT_DEVICES);
            // Ordering by the autoincrement id returns the rows in the order they were stored.
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_CONTACTED_BT_DEVICES + " WHERE " + COLUMN_DATA_2 + " IS NULL ORDER BY " + KEY_PK_ID, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String time = cursor.getString(1);
                    String data1 = cursor.getString(2);

                    // List.contains compares with equals and scans the sent list once for each
                    // unsent row.
                    if (!sentData1.contains(data1)) {
                        BTContactData btContact = new BTContactData();
                        btContact.setTime(time);
                        btContact.setData1(data1);
                        unsentContacts.add(btContact);
                    }
                }
            }
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return unsentContacts;
    }

    /**
     * Returns contact rows whose first-sighting time in param1 is strictly after dateStart,
     * formatted to the second in local time. A null dateStart returns all contacts. Rows come in
     * table order, since the query has no ORDER BY.
     */
    public List<SelfProtectionData> getContactsStartedAfterDate(Date dateStart) {
        SelfProtectionData selfProtectionData;
        List<SelfProtectionData> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            Locale locale = Locale.GERMAN;
            SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);

            if (dateStart == null) {
                // Both branches select only rows whose param5 is 'contact'; in the dated branch
                // the formatted date is spliced into the SQL as text and compared with
                // Datetime(param1).
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " + COLUMN_PARAM_5 + " = 'contact'", null);
            }
            else {
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " +
                        COLUMN_PARAM_5 + " = 'contact' AND " +
                        "Datetime(" + COLUMN_PARAM_1 + ") > '" + sdfDateTime.format(dateStart) + "'", null);
            }

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String param1 = cursor.getString(1);
                    String param2 = cursor.getString(2);
                    String param3 = cursor.getString(3);
                    String param4 = cursor.getString(4);
                    String param5 = cursor.getString(5);
                    String param6 = cursor.getString(6);
                    String param7 = cursor.getString(7);
                    String param8 = cursor.getString(8);

                    selfProtectionData = new SelfProtectionData();
                    selfProtectionData.setId(id);
                    selfProtectionData.setParam1(param1);
                    selfProtectionData.setParam2(param2);
                    selfProtectionData.setParam3(param3);
                    selfProtectionData.setParam4(param4);
                    selfProtectionData.setParam5(param5);
                    selfProtectionData.setParam6(param6);
                    selfProtectionData.setParam7(param7);
                    selfProtectionData.setParam8(param8);
                    list.add(selfProtectionData);
                }
            }
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns the reminders, newest first, optionally only those with the given param6
     */
    public List<SelfProtectionData> getReminders(String param7) {
        // Rows whose param3 cannot be parsed by Datetime give NULL, which SQLite sorts last in
        // descending order. A null argument returns reminders of every param6.
        SelfProtectionData selfProtectionData;
        List<SelfProtectionData> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);

            if (param7 == null) {
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " +
                        COLUMN_PARAM_5 + " = 'reminder' ORDER BY Datetime(" + COLUMN_PARAM_3 + ") DESC", null);
            }
            else {
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " +
                        COLUMN_PARAM_5 + " = 'reminder' and " + COLUMN_PARAM_6 + " = ?" +
                        " ORDER BY Datetime(" + COLUMN_PARAM_3 + ") DESC", new String[]{param7});
            }

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String param1 = cursor.getString(1);
                    String param2 = cursor.getString(2);
                    String param3 = cursor.getString(3);
                    String param4 = cursor.getString(4);
                    String param5 = cursor.getString(5);
                    String param6 = cursor.getString(6);
                    String param7a = cursor.getString(7);
                    String param8 = cursor.getString(8);

                    selfProtectionData = new SelfProtectionData();
                    selfProtectionData.setId(id);
                    selfProtectionData.setParam1(param1);
                    selfProtectionData.setParam2(param2);
                    selfProtectionData.setParam3(param3);
                    selfProtectionData.setParam4(param4);
                    selfProtectionData.setParam5(param5);
                    selfProtectionData.setParam6(param6);
                    selfProtectionData.setParam7(param7a);
                    selfProtectionData.setParam8(param8);
                    list.add(selfProtectionData);
                }
            }
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns the newest reminder, optionally only among those with the given param6
     */
    public SelfProtectionData getLastReminder(String param7) {
        // Runs the same query as getReminders and keeps only the first row. It returns null when
        // nothing matches or reading fails.
        SelfProtectionData selfProtectionData = null;
        Cursor cursor = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);

            if (param7 == null) {
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " +
                        COLUMN_PARAM_5 + " = 'reminder' ORDER BY Datetime(" + COLUMN_PARAM_3 + ") DESC", null);
            }

            else {
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " +
                        COLUMN_PARAM_5 + " = 'reminder' and " + COLUMN_PARAM_6 + " = ?" +
                        " ORDER BY Datetime(" + COLUMN_PARAM_3 + ") DESC", new String[]{param7});
            }

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String param1 = cursor.getString(1);
                    String param2 = cursor.getString(2);
                    String param3 = cursor.getString(3);
                    String param4 = cursor.getString(4);
                    String param5 = cursor.getString(5);
                    String param6 = cursor.getString(6);
                    String param7a = cursor.getString(7);
                    String param8 = cursor.getString(8);

                    selfProtectionData = new SelfProtectionData();
                    selfProtectionData.setId(id);
                    selfProtectionData.setParam1(param1);
                    selfProtectionData.setParam2(param2);
                    selfProtectionData.setParam3(param3);
                    selfProtectionData.setParam4(param4);
                    selfProtectionData.setParam5(param5);
                    selfProtectionData.setParam6(param6);
                    selfProtectionData.setParam7(param7a);
                    selfProtectionData.setParam8(param8);
                    // Leaves the loop after the first row, which has the newest param3.
                    break;
                }
            }
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return selfProtectionData;
    }

    /**
     * Returns every row of every kind, in table order.
     */
    public List<SelfProtectionData> getAllSelfProtectionItems() {
        SelfProtectionData selfProtectionData;
        List<SelfProtectionData> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);

            String qry = "SELECT * FROM " + TABLE_SELF_PROTECTION;
            cursor = _db.rawQuery(qry, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String param1 = cursor.getString(1);
                    String param2 = cursor.getString(2);
                    String param3 = cursor.getString(3);
                    String param4 = cursor.getString(4);
                    String param5 = cursor.getString(5);
                    String param6 = cursor.getString(6);
                    String param7 = cursor.getString(7);
                    String param8 = cursor.getString(8);

                    selfProtectionData = new SelfProtectionData();
                    selfProtectionData.setId(id);
                    selfProtectionData.setParam1(param1);
                    selfProtectionData.setParam2(param2);
                    selfProtectionData.setParam3(param3);
                    selfProtectionData.setParam4(param4);
                    selfProtectionData.setParam5(param5);
                    selfProtectionData.setParam6(param6);
                    selfProtectionData.setParam7(param7);
                    selfProtectionData.setParam8(param8);
                    list.add(selfProtectionData);
                }
            }
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Filters on param5. A null argument is bound as the text 'null' and so matches only rows that
     * hold that text.
     */
    public List<SelfProtectionData> getAllSelfProtectionItems(String param5) {
        SelfProtectionData selfProtectionData;
        List<SelfProtectionData> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);

            String qry = "SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " + COLUMN_PARAM_5 + " = ?";
            cursor = _db.rawQuery(qry, new String[]{String.valueOf(param5)});

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String param1 = cursor.getString(1);
                    String param2 = cursor.getString(2);
                    String param3 = cursor.getString(3);
                    String param4 = cursor.getString(4);
                    String param5a = cursor.getString(5);
                    String param6 = cursor.getString(6);
                    String param7 = cursor.getString(7);
                    String param8 = cursor.getString(8);

                    selfProtectionData = new SelfProtectionData();
                    selfProtectionData.setId(id);
                    selfProtectionData.setParam1(param1);
                    selfProtectionData.setParam2(param2);
                    selfProtectionData.setParam3(param3);
                    selfProtectionData.setParam4(param4);
                    selfProtectionData.setParam5(param5a);
                    selfProtectionData.setParam6(param6);
                    selfProtectionData.setParam7(param7);
                    selfProtectionData.setParam8(param8);
                    list.add(selfProtectionData);
                }
            }
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns location rows oldest first, ordered by the date-time stored in their id. Ids that
     * Datetime cannot parse give NULL and sort first.
     */
    public List<SelfProtectionData> getLocations() {
        SelfProtectionData selfProtectionData;
        List<SelfProtectionData> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " +
                    COLUMN_PARAM_5 + " = 'location' ORDER BY Datetime(" + KEY_PK_ID  + ")", null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String param1 = cursor.getString(1);
                    String param2 = cursor.getString(2);
                    String param3 = cursor.getString(3);
                    String param4 = cursor.getString(4);
                    String param5 = cursor.getString(5);
                    String param6 = cursor.getString(6);
                    String param7 = cursor.getString(7);
                    String param8 = cursor.getString(8);

                    selfProtectionData = new SelfProtectionData();
                    selfProtectionData.setId(id);
                    selfProtectionData.setParam1(param1);
                    selfProtectionData.setParam2(param2);
                    selfProtectionData.setParam3(param3);
                    selfProtectionData.setParam4(param4);
                    selfProtectionData.setParam5(param5);
                    selfProtectionData.setParam6(param6);
                    selfProtectionData.setParam7(param7);
                    selfProtectionData.setParam8(param8);
                    list.add(selfProtectionData);
                }
            }
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns the row with this id, or null when none exists or reading fails.
     */
    public SelfProtectionData getSelfProtectionData(String id) {
        SelfProtectionData item = null;
        Cursor cursor = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " + KEY_PK_ID + " = ?", new String[]{String.valueOf(id)});
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                String id1 = cursor.getString(0);
                String param1 = cursor.getString(1);
                String param2 = cursor.getString(2);
                String param3 = cursor.getString(3);
                String param4 = cursor.getString(4);
                String param5 = cursor.getString(5);
                String param6 = cursor.getString(6);
                String param7 = cursor.getString(7);
                String param8 = cursor.getString(8);

                item = new SelfProtectionData();
                item.setId(id1);
                item.setParam1(param1);
                item.setParam2(param2);
                item.setParam3(param3);
                item.setParam4(param4);
                item.setParam5(param5);
                item.setParam6(param6);
                item.setParam7(param7);
                item.setParam8(param8);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return item;
    }

    /**
     * Only id, ownerId and ownerInfo are filled; deliveredTime, readTime and statsSent keep
     * their defaults.
     */
    public PushHistoryItem getHistoryHotelNotificationItem(String id) {
        // Returns null when no row has this id or reading fails.
        PushHistoryItem item = null;
        Cursor cursor = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_HOTEL_NOTIFICATION);
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_HOTEL_NOTIFICATION + " WHERE " + KEY_PK_ID + " = ?", new String[]{String.valueOf(id)});
            if(cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                String id1 = cursor.getString(0);
                String ownerId = cursor.getString(1);
                String ownerInfo = cursor.getString(2);

                item = new  PushHistoryItem();

                Notification notification = new Notification();
                notification.setId(id1);
                notification.setOwnerId(ownerId);
                notification.setOwnerInfo(ownerInfo);

                item.notification = notification;
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return item;
    }

    /**
     * Deletes the row with this id; an unknown id deletes nothing, and failures are only logged.
     */
    public void deleteHistoryHotelNotificationItem(String id) {
        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_HOTEL_NOTIFICATION);
            _db.delete(TABLE_HOTEL_NOTIFICATION, " " + KEY_PK_ID + " = ?", new String[]{id});
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Rebuilds the items newest first by the stored updated text. A row whose inserted or updated
     * value is not a number is logged and left out. A dateRead of 'null' leaves readTime at its
     * default, and wasStatisticSent counts as true only for the text true, ignoring case.
     */
    public List<PushHistoryItem> getAllHotelNotifications() {
        PushHistoryItem item;
        List<PushHistoryItem> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_HOTEL_NOTIFICATION);

            String qry = "SELECT * FROM " + TABLE_HOTEL_NOTIFICATION +" ORDER BY " + COLUMN_UPDATED + " DESC";
            cursor = _db.rawQuery(qry, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        String id = cursor.getString(0);
                        String ownerId = cursor.getString(1);
                        String ownerInfo = cursor.getString(2);
                        String updated = cursor.getString(3);
                        String inserted = cursor.getString(4);
                        String dateRead = cursor.getString(5);
                        String wasStatisticSent = cursor.getString(6);

                        item = new PushHistoryItem();
                        item.deliveredTime = Long.parseLong(inserted);
                        if (dateRead != null && !dateRead.equals("null"))
                            item.readTime = Long.parseLong(dateRead);
                        item.statsSent = Boolean.parseBoolean(wasStatisticSent);

                        Notification notification = new Notification();
                        notification.setId(id);
                        notification.setOwnerId(ownerId);
                        notification.setOwnerInfo(ownerInfo);
                        notification.setUpdated(Long.parseLong(updated));

                        item.notification = notification;
                        list.add(item);
                    } catch (Exception e) {
                        Logger2.error(TAG, "Exception!!!", e);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns true only when exactly one row has this id; a failed query gives false.
     */
    public boolean isHotelNotificationExistInDB(String id) {
        boolean found = false;
        Cursor cursor = null;

        try {
            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_HOTEL_NOTIFICATION);
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_HOTEL_NOTIFICATION + " WHERE " + KEY_PK_ID + " = ?", new String[]{String.valueOf(id)});
            if (cursor != null && cursor.getCount() == 1)
                found = true;
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return found;
    }

    /**
     * Reports whether a pills reminder whose param7 equals the argument was stored with a param3
     * time in the last four minutes (4 × 60 × 1000 = 240,000 ms). The limit drops its seconds, so
     * a param3 in the limit's own minute also counts, and the window reaches back up to just under
     * five minutes. Failures give false.
     */
    public boolean wasStoredPillReminderJustNow(String param1) {
        Cursor cursor = null;

        try {
            SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN);
            Date earlierDateTime = new Date((System.currentTimeMillis() - (1000 * 60 * 4)));

            if(_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }

            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION +
                    " WHERE " + COLUMN_PARAM_5 + " = 'reminder' and " + COLUMN_PARAM_6 + " = 'pills' and "
                    + COLUMN_PARAM_7 + " = ?"
                    + " AND Datetime(" + COLUMN_PARAM_3 + ") > '" + sdfDateTime.format(earlierDateTime) + "'",
                    new String[]{String.valueOf(param1)});

            if (cursor != null && cursor.getCount() > 0) {
                // This early return still passes through finally, which closes the cursor.
                return true;
            }
        }
        catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }
}
