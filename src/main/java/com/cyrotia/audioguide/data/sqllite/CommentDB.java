/*
 * Stores comments, trackers, journals, text resources, estimations and date lists of the app in
 * one local SQLite database, and maps rows back into the app's model objects. One lazily built
 * instance holds a single connection, which most public methods reopen when they find it closed.
 * Most accesses first issue CREATE TABLE IF NOT EXISTS for the tables they touch, so a missing
 * table is created on demand instead of causing a query error. Writes go through ContentValues
 * builders and an insert-or-update pattern: select by key, insert when nothing is found, update
 * when exactly one row is found. Writes and deletes that span several tables run in one
 * transaction, committed only when every step finishes without an exception. Every column is
 * VARCHAR, so numbers and booleans are stored as text and parsed back by column position.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.couch.data.Journal;
import com.cyrotia.audioguide.data.couch.data.ObjectEstimation;
import com.cyrotia.audioguide.data.couch.data.TextResource;
import com.cyrotia.audioguide.data.couch.data.TrackersContainer;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Tracker;

import app.guide.PoiItem;

import app.settings.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import logging.Logger2;

/**
 * Holds one writable connection obtained through CommentDBHelper and exposes read, write and
 * delete operations over the tables named below. Callers reach it only through getInstance,
 * because the constructor is private. Apart from getInstance no method is synchronized, so all
 * callers share the one connection object.
 */
public class CommentDB
{
    /**
     * Tag passed to every Logger2.error call in this class.
     */
    private static String TAG = "CommentDB";

    private static final String DATABASE_NAME = "myguidecommentsdb";
    /**
     * Computed once when the class is initialised, so a storage path that AppState returns later
     * is not reflected in this constant.
     */
    private static final String PATH = AppState.getStoragePath() + File.separator;
    /**
     * Full path checked by isDBFileExist: the storage path, the separator, the database name and
     * the .sqlite suffix, joined in that order.
     */
    private static final String DATABASE_FULL_NAME = PATH + DATABASE_NAME + ".sqlite";

    /**
     * Set lazily by getInstance and never cleared in this class, so the instance and its
     * connection stay alive as long as the class stays loaded.
     */
    private static CommentDB instance = null;

    /**
     * Source of every connection in this class; each reopen calls getWritableDatabase on it, and
     * no read-only variant is requested anywhere.
     */
    private CommentDBHelper dbHelper;

    /**
     * The shared connection used by every query and write. Most public methods check it for null
     * or closed and reopen it before use. The private helpers and a few public methods use it as
     * it is, so they rely on the constructor or an earlier reopen having left it open.
     */
    private SQLiteDatabase _db;

    /**
     * Builds the instance on the first call and returns that same instance afterwards. The method
     * is synchronized so that two threads calling it together cannot each build an instance and
     * open the database twice. The assignment inside the conditional both stores the new object
     * and returns it.
     */
    public static synchronized CommentDB getInstance()
    {
        return (instance == null) ? instance = new CommentDB() : instance;
    }

    /**
     * Opens the database writable at once, so whatever getWritableDatabase throws surfaces from
     * the first getInstance call. Later methods reopen through the same helper when _db has been
     * closed.
     */
    private CommentDB()
    {
        // Create the open helper for this store
        this.dbHelper = new CommentDBHelper(AGApplication.context);
        // Open the database read/write
        this._db = dbHelper.getWritableDatabase();
    }

    /**
     * Returns boolean indicates does file with db exist or not
     * @return boolean isExist
     */
    public static boolean isDBFileExist()
    {
        // Only tests whether a file exists at DATABASE_FULL_NAME; it neither opens the file nor
        // checks its content. Because it is static, it can be called before getInstance has
        // created a connection.
        File file = new File(DATABASE_FULL_NAME);

        if (file.exists())
        {
            return true;
        } else
        {
            return false;
        }
    }


    // table names
    private static final String TABLE_COMMENT_HEADER = "commentheader";
    /**
     * Table names are pasted straight into raw SQL strings. Renaming a constant therefore makes
     * the code query a different table, while rows stored under the old name stay where they are.
     */
    private static final String TABLE_COMMENT_ITEM = "commentitem";
    private static final String TABLE_TRACKER = "tracker";
    private static final String TABLE_TRACKER_CONTAINER = "trackercontainer";
    private static final String TABLE_JOURNAL = "journal";
    private static final String TABLE_TEXT_RES = "textres";
    private static final String TABLE_ESTIMATION_HEADER = "estimationheader";
    private static final String TABLE_ESTIMATION_ITEM = "estimationitem";
    private static final String TABLE_DATES_CONTAINER = "datescontainer";
    private static final String TABLE_DATES = "dates";
    private static final String TABLE_DATES_DELETED_CONTAINER = "datesdeletedcontainer";
    private static final String TABLE_DATES_DELETED = "datesdeleted";


    // common column names
    private static final String KEY_PK_ID = "id";

    // common foreign keys
    private static final String KEY_FK_COMMENT_HEADER_ID = "commentHeaderId";
    /**
     * Link columns are plain VARCHAR columns with no REFERENCES clause, so the database does not
     * enforce that a parent row exists. Children are removed by hand, before their parents, in
     * deleteTrackerContainer and in the comment delete methods.
     */
    private static final String KEY_FK_TRACKER_CONTAINER_ID = "trackerContainerId";
    private static final String KEY_FK_ESTIMATION_HEADER_ID = "estimationHeaderId";
    private static final String KEY_FK_DATES_CONTAINER_ID = "datesContainerId";
    private static final String KEY_FK_DATES_DELETED_CONTAINER_ID = "datesDeletedContainerId";


    // comment header table column names
    private static final String COLUMN_WHOLE_DOC_SYNC = "wholeDocSync";
    /**
     * Shared by the comment header, journal, estimation header and both dates container tables;
     * callers pass the value under the names userHash or userId.
     */
    private static final String COLUMN_USER_ID = "userId";

    // comment item column names
    private static final String COLUMN_DEVICE_ID = "deviceId";
    private static final String COLUMN_EXT_ID = "extId";
    private static final String COLUMN_JOURNAL_ID = "journalId";
    private static final String COLUMN_LAT = "lat";
    private static final String COLUMN_LNG = "lng";
    private static final String COLUMN_TIME = "time";
    /**
     * COLUMN_COMMENT_TYPE, COLUMN_TRACKER_TYPE and COLUMN_TYPE all name a column called type. The
     * raw filters type = 'comment' on the tracker table depend on that literal name.
     */
    private static final String COLUMN_COMMENT_TYPE = "type";
    private static final String COLUMN_OBJECT_ID = "objectId";
    private static final String COLUMN_FILE_NAME = "fileName";
    private static final String COLUMN_DELETED_BY_USER = "deletedByUser";
    /**
     * Sync and deletion flags are stored as the text true or false. Readers compare with
     * equals("true"), so any other non-null text, an empty string included, reads as false.
     */
    private static final String COLUMN_SYNC = "sync";

    // tracker columns
    private static final String COLUMN_TRACKER_TYPE = "type";
    /**
     * Tracker end value, stored in a column named endOfTrack and read back at cursor index 3 in
     * getTrackersContainer.
     */
    private static final String COLUMN_END = "endOfTrack";
    private static final String COLUMN_TITLE = "title";

    // journal columns
    private static final String COLUMN_DESTINATION_ID = "destinationId";
    private static final String COLUMN_HOTEL_ID = "hotelId";
    private static final String COLUMN_DATE = "date";

    // text resources
    private static final String COLUMN_TEXT_1 = "text1";
    private static final String COLUMN_TEXT_2 = "text2";
    private static final String COLUMN_TYPE = "type";

    // estimation columns
    private static final String COLUMN_STAY_ID = "stayId";
    private static final String COLUMN_QUESTION_ID = "questionId";
    private static final String COLUMN_ESTIMATE = "estimate";
    private static final String COLUMN_STATUS = "status";



    /**
     * Column order in these CREATE statements, and in the identical inline copies inside the
     * methods, fixes the positions that cursors read by index. For this table: id 0, wholeDocSync
     * 1, userId 2, and isCommentHeaderInSync reads index 1. CREATE TABLE IF NOT EXISTS leaves an
     * existing table untouched, so editing a statement does not change tables already present on a
     * device.
     */
    private static final String CREATE_TABLE_COMMENT_HEADER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_COMMENT_HEADER + " (" + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_WHOLE_DOC_SYNC + " VARCHAR, "
            + COLUMN_USER_ID + " VARCHAR"
            + ");";

    /**
     * Positions read back by index: id 0, commentHeaderId 1, deviceId 2, extId 3, journalId 4, lat
     * 5, lng 6, time 7, type 8, objectId 9, fileName 10, deletedByUser 11, sync 12. The readers
     * skip index 7 and take the comment date from the id instead.
     */
    private static final String CREATE_TABLE_COMMENT_ITEM = "CREATE TABLE IF NOT EXISTS "
            + TABLE_COMMENT_ITEM + " (" + KEY_PK_ID + " VARCHAR primary key, "
            + KEY_FK_COMMENT_HEADER_ID + " VARCHAR, "
            + COLUMN_DEVICE_ID + " VARCHAR, "
            + COLUMN_EXT_ID + " VARCHAR, "
            + COLUMN_JOURNAL_ID + " VARCHAR, "
            + COLUMN_LAT + " VARCHAR, "
            + COLUMN_LNG + " VARCHAR, "
            + COLUMN_TIME + " VARCHAR, "
            + COLUMN_COMMENT_TYPE + " VARCHAR, "
            + COLUMN_OBJECT_ID + " VARCHAR, "
            + COLUMN_FILE_NAME + " VARCHAR, "
            + COLUMN_DELETED_BY_USER + " VARCHAR, "
            + COLUMN_SYNC + " VARCHAR"
            + ");";

    /**
     * Positions: id 0, deviceId 1, journalId 2, sync 3, as read by getTrackersContainer.
     */
    private static final String CREATE_TABLE_TRACKER_CONTAINER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRACKER_CONTAINER + " (" + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_DEVICE_ID + " VARCHAR, "
            + COLUMN_JOURNAL_ID + " VARCHAR, "
            + COLUMN_SYNC + " VARCHAR"
            + ");";

    /**
     * Positions: id 0, trackerContainerId 1, time 2, endOfTrack 3, lat 4, lng 5, type 6, objectId
     * 7, title 8. The time column is matched with LIKE on a truncated prefix in
     * insertOrUpdateTracker and in getAllTrackerContainerIds.
     */
    private static final String CREATE_TABLE_TRACKER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRACKER + " (" + KEY_PK_ID + " VARCHAR primary key, "
            + KEY_FK_TRACKER_CONTAINER_ID + " VARCHAR, "
            + COLUMN_TIME + " VARCHAR, "
            + COLUMN_END + " VARCHAR, "
            + COLUMN_LAT + " VARCHAR, "
            + COLUMN_LNG + " VARCHAR, "
            + COLUMN_TRACKER_TYPE + " VARCHAR, "
            + COLUMN_OBJECT_ID + " VARCHAR, "
            + COLUMN_TITLE + " VARCHAR"
            + ");";

    /**
     * Positions: id 0, extId 1, userId 2, destinationId 3, hotelId 4, deviceId 5, date 6,
     * deletedByUser 7, sync 8, as read by getJournal.
     */
    private static final String CREATE_TABLE_JOURNAL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_JOURNAL + " (" + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_EXT_ID + " VARCHAR, "
            + COLUMN_USER_ID + " VARCHAR, "
            + COLUMN_DESTINATION_ID + " VARCHAR, "
            + COLUMN_HOTEL_ID + " VARCHAR, "
            + COLUMN_DEVICE_ID + " VARCHAR, "
            + COLUMN_DATE + " VARCHAR, "
            + COLUMN_DELETED_BY_USER + " VARCHAR, "
            + COLUMN_SYNC + " VARCHAR"
            + ");";

    /**
     * Positions: id 0, type 1, title 2, text1 3, text2 4. getComment and getAllCommentsForHeader
     * look up a text resource by the comment item's id to get its title.
     */
    private static final String CREATE_TABLE_TEXT_RES = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TEXT_RES + " (" + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_TYPE + " VARCHAR, "
            + COLUMN_TITLE + " VARCHAR, "
            + COLUMN_TEXT_1 + " VARCHAR, "
            + COLUMN_TEXT_2 + " VARCHAR"
            + ");";

    /**
     * Positions: id 0, stayId 1, userId 2, objectId 3, date 4, status 5, as read by
     * getObjectEstimation.
     */
    private static final String CREATE_TABLE_ESTIMATION_HEADER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ESTIMATION_HEADER + " (" + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_STAY_ID + " VARCHAR, "
            + COLUMN_USER_ID + " VARCHAR, "
            + COLUMN_OBJECT_ID + " VARCHAR, "
            + COLUMN_DATE + " VARCHAR, "
            + COLUMN_STATUS + " VARCHAR"
            + ");";

    /**
     * Positions: id 0, estimationHeaderId 1, questionId 2, estimate 3. insertOrUpdateEstimation
     * builds each id as the header id, a hyphen and the question id.
     */
    private static final String CREATE_TABLE_ESTIMATION_ITEM = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ESTIMATION_ITEM + " (" + KEY_PK_ID + " VARCHAR primary key, "
            + KEY_FK_ESTIMATION_HEADER_ID + " VARCHAR, "
            + COLUMN_QUESTION_ID + " VARCHAR, "
            + COLUMN_ESTIMATE + " VARCHAR"
            + ");";

    /**
     * Positions: id 0, destinationId 1, deviceId 2, userId 3. Only the id is read back, by
     * getAllDateContainerIds.
     */
    private static final String CREATE_TABLE_DATES_CONTAINER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DATES_CONTAINER + " (" + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_DESTINATION_ID + " VARCHAR, "
            + COLUMN_DEVICE_ID + " VARCHAR, "
            + COLUMN_USER_ID + " VARCHAR"
            + ");";

    /**
     * Positions: id 0, datesContainerId 1, date 2. Readers parse the date text with Long.valueOf,
     * so a stored value that is not a whole number stops the read at that row.
     */
    private static final String CREATE_TABLE_DATES = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DATES + " (" + KEY_PK_ID + " VARCHAR primary key, "
            + KEY_FK_DATES_CONTAINER_ID + " VARCHAR, "
            + COLUMN_DATE + " VARCHAR"
            + ");";

    /**
     * Same layout as the dates container table, kept as a separate table for deleted dates.
     */
    private static final String CREATE_TABLE_DATES_DELETED_CONTAINER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DATES_DELETED_CONTAINER + " (" + KEY_PK_ID + " VARCHAR primary key, "
            + COLUMN_DESTINATION_ID + " VARCHAR, "
            + COLUMN_DEVICE_ID + " VARCHAR, "
            + COLUMN_USER_ID + " VARCHAR"
            + ");";

    /**
     * Same layout as the dates table, with its link column naming a row of the deleted-dates
     * container table.
     */
    private static final String CREATE_TABLE_DATES_DELETED = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DATES_DELETED + " (" + KEY_PK_ID + " VARCHAR primary key, "
            + KEY_FK_DATES_DELETED_CONTAINER_ID + " VARCHAR, "
            + COLUMN_DATE + " VARCHAR"
            + ");";



    /**
     * Every builder below follows one rule: the primary key is put only when isInsert is true,
     * because updates use the key in their WHERE clause and must not rewrite it. Every other
     * argument is put as given, so a null argument writes SQL NULL.
     */
    private ContentValues createContentValuesForDates(String id, String containerId, String date, boolean isInsert) {
        ContentValues values = new ContentValues();

        if (isInsert) {
            values.put(KEY_PK_ID, id);
        }

        values.put(KEY_FK_DATES_CONTAINER_ID, containerId);
        values.put(COLUMN_DATE, date);

        return values;
    }
    /**
     * Mirror of the dates builder for the deleted-dates table; the container id goes into that
     * table's own link column.
     */
    private ContentValues createContentValuesForDatesDeleted(String id, String containerId, String date, boolean isInsert) {
        ContentValues values = new ContentValues();

        if (isInsert) {
            values.put(KEY_PK_ID, id);
        }

        values.put(KEY_FK_DATES_DELETED_CONTAINER_ID, containerId);
        values.put(COLUMN_DATE, date);

        return values;
    }
    /**
     * The userHash argument is written into the userId column.
     */
    private ContentValues createContentValuesForDatesContainer(String id, String destId, String deviceId, String userHash, boolean isInsert) {
        ContentValues values = new ContentValues();

        if (isInsert) {
            values.put(KEY_PK_ID, id);
        }

        values.put(COLUMN_DESTINATION_ID, destId);
        values.put(COLUMN_DEVICE_ID, deviceId);
        values.put(COLUMN_USER_ID, userHash);

        return values;
    }
    private ContentValues createContentValuesForDatesDeletedContainer(String id, String destId, String deviceId, String userHash, boolean isInsert) {
        ContentValues values = new ContentValues();

        if (isInsert) {
            values.put(KEY_PK_ID, id);
        }

        values.put(COLUMN_DESTINATION_ID, destId);
        values.put(COLUMN_DEVICE_ID, deviceId);
        values.put(COLUMN_USER_ID, userHash);

        return values;
    }
    /**
     * The estimationId argument fills the header link column, which getObjectEstimation later uses
     * to select the items.
     */
    private ContentValues createContentValuesForEstimationItem(String id, String estimationId, String questionId, String estimate, boolean isInsert) {
        ContentValues values = new ContentValues();

        if (isInsert) {
            values.put(KEY_PK_ID, id);
        }

        values.put(KEY_FK_ESTIMATION_HEADER_ID, estimationId);
        values.put(COLUMN_QUESTION_ID, questionId);
        values.put(COLUMN_ESTIMATE, estimate);

        return values;
    }
    /**
     * With isInsert false the id is left out, and the row is addressed through the WHERE clause of
     * updateEstimationHeader.
     */
    private ContentValues createContentValuesForEstimationHeader(String headerId, String stayId, String userHash, String objectId, String date, String status, boolean isInsert) {
        ContentValues values = new ContentValues();

        if (isInsert) {
            values.put(KEY_PK_ID, headerId);
        }

        values.put(COLUMN_STAY_ID, stayId);
        values.put(COLUMN_USER_ID, userHash);
        values.put(COLUMN_OBJECT_ID, objectId);
        values.put(COLUMN_DATE, date);
        values.put(COLUMN_STATUS, status);

        return values;
    }
    /**
     * Writes type and text2 on every call but only one of title or text1: when updateColumn equals
     * the column name title, the title is stored, otherwise text1. Both callers pass their own
     * text2 argument as updateColumn and an empty string as text2. For example,
     * insertTextResource("42", "t", "Bridge", "x", "title") stores title Bridge, leaves text1
     * unset and writes text2 as empty.
     */
    private ContentValues createContentValuesForTextResources(String id, String type, String title, String text1, String text2, boolean isInsert, String updateColumn) {
        ContentValues values = new ContentValues();

        if (isInsert) {
            values.put(KEY_PK_ID, id);
        }

        values.put(COLUMN_TYPE, type);

        // A null updateColumn throws NullPointerException here, because equals is called on it.
        if (updateColumn.equals(COLUMN_TITLE)) {

            values.put(COLUMN_TITLE, title);

        }else
        {
            values.put(COLUMN_TEXT_1, text1);
        }

        values.put(COLUMN_TEXT_2, text2);

        return values;
    }
    /**
     * The arguments map one to one onto the journal columns. insertOrUpdateJournal(Journal) fills
     * the hotelId slot from Journal.getObjectId, and getJournal reads it back into setObjectId.
     */
    private ContentValues createContentValuesForJournal(String journalId, String extId, String userHash, String destId, String hotelId, String deviceId, String date, String deletedByUser, String sync, boolean isInsert) {
        ContentValues values = new ContentValues();

        if (isInsert) {
            values.put(KEY_PK_ID, journalId);
        }

        values.put(COLUMN_EXT_ID, extId);
        values.put(COLUMN_USER_ID, userHash);
        values.put(COLUMN_DESTINATION_ID, destId);
        values.put(COLUMN_HOTEL_ID, hotelId);
        values.put(COLUMN_DEVICE_ID, deviceId);
        values.put(COLUMN_DATE, date);
        values.put(COLUMN_DELETED_BY_USER, deletedByUser);
        values.put(COLUMN_SYNC, sync);

        return values;
    }
    /**
     * Tracker container rows hold no link column of their own; trackers refer to them through
     * trackerContainerId.
     */
    private ContentValues createContentValuesForTrackerContainer(String trackerContainerId, String deviceId, String journalId, String sync, boolean isInsert) {
        ContentValues values = new ContentValues();

        if (isInsert) {
            values.put(KEY_PK_ID, trackerContainerId);
        }

        values.put(COLUMN_DEVICE_ID, deviceId);
        values.put(COLUMN_JOURNAL_ID, journalId);
        values.put(COLUMN_SYNC, sync);

        return values;
    }
    /**
     * Times, coordinates and type arrive already turned into text by the caller,
     * insertOrUpdateTrackerContainerWithTracks.
     */
    private ContentValues createContentValuesForTracker(String id, String trackerContainerId, String time, String end, String lat, String lng, String type, String objectId, String title, boolean isInsert) {
        ContentValues values = new ContentValues();

        if (isInsert) {
            values.put(KEY_PK_ID, id);
        }

        values.put(KEY_FK_TRACKER_CONTAINER_ID, trackerContainerId);
        values.put(COLUMN_TIME, time);
        values.put(COLUMN_END, end);
        values.put(COLUMN_LAT, lat);
        values.put(COLUMN_LNG, lng);
        values.put(COLUMN_TRACKER_TYPE, type);
        values.put(COLUMN_OBJECT_ID, objectId);
        values.put(COLUMN_TITLE, title);

        return values;
    }

    private ContentValues createContentValuesForCommentItem(String id, String commentHeaderId, String deviceId, String extId, String journalId, String lat, String lng, String time, String type, String objectId, String fileName, String deletedByUser, String sync, boolean isInsert) {
        ContentValues values = new ContentValues();

        if (isInsert) {
            values.put(KEY_PK_ID, id);
        }

        values.put(KEY_FK_COMMENT_HEADER_ID, commentHeaderId);
        values.put(COLUMN_DEVICE_ID, deviceId);
        values.put(COLUMN_EXT_ID, extId);
        values.put(COLUMN_JOURNAL_ID, journalId);
        values.put(COLUMN_LAT, lat);
        values.put(COLUMN_LNG, lng);
        values.put(COLUMN_TIME, time);
        values.put(COLUMN_COMMENT_TYPE, type);
        values.put(COLUMN_OBJECT_ID, objectId);
        values.put(COLUMN_FILE_NAME, fileName);
        values.put(COLUMN_DELETED_BY_USER, deletedByUser);
        values.put(COLUMN_SYNC, sync);

        return values;
    }

    /**
     * Unlike the other builders, a null wholeDocSync is left out instead of written as NULL. An
     * update with null therefore keeps the stored sync value, while an insert with null leaves the
     * column NULL.
     */
    private ContentValues createContentValuesForCommentHeader(String headerId, String wholeDocSync, String userHash, boolean isInsert) {
        ContentValues values = new ContentValues();

        if (isInsert) {
            values.put(KEY_PK_ID, headerId);
        }

        if (wholeDocSync != null) {
            values.put(COLUMN_WHOLE_DOC_SYNC, wholeDocSync);
        }
        values.put(COLUMN_USER_ID, userHash);

        return values;
    }

    /**
     * insertOrThrow raises SQLException when the insert fails, for instance on a duplicate primary
     * key. Callers let it propagate, so a surrounding transaction rolls back.
     */
    private void insertCommentHeader(String headerId,String wholeDocSync, String userHash) throws SQLException{
        ContentValues values = createContentValuesForCommentHeader(headerId, wholeDocSync, "", true);
        this._db.insertOrThrow(TABLE_COMMENT_HEADER, null, values);
    }

    private void insertCommentItem(String id, String commentHeaderId, String deviceId, String extId, String journalId, String lat, String lng, String time, String type, String objectId, String fileName, String deletedByUser, String sync) throws SQLException{
        ContentValues values = createContentValuesForCommentItem(id, commentHeaderId, deviceId, extId, journalId, lat, lng, time, type, objectId, fileName, deletedByUser, sync, true);
        this._db.insertOrThrow(TABLE_COMMENT_ITEM, null, values);
    }
    private void insertTrackerContainer(String id, String deviceId, String journalId, String sync) throws SQLException{
        ContentValues values = createContentValuesForTrackerContainer(id, deviceId, journalId, sync, true);
        this._db.insertOrThrow(TABLE_TRACKER_CONTAINER, null, values);
    }
    /**
     * Reached only from insertOrUpdateTracker, after its prefix lookup found no stored tracker
     * time sharing the truncated prefix.
     */
    private void insertTracker(String id, String trackerContainerId, String time, String end, String lat, String lng, String type, String objectId, String title) throws SQLException{
        ContentValues values = createContentValuesForTracker(id, trackerContainerId, time, end, lat, lng, type, objectId, title, true);
        this._db.insertOrThrow(TABLE_TRACKER, null, values);
    }
    private void insertJournal(String id, String extId, String userHash, String destId, String hotelId, String deviceId, String date, String deletedByUser, String sync) throws SQLException{
        ContentValues values = createContentValuesForJournal(id, extId, userHash, destId, hotelId, deviceId, date, deletedByUser, sync, true);
        this._db.insertOrThrow(TABLE_JOURNAL, null, values);
    }
    /**
     * Passes text2 to the builder's column selector and an empty string as the text2 value; the
     * builder decides from it whether title or text1 is written.
     */
    private void insertTextResource(String id, String type, String title, String text1, String text2) throws SQLException{
        ContentValues values = createContentValuesForTextResources(id, type, title, text1, "", true, text2);
        this._db.insertOrThrow(TABLE_TEXT_RES, null, values);
    }
    private void insertEstimationHeader(String headerId, String stayId, String userHash, String objectId, String date, String status) throws SQLException{
        ContentValues values = createContentValuesForEstimationHeader(headerId, stayId, userHash, objectId, date, status, true);
        this._db.insertOrThrow(TABLE_ESTIMATION_HEADER, null, values);
    }
    private void insertEstimationItem(String id, String estimationId, String questionId, String estimate) throws SQLException{
        ContentValues values = createContentValuesForEstimationItem(id, estimationId, questionId, estimate, true);
        this._db.insertOrThrow(TABLE_ESTIMATION_ITEM, null, values);
    }
    private void insertDatesContainer(String id, String destId, String deviceId, String userHash) throws SQLException{
        ContentValues values = createContentValuesForDatesContainer(id, destId, deviceId, userHash, true);
        this._db.insertOrThrow(TABLE_DATES_CONTAINER, null, values);
    }
    /**
     * The containerId argument becomes the row's primary key and the second argument its container
     * link. insertDateIfNotExist passes its own containerId and destId in those positions.
     */
    private void insertDate(String id, String containerId, String date) throws SQLException{
        ContentValues values = createContentValuesForDates(id, containerId, date, true);
        this._db.insertOrThrow(TABLE_DATES, null, values);
    }
    private void insertDatesDeletedContainer(String id, String destId, String deviceId, String userHash) throws SQLException{
        ContentValues values = createContentValuesForDatesDeletedContainer(id, destId, deviceId, userHash, true);
        this._db.insertOrThrow(TABLE_DATES_DELETED_CONTAINER, null, values);
    }
    private void insertDateDeleted(String id, String containerId, String date) throws SQLException{
        ContentValues values = createContentValuesForDatesDeleted(id, containerId, date, true);
        this._db.insertOrThrow(TABLE_DATES_DELETED, null, values);
    }

    /**
     * Returns the number of rows changed, widened from the int that SQLiteDatabase.update gives;
     * the upsert callers treat 0 as a failed update.
     */
    private long updateCommentHeader(String id, String wholeDocSync, String userHash) {
        ContentValues values = createContentValuesForCommentHeader(id, wholeDocSync, userHash, false);
        String whereClause = KEY_PK_ID + " = ?";
        // String.valueOf on a null id yields the text null. That matches only a row whose id is
        // literally that text, so a null id normally updates nothing.
        return this._db.update(TABLE_COMMENT_HEADER, values, whereClause, new String[]{String.valueOf(id)});
    }

    private long updateCommentItem(String id, String commentHeaderId, String deviceId, String extId, String journalId, String lat, String lng, String time, String type, String objectId, String fileName, String deletedByUser, String sync) {
        ContentValues values = createContentValuesForCommentItem(id, commentHeaderId, deviceId, extId, journalId, lat, lng, time, type, objectId, fileName, deletedByUser, sync, false);
        String whereClause = KEY_PK_ID + " = ?";
        return this._db.update(TABLE_COMMENT_ITEM, values, whereClause, new String[]{String.valueOf(id)});
    }
    /**
     * Public, unlike the other update helpers, and without the reopen check, so callers depend on
     * the connection already being open.
     */
    public long updateTrackerContainer(String id, String deviceId, String journalId, String sync) {
        ContentValues values = createContentValuesForTrackerContainer(id, deviceId, journalId, sync, false);
        String whereClause = KEY_PK_ID + " = ?";
        return this._db.update(TABLE_TRACKER_CONTAINER, values, whereClause, new String[]{String.valueOf(id)});
    }
    /**
     * Addresses rows by their exact time text rather than by id. Every tracker row with that time,
     * in any container, receives the new values, including the container link.
     */
    private long updateTracker(String id, String trackerContainerId, String time, String end, String lat, String lng, String type, String objectId, String title){
        ContentValues values = createContentValuesForTracker(id, trackerContainerId, time, end, lat, lng, type, objectId, title, false);
        String whereClause = COLUMN_TIME + " = ?";
        return this._db.update(TABLE_TRACKER, values, whereClause, new String[]{String.valueOf(time)});
    }
    private long updateJournal(String journalId, String extId, String userHash, String destId, String hotelId, String deviceId, String date, String deletedByUser, String sync) {
        ContentValues values = createContentValuesForJournal(journalId, extId, userHash, destId, hotelId, deviceId, date, deletedByUser, sync, false);
        String whereClause = KEY_PK_ID + " = ?";
        return this._db.update(TABLE_JOURNAL, values, whereClause, new String[]{String.valueOf(journalId)});
    }
    /**
     * Uses the same column selection as insertTextResource, so an update writes title or text1 but
     * not both, and sets text2 to an empty string.
     */
    private long updateTextResource(String id, String type, String title, String text1, String text2) throws SQLException{
        ContentValues values = createContentValuesForTextResources(id, type, title, text1, "", false, text2);
        String whereClause = KEY_PK_ID + " = ?";
        return this._db.update(TABLE_TEXT_RES, values, whereClause, new String[]{String.valueOf(id)});
    }
    private long updateEstimationHeader(String headerId, String stayId, String userHash, String objectId, String date, String status) {
        ContentValues values = createContentValuesForEstimationHeader(headerId, stayId, userHash, objectId, date, status, false);
        String whereClause = KEY_PK_ID + " = ?";
        return this._db.update(TABLE_ESTIMATION_HEADER, values, whereClause, new String[]{String.valueOf(headerId)});
    }
    private long updateEstimationItem(String id, String estimationId, String questionId, String estimate) {
        ContentValues values = createContentValuesForEstimationItem(id, estimationId, questionId, estimate, false);
        String whereClause = KEY_PK_ID + " = ?";
        return this._db.update(TABLE_ESTIMATION_ITEM, values, whereClause, new String[]{String.valueOf(id)});
    }

    /**
     * Returns true only when exactly one header row has this id. Because id is the primary key,
     * more than one cannot match, so this amounts to an existence test.
     */
    public boolean isCommentHeaderExist(String headerId) {
        try
        {
            // Reopen step repeated by most public methods: a missing or closed connection is
            // replaced with a fresh writable one before any SQL runs.
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

        }catch (SQLiteException e)
        {
            // The catch rethrows the same SQLiteException unchanged, so a failure to reopen
            // reaches the caller just as it would without the try.
            throw e;
        }

        Cursor c = null;

        try {
            // Creating the table first lets a lookup on a fresh database return false instead of
            // failing with a no such table error.
            _db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_HEADER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_WHOLE_DOC_SYNC + " VARCHAR, "
                    + COLUMN_USER_ID + " VARCHAR"
                    + ");");
            String selectStatement = "select * from " + TABLE_COMMENT_HEADER + " where " + KEY_PK_ID + " = ?";
            c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(headerId)});
            if (c == null || c.getCount() == 0) {
                return false;
            } else if (c.getCount() != 1) {
                return false;
            }
            return true;

        } finally {
            if(c != null) c.close();
        }
    }
    /**
     * Returns true only when the header exists and its wholeDocSync value is exactly the text
     * true. A missing header, or any other non-null text, gives false.
     */
    public boolean isCommentHeaderInSync(String headerId) {
        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

        }catch (SQLiteException e)
        {
            throw e;
        }

        Cursor c = null;
        boolean sync = false;

        try {
            _db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_HEADER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_WHOLE_DOC_SYNC + " VARCHAR, "
                    + COLUMN_USER_ID + " VARCHAR"
                    + ");");
            String selectStatement = "select * from " + TABLE_COMMENT_HEADER + " where " + KEY_PK_ID + " = ?";
            c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(headerId)});
            if (c == null || c.getCount() == 0) {
                return false;
            } else if (c.getCount() != 1) {
                return false;
            }
            while (c.moveToNext()) {
                // Index 1 is wholeDocSync in the header layout. With exactly one matching row the
                // loop runs once, so sync holds that row's value.
                String s = c.getString(1);
                sync = s.equals("true");
            }
            if (sync) {
                return true;
            }
            return false;

        } finally {
            if(c != null) c.close();
        }
    }
    /**
     * extId is not a key, so several items can share one. Two or more matches return false, the
     * same as no match. For example, two items both stored with extId e9 make this return false
     * for e9.
     */
    public boolean isCommentItemWithThisExtIdExist(String extId) {
        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

        }catch (SQLiteException e)
        {
            throw e;
        }

        Cursor c = null;

        try {
            _db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_ITEM + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_COMMENT_HEADER_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_EXT_ID + " VARCHAR, "
                    + COLUMN_JOURNAL_ID + " VARCHAR, "
                    + COLUMN_LAT + " VARCHAR, "
                    + COLUMN_LNG + " VARCHAR, "
                    + COLUMN_TIME + " VARCHAR, "
                    + COLUMN_COMMENT_TYPE + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_FILE_NAME + " VARCHAR, "
                    + COLUMN_DELETED_BY_USER + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");
            String selectStatement = "select * from " + TABLE_COMMENT_ITEM + " where " + COLUMN_EXT_ID + " = ?";
            c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(extId)});
            if (c == null || c.getCount() == 0) {
                return false;
            } else if (c.getCount() != 1) {
                return false;
            }
            return true;

        } finally {
            if(c != null) c.close();
        }
    }

    /**
     * Sets only the wholeDocSync column of one header. It neither creates the table first nor
     * checks how many rows changed, so an unknown id updates nothing without notice. Database
     * errors are logged and rethrown.
     */
    public void syncCommentHeader(String id, String whole) {

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }
        }catch (SQLiteException e)
        {
            throw e;
        }

        try
        {
            ContentValues values = new ContentValues();
            values.put(COLUMN_WHOLE_DOC_SYNC, whole);
            String whereClause = KEY_PK_ID + " = ?";
            this._db.update(TABLE_COMMENT_HEADER, values, whereClause, new String[]{String.valueOf(id)});


        }catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
            throw e;
        }
    }

    /**
     * Writes the same sync text into each listed item, one UPDATE per id and outside any
     * transaction, so an error part way leaves the earlier ids already changed. Ids without a row
     * are passed over because the update count is not checked. An empty set issues no statements.
     */
    public void syncCommentItems(Set<String> commentsList, String sync) {
        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }
        }catch (SQLiteException e)
        {
            throw e;
        }

        try
        {
            for (String id : commentsList)
            {
                ContentValues values = new ContentValues();
                values.put(COLUMN_SYNC, sync);
                String whereClause = KEY_PK_ID + " = ?";
                this._db.update(TABLE_COMMENT_ITEM, values, whereClause, new String[]{String.valueOf(id)});
            }


        }catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
            throw e;
        }
    }

    /**
     * Upsert shape shared by the private helpers: select by key, insert when no row is found,
     * update when exactly one is found, and treat a zero update count as an error. It does not
     * reopen _db and starts no transaction, so it runs inside the caller's transaction.
     */
    private void insertOrUpdateCommentHeader(String headerId, String wholeDocSync, String userHash) throws Exception {
        // insert or update
        Cursor c = null;
        try {
            _db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_HEADER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_WHOLE_DOC_SYNC + " VARCHAR, "
                    + COLUMN_USER_ID + " VARCHAR"
                    + ");");
            String selectStatement = "select * from " + TABLE_COMMENT_HEADER + " where " + KEY_PK_ID + " = ?";

            c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(headerId)});

            // An empty result means the id is new, and the insert then writes every column, the
            // key included.
            if (c == null || c.getCount() == 0) {
                // No such object - insert it then
                insertCommentHeader(headerId, wholeDocSync, userHash);
            } else {
                if (c.getCount() == 1) {
                    long ret = updateCommentHeader(headerId, wholeDocSync, userHash);

                    // Changing no rows right after the row was found is reported as an exception,
                    // which rolls back the caller's transaction.
                    if (ret == 0) {
                        throw new Exception("Failed update comment header: " + headerId);
                    }
                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    /**
     * Public journal upsert with no reopen check and no transaction of its own. It relies on _db
     * being open, and each statement commits as it runs unless the caller already holds a
     * transaction.
     */
    public void insertOrUpdateJournal(String journalId, String extId, String userHash, String destId, String hotelId, String deviceId, String date, String deletedByUser, String sync) throws Exception {
        // insert or update
        Cursor c = null;
        try {
            _db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_JOURNAL + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_EXT_ID + " VARCHAR, "
                    + COLUMN_USER_ID + " VARCHAR, "
                    + COLUMN_DESTINATION_ID + " VARCHAR, "
                    + COLUMN_HOTEL_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_DATE + " VARCHAR, "
                    + COLUMN_DELETED_BY_USER + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");
            String selectStatement = "select * from " + TABLE_JOURNAL + " where " + KEY_PK_ID + " = ?";

            c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(journalId)});

            if (c == null || c.getCount() == 0) {
                // No such object - insert it then
                insertJournal(journalId, extId, userHash, destId, hotelId, deviceId, date, deletedByUser, sync);
            } else {
                if (c.getCount() == 1) {
                    long ret = updateJournal(journalId, extId, userHash, destId, hotelId, deviceId, date, deletedByUser, sync);

                    if (ret == 0) {
                        throw new Exception("Failed update journal: " + journalId);
                    }
                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    /**
     * Same upsert for a text resource keyed by id. The text2 argument decides whether title or
     * text1 is written, as the content values builder shows.
     */
    public void insertOrUpdateTextResource(String id, String type, String title, String text1, String text2) throws Exception {
        // insert or update
        Cursor c = null;
        try {
            _db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TEXT_RES + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_TYPE + " VARCHAR, "
                    + COLUMN_TITLE + " VARCHAR, "
                    + COLUMN_TEXT_1 + " VARCHAR, "
                    + COLUMN_TEXT_2 + " VARCHAR"
                    + ");");
            String selectStatement = "select * from " + TABLE_TEXT_RES + " where " + KEY_PK_ID + " = ?";

            c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(id)});

            if (c == null || c.getCount() == 0) {
                // No such object - insert it then
                insertTextResource(id, type, title, text1, text2);
            } else {
                if (c.getCount() == 1) {
                    long ret = updateTextResource(id, type, title, text1, text2);

                    if (ret == 0) {
                        throw new Exception("Failed update text resource: " + id);
                    }
                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    /**
     * The error message names objectId and stayId, while the row itself is addressed by headerId.
     */
    private void insertOrUpdateEstimationHeader(String headerId,String stayId, String userHash, String objectId, String date, String status) throws Exception {
        // insert or update
        Cursor c = null;
        try {
            _db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ESTIMATION_HEADER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_STAY_ID + " VARCHAR, "
                    + COLUMN_USER_ID + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_DATE + " VARCHAR, "
                    + COLUMN_STATUS + " VARCHAR"
                    + ");");
            String selectStatement = "select * from " + TABLE_ESTIMATION_HEADER + " where " + KEY_PK_ID + " = ?";

            c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(headerId)});

            if (c == null || c.getCount() == 0) {
                // No such object - insert it then
                insertEstimationHeader(headerId, stayId, userHash, objectId, date, status);
            } else {
                if (c.getCount() == 1) {
                    long ret = updateEstimationHeader(headerId, stayId, userHash, objectId, date, status);

                    if (ret == 0) {
                        throw new Exception("Failed update estimation header for object: " + objectId + " and stay: " + stayId);
                    }
                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    /**
     * Items are keyed by the composite id built in insertOrUpdateEstimation, so the same question
     * under the same header updates its existing row.
     */
    private void insertOrUpdateEstimationItem(String id, String estimationId, String questionId, String estimate) throws Exception {
        // insert or update
        Cursor c = null;
        try {
            _db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ESTIMATION_ITEM + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_ESTIMATION_HEADER_ID + " VARCHAR, "
                    + COLUMN_QUESTION_ID + " VARCHAR, "
                    + COLUMN_ESTIMATE + " VARCHAR"
                    + ");");
            String selectStatement = "select * from " + TABLE_ESTIMATION_ITEM + " where " + KEY_PK_ID + " = ?";

            c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(id)});

            if (c == null || c.getCount() == 0) {
                // No such object - insert it then
                insertEstimationItem(id, estimationId, questionId, estimate);
            } else {
                if (c.getCount() == 1) {
                    long ret = updateEstimationItem(id, estimationId, questionId, estimate);

                    if (ret == 0) {
                        throw new Exception("Failed update estimation item: " + questionId + " for header: " + estimationId);
                    }
                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    /**
     * Upserts only the container row; its trackers are written separately through
     * insertOrUpdateTracker.
     */
    private void insertOrUpdateTrackerContainer(String id, String deviceId, String journalId, String sync) throws Exception {
        // insert or update
        Cursor c = null;
        try {
            _db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TRACKER_CONTAINER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_JOURNAL_ID + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");
            String selectStatement = "select * from " + TABLE_TRACKER_CONTAINER + " where " + KEY_PK_ID + " = ?";

            c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(id)});

            if (c == null || c.getCount() == 0) {
                // No such object - insert it then
                insertTrackerContainer(id, deviceId, journalId, sync);
            } else {
                if (c.getCount() == 1) {
                    long ret = updateTrackerContainer(id, deviceId, journalId, sync);

                    if (ret == 0) {
                        throw new Exception("Failed update tracker container: " + id);
                    }
                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    private void insertOrUpdateTracker(String id, String trackerContainerId, String time, String end, String lat, String lng, String type, String objectId, String title) throws Exception {
        // inserts only; a tracker with the same time (without the last three digits) is kept as it is
        Cursor c = null;
        try {
            _db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TRACKER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_TRACKER_CONTAINER_ID + " VARCHAR, "
                    + COLUMN_TIME + " VARCHAR, "
                    + COLUMN_END + " VARCHAR, "
                    + COLUMN_LAT + " VARCHAR, "
                    + COLUMN_LNG + " VARCHAR, "
                    + COLUMN_TRACKER_TYPE + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_TITLE + " VARCHAR"
                    + ");");
            // Drops the last three characters of the time text and matches any stored time that
            // starts with the rest. Time 1500000000123 gives prefix 1500000000, so a stored
            // 1500000000987 counts as the same tracker and nothing is written. A time of exactly
            // three characters gives an empty prefix that matches every row. A shorter time makes
            // substring throw StringIndexOutOfBoundsException, which aborts the caller's
            // transaction.
            String truncatedTime = time.substring(0,time.length()-3);
            String selectStatement = "select * from " + TABLE_TRACKER + " where " + COLUMN_TIME + " like ?";

            // The LIKE search covers every container, not only trackerContainerId, so a matching
            // time stored under another container also suppresses the insert.
            c = this._db.rawQuery(selectStatement, new String[]{truncatedTime + "%"});

            if (c == null || c.getCount() == 0) {
                // No such object - insert it then
                insertTracker(id, trackerContainerId, time, end, lat, lng, type, objectId, title);
            } else {
                if (c.getCount() == 1) {
                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    /**
     * Upsert of one comment item keyed by its id; on update, the header link and every other
     * column are overwritten with the given values.
     */
    private void insertOrUpdateCommentItem(String id, String commentHeaderId, String deviceId, String extId, String journalId, String lat, String lng, String time, String type, String objectId, String fileName, String deletedByUser, String sync) throws Exception {
        // insert or update
        Cursor c = null;
        try {
            _db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_ITEM + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_COMMENT_HEADER_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_EXT_ID + " VARCHAR, "
                    + COLUMN_JOURNAL_ID + " VARCHAR, "
                    + COLUMN_LAT + " VARCHAR, "
                    + COLUMN_LNG + " VARCHAR, "
                    + COLUMN_TIME + " VARCHAR, "
                    + COLUMN_COMMENT_TYPE + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_FILE_NAME + " VARCHAR, "
                    + COLUMN_DELETED_BY_USER + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");
            String selectStatement = "select * from " + TABLE_COMMENT_ITEM + " where " + KEY_PK_ID + " = ?";

            c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(id)});

            if (c == null || c.getCount() == 0) {
                // No such object - insert it then
                insertCommentItem(id, commentHeaderId, deviceId, extId, journalId, lat, lng, time, type, objectId, fileName, deletedByUser, sync);
            } else {
                if (c.getCount() == 1) {
                    long ret = updateCommentItem(id, commentHeaderId, deviceId, extId, journalId, lat, lng, time, type, objectId, fileName, deletedByUser, sync);

                    if (ret == 0) {
                        throw new Exception("Failed update comment item: " + id);
                    }
                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    /**
     * Writes a comment header and, when comment is not null, its item in one transaction. The
     * header's user column is always written as an empty string. Any exception is logged, rethrown
     * and rolled back, so a call never leaves a header stored without its item.
     */
    public void insertOrUpdateCommentHeaderAndItem(String headerId, String wholeDocSync, Comment comment) throws Exception {
        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }
        }catch (SQLiteException e)
        {
            throw e;
        }

        try
        {
            // The transaction begins only after the reopen check, and every path out of this try
            // reaches endTransaction in the finally.
            this._db.beginTransaction();

            // A null wholeDocSync keeps the sync value already stored on an existing header, per
            // the header builder.
            insertOrUpdateCommentHeader(headerId, wholeDocSync, "");

            if (comment != null) {
                // Numbers and flags become text by concatenation, and the flags become exactly
                // true or false, matching what the readers compare against. getLocation and
                // getMimeType are dereferenced without checks, so a comment lacking either throws
                // and rolls back the header too.
                String lat = "" + comment.getLocation().getLat();
                String lng = "" + comment.getLocation().getLng();
                String time = "" + comment.getDate();
                String type = comment.getMimeType().getValue();
                String sync = "" + (comment.isSync() ? "true" : "false");
                String deleted = "" + (comment.isDeletedByUser() ? "true" : "false");

                insertOrUpdateCommentItem(comment.getId(), headerId, comment.getDeviceId(), comment.getExtId(), comment.getJournalId(), lat, lng, time, type, comment.getObjectId(), comment.getFileName(), deleted, sync);
            }

            // Marking success is the last step, so an exception from either upsert leaves the
            // transaction unmarked and endTransaction rolls it back.
            this._db.setTransactionSuccessful();

        }catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
            throw e;
        } finally
        {
            this._db.endTransaction();
        }
    }
    /**
     * Upserts the container row and inserts each tracker whose time prefix is new, all in one
     * transaction. An exception from any step undoes the whole batch.
     */
    public void insertOrUpdateTrackerContainerWithTracks(String id, String deviceId, String journalId, String sync, Map<String,Tracker> tracks) throws Exception {
        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }
        }catch (SQLiteException e)
        {
            throw e;
        }

        try
        {
            this._db.beginTransaction();

            insertOrUpdateTrackerContainer(id, deviceId, journalId, sync);

            if (tracks != null && !tracks.isEmpty()) {
                for (String time : tracks.keySet()) {
                    Tracker track = tracks.get(time);

                    // The tracker id is the container id, a hyphen and the map key: container c1
                    // with key 1500000000123 gives c1-1500000000123. The map key, not a field of
                    // the tracker, is also what gets stored as the time.
                    String trackerId = id + "-" + time;
                    // A null type is stored as NULL; otherwise its toString text is stored, and
                    // getTrackerType maps that text back on reading.
                    String type = track.getType() == null ? null : track.getType().toString();

                    // A null value in the map throws NullPointerException at getType and rolls
                    // back the batch.
                    insertOrUpdateTracker(trackerId, id, time, ""+track.getEnd(), ""+track.getLat(), ""+track.getLng(), type, track.getObjectId(), track.getTitle());
                }
            }

            this._db.setTransactionSuccessful();

        }catch (Exception e)
        {
            // Unlike insertOrUpdateCommentHeaderAndItem, the error is rethrown without being
            // logged here.
            throw e;
        } finally
        {
            this._db.endTransaction();
        }
    }
    /**
     * Turns the journal's flags into the text true or false and its date into decimal text, then
     * calls the string upsert, which does no reopen check. The journal's objectId goes into the
     * hotelId position.
     */
    public void insertOrUpdateJournal(Journal journal) throws Exception {
        String deletedByUser = "" + (journal.isDeletedByUser() ? "true" : "false");
        String sync = "" + (journal.isSync() ? "true" : "false");

        insertOrUpdateJournal(journal.getId(),
                journal.getExtId(),
                journal.getUserId(),
                journal.getDestinationId(),
                journal.getObjectId(),
                journal.getDeviceId(),
                ""+journal.getDate(),
                deletedByUser,
                sync);
    }
    /**
     * Upserts the estimation header and one item per map entry in one transaction; each key is a
     * question id and each value its estimate. For header h7 and entry q3 mapped to 5, the item id
     * is h7-q3. Stored items whose question is absent from the map are left in place.
     */
    public void insertOrUpdateEstimation(String headerId, String stayId, String userHash, String objectId, String date, String status, HashMap<String, String> estimationDetails) throws Exception{
        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }
        }catch (SQLiteException e)
        {
            throw e;
        }

        try
        {
            this._db.beginTransaction();

            insertOrUpdateEstimationHeader(headerId, stayId, userHash, objectId, date, status);

            if (estimationDetails != null && !estimationDetails.isEmpty()) {
                for (String questionId : estimationDetails.keySet()) {
                    String estimate = estimationDetails.get(questionId);
                    // A null value in the map stores NULL as that question's estimate.
                    insertOrUpdateEstimationItem(headerId+"-"+questionId, headerId, questionId, estimate);
                }
            }

            this._db.setTransactionSuccessful();

        }catch (Exception e)
        {
            throw e;
        } finally
        {
            this._db.endTransaction();
        }


    }

    /**
     * Returns null when no row matches, when a stored value cannot be parsed, or on any database
     * error. Every failure is logged rather than thrown.
     */
    public Journal getJournal(String journalId) {

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_JOURNAL + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_EXT_ID + " VARCHAR, "
                    + COLUMN_USER_ID + " VARCHAR, "
                    + COLUMN_DESTINATION_ID + " VARCHAR, "
                    + COLUMN_HOTEL_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_DATE + " VARCHAR, "
                    + COLUMN_DELETED_BY_USER + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");

            Journal journal = null;

            String selectStatement = "SELECT * FROM " + TABLE_JOURNAL + " WHERE " + KEY_PK_ID + " = ?";
            Cursor c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(journalId)});
            try
            {
                // Because id is the primary key the count is 0 or 1, and 0 returns null before any
                // Journal is created.
                if (c == null || c.getCount() != 1)
                {
                    return null;
                }

                journal = new Journal();

                if (c.moveToFirst())
                {
                    journal.setId(c.getString(0));
                    journal.setExtId(c.getString(1));
                    journal.setUserId(c.getString(2));
                    journal.setDestinationId(c.getString(3));
                    // Index 4 is the hotelId column; it is loaded into the journal's objectId, the
                    // reverse of insertOrUpdateJournal(Journal).
                    journal.setObjectId(c.getString(4));
                    journal.setDeviceId(c.getString(5));
                    // A NULL or non-numeric date throws NumberFormatException. The catch below
                    // logs it, and the method falls through to return null.
                    journal.setDate(Long.parseLong(c.getString(6)));

                    String deleted = c.getString(7);
                    // NULL and any text other than true both read as false.
                    if (deleted != null && deleted.equals("true")){
                        journal.setDeletedByUser(true);
                    }else{
                        journal.setDeletedByUser(false);
                    }

                    String sync = c.getString(8);
                    if (sync != null && sync.equals("true")){
                        journal.setSync(true);
                    }else{
                        journal.setSync(false);
                    }
                }
                return journal;
            }
            catch (Exception e)
            {
                Logger2.error(TAG, "Exception!!!", e);
            } finally
            {
                if(c != null) c.close();
            }
        }catch(Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        }
        return null;
    }

    /**
     * Loads id, type, title and text1 of one text resource; text2 is never read. Returns null when
     * the id is absent or on any error, which is logged.
     */
    public TextResource getTextResource(String id) {

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TEXT_RES + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_TYPE + " VARCHAR, "
                    + COLUMN_TITLE + " VARCHAR, "
                    + COLUMN_TEXT_1 + " VARCHAR, "
                    + COLUMN_TEXT_2 + " VARCHAR"
                    + ");");

            TextResource res = null;

            String selectStatement = "SELECT * FROM " + TABLE_TEXT_RES + " WHERE " + KEY_PK_ID + " = ?";
            Cursor c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(id)});
            try
            {
                if (c == null || c.getCount() != 1)
                {
                    return null;
                }

                res = new TextResource();

                if (c.moveToFirst())
                {
                    // Fields are copied by position: id 0, type 1, title 2, text1 3.
                    res.setId(c.getString(0));
                    res.setType(c.getString(1));
                    res.setTitle(c.getString(2));
                    res.setText1(c.getString(3));
                }
                return res;
            }
            catch (Exception e)
            {
                Logger2.error(TAG, "Exception!!!", e);
            } finally
            {
                if(c != null) c.close();
            }
        }catch(Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        }
        return null;
    }

    /**
     * Maps stored type text back to the enum by exact, case-sensitive match. Null stays null, and
     * any text outside the six listed names, an empty string included, becomes general.
     */
    public Tracker.TYPE getTrackerType(String type) {
        if (type == null){
            return null;
        }

        switch (type) {
            case "start":
                return Tracker.TYPE.start;
            case "poi":
                return Tracker.TYPE.poi;
            case "faw":
                return Tracker.TYPE.faw;
            case "route":
                return Tracker.TYPE.route;
            case "comment":
                return Tracker.TYPE.comment;
            case "note":
                return Tracker.TYPE.note;
            default:
                return Tracker.TYPE.general;
        }
    }

    /**
     * The journalId argument is matched first against the container's primary key, then against
     * the trackers' container link column. Trackers come back in a TreeMap keyed by their time
     * text, and the result is null when no container matches or on error.
     */
    public TrackersContainer getTrackersContainer(String journalId) {

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TRACKER_CONTAINER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_JOURNAL_ID + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");

            TrackersContainer container = null;

            String cSelectStatement = "SELECT * FROM " + TABLE_TRACKER_CONTAINER + " WHERE " + KEY_PK_ID + " = ?";
            Cursor cc = this._db.rawQuery(cSelectStatement, new String[]{String.valueOf(journalId)});

            Cursor tc = null;

            try
            {
                // No matching container gives null before anything else is read.
                if (cc == null || cc.getCount() != 1)
                {
                    return null;
                }

                container = new TrackersContainer();

                if (cc.moveToFirst())
                {
                    container.setId(cc.getString(0));
                    container.setDeviceId(cc.getString(1));
                    container.setJournalId(cc.getString(2));
                    String sync = cc.getString(3);
                    // A NULL sync value throws NullPointerException here; the catch of this try
                    // logs it and the method returns null.
                    if (sync.equals("true")){
                        container.setSync(true);
                    }else{
                        container.setSync(false);
                    }
                }

                // TreeMap orders keys as text, character by character, so times sort
                // chronologically only while they have the same number of digits: 999 would sort
                // after 1000.
                Map<String,Tracker> trackers = new TreeMap<String,Tracker>(); // by time, as the day was recorded

                this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TRACKER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                        + KEY_FK_TRACKER_CONTAINER_ID + " VARCHAR, "
                        + COLUMN_TIME + " VARCHAR, "
                        + COLUMN_END + " VARCHAR, "
                        + COLUMN_LAT + " VARCHAR, "
                        + COLUMN_LNG + " VARCHAR, "
                        + COLUMN_TRACKER_TYPE + " VARCHAR, "
                        + COLUMN_OBJECT_ID + " VARCHAR, "
                        + COLUMN_TITLE + " VARCHAR"
                        + ");");

                String tSelectStatement = "SELECT * FROM " + TABLE_TRACKER + " WHERE " + KEY_FK_TRACKER_CONTAINER_ID + " = ?";
                tc = this._db.rawQuery(tSelectStatement, new String[]{String.valueOf(journalId)});

                if (tc != null && tc.getCount() > 0) {
                    while (tc.moveToNext()) {
                        // Each row is parsed in its own try, so a row whose time, end or
                        // coordinates do not parse is logged and skipped while the other rows
                        // still load.
                        try {
                            String time = tc.getString(2);
                            String end = tc.getString(3);
                            String lat = tc.getString(4);
                            String lng = tc.getString(5);
                            String type = tc.getString(6);
                            String objectId = tc.getString(7);
                            String title = tc.getString(8);

                            Tracker tracker = new Tracker();
                            tracker.setTime(Long.parseLong(time));
                            tracker.setEnd(Long.parseLong(end));
                            tracker.setLat(Double.parseDouble(lat));
                            tracker.setLng(Double.parseDouble(lng));
                            tracker.setType(getTrackerType(type));
                            tracker.setObjectId(objectId);
                            tracker.setTitle(title);

                            // Trackers are keyed by their time text, so two rows with the same
                            // time in one container leave only the later one in the map.
                            trackers.put(time,tracker);
                        } catch (Exception e) {
                            Logger2.error(TAG, "Exception!!!", e);
                        }
                    }
                    // The track map is set only when at least one tracker row exists; for an empty
                    // container, TrackersContainer keeps whatever track value it was constructed
                    // with.
                    container.setTrack(trackers);
                }

                return container;
            }
            catch (Exception e)
            {
                Logger2.error(TAG, "Exception!!!", e);
            } finally
            {
                if(cc != null) cc.close();
                if(tc != null) tc.close();
            }
        }catch(Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        }
        return null;
    }

    /**
     * Builds a Comment from its item row and, when present, the text resource with the same id for
     * its title. Returns null for an absent id or on any error, which is logged.
     */
    public Comment getComment(String commentId) {

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_ITEM + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_COMMENT_HEADER_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_EXT_ID + " VARCHAR, "
                    + COLUMN_JOURNAL_ID + " VARCHAR, "
                    + COLUMN_LAT + " VARCHAR, "
                    + COLUMN_LNG + " VARCHAR, "
                    + COLUMN_TIME + " VARCHAR, "
                    + COLUMN_COMMENT_TYPE + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_FILE_NAME + " VARCHAR, "
                    + COLUMN_DELETED_BY_USER + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");

            Comment comment = null;

            String selectStatement = "SELECT * FROM " + TABLE_COMMENT_ITEM + " WHERE " + KEY_PK_ID + " = ?";
            Cursor c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(commentId)});
            try
            {
                if (c == null || c.getCount() != 1)
                {
                    return null;
                }

                if (c.moveToFirst())
                {
                    // Index 7, the time column, is skipped; the date is derived from the id
                    // further down.
                    String deviceId = c.getString(2);
                    String extId = c.getString(3);
                    String journalId = c.getString(4);
                    String lat = c.getString(5);
                    String lng = c.getString(6);
                    String type = c.getString(8);
                    String objectId = c.getString(9);
                    String fileName = c.getString(10);
                    String deleted = c.getString(11);
                    String sync = c.getString(12);

                    comment = new Comment();
                    comment.setId(commentId);
                    comment.setJournalId(journalId);
                    comment.setExtId(extId);
                    comment.setObjectId(objectId);
                    comment.setDeviceId(deviceId);

                    // getTextResource runs its own reopen and table creation on the same
                    // connection while this cursor is still open; a missing resource only leaves
                    // the title unset.
                    TextResource res = getTextResource(commentId);
                    if (res != null) {
                        comment.setTitle(res.getTitle());
                    }

                    comment.setMimeType(Comment.CommentMimeType.findByType(type));
                    comment.setFileName(fileName);
                    comment.setLocation(new LatLng(Double.parseDouble(lat),Double.parseDouble(lng)));
                    // The date is parsed from the comment id itself, so ids are expected to be
                    // decimal numbers: id 1500000000123 gives date 1500000000123. A non-numeric id
                    // makes the read fail and return null.
                    comment.setDate(Long.parseLong(commentId));

                    // deleted and sync are compared without a null check, so a NULL in either
                    // column throws here and the method returns null.
                    if (deleted.equals("true")){
                        comment.setDeletedByUser(true);
                    }else{
                        comment.setDeletedByUser(false);
                    }

                    if (sync.equals("true")){
                        comment.setSync(true);
                    }else{
                        comment.setSync(false);
                    }
                }
                return comment;
            }
            catch (Exception e)
            {
                Logger2.error(TAG, "Exception!!!", e);
            } finally
            {
                if(c != null) c.close();
            }
        }catch(Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        }
        return null;
    }

    /**
     * Returns the comments of all non deleted comment items, converted to POIs,
     * whose header id contains the given destination id.
     */
    public List<PoiItem> getAllAGPOIsForDestination(String destId)
    {
        List<PoiItem> pois = new ArrayList<PoiItem>();
        Cursor c = null;

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_ITEM + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_COMMENT_HEADER_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_EXT_ID + " VARCHAR, "
                    + COLUMN_JOURNAL_ID + " VARCHAR, "
                    + COLUMN_LAT + " VARCHAR, "
                    + COLUMN_LNG + " VARCHAR, "
                    + COLUMN_TIME + " VARCHAR, "
                    + COLUMN_COMMENT_TYPE + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_FILE_NAME + " VARCHAR, "
                    + COLUMN_DELETED_BY_USER + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");

            // The SQL keeps only items whose deletedByUser text is exactly false and whose type is
            // set; the destination test happens afterwards in Java.
            String selectStatement = "SELECT * FROM " + TABLE_COMMENT_ITEM + " WHERE " + COLUMN_DELETED_BY_USER + " = 'false' AND " + COLUMN_COMMENT_TYPE + " IS NOT NULL";
            c = this._db.rawQuery(selectStatement, null);

            if (c != null && c.getCount() > 0)
            {
                while (c.moveToNext())
                {
                    String commentId = c.getString(0);
                    String headerId = c.getString(1);
                    String deviceId = c.getString(2);
                    String extId = c.getString(3);
                    String journalId = c.getString(4);
                    String lat = c.getString(5);
                    String lng = c.getString(6);
                    String type = c.getString(8);
                    String objectId = c.getString(9);
                    String fileName = c.getString(10);
                    String deleted = c.getString(11);
                    String sync = c.getString(12);

                    Comment comment = new Comment();
                    comment.setId(commentId);
                    comment.setJournalId(journalId);
                    comment.setExtId(extId);
                    comment.setObjectId(objectId);
                    comment.setDeviceId(deviceId);
                    comment.setMimeType(Comment.CommentMimeType.findByType(type));
                    comment.setFileName(fileName);
                    // A row whose coordinates or id do not parse throws out of the loop; the catch
                    // logs it and the method returns the items gathered before that row.
                    comment.setLocation(new LatLng(Double.parseDouble(lat),Double.parseDouble(lng)));
                    comment.setDate(Long.parseLong(commentId));

                    if (deleted.equals("true")){
                        comment.setDeletedByUser(true);
                    }else{
                        comment.setDeletedByUser(false);
                    }

                    if (sync.equals("true")){
                        comment.setSync(true);
                    }else{
                        comment.setSync(false);
                    }

                    // Items for which CommentHelper.convertToPoi returns null are dropped.
                    Poi poi = CommentHelper.convertToPoi(comment);
                    if (poi != null) {
                        PoiItem item = new PoiItem(poi);
                        // The destination test is a substring check on the header id, so destId 12
                        // accepts headers d12 and d123 alike. A NULL header id throws and ends the
                        // loop in the same way as a parse failure.
                        if (headerId.contains(destId)) {
                            pois.add(item);
                        }
                    }
                }
            }

            return pois;
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if(c != null) c.close();
        }
        return pois;
    }

    /**
     * Returns every header id in the order the query yields them: an empty list for an empty
     * table, and on error the ids read before the failure.
     */
    public List<String> getAllCommentHeaderIds()
    {
        List<String> headerIds = new ArrayList<String>();
        Cursor c = null;

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_HEADER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_WHOLE_DOC_SYNC + " VARCHAR, "
                    + COLUMN_USER_ID + " VARCHAR"
                    + ");");

            String selectStatement = "SELECT id FROM " + TABLE_COMMENT_HEADER;
            c = this._db.rawQuery(selectStatement, null);

            if (c != null && c.getCount() > 0)
            {
                while (c.moveToNext())
                {
                    String headerId = c.getString(0);
                    headerIds.add(headerId);
                }
            }

            return headerIds;
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if(c != null) c.close();
        }
        return headerIds;
    }

    /**
     * Loads every item whose commentHeaderId equals the argument, sorted by id text. Each title is
     * taken from the text resource that shares the item's id.
     */
    public List<Comment> getAllCommentsForHeader(String journalId)
    {
        List<Comment> comments = new ArrayList<Comment>();
        Cursor c = null;
        Cursor tc = null;

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_ITEM + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_COMMENT_HEADER_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_EXT_ID + " VARCHAR, "
                    + COLUMN_JOURNAL_ID + " VARCHAR, "
                    + COLUMN_LAT + " VARCHAR, "
                    + COLUMN_LNG + " VARCHAR, "
                    + COLUMN_TIME + " VARCHAR, "
                    + COLUMN_COMMENT_TYPE + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_FILE_NAME + " VARCHAR, "
                    + COLUMN_DELETED_BY_USER + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");

            // order by id compares text, so ids of equal length come out in numeric order.
            String cSelectStatement = "SELECT * FROM " + TABLE_COMMENT_ITEM + " WHERE " + KEY_FK_COMMENT_HEADER_ID + " = ? order by id";
            c = this._db.rawQuery(cSelectStatement, new String[]{String.valueOf(journalId)});

            if (c != null && c.getCount() > 0)
            {
                while (c.moveToNext())
                {
                    String commentId = c.getString(0);
                    String deviceId = c.getString(2);
                    String extId = c.getString(3);
                    String cJournalId = c.getString(4);
                    String lat = c.getString(5);
                    String lng = c.getString(6);
                    String type = c.getString(8);
                    String objectId = c.getString(9);
                    String fileName = c.getString(10);
                    String deleted = c.getString(11);
                    String sync = c.getString(12);

                    Comment comment = new Comment();
                    comment.setId(commentId);
                    comment.setJournalId(cJournalId);
                    comment.setExtId(extId);
                    comment.setObjectId(objectId);
                    comment.setDeviceId(deviceId);

                    // Unlike the other readers, a NULL type is accepted here and only leaves the
                    // mime type unset.
                    if (type != null) {
                        comment.setMimeType(Comment.CommentMimeType.findByType(type));
                    }

                    comment.setFileName(fileName);
                    comment.setLocation(new LatLng(Double.parseDouble(lat),Double.parseDouble(lng)));
                    comment.setDate(Long.parseLong(commentId));

                    if (deleted.equals("true")){
                        comment.setDeletedByUser(true);
                    }else{
                        comment.setDeletedByUser(false);
                    }

                    if (sync.equals("true")){
                        comment.setSync(true);
                    }else{
                        comment.setSync(false);
                    }

                    // The text resource table creation runs once per item row; it changes nothing
                    // once the table exists.
                    this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TEXT_RES + " (" + KEY_PK_ID + " VARCHAR primary key, "
                            + COLUMN_TYPE + " VARCHAR, "
                            + COLUMN_TITLE + " VARCHAR, "
                            + COLUMN_TEXT_1 + " VARCHAR, "
                            + COLUMN_TEXT_2 + " VARCHAR"
                            + ");");

                    String tSelectStatement = "SELECT * FROM " + TABLE_TEXT_RES + " WHERE " + KEY_PK_ID + " = ?";

                    tc = this._db.rawQuery(tSelectStatement, new String[]{String.valueOf(commentId)});

                    // With id as the primary key at most one resource matches; were there several,
                    // the last title read would be kept.
                    if (tc != null && tc.getCount() > 0) {
                        while (tc.moveToNext()) {
                            String title = tc.getString(2);
                            comment.setTitle(title);
                        }
                    }

                    // Closing here keeps at most one text resource cursor open while iterating;
                    // the finally covers the path where an exception skips this line.
                    if(tc != null) tc.close();

                    comments.add(comment);
                }
            }

            return comments;
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if(c != null) c.close();
            if(tc != null) tc.close();
        }
        return comments;
    }

    /**
     * Returns only the ids of items linked to the header, in no specified order;
     * deleteCommentHeaderAndAllItsItems uses it to find what to delete.
     */
    public List<String> getAllCommentIdsForHeader(String headerId)
    {
        List<String> commentIds = new ArrayList<String>();
        Cursor c = null;

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_ITEM + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_COMMENT_HEADER_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_EXT_ID + " VARCHAR, "
                    + COLUMN_JOURNAL_ID + " VARCHAR, "
                    + COLUMN_LAT + " VARCHAR, "
                    + COLUMN_LNG + " VARCHAR, "
                    + COLUMN_TIME + " VARCHAR, "
                    + COLUMN_COMMENT_TYPE + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_FILE_NAME + " VARCHAR, "
                    + COLUMN_DELETED_BY_USER + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");

            String selectStatement = "SELECT id FROM " + TABLE_COMMENT_ITEM + " WHERE " + KEY_FK_COMMENT_HEADER_ID + " = ?";
            c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(headerId)});

            if (c != null && c.getCount() > 0)
            {
                while (c.moveToNext())
                {
                    String commentId = c.getString(0);
                    commentIds.add(commentId);
                }
            }

            return commentIds;
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if(c != null) c.close();
        }
        return commentIds;
    }

    /**
     * Returns the id of every stored comment item, whatever its header or deletion flag.
     */
    public List<String> getAllCommentItemIds()
    {
        List<String> commentIds = new ArrayList<String>();
        Cursor c = null;

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_ITEM + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_COMMENT_HEADER_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_EXT_ID + " VARCHAR, "
                    + COLUMN_JOURNAL_ID + " VARCHAR, "
                    + COLUMN_LAT + " VARCHAR, "
                    + COLUMN_LNG + " VARCHAR, "
                    + COLUMN_TIME + " VARCHAR, "
                    + COLUMN_COMMENT_TYPE + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_FILE_NAME + " VARCHAR, "
                    + COLUMN_DELETED_BY_USER + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");

            String selectStatement = "SELECT id FROM " + TABLE_COMMENT_ITEM;
            c = this._db.rawQuery(selectStatement, null);

            if (c != null && c.getCount() > 0)
            {
                while (c.moveToNext())
                {
                    String commentId = c.getString(0);
                    commentIds.add(commentId);
                }
            }

            return commentIds;
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if(c != null) c.close();
        }
        return commentIds;
    }

    /**
     * Returns the ids of all tracker containers; with commentsOnly set, only of those
     * having a comment tracker whose comment item is not deleted by the user.
     * @param commentsOnly
     * @return list of container ids
     */
    public List<String> getAllTrackerContainerIds(boolean commentsOnly) {

        // Without the filter, the plain query of all container ids answers directly.
        if(!commentsOnly){
            return getAllTrackerContainerIds();
        }

        List<String> containers = new ArrayList<String>();
        Cursor trackerContainersCursor = null;
        Cursor trackerItemsCursor = null;
        Cursor commentItemCursor = null;

        try {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TRACKER_CONTAINER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_JOURNAL_ID + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");

            String trackerContainersSelectStatement = "SELECT id FROM " + TABLE_TRACKER_CONTAINER;

            trackerContainersCursor = this._db.rawQuery(trackerContainersSelectStatement, null);

            // For each container, searches for at least one comment tracker that has a live
            // comment item; only containers with such a match are added.
            if (trackerContainersCursor != null && trackerContainersCursor.getCount() > 0){
                while (trackerContainersCursor.moveToNext()) {
                    boolean add = false;
                    String trackerContainerId = trackerContainersCursor.getString(0);

                    this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TRACKER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                            + KEY_FK_TRACKER_CONTAINER_ID + " VARCHAR, "
                            + COLUMN_TIME + " VARCHAR, "
                            + COLUMN_END + " VARCHAR, "
                            + COLUMN_LAT + " VARCHAR, "
                            + COLUMN_LNG + " VARCHAR, "
                            + COLUMN_TRACKER_TYPE + " VARCHAR, "
                            + COLUMN_OBJECT_ID + " VARCHAR, "
                            + COLUMN_TITLE + " VARCHAR"
                            + ");");
                    // Matches tracker rows of this container whose type text is exactly comment.
                    String trackerItemsSelectStatement = "SELECT * FROM " + TABLE_TRACKER + " WHERE " + KEY_FK_TRACKER_CONTAINER_ID + " = ? and type = 'comment'";
                    trackerItemsCursor = this._db.rawQuery(trackerItemsSelectStatement, new String[]{String.valueOf(trackerContainerId)});
                    if (trackerItemsCursor != null && trackerItemsCursor.getCount() > 0) {
                        trackerLoop : while (trackerItemsCursor.moveToNext()) {
                            String time = trackerItemsCursor.getString(2);
                            // The tracker time minus its last three characters serves as a prefix
                            // for comment item ids: time 1500000000123 accepts item 1500000000456
                            // when that item's deletedByUser is false. A time shorter than three
                            // characters throws and ends the whole scan, returning the containers
                            // found so far.
                            String timeId = time.substring(0,time.length()-3);

                            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_ITEM + " (" + KEY_PK_ID + " VARCHAR primary key, "
                                    + KEY_FK_COMMENT_HEADER_ID + " VARCHAR, "
                                    + COLUMN_DEVICE_ID + " VARCHAR, "
                                    + COLUMN_EXT_ID + " VARCHAR, "
                                    + COLUMN_JOURNAL_ID + " VARCHAR, "
                                    + COLUMN_LAT + " VARCHAR, "
                                    + COLUMN_LNG + " VARCHAR, "
                                    + COLUMN_TIME + " VARCHAR, "
                                    + COLUMN_COMMENT_TYPE + " VARCHAR, "
                                    + COLUMN_OBJECT_ID + " VARCHAR, "
                                    + COLUMN_FILE_NAME + " VARCHAR, "
                                    + COLUMN_DELETED_BY_USER + " VARCHAR, "
                                    + COLUMN_SYNC + " VARCHAR"
                                    + ");");
                            String commentItemsSelectStatement = "SELECT * FROM " + TABLE_COMMENT_ITEM + " WHERE " + KEY_PK_ID + " like ? and deletedByUser = 'false'";
                            // The previous item cursor is closed before the variable is reused, so
                            // only one is open at a time.
                            if(commentItemCursor != null) commentItemCursor.close();
                            commentItemCursor = this._db.rawQuery(commentItemsSelectStatement, new String[]{timeId + "%"});
                            // One live item is enough; the labeled break leaves this container's
                            // tracker loop at once.
                            if(commentItemCursor != null && commentItemCursor.getCount() > 0){
                                add = true;
                                break trackerLoop;
                            }
                        }
                    }

                    // Closing per container keeps cursors from piling up over a long container
                    // list; the finally covers the path where an exception skips these lines.
                    if(trackerItemsCursor != null) trackerItemsCursor.close();
                    if(commentItemCursor != null) commentItemCursor.close();
                    if(add){
                        containers.add(trackerContainerId);
                    }
                }
            }

        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if(trackerContainersCursor != null) trackerContainersCursor.close();
            if(trackerItemsCursor != null) trackerItemsCursor.close();
            if(commentItemCursor != null) commentItemCursor.close();
        }


        return containers;
    }

    /**
     * Returns every tracker container id; on error, the ids read before it, with the error logged.
     */
    public List<String> getAllTrackerContainerIds() {
        List<String> containers = new ArrayList<String>();
        Cursor c = null;

        try {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TRACKER_CONTAINER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_JOURNAL_ID + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");

            String selectStatement = "SELECT id FROM " + TABLE_TRACKER_CONTAINER;
            c = this._db.rawQuery(selectStatement, null);

            if (c != null && c.getCount() > 0){
                while (c.moveToNext()) {
                    String journalId = c.getString(0);
                    containers.add(journalId);
                }
            }

        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if(c != null) c.close();
        }

        return containers;
    }

    /**
     * Returns all journal ids whatever their deletedByUser flag; on error, the ids read so far.
     */
    public List<String> getAllJournalIds()
    {
        List<String> journalIds = new ArrayList<String>();
        Cursor c = null;

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_JOURNAL + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_EXT_ID + " VARCHAR, "
                    + COLUMN_USER_ID + " VARCHAR, "
                    + COLUMN_DESTINATION_ID + " VARCHAR, "
                    + COLUMN_HOTEL_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_DATE + " VARCHAR, "
                    + COLUMN_DELETED_BY_USER + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");

            String selectStatement = "SELECT id FROM " + TABLE_JOURNAL;
            c = this._db.rawQuery(selectStatement, null);

            if (c != null && c.getCount() > 0)
            {
                while (c.moveToNext())
                {
                    String journalId = c.getString(0);
                    journalIds.add(journalId);
                }
            }

            return journalIds;
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if(c != null) c.close();
        }
        return journalIds;
    }

    /**
     * Returns all estimation header ids; a failure is logged and yields the ids read so far.
     */
    public List<String> getAllEstimationHeaderIds()
    {
        List<String> headerIds = new ArrayList<String>();
        Cursor c = null;

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ESTIMATION_HEADER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_STAY_ID + " VARCHAR, "
                    + COLUMN_USER_ID + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_DATE + " VARCHAR, "
                    + COLUMN_STATUS + " VARCHAR"
                    + ");");

            String selectStatement = "SELECT id FROM " + TABLE_ESTIMATION_HEADER;
            c = this._db.rawQuery(selectStatement, null);

            if (c != null && c.getCount() > 0)
            {
                while (c.moveToNext())
                {
                    String headerId = c.getString(0);
                    headerIds.add(headerId);
                }
            }

            return headerIds;
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if(c != null) c.close();
        }
        return headerIds;
    }

    /**
     * Returns the number of comment items of the header, or -1 on error
     */
    public long getItemsNbrForHeader(String headerId)
    {
        long count;

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_ITEM + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_COMMENT_HEADER_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_EXT_ID + " VARCHAR, "
                    + COLUMN_JOURNAL_ID + " VARCHAR, "
                    + COLUMN_LAT + " VARCHAR, "
                    + COLUMN_LNG + " VARCHAR, "
                    + COLUMN_TIME + " VARCHAR, "
                    + COLUMN_COMMENT_TYPE + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_FILE_NAME + " VARCHAR, "
                    + COLUMN_DELETED_BY_USER + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");

            String countStatement = "SELECT COUNT(*) FROM " + TABLE_COMMENT_ITEM + " WHERE " + KEY_FK_COMMENT_HEADER_ID + " = ?";
            // longForQuery returns the first column of the first row, here the COUNT result, so a
            // header with no items gives 0 and only an error gives the -1 below.
            count = DatabaseUtils.longForQuery(this._db, countStatement, new String[]{String.valueOf(headerId)});
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
            count = -1L;
        }
        return count;
    }

    /**
     * Deletes the container's trackers and then the container itself in one transaction; any
     * exception rolls both back and is rethrown.
     */
    public void deleteTrackerContainer(String containerId) {
        try
        {
            if (this._db == null || !_db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }
        }catch (SQLiteException e)
        {
            throw e;
        }

        try
        {
            // The table creations run inside the transaction, and SQLite rolls DDL back too, so a
            // rollback also undoes a table created by this call.
            this._db.beginTransaction();

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TRACKER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_TRACKER_CONTAINER_ID + " VARCHAR, "
                    + COLUMN_TIME + " VARCHAR, "
                    + COLUMN_END + " VARCHAR, "
                    + COLUMN_LAT + " VARCHAR, "
                    + COLUMN_LNG + " VARCHAR, "
                    + COLUMN_TRACKER_TYPE + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_TITLE + " VARCHAR"
                    + ");");
            // Children go first. Trackers are found through their container link, so the one id
            // identifies both the trackers and the container row.
            this._db.delete(TABLE_TRACKER, KEY_FK_TRACKER_CONTAINER_ID + " = ?", new String[]{String.valueOf(containerId)});

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TRACKER_CONTAINER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_JOURNAL_ID + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");
            this._db.delete(TABLE_TRACKER_CONTAINER, KEY_PK_ID + " = ?", new String[]{String.valueOf(containerId)});

            this._db.setTransactionSuccessful();

        }catch (Exception e)
        {
            throw e;
        } finally
        {
            this._db.endTransaction();
        }
    }

    /**
     * Deletes the given comment items together with their comment trackers
     * @param commentsList
     */
    public void deleteCommentItems(Set<String> commentsList) {
        try
        {
            if (this._db == null || !_db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }
        }catch (SQLiteException e)
        {
            throw e;
        }

        try
        {
            // The tables are created before the transaction begins, so they remain even if the
            // deletions below are rolled back.
            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_ITEM + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_COMMENT_HEADER_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_EXT_ID + " VARCHAR, "
                    + COLUMN_JOURNAL_ID + " VARCHAR, "
                    + COLUMN_LAT + " VARCHAR, "
                    + COLUMN_LNG + " VARCHAR, "
                    + COLUMN_TIME + " VARCHAR, "
                    + COLUMN_COMMENT_TYPE + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_FILE_NAME + " VARCHAR, "
                    + COLUMN_DELETED_BY_USER + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TRACKER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_TRACKER_CONTAINER_ID + " VARCHAR, "
                    + COLUMN_TIME + " VARCHAR, "
                    + COLUMN_END + " VARCHAR, "
                    + COLUMN_LAT + " VARCHAR, "
                    + COLUMN_LNG + " VARCHAR, "
                    + COLUMN_TRACKER_TYPE + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_TITLE + " VARCHAR"
                    + ");");

            this._db.beginTransaction();

            for (String id : commentsList) {
                // Removes trackers of type comment whose objectId equals the comment id, then the
                // item itself. An id without rows deletes nothing and raises no error.
                this._db.delete(TABLE_TRACKER, COLUMN_TRACKER_TYPE + " = 'comment' and " + COLUMN_OBJECT_ID + " = ?", new String[]{String.valueOf(id)});
                this._db.delete(TABLE_COMMENT_ITEM, KEY_PK_ID + " = ?", new String[]{String.valueOf(id)});
            }

            this._db.setTransactionSuccessful();

        }catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
            throw e;
        } finally
        {
            this._db.endTransaction();
        }

    }

    /**
     * Deletes the header, its comment items and their comment trackers
     * @param headerId
     */
    public void deleteCommentHeaderAndAllItsItems(String headerId) {
        try
        {
            if (this._db == null || !_db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }
        }catch (SQLiteException e)
        {
            throw e;
        }

        try
        {
            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_ITEM + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_COMMENT_HEADER_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_EXT_ID + " VARCHAR, "
                    + COLUMN_JOURNAL_ID + " VARCHAR, "
                    + COLUMN_LAT + " VARCHAR, "
                    + COLUMN_LNG + " VARCHAR, "
                    + COLUMN_TIME + " VARCHAR, "
                    + COLUMN_COMMENT_TYPE + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_FILE_NAME + " VARCHAR, "
                    + COLUMN_DELETED_BY_USER + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TRACKER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_TRACKER_CONTAINER_ID + " VARCHAR, "
                    + COLUMN_TIME + " VARCHAR, "
                    + COLUMN_END + " VARCHAR, "
                    + COLUMN_LAT + " VARCHAR, "
                    + COLUMN_LNG + " VARCHAR, "
                    + COLUMN_TRACKER_TYPE + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_TITLE + " VARCHAR"
                    + ");");

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_HEADER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_WHOLE_DOC_SYNC + " VARCHAR, "
                    + COLUMN_USER_ID + " VARCHAR"
                    + ");");


            // The list of item ids is read inside the transaction, so it sees this transaction's
            // own state. getAllCommentIdsForHeader logs and swallows its own errors, so a failed
            // read shortens the list instead of aborting the delete.
            this._db.beginTransaction();

            List<String> commentsList = getAllCommentIdsForHeader(headerId);

            for (String id : commentsList) {
                this._db.delete(TABLE_TRACKER, COLUMN_TRACKER_TYPE + " = 'comment' and " + COLUMN_OBJECT_ID + " = ?", new String[]{String.valueOf(id)});
                this._db.delete(TABLE_COMMENT_ITEM, KEY_PK_ID + " = ?", new String[]{String.valueOf(id)});
            }

            // The header goes last, after all its items and their comment trackers.
            this._db.delete(TABLE_COMMENT_HEADER, KEY_PK_ID + " = ?", new String[]{String.valueOf(headerId)});

            this._db.setTransactionSuccessful();

        }catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
            throw e;
        } finally
        {
            this._db.endTransaction();
        }

    }

    /**
     * Deletes only the journal row; tracker containers and comment items carrying this journal id
     * stay. Errors are logged and not passed to the caller.
     */
    public void deleteJournal(String journalId)
    {
        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_JOURNAL + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_EXT_ID + " VARCHAR, "
                    + COLUMN_USER_ID + " VARCHAR, "
                    + COLUMN_DESTINATION_ID + " VARCHAR, "
                    + COLUMN_HOTEL_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_DATE + " VARCHAR, "
                    + COLUMN_DELETED_BY_USER + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");
            this._db.delete(TABLE_JOURNAL, KEY_PK_ID + " = ?", new String[]{String.valueOf(journalId)});
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Returns the number of deleted rows, 0 on error
     */
    public int deleteDate(String id)
    {
        int deleted;

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DATES + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_DATES_CONTAINER_ID + " VARCHAR, "
                    + COLUMN_DATE + " VARCHAR"
                    + ");");
            // delete returns the number of removed rows: 1 when the id existed, 0 when it did not.
            deleted = this._db.delete(TABLE_DATES, KEY_PK_ID + " = ?", new String[]{String.valueOf(id)});
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
            deleted = 0;
        }
        return deleted;
    }

    /**
     * Returns the number of deleted rows, 0 on error
     */
    public int deleteDateDeleted(String id)
    {
        int deleted;

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DATES_DELETED + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_DATES_DELETED_CONTAINER_ID + " VARCHAR, "
                    + COLUMN_DATE + " VARCHAR"
                    + ");");
            deleted = this._db.delete(TABLE_DATES_DELETED, KEY_PK_ID + " = ?", new String[]{String.valueOf(id)});
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
            deleted = 0;
        }
        return deleted;
    }

    /**
     * Reads every dates row and keeps those whose container link contains destId as a substring,
     * so destId 7 also matches containers 17 and x-70. The values are returned as Longs.
     */
    public List<Long> getAllDatesForDestination(String destId)
    {
        List<Long> result = new ArrayList<Long>();
        Cursor c = null;

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }


            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DATES + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_DATES_CONTAINER_ID + " VARCHAR, "
                    + COLUMN_DATE + " VARCHAR"
                    + ");");

            // ORDER BY on a VARCHAR column compares text, so dates with the same number of digits
            // come out in ascending numeric order.
            String selectStatement = "SELECT * FROM " + TABLE_DATES + " ORDER BY " + COLUMN_DATE;
            c = this._db.rawQuery(selectStatement, null);

            if (c != null && c.getCount() > 0)
            {
                while (c.moveToNext())
                {
                    String containerId = c.getString(1);
                    String date = c.getString(2);
                    // A NULL container link, or a date that is not a whole number, throws; the
                    // method then returns the dates collected before that row.
                    if (containerId.contains(destId)){
                        result.add(Long.valueOf(date));
                    }
                }
            }

            return result;
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if(c != null) c.close();
        }
        return result;
    }

    /**
     * Exact match on the container link, unlike the substring test in getAllDatesForDestination;
     * rows come back in no specified order.
     */
    public List<Long> getAllDatesForContainer(String containerId)
    {
        List<Long> result = new ArrayList<Long>();
        Cursor c = null;

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }


            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DATES + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_DATES_CONTAINER_ID + " VARCHAR, "
                    + COLUMN_DATE + " VARCHAR"
                    + ");");

            String selectStatement = "SELECT * FROM " + TABLE_DATES + " WHERE "+KEY_FK_DATES_CONTAINER_ID+" = ?";
            c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(containerId)});

            if (c != null && c.getCount() > 0)
            {
                while (c.moveToNext())
                {
                    String date = c.getString(2);
                    result.add(Long.valueOf(date));
                }
            }

            return result;
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if(c != null) c.close();
        }
        return result;
    }

    /**
     * Returns the ids of all dates containers that hold at least one date
     */
    public List<String> getAllDateContainerIds()
    {
        List<String> result = new ArrayList<String>();
        Cursor c = null;
        Cursor dc = null;

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }


            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DATES_CONTAINER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_DESTINATION_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_USER_ID + " VARCHAR"
                    + ");");

            String selectStatement = "SELECT * FROM " + TABLE_DATES_CONTAINER;
            c = this._db.rawQuery(selectStatement, null);

            if (c != null && c.getCount() > 0)
            {
                while (c.moveToNext())
                {
                    String containerId = c.getString(0);
                    this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DATES + " (" + KEY_PK_ID + " VARCHAR primary key, "
                            + KEY_FK_DATES_CONTAINER_ID + " VARCHAR, "
                            + COLUMN_DATE + " VARCHAR"
                            + ");");

                    String dSelectStatement = "SELECT * FROM " + TABLE_DATES + " WHERE "+KEY_FK_DATES_CONTAINER_ID+" = ?";
                    // One extra query per container. A container is returned only when at least
                    // one dates row links to it, so empty containers are skipped.
                    dc = this._db.rawQuery(dSelectStatement, new String[]{String.valueOf(containerId)});

                    if (dc != null && dc.getCount() > 0)
                    {
                        result.add(containerId);
                    }

                    // Each per-container cursor is closed before the next query; the finally
                    // closes the last one again in case an exception skipped this line.
                    if(dc != null ) dc.close();
                }
            }

            return result;
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if(c != null) c.close();
            if(dc != null ) dc.close();
        }
        return result;
    }

    /**
     *
     * @param containerId
     */
    public void insertDateIfNotExist(String containerId, String destId, String date) throws Exception {
        // insert if not exist
        Cursor c = null;
        try {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DATES + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_DATES_CONTAINER_ID + " VARCHAR, "
                    + COLUMN_DATE + " VARCHAR"
                    + ");");
            String selectStatement = "select * from " + TABLE_DATES + " where " + KEY_PK_ID + " = ?";

            // Looks the row up with the containerId argument as primary key. When it is absent,
            // insertDate stores containerId as the row id, destId as the container link and date
            // as given; insert failures propagate to the caller.
            c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(containerId)});

            if (c == null || c.getCount() == 0) {
                // No such object - insert it then
                insertDate(containerId, destId, date);
            } else {
                // An existing row is left as it is, so a repeat call with the same id never
                // changes the stored date.
                if (c.getCount() == 1) {

                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     *
     * @param containerId
     */
    public void insertDatesContainerIfNotExist(String containerId, String destId, String deviceId, String userId) throws Exception {
        // insert if not exist
        Cursor c = null;
        try {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DATES_CONTAINER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_DESTINATION_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_USER_ID + " VARCHAR"
                    + ");");
            String selectStatement = "select * from " + TABLE_DATES_CONTAINER + " where " + KEY_PK_ID + " = ?";

            // Inserts a dates container keyed by containerId only when none exists; an existing
            // row keeps its destination, device and user values, and insert failures propagate.
            c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(containerId)});

            if (c == null || c.getCount() == 0) {
                // No such object - insert it then
                insertDatesContainer(containerId, destId, deviceId, userId);
            } else {
                if (c.getCount() == 1) {

                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     *
     * @param containerId
     */
    public void insertDatesDeletedContainerIfNotExist(String containerId, String destId, String deviceId, String userId) throws Exception {
        // insert if not exist
        Cursor c = null;
        try {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DATES_DELETED_CONTAINER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_DESTINATION_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_USER_ID + " VARCHAR"
                    + ");");
            String selectStatement = "select * from " + TABLE_DATES_DELETED_CONTAINER + " where " + KEY_PK_ID + " = ?";

            c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(containerId)});

            if (c == null || c.getCount() == 0) {
                // No such object - insert it then
                insertDatesDeletedContainer(containerId, destId, deviceId, userId);
            } else {
                if (c.getCount() == 1) {

                }
            }

        } catch (Exception e) {
            // Unlike the two methods above, this catch logs the error and does not pass it to the
            // caller.
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     *
     * @param containerId
     */
    public void insertDatesDeletedIfNotExist(String containerId, String destId, String date) throws Exception {
        // insert if not exist
        Cursor c = null;
        try {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }

            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DATES_DELETED + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_DATES_DELETED_CONTAINER_ID + " VARCHAR, "
                    + COLUMN_DATE + " VARCHAR"
                    + ");");
            // Looks the row up by containerId as the primary key of the deleted-dates table; when
            // absent, stores it as the row id, with destId as the link to its deleted-dates
            // container.
            String selectStatement = "select * from " + TABLE_DATES_DELETED + " where " + KEY_PK_ID + " = ?";

            c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(containerId)});

            if (c == null || c.getCount() == 0) {
                // No such object - insert it then
                insertDateDeleted(containerId, destId, date);
            } else {
                if (c.getCount() == 1) {

                }
            }

        } catch (Exception e) {
            // Errors are logged here and not passed to the caller, as in
            // insertDatesDeletedContainerIfNotExist.
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns the estimation with its items, an empty one if none is stored, null on error
     */
    public ObjectEstimation getObjectEstimation(String stayId) {
        // Starts from an empty ObjectEstimation, which is returned unchanged when no header has
        // this id; null comes back only after an exception was caught.
        ObjectEstimation oe = new ObjectEstimation();
        Cursor c = null;
        Cursor ic = null;

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }


            this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ESTIMATION_HEADER + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + COLUMN_STAY_ID + " VARCHAR, "
                    + COLUMN_USER_ID + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_DATE + " VARCHAR, "
                    + COLUMN_STATUS + " VARCHAR"
                    + ");");

            String selectStatement = "SELECT * FROM " + TABLE_ESTIMATION_HEADER + " WHERE " + KEY_PK_ID + " = ?";
            // The stayId argument is matched against the header's primary key, not against its
            // stayId column.
            c = this._db.rawQuery(selectStatement, new String[]{String.valueOf(stayId)});

            if (c != null && c.getCount() == 1)
            {
                if (c.moveToFirst())
                {
                    // The stored stayId column is copied into the result even though the lookup
                    // used the id column.
                    oe.setStayId(c.getString(1));
                    oe.setUserId(c.getString(2));
                    oe.setObjectId(c.getString(3));

                    long created = 0;
                    try {
                        created = Long.parseLong(c.getString(4));
                    } catch (Exception e) {
                        // keep 0 when the date is missing or malformed
                    }

                    oe.setDate(created);
                    oe.setStatus(c.getString(5));
                    HashMap<String, String> estimations = new HashMap<String,String>();

                    this._db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ESTIMATION_ITEM + " (" + KEY_PK_ID + " VARCHAR primary key, "
                            + KEY_FK_ESTIMATION_HEADER_ID + " VARCHAR, "
                            + COLUMN_QUESTION_ID + " VARCHAR, "
                            + COLUMN_ESTIMATE + " VARCHAR"
                            + ");");
                    String iSelectStatement = "SELECT * FROM " + TABLE_ESTIMATION_ITEM + " WHERE " + KEY_FK_ESTIMATION_HEADER_ID + " = ?";

                    // Items are selected by a header link equal to stayId, the same value used as
                    // the header id above.
                    ic = _db.rawQuery(iSelectStatement, new String[]{String.valueOf(stayId)});
                    if (ic != null && ic.getCount() > 0) {
                        while (ic.moveToNext()) {
                            String id = ic.getString(2);
                            String estimate = ic.getString(3);

                            // The map is keyed by question id. Items written by
                            // insertOrUpdateEstimation have one row per question under a header,
                            // so no entry is overwritten.
                            estimations.put(id,estimate);
                        }
                    }

                    oe.setEstimations(estimations);
                }
            }

            return oe;
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if(c != null) c.close();
            if(ic != null) ic.close();
        }

        // Reached only after the catch has logged an exception.
        return null;
    }

    /**
     *
     * @param stayId
     * @param status
     */
    public void setEstimationStatus(String stayId, String status) {

        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }


            // Updates only the status column of the header whose id is stayId. No table creation
            // runs first, so without that table the update fails and is only logged. An unknown id
            // changes nothing.
            ContentValues values = new ContentValues();
            values.put(COLUMN_STATUS, status);
            String whereClause = KEY_PK_ID + " = ?";
            this._db.update(TABLE_ESTIMATION_HEADER, values, whereClause, new String[]{String.valueOf(stayId)});

        }
        catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Sets the extId of one comment item and leaves its other columns alone; errors are logged and
     * rethrown.
     */
    public void updateExtIdForCommentItem(String id, String extId) throws Exception {
        try
        {
            if (this._db == null || !this._db.isOpen())
            {
                this._db = this.dbHelper.getWritableDatabase();
            }
        }catch (SQLiteException e)
        {
            throw e;
        }

        Cursor c = null;
        try {
            _db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT_ITEM + " (" + KEY_PK_ID + " VARCHAR primary key, "
                    + KEY_FK_COMMENT_HEADER_ID + " VARCHAR, "
                    + COLUMN_DEVICE_ID + " VARCHAR, "
                    + COLUMN_EXT_ID + " VARCHAR, "
                    + COLUMN_JOURNAL_ID + " VARCHAR, "
                    + COLUMN_LAT + " VARCHAR, "
                    + COLUMN_LNG + " VARCHAR, "
                    + COLUMN_TIME + " VARCHAR, "
                    + COLUMN_COMMENT_TYPE + " VARCHAR, "
                    + COLUMN_OBJECT_ID + " VARCHAR, "
                    + COLUMN_FILE_NAME + " VARCHAR, "
                    + COLUMN_DELETED_BY_USER + " VARCHAR, "
                    + COLUMN_SYNC + " VARCHAR"
                    + ");");

            // Both values are bound instead of pasted into the SQL; extId comes first in the
            // argument array because its placeholder comes first in the statement.
            String updateStatement = "UPDATE " + TABLE_COMMENT_ITEM + " SET " + COLUMN_EXT_ID + " = ? WHERE " + KEY_PK_ID + " = ?";
            c = _db.rawQuery(updateStatement, new String[]{String.valueOf(extId), String.valueOf(id)});
            // a raw query cursor runs its statement only when it is first moved
            if (c != null) {
                c.moveToFirst();
            }

        } catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
            throw e;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
