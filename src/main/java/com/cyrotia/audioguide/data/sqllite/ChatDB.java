/*
 * Keeps the chat's local state in one SQLite database: hotels, rooms, room memberships with a
 * sealed room key per member, messages and users. A single instance is created lazily under
 * MONITOR, and most public methods lock MONITOR, reopen the writable database when the cached
 * handle is null or closed, then run parameterised SQL. The private ContentValues builders write
 * only non-null arguments, so an update touches just the columns passed. Flags are stored as text
 * ('true'/'false', 'yes'/'no'), and rows saved with sent 'false' are read back later by
 * getChatEntriesNotSent, getChatRoomsNotSent and getRoomUsersNotSent. Most readers use SELECT *
 * and copy columns by position into ChatEntry, DataItem, ChatMessageData or HotelChatRoomUser, so
 * the column order in the CREATE statements matters to them.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import app.prefs.AppPreferences;

import chat.ChatEntry;
import chat.ChatMessageData;
import chat.Constants;
import chat.DataItem;
import chat.HotelChatRoomUser;
import chat.IdentifiedItem;

import com.goterl.lazysodium.LazySodiumAndroid;
import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.common.data.model.User;
import com.cyrotia.audioguide.AGApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import logging.Logger2;

import org.junit.Assert;

@SuppressWarnings({"FieldCanBeLocal", "unused", "FieldMayBeFinal", "UnusedReturnValue"})
public class ChatDB {
    private static final String TAG = "ChatDB";

    // Hotel table. The allowed column holds the text 'true' or 'false', which getAllAllowedHotels
    // and getHotelsNbrAllowed compare against. The last_message column holds a long that
    // getAllAllowedHotels sorts by, newest first.
    private static final String TABLE_CHAT_HOTELS = "chat_hotels";
    private static final String CHAT_HOTEL_ID = "id";
    private static final String CHAT_HOTEL_NAME = "name";
    private static final String CHAT_HOTEL_ALLOWED = "allowed";
    private static final String CHAT_HOTEL_LAST_MESSAGE = "last_message";
    // IF NOT EXISTS turns this statement into a no-op when the table already exists. A column
    // added here is therefore not added to a table that this statement created earlier.
    private static final String CREATE_TABLE_CHAT_HOTELS = "CREATE TABLE IF NOT EXISTS " +
            TABLE_CHAT_HOTELS + " (" +
            CHAT_HOTEL_ID + " VARCHAR primary key, " +
            CHAT_HOTEL_NAME + " VARCHAR, " +
            CHAT_HOTEL_ALLOWED + " VARCHAR, " +
            CHAT_HOTEL_LAST_MESSAGE + " Long);";

    // Room table. Readers use SELECT * and read by index, so the positions are fixed: id 0, name
    // 1, customname 2, general 3, datecreated 4, owner_id 5, hotel_id 6, sent 7, public_key 8.
    // Reordering or inserting columns shifts every one of those reads.
    private static final String TABLE_CHAT_ROOM = "chatroom";
    private static final String CHAT_ROOM_ID = "id";
    private static final String CHAT_ROOM_NAME = "name";
    private static final String CHAT_ROOM_CUSTOM_NAME = "customname";
    private static final String CHAT_ROOM_GENERAL = "general";
    private static final String CHAT_ROOM_DATE_CREATED = "datecreated";
    private static final String CHAT_ROOM_OWNER_ID = "owner_id";
    private static final String CHAT_ROOM_HOTEL_ID = "hotel_id";
    private static final String CHAT_ROOM_SENT = "sent";
    private static final String CHAT_ROOM_PUBLIC_KEY = "public_key";
    // The user table is referenced through ChatDB.TABLE_USER even though it is declared further
    // down. This works because static final String constants are inlined at compile time. SQLite
    // checks these FOREIGN KEY clauses only when foreign key support is turned on for the
    // connection.
    private static final String CREATE_TABLE_CHAT_ROOM = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CHAT_ROOM + " (" +
            CHAT_ROOM_ID + " VARCHAR primary key, " +
            CHAT_ROOM_NAME + " VARCHAR, " +
            CHAT_ROOM_CUSTOM_NAME + " VARCHAR, " +
            CHAT_ROOM_GENERAL + " VARCHAR, " +
            CHAT_ROOM_DATE_CREATED + " Long, " +
            " " + CHAT_ROOM_OWNER_ID + " VARCHAR, " +
            CHAT_ROOM_HOTEL_ID + " VARCHAR, " +
            CHAT_ROOM_SENT + " VARCHAR, " +
            CHAT_ROOM_PUBLIC_KEY + " VARCHAR, " +
            "FOREIGN KEY (" + CHAT_ROOM_OWNER_ID + ") REFERENCES " + ChatDB.TABLE_USER +
            " (" + ChatDB.USER_ID + "), " +
            " FOREIGN KEY (" + CHAT_ROOM_HOTEL_ID + ") REFERENCES " + TABLE_CHAT_HOTELS +
            " (" + CHAT_HOTEL_ID + "));";

    // Membership table, by position: chatroom_id 0, user_id 1, datetime 2, hotel_id 3, sent 4,
    // private_chatroom_key 5. It has no primary key, so SQLite accepts duplicate (room, user)
    // pairs. insertChatRoomUserIfNotExist keeps pairs unique by querying before it inserts.
    private static final String TABLE_CHAT_ROOM_USER = "chatroom_user";
    private static final String CHAT_ROOM_USER_CHAT_ROOM_ID = "chatroom_id";
    private static final String CHAT_ROOM_USER_USER_ID = "user_id";
    private static final String CHAT_ROOM_USER_DATETIME = "datetime";
    private static final String CHAT_ROOM_USER_HOTEL_ID = "hotel_id";
    private static final String CHAT_ROOM_USER_SENT = "sent";
    private static final String CHAT_ROOM_USER_PRIVATE_CHAT_ROOM_KEY = "private_chatroom_key";
    private static final String CREATE_TABLE_CHAT_ROOM_USER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CHAT_ROOM_USER + " (" +
            CHAT_ROOM_USER_CHAT_ROOM_ID + " VARCHAR, " +
            CHAT_ROOM_USER_USER_ID + " VARCHAR, " +
            CHAT_ROOM_USER_DATETIME + " Long, " +
            CHAT_ROOM_USER_HOTEL_ID + " VARCHAR, " +
            CHAT_ROOM_USER_SENT + " VARCHAR, " +
            CHAT_ROOM_USER_PRIVATE_CHAT_ROOM_KEY + " VARCHAR, " +
            " FOREIGN KEY (" + CHAT_ROOM_USER_CHAT_ROOM_ID + ") REFERENCES " + TABLE_CHAT_ROOM +
            " (" + CHAT_ROOM_ID + "), " +
            "FOREIGN KEY (" + CHAT_ROOM_USER_USER_ID + ") REFERENCES " + ChatDB.TABLE_USER +
            " (" + ChatDB.USER_ID + "), " +
            " FOREIGN KEY (" + CHAT_ROOM_USER_HOTEL_ID + ") REFERENCES " + TABLE_CHAT_HOTELS +
            " (" + CHAT_HOTEL_ID + "));";


    // Message table, by position: id 0, datecreated 1, datereceived 2, datereceivedlocal 3,
    // content 4, type 5, duration 6, chatroom_id 7, sender_id 8, hotel_id 9, sent 10, sent_media
    // 11, read 12, decrypted 13. The message readers below index into exactly this order.
    private static final String TABLE_MESSAGE = "message";
    private static final String MESSAGE_ID = "id";
    private static final String MESSAGE_DATE_CREATED = "datecreated";
    private static final String MESSAGE_DATE_RECEIVED = "datereceived";
    private static final String MESSAGE_DATE_RECEIVED_LOCAL = "datereceivedlocal";
    private static final String MESSAGE_CONTENT = "content";
    private static final String MESSAGE_TYPE = "type";
    private static final String MESSAGE_DURATION = "duration";
    private static final String MESSAGE_CHAT_ROOM_ID = "chatroom_id";
    private static final String MESSAGE_SENDER_ID = "sender_id";
    private static final String MESSAGE_HOTEL_ID = "hotel_id";
    private static final String MESSAGE_SENT = "sent";
    private static final String MESSAGE_SENT_MEDIA = "sent_media";
    private static final String MESSAGE_READ = "read";
    private static final String MESSAGE_DECRYPTED = "decrypted";
    // The duration column is VARCHAR, and readers turn it back into a number with Integer.valueOf
    // or Integer.parseInt. A value that is not numeric therefore throws while a row is being read.
    private static final String CREATE_TABLE_MESSAGE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_MESSAGE + " (" +
            MESSAGE_ID + " VARCHAR primary key, " +
            MESSAGE_DATE_CREATED + " Long, " +
            MESSAGE_DATE_RECEIVED + " Long, " +
            MESSAGE_DATE_RECEIVED_LOCAL + " Long, " +
            MESSAGE_CONTENT + " VARCHAR, " +
            MESSAGE_TYPE + " VARCHAR, " +
            MESSAGE_DURATION + " VARCHAR, " +
            " " + MESSAGE_CHAT_ROOM_ID + " VARCHAR, " +
            MESSAGE_SENDER_ID + " VARCHAR, " +
            MESSAGE_HOTEL_ID + " VARCHAR, " +
            MESSAGE_SENT + " VARCHAR, " +
            MESSAGE_SENT_MEDIA + " VARCHAR, " +
            MESSAGE_READ + " VARCHAR, " +
            MESSAGE_DECRYPTED + " VARCHAR, " +
            " FOREIGN KEY (" + MESSAGE_SENDER_ID + ") REFERENCES " + ChatDB.TABLE_USER +
            " (" + ChatDB.USER_ID + "), " +
            " FOREIGN KEY (" + MESSAGE_CHAT_ROOM_ID + ") REFERENCES " + TABLE_CHAT_ROOM +
            " (" + CHAT_ROOM_ID + "), " +
            "FOREIGN KEY (" + MESSAGE_HOTEL_ID + ") REFERENCES " + TABLE_CHAT_HOTELS +
            " (" + CHAT_HOTEL_ID + "));";

    // User table, by position: id 0, nickname 1, customnickname 2, datecreated 3, me 4, public_key
    // 5, sent 6, first_name 7, last_name 8, company 9. The me column marks the device's own user
    // with 'true'. getChatUserById(null) expects exactly one such row.
    private static final String TABLE_USER = "user";
    private static final String USER_ID = "id";
    private static final String USER_NICKNAME = "nickname";
    private static final String USER_CUSTOM_NICKNAME = "customnickname";
    private static final String USER_DATE_CREATED = "datecreated";
    private static final String USER_ME = "me";
    private static final String USER_PUBLIC_KEY = "public_key";
    private static final String USER_SENT = "sent";
    private static final String USER_FIRST_NAME = "first_name";
    private static final String USER_LAST_NAME = "last_name";
    private static final String USER_COMPANY = "company";
    private static final String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS " +
            TABLE_USER + " (" +
            USER_ID + " VARCHAR primary key, " +
            USER_NICKNAME + " VARCHAR, " +
            USER_CUSTOM_NICKNAME + " VARCHAR, " +
            USER_DATE_CREATED + " Long, " +
            USER_ME + " VARCHAR, " +
            USER_PUBLIC_KEY + " VARCHAR, " +
            USER_SENT + " VARCHAR, " +
            USER_FIRST_NAME + " VARCHAR, " +
            USER_LAST_NAME + " VARCHAR, " +
            USER_COMPANY + " VARCHAR);";

    // Fallback name, used when the custom name, the stored name and the list of member names all
    // come out empty.
    private static final String CHAT_NAME_NOT_DEFINED = "Chat room name not defined";

    // Created once by getInstance and read and written only while MONITOR is held there.
    private static ChatDB instance;

    // Public so that code outside this class can hold the same lock around several calls. Java
    // monitors are reentrant, so a locked method here can call another locked method, for example
    // isAtLeastOneMessageUnread calling getUnreadMessagesInRoom, without blocking itself.
    public static final Object MONITOR = new Object();
    // Cached handle. Most methods test it and reopen it through dbHelper when it is null or
    // closed; others use it directly.
    private SQLiteDatabase _db;
    private ChatDBHelper dbHelper;

    // Private, so getInstance is the only way in. AGApplication.appContext must already be set
    // when the first instance is built.
    private ChatDB() {
        try {
            dbHelper = new ChatDBHelper(AGApplication.appContext);
            _db = dbHelper.getWritableDatabase();

        } catch (Exception ex) {
            // If creating the helper or opening the database throws, the failure is only logged.
            // The singleton is still returned with _db left null, and the reopen check in later
            // methods tries the open again through dbHelper.
            Logger2.logException(TAG, "Exception!!!", ex);
        }
    }

    // Lazy singleton. Holding MONITOR around the null check stops two threads from each building
    // an instance.
    public static ChatDB getInstance() {
        synchronized (MONITOR) {
            if (instance == null) {
                instance = new ChatDB();
            }
            return instance;
        }
    }

    // Each argument is written only when it is non-null. For an insert, omitted columns become
    // NULL because the schema declares no defaults. For an update, passing null means the column
    // is left unchanged, so these builders cannot clear a column. If every argument is null the
    // ContentValues is empty, and SQLiteDatabase.update rejects empty values with
    // IllegalArgumentException.
    private ContentValues createContentValuesForChatRoom(String id,
                                                         String name,
                                                         String customName,
                                                         String general,
                                                         Long dateCreated,
                                                         String ownerId,
                                                         String hotelId,
                                                         String sent,
                                                         String roomPublicKey) {
        ContentValues cv = new ContentValues();
        if (id != null) {
            cv.put(CHAT_ROOM_ID, id);
        }
        if (name != null) {
            cv.put(CHAT_ROOM_NAME, name);
        }
        if (customName != null) {
            cv.put(CHAT_ROOM_CUSTOM_NAME, customName);
        }
        if (general != null) {
            cv.put(CHAT_ROOM_GENERAL, general);
        }
        if (dateCreated != null) {
            cv.put(CHAT_ROOM_DATE_CREATED, dateCreated);
        }
        if (ownerId != null) {
            cv.put(CHAT_ROOM_OWNER_ID, ownerId);
        }
        if (hotelId != null) {
            cv.put(CHAT_ROOM_HOTEL_ID, hotelId);
        }
        if (sent != null) {
            cv.put(CHAT_ROOM_SENT, sent);
        }
        if (roomPublicKey != null) {
            cv.put(CHAT_ROOM_PUBLIC_KEY, roomPublicKey);
        }
        return cv;
    }

    // Same rule as the room builder: null arguments are left out. Updates built here change only
    // the membership columns that are given.
    private ContentValues createContentValuesForChatRoomUser(String roomId,
                                                             String userId,
                                                             Long dateAdded,
                                                             String hotelId,
                                                             String sent,
                                                             String roomPrivateKey) {
        ContentValues cv = new ContentValues();
        if (roomId != null) {
            cv.put(CHAT_ROOM_USER_CHAT_ROOM_ID, roomId);
        }
        if (userId != null) {
            cv.put(CHAT_ROOM_USER_USER_ID, userId);
        }
        if (dateAdded != null) {
            cv.put(CHAT_ROOM_USER_DATETIME, dateAdded);
        }
        if (hotelId != null) {
            cv.put(CHAT_ROOM_USER_HOTEL_ID, hotelId);
        }
        if (sent != null) {
            cv.put(CHAT_ROOM_USER_SENT, sent);
        }
        if (roomPrivateKey != null) {
            cv.put(CHAT_ROOM_USER_PRIVATE_CHAT_ROOM_KEY, roomPrivateKey);
        }
        return cv;
    }

    // Date and key are always written, so a null value clears them
    private ContentValues createContentValuesForChatRoomUser2(String roomId,
                                                              String userId,
                                                              Long dateAdded,
                                                              String hotelId,
                                                              String sent,
                                                              String roomPrivateKey) {
        ContentValues cv = new ContentValues();
        if (roomId != null) {
            cv.put(CHAT_ROOM_USER_CHAT_ROOM_ID, roomId);
        }
        if (userId != null) {
            cv.put(CHAT_ROOM_USER_USER_ID, userId);
        }
        cv.put(CHAT_ROOM_USER_DATETIME, dateAdded);
        if (hotelId != null) {
            cv.put(CHAT_ROOM_USER_HOTEL_ID, hotelId);
        }
        if (sent != null) {
            cv.put(CHAT_ROOM_USER_SENT, sent);
        }
        cv.put(CHAT_ROOM_USER_PRIVATE_CHAT_ROOM_KEY, roomPrivateKey);
        return cv;
    }

    // The hotel builder follows the same rule. setAllowed and setLastMessage each pass a single
    // non-null value, so each of them updates one column.
    @SuppressWarnings("SameParameterValue")
    private ContentValues createContentValuesForHotel(String id,
                                                      String name,
                                                      String allowed,
                                                      Long last_message) {
        ContentValues cv = new ContentValues();
        if (id != null) {
            cv.put(CHAT_HOTEL_ID, id);
        }
        if (name != null) {
            cv.put(CHAT_HOTEL_NAME, name);
        }
        if (allowed != null) {
            cv.put(CHAT_HOTEL_ALLOWED, allowed);
        }
        if (last_message != null) {
            cv.put(CHAT_HOTEL_LAST_MESSAGE, last_message);
        }
        return cv;
    }

    // The fourteen parameters follow the message table's column order. A caller that passes
    // arguments out of order writes them into the wrong columns without any error.
    private ContentValues createContentValuesForMessage(String id,
                                                        Long dateCreated,
                                                        Long dateReceived,
                                                        Long dateReceivedLocal,
                                                        String content,
                                                        String type,
                                                        String duration,
                                                        String chatRoomId,
                                                        String senderId,
                                                        String hotelId,
                                                        String sent,
                                                        String sentMedia,
                                                        String read,
                                                        String decrypted) {
        ContentValues cv = new ContentValues();
        if (id != null) {
            cv.put(MESSAGE_ID, id);
        }
        if (dateCreated != null) {
            cv.put(MESSAGE_DATE_CREATED, dateCreated);
        }
        if (dateReceived != null) {
            cv.put(MESSAGE_DATE_RECEIVED, dateReceived);
        }
        if (dateReceivedLocal != null) {
            cv.put(MESSAGE_DATE_RECEIVED_LOCAL, dateReceivedLocal);
        }
        if (content != null) {
            cv.put(MESSAGE_CONTENT, content);
        }
        if (type != null) {
            cv.put(MESSAGE_TYPE, type);
        }
        if (duration != null) {
            cv.put(MESSAGE_DURATION, duration);
        }
        if (chatRoomId != null) {
            cv.put(MESSAGE_CHAT_ROOM_ID, chatRoomId);
        }
        if (senderId != null) {
            cv.put(MESSAGE_SENDER_ID, senderId);
        }
        if (hotelId != null) {
            cv.put(MESSAGE_HOTEL_ID, hotelId);
        }
        if (sent != null) {
            cv.put(MESSAGE_SENT, sent);
        }
        if (sentMedia != null) {
            cv.put(MESSAGE_SENT_MEDIA, sentMedia);
        }
        if (read != null) {
            cv.put(MESSAGE_READ, read);
        }
        if (decrypted != null) {
            cv.put(MESSAGE_DECRYPTED, decrypted);
        }
        return cv;
    }

    // The ten parameters follow the user table's column order. The setters below pass nulls
    // everywhere except the one or two columns they change.
    private ContentValues createContentValuesForUsers(String id,
                                                      String nickname,
                                                      String customNickname,
                                                      Long dateCreated,
                                                      String me,
                                                      String publicKey,
                                                      String sent,
                                                      String firstName,
                                                      String lastName,
                                                      String companyName) {
        ContentValues cv = new ContentValues();
        if (id != null) {
            cv.put(USER_ID, id);
        }
        if (nickname != null) {
            cv.put(USER_NICKNAME, nickname);
        }
        if (customNickname != null) {
            cv.put(USER_CUSTOM_NICKNAME, customNickname);
        }
        if (dateCreated != null) {
            cv.put(USER_DATE_CREATED, dateCreated);
        }
        if (me != null) {
            cv.put(USER_ME, me);
        }
        if (publicKey != null) {
            cv.put(USER_PUBLIC_KEY, publicKey);
        }
        if (sent!= null) {
            cv.put(USER_SENT, sent);
        }
        if (firstName != null) {
            cv.put(USER_FIRST_NAME, firstName);
        }
        if (lastName != null) {
            cv.put(USER_LAST_NAME, lastName);
        }
        if (companyName != null) {
            cv.put(USER_COMPANY, companyName);
        }
        return cv;
    }

    // Returns true as soon as one room has an unread, readable message. Rooms are skipped unless
    // they have a public key and an entry in the 'cipherKeys' preference map. Any exception is
    // logged and reported as false. This includes a failure while reading that map.
    public boolean isAtLeastOneMessageUnread() {
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql;
                Map<String, String> cipherKeys = AppPreferences.instance.getJsonMap(
                        "cipherKeys");
                SQLiteDatabase db = _db;
                // Checks a local copy of the handle. If the handle is missing or closed, a new
                // writable database is stored in _db. The query below goes through _db, not the
                // local copy.
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                sql = "SELECT id, public_key FROM chatroom";
                c = _db.rawQuery(sql, null);
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String roomId = c.getString(0);
                        String publicKey= c.getString(1);
                        if (cipherKeys.get(roomId) == null) {
                            continue;
                        }
                        if (publicKey == null) {
                            continue;
                        }
                        // Runs its own query and takes MONITOR again (reentrant) while this cursor
                        // is still open. The finally block still closes this cursor when the loop
                        // returns early.
                        int nbr = getUnreadMessagesInRoom(roomId);
                        if (nbr > 0) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return false;
        }
    }

    @SuppressWarnings("RedundantIfStatement")
    public boolean isAtLeastOnePrivateRoom() {
        boolean result = false;
        Cursor c = null;
        try {
            SQLiteDatabase db = _db;
            if (db == null || !db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
            c = _db.rawQuery("SELECT COUNT(*) " +
                    "AS rowcount FROM " + TABLE_CHAT_ROOM +
                    " WHERE " +
                    CHAT_ROOM_GENERAL + " = 'false'", null);
            // COUNT(*) always returns one row. The check that follows is therefore just count > 0,
            // and result keeps its initial false otherwise.
            if (c != null && c.getCount() > 0) {
                if (c.moveToNext()) {
                    int count = c.getInt(0);
                    if (count > 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logException(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    // insertOrThrow raises SQLException when a constraint fails, for example a room id that
    // already exists as primary key. Public callers query for the id before they insert.
    private void insertChatRoom(String id,
                                String name,
                                String customName,
                                String general,
                                Long dateCreated,
                                String ownerId,
                                String hotelId,
                                String sent,
                                String roomPublicKey) throws SQLException {
        ContentValues cv = createContentValuesForChatRoom(id, name, customName, general,
                dateCreated, ownerId, hotelId, sent, roomPublicKey);
        _db.insertOrThrow(TABLE_CHAT_ROOM,
                null /*nullColumnHack*/,
                cv);
    }

    // Nothing in the table rejects a second row for the same room and user. The existence check in
    // insertChatRoomUserIfNotExist is what keeps pairs unique.
    private void insertChatRoomUser(String roomId,
                                    String userId,
                                    Long dateAdded,
                                    String hotelId,
                                    String sent,
                                    String roomPrivateKey) throws SQLException {
        ContentValues cv = createContentValuesForChatRoomUser(roomId, userId, dateAdded, hotelId,
                sent, roomPrivateKey);
        _db.insertOrThrow(TABLE_CHAT_ROOM_USER,
                null,
                cv);
    }

    // A duplicate hotel id violates the primary key, and insertOrThrow throws. The two public
    // callers look the id up first.
    private void insertHotel(String id,
                             String name,
                             String allowed,
                             Long last_message) throws SQLException {
        ContentValues cv = createContentValuesForHotel(id, name, allowed, last_message);
        _db.insertOrThrow(TABLE_CHAT_HOTELS,
                null /*nullColumnHack*/,
                cv);
    }

    // A duplicate message id violates the primary key and throws. insertMessageOrThrow lets that
    // exception reach its caller.
    private void insertMessage(String id,
                               Long dateCreated,
                               Long dateReceived,
                               Long dateReceivedLocal,
                               String content,
                               String type,
                               String duration,
                               String chatRoomId,
                               String senderId,
                               String hotelId,
                               String sent,
                               String sentMedia,
                               String read,
                               String decrypted) throws SQLException {
        ContentValues cv = createContentValuesForMessage(id, dateCreated, dateReceived,
                dateReceivedLocal, content, type, duration, chatRoomId,
                senderId, hotelId, sent, sentMedia, read, decrypted);
        _db.insertOrThrow(TABLE_MESSAGE, null /*nullColumnHack*/, cv);
    }

    // A duplicate user id throws. insertChatUserIfNotExistOrChangeName inserts only after finding
    // no row with that id, or, for the own user, no row marked me.
    private void insertUser(String id,
                            String nickname,
                            String customNickname,
                            Long dateCreated,
                            String me,
                            String publicKey,
                            String sent,
                            String firstName,
                            String lastName,
                            String companyName) throws SQLException {
        ContentValues cv = createContentValuesForUsers(id, nickname, customNickname,
                dateCreated, me, publicKey, sent, firstName, lastName, companyName);
        _db.insertOrThrow(TABLE_USER,
                null /*nullColumnHack*/,
                cv);
    }

    private @SuppressWarnings("SameParameterValue")
    void setAllowed(String id, String allowed) {
        ContentValues cv = createContentValuesForHotel(null, null, allowed, null);
        String where = CHAT_HOTEL_ID + " = ?";
        _db.update(TABLE_CHAT_HOTELS, cv, where, new String[]{String.valueOf(id)});
    }

    // Called from insertMessageOrThrow with message.roomId as the hotel id and message.id as the
    // value. This matches how that method stores those two fields in the message row.
    private void setLastMessage(String id, Long last_message) {
        ContentValues cv = createContentValuesForHotel(null, null, null, last_message);
        String where = CHAT_HOTEL_ID + " = ?";
        _db.update(TABLE_CHAT_HOTELS, cv, where, new String[]{String.valueOf(id)});
    }

    // Private and not locked. Its one caller, changeChatRoomCustomname, holds MONITOR and has
    // already checked that the room exists.
    private void setChatRoomCustomname(String id, String customName) {
        ContentValues cv = createContentValuesForChatRoom(null, null, customName,
                null, null, null, null, null, null);
        String where = CHAT_ROOM_ID + " = ?";
        _db.update(TABLE_CHAT_ROOM, cv, where, new String[]{String.valueOf(id)});
    }

    // Writes the name and the sent flag. When sent is null only the name changes; this is how
    // insertChatRoomIfNotExistOrChangeNameAndPublicKey calls it.
    private void setChatRoomName(String id, String name, String sent) {
        ContentValues cv = createContentValuesForChatRoom(null, name, null,
                null, null, null, null, sent, null);
        String where = CHAT_ROOM_ID + " = ?";
        _db.update(TABLE_CHAT_ROOM, cv, where, new String[]{String.valueOf(id)});
    }

    // Writes the public key and, when it is non-null, the sent flag. Its one caller,
    // changeChatRoomPublicKey, holds MONITOR.
    private void setChatRoomPublicKey(String id, String publicKey, String sent) {
        ContentValues cv = createContentValuesForChatRoom(null, null, null,
                null, null, null, null, sent, publicKey);
        String where = CHAT_ROOM_ID + " = ?";
        _db.update(TABLE_CHAT_ROOM, cv, where, new String[]{String.valueOf(id)});
    }

    // Parameter order here is (roomId, userId, hotelId, dateAdded, …). The private
    // insertChatRoomUser takes date before hotel, and the call below reorders them. There is no
    // catch: an SQLException from the insert reaches the caller after finally has closed the
    // cursor.
    public void insertChatRoomUserIfNotExist(String roomId,
                                             String userId,
                                             String hotelId,
                                             Long dateAdded,
                                             String sent,
                                             String roomPrivateKey) {
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                String sql = "SELECT * FROM " + TABLE_CHAT_ROOM_USER +
                        " WHERE " +
                        CHAT_ROOM_USER_CHAT_ROOM_ID + " = ? " +
                        "AND " +
                        CHAT_ROOM_USER_USER_ID + " = ?";
                c = _db.rawQuery(sql, new String[]{String.valueOf(roomId), String.valueOf(userId)});
                if (c == null || c.getCount() == 0) {
                    insertChatRoomUser(roomId, userId, dateAdded, hotelId, sent, roomPrivateKey);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // Does not run the reopen check and uses _db directly. IdentifiedItem fields map as title to
    // allowed and timestamp to last_message. A null hotel throws inside the try, and the exception
    // is only logged.
    public void insertChatHotelIfNotExist(IdentifiedItem hotel) {
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql = "select * from " + TABLE_CHAT_HOTELS + " where " +
                        CHAT_HOTEL_ID + " = ?";
                c = _db.rawQuery(sql, new String[]{String.valueOf(hotel.id)});
                if (c == null || c.getCount() == 0) {
                    insertHotel(hotel.id, hotel.name, hotel.title, hotel.timestamp);
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // Inserts the hotel if it is missing. Otherwise it updates name, allowed and last_message, but
    // only for the fields that are non-null in the item. The primary key allows at most one
    // matching row, so the count == 1 test always holds once the row exists.
    public void insertOrUpdateChatHotel(IdentifiedItem hotel) {
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql = "select * from " + TABLE_CHAT_HOTELS + " where " +
                        CHAT_HOTEL_ID + " = ?";
                c = _db.rawQuery(sql, new String[]{String.valueOf(hotel.id)});
                if (c == null || c.getCount() == 0) {
                    insertHotel(hotel.id, hotel.name, hotel.title, hotel.timestamp);
                } else {
                    if (c.getCount() == 1) {
                        ContentValues cv = createContentValuesForHotel(null,
                                hotel.name, hotel.title, hotel.timestamp);
                        String where = CHAT_HOTEL_ID + " = ?";
                        _db.update(TABLE_CHAT_HOTELS, cv, where, new String[]{String.valueOf(hotel.id)});
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // Has no catch. A duplicate id or any other failure reaches the caller, and setLastMessage
    // runs only after the insert succeeds.
    public void insertMessageOrThrow(final ChatMessageData message) {
        synchronized (MONITOR) {
            SQLiteDatabase db = _db;
            if (db == null || !db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
            String durationStr = message.durationSec != null ?
                    message.durationSec.toString() : null;
            // Fields are stored by position rather than by name: text goes to id, id to
            // datecreated, createdAt to datereceived, updatedAt to datereceivedlocal, fileName to
            // content, mimeType to type, remoteId to chatroom_id, userId to sender_id, roomId to
            // hotel_id, senderName to sent, avatarUrl to sent_media, localPath to read, chatRoomId
            // to decrypted. The message readers below reverse this mapping.
            insertMessage(message.text,
                    message.id,
                    message.createdAt,
                    message.updatedAt,
                    message.fileName,
                    message.mimeType,
                    durationStr,
                    message.remoteId,
                    message.userId,
                    message.roomId,
                    message.senderName,
                    message.avatarUrl,
                    message.localPath,
                    message.chatRoomId);

            // Stores the message's id field, which was just written as datecreated, as
            // last_message of the hotel whose id is message.roomId. getAllAllowedHotels sorts
            // hotels by that value.
            setLastMessage(message.roomId, message.id);
        }
    }

    @SuppressWarnings("unused")
    public void insertMessage(final ChatMessageData message) {
        try {
            SQLiteDatabase db = _db;
            if (db == null || !db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
            String durationStr = message.durationSec != null ?
                    message.durationSec.toString() : null;
            insertMessage(message.text,
                    message.id,
                    message.createdAt,
                    message.updatedAt,
                    message.fileName,
                    message.mimeType,
                    durationStr,
                    message.remoteId,
                    message.userId,
                    message.roomId,
                    message.senderName,
                    message.avatarUrl,
                    message.localPath,
                    message.chatRoomId);
        } catch (Exception e) {
            Logger2.logException(TAG, "Exception!!!", e);
        }
    }

    // Changes only the sent column of the message with this id. A null sent leaves the values
    // empty, and the update throws IllegalArgumentException.
    public void setMessageIsSent(String messageId, String sent) {
        synchronized (MONITOR) {
            ContentValues cv = createContentValuesForMessage(null, null, null, null,
                    null, null, null, null, null, null, sent,
                    null, null, null);
            String where = MESSAGE_ID + " = ?";
            _db.update(TABLE_MESSAGE, cv, where, new String[]{String.valueOf(messageId)});
        }
    }

    // Sets the room's sent flag, which getChatRoomsNotSent filters on when sent is 'false'.
    public void setRoomIsSent(String roomId, String sent) {
        synchronized (MONITOR) {
            ContentValues cv = createContentValuesForChatRoom(null, null, null,
                    null, null, null, null, sent, null);
            String where = CHAT_ROOM_ID + " = ?";
            _db.update(TABLE_CHAT_ROOM, cv, where, new String[]{String.valueOf(roomId)});
        }
    }

    // Updates every membership row of this user at once. Each row gets the current time as
    // datetime, sent 'false' and a NULL key, so all of them are returned again by
    // getRoomUsersNotSent.
    public void setRoomUserKeyNullForAllRooms(String userId) {
        synchronized (MONITOR) {
            ContentValues cv =
                    createContentValuesForChatRoomUser2(null, null, System.currentTimeMillis(), null,
                            "false", null);
            String where = CHAT_ROOM_USER_USER_ID + " = ?";
            _db.update(TABLE_CHAT_ROOM_USER, cv, where, new String[]{String.valueOf(userId)});
        }
    }

    // Updates one (room, user) row. It stores the given key and date, where a null date clears the
    // column, and resets sent to 'false' so the row is returned by getRoomUsersNotSent.
    public void setRoomUserKey(String roomId,
                               String userId,
                               Long dateAdded,
                               String roomPrivateKey) {
        synchronized (MONITOR) {
            ContentValues cv =
                    createContentValuesForChatRoomUser2(null, null, dateAdded, null,
                            "false", roomPrivateKey);
            String where = CHAT_ROOM_USER_CHAT_ROOM_ID + " = ? AND " +
                    CHAT_ROOM_USER_USER_ID + " = ?";
            _db.update(TABLE_CHAT_ROOM_USER, cv, where,
                    new String[]{String.valueOf(roomId), String.valueOf(userId)});
        }
    }

    // Changes only the sent flag of one (room, user) row; the date and key are kept.
    public void setRoomUserIsSent(String roomId, String userId, String sent) {
        synchronized (MONITOR) {
            ContentValues cv = createContentValuesForChatRoomUser(null, null, null,
                    null, sent, null);
            String where = CHAT_ROOM_USER_CHAT_ROOM_ID + " = ? AND " +
                    CHAT_ROOM_USER_USER_ID + " = ?";
            _db.update(TABLE_CHAT_ROOM_USER, cv, where,
                    new String[]{String.valueOf(roomId), String.valueOf(userId)});
        }
    }

    // Changes only the user's sent column; all other user columns are kept.
    public void setUserIsSent(String userId, String sent) {
        synchronized (MONITOR) {
            ContentValues cv = createContentValuesForUsers(null, null, null, null, null,
                    null, sent, null, null, null);
            String where = USER_ID + " = ?";
            _db.update(TABLE_USER, cv, where, new String[]{String.valueOf(userId)});
        }
    }

    // This setter does not take MONITOR. getMessagesByRoomId calls it while already holding the
    // lock.
    public void setMessageIsRead(String messageId, String read) {
        ContentValues cv = createContentValuesForMessage(null, null, null,
                null, null, null, null, null, null,
                null, null, null, read, null);
        String where = MESSAGE_ID + " = ?";
        _db.update(TABLE_MESSAGE, cv, where, new String[]{String.valueOf(messageId)});
    }

    // Changes only sent_media. getChatEntriesNotSent(true) lists the own user's messages where
    // sent_media is 'false'.
    public void setMessageMediaIsSent(String messageId, String sent_media) {
        synchronized (MONITOR) {
            ContentValues cv = createContentValuesForMessage(null, null,
                    null, null, null, null, null,
                    null, null, null, null, sent_media, null, null);
            String where = MESSAGE_ID + " = ?";
            _db.update(TABLE_MESSAGE, cv, where, new String[]{String.valueOf(messageId)});
        }
    }

    // Changes only the me column. getChatUserById(null) and checkMeSingle depend on at most one
    // row holding 'true'.
    public void setUserIsMe(String userId, String me) {
        synchronized (MONITOR) {
            ContentValues cv = createContentValuesForUsers(null, null, null, null, me,
                    null, null, null, null, null);
            String where = USER_ID + " = ?";
            _db.update(TABLE_USER, cv, where, new String[]{String.valueOf(userId)});
        }
    }

    // Changes only the decrypted column. 'no' keeps a TEXT message in getChatEntriesNotDeciphered;
    // 'yes' or NULL lets the counting and paging queries include it.
    public void setMessageDecrypted(String messageId, String decrypted) {
        synchronized (MONITOR) {
            ContentValues cv = createContentValuesForMessage(null, null, null,
                    null, null, null, null, null, null,
                    null, null, null, null, decrypted);
            String where = MESSAGE_ID + " = ?";
            _db.update(TABLE_MESSAGE, cv, where, new String[]{String.valueOf(messageId)});
        }
    }

    // Stores the plaintext in content and sets decrypted to 'yes' in one update. This moves the
    // message from getChatEntriesNotDeciphered into the results of getMessagesByRoomId and the
    // unread counters.
    public void setDecipheredStuff(String messageId, String content) {
        synchronized (MONITOR) {
            ContentValues cv = createContentValuesForMessage(null, null, null,
                    null, content, null, null, null, null,
                    null, null, null, null, "yes");
            String where = MESSAGE_ID + " = ?";
            _db.update(TABLE_MESSAGE, cv, where, new String[]{String.valueOf(messageId)});
        }
    }

    // Renames only the own user, the row whose id matches and whose me is 'true'. It also resets
    // sent to 'false'. A null nickname returns before any lock or query.
    public void changeUserNickname(String id, String nickname) {
        if (nickname == null) {
            return;
        }
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql = "select * from " + TABLE_USER + " where " +
                        USER_ID + " = ? AND " +
                        USER_ME + " = 'true'";
                c = _db.rawQuery(sql, new String[]{String.valueOf(id)});
                if (c != null && c.getCount() == 1) {
                    setUserNickname(id, nickname, "false");
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    private void setUserNickname(String id, String nickname, String sent) {
        ContentValues cv = createContentValuesForUsers(null, nickname, null, null, null,
                null, sent, null, null, null);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, cv, where, new String[]{String.valueOf(id)});
    }

    // Applies only to users that are not the device's own, where me is 'false'. It leaves sent
    // untouched. A null name produces empty values, and the update throws
    // IllegalArgumentException, which reaches the caller.
    public void changeUserCustomNickname(String id, String customNickname) {
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql = "select * from " + TABLE_USER + " where " +
                        USER_ID + " = ? AND " +
                        USER_ME + " = 'false'";
                c = _db.rawQuery(sql, new String[]{String.valueOf(id)});
                if (c != null && c.getCount() == 1) {
                    setUserCustomNickname(id, customNickname);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    private void setUserCustomNickname(String id, String customNickname) {
        ContentValues cv = createContentValuesForUsers(null, null,
                customNickname, null, null, null, null, null, null, null);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, cv, where, new String[]{String.valueOf(id)});
    }

    // Looks the room up first so that only an existing room is updated. Exceptions are not caught;
    // finally closes the cursor before they reach the caller.
    public void changeChatRoomCustomname(String id, String customName) {
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql = "select * from " + TABLE_CHAT_ROOM + " where " +
                        CHAT_ROOM_ID + " = ?";
                c = _db.rawQuery(sql, new String[]{String.valueOf(id)});
                if (c != null && c.getCount() == 1) {
                    setChatRoomCustomname(id, customName);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // Same existence check as above. sent is passed through unchanged, so a null sent updates only
    // the name.
    public void changeChatRoomName(String id,
                                   String name,
                                   String sent) {
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql = "select * from " + TABLE_CHAT_ROOM + " where " +
                        CHAT_ROOM_ID + " = ?";
                c = _db.rawQuery(sql, new String[]{String.valueOf(id)});
                if (c != null && c.getCount() == 1) {
                    setChatRoomName(id, name, sent);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // Same existence check. insertChatRoomIfNotExistOrChangeNameAndPublicKey calls this with a
    // null sent, so the room's sent flag is kept.
    public void changeChatRoomPublicKey(String id,
                                        String publicKey,
                                        String sent) {
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql = "select * from " + TABLE_CHAT_ROOM + " where " +
                        CHAT_ROOM_ID + " = ?";
                c = _db.rawQuery(sql, new String[]{String.valueOf(id)});
                if (c != null && c.getCount() == 1) {
                    setChatRoomPublicKey(id, publicKey, sent);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // ChatEntry fields map to user columns as tag to nickname, slug to customnickname, title to
    // me, description to public_key, url to sent, icon to first_name, slug2 to last_name and tag2
    // to company. title selects the branch. It must be 'true' or 'false', because any other value
    // does nothing. A null title throws, and the exception is only logged.
    public void insertChatUserIfNotExistOrChangeName(final ChatEntry userData) {
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                if (userData.title.equals("false")) {
                    String sql = "select nickname, public_key, first_name, last_name, company from "
                            + TABLE_USER + " where " +
                            USER_ID + " = ?";
                    c = _db.rawQuery(sql, new String[]{String.valueOf(userData.id)});
                    // If the user is not stored yet, every field of the entry is inserted,
                    // including the custom nickname and the sent flag.
                    if (c == null || c.getCount() == 0) {
                        insertUser(userData.id, userData.tag, userData.slug, userData.createdAt,
                                userData.title, userData.description, userData.url,
                                userData.icon, userData.slug2, userData.tag2);
                    } else {
                        if (c.getCount() == 1 && c.moveToFirst()) {
                            String nickname = c.getString(0);
                            // && binds tighter than ||, so this reads "(stored null and new
                            // non-null) or (new non-null and different)". Example: stored "Ann",
                            // incoming "Anna" means update. Incoming null means no update, so a
                            // null from the caller never clears a stored value. The same pattern
                            // repeats for the four fields below.
                            if (nickname == null && userData.tag != null ||
                                    userData.tag != null && !nickname.equals(userData.tag)) {
                                // The sent argument is null, so only the nickname changes and the
                                // row's sent flag is kept.
                                setUserNickname(userData.id, userData.tag, null);
                            }
                            String publicKey = c.getString(1);
                            if (publicKey == null && userData.description != null ||
                                    userData.description != null &&
                                            !publicKey.equals(userData.description)) {
                                // The public key is refreshed the same way, again without touching
                                // the sent flag.
                                setUserPublicKey(userData.id, userData.description, null);
                            }
                            String firstname = c.getString(2);
                            if (firstname == null && userData.icon != null ||
                                    userData.icon != null &&
                                            !firstname.equals(userData.icon)) {
                                // The two-argument setters used for first name, last name and
                                // company never write sent.
                                setUserFirstname(userData.id, userData.icon);
                            }
                            String lastname = c.getString(3);
                            if (lastname == null && userData.slug2 != null ||
                                    userData.slug2 != null &&
                                            !lastname.equals(userData.slug2)) {
                                setUserLastname(userData.id, userData.slug2);
                            }
                            String company = c.getString(4);
                            if (company == null && userData.tag2 != null ||
                                    userData.tag2 != null &&
                                            !company.equals(userData.tag2)) {
                                setUserCompany(userData.id, userData.tag2);
                            }
                        }
                    }
                } else if (userData.title.equals("true")) {
                    // Own-user path. It inserts only when no row is marked me. With one existing
                    // own row under another id, or with more than one own row, it only logs and
                    // stores nothing.
                    String sql = "select id from " + TABLE_USER + " where " + USER_ME + " = 'true'";
                    c = _db.rawQuery(sql, null);
                    if (c != null && c.getCount() > 1) {
                        Logger2.logError(TAG, "Exception!!! Users of mine more then one!");
                    } else {
                        if (c != null && c.getCount() == 1 && c.moveToFirst()) {
                            String id = c.getString(0);
                            // An own row that already has the same id is left as it is. This
                            // branch does not refresh its fields.
                            if (!id.equals(userData.id)) {
                                Logger2.logError(TAG, "Exception!!! User of mine already exist and has different ID!");
                            }
                        } else {
                            if (c == null || c.getCount() == 0) {
                                insertUser(userData.id, userData.tag, userData.slug, userData.createdAt,
                                        userData.title, userData.description, userData.url,
                                        userData.icon, userData.slug2, userData.tag2);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // Private three-argument overload. A null sent keeps the stored sent flag. The public
    // two-argument overload below is a different method.
    private void setUserPublicKey(String id, String publicKey, String sent) {
        ContentValues cv = createContentValuesForUsers(null, null, null,
                null, null, publicKey, sent, null, null, null);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, cv, where, new String[]{String.valueOf(id)});
    }

    // Stores a new public key only for the own user and resets sent to 'false'. For any other id,
    // or when no matching own row exists, nothing is written.
    public void setUserPublicKey(String choosen_user_id, String ciphered_public_key_base64) {
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql = "select * from " + TABLE_USER + " where " +
                        USER_ID + " = ? AND " +
                        USER_ME + " = 'true'";
                c = _db.rawQuery(sql, new String[]{String.valueOf(choosen_user_id)});
                if (c != null && c.getCount() == 1) {
                    ContentValues cv = createContentValuesForUsers(null, null,
                            null, null, null, ciphered_public_key_base64, "false",
                            null, null, null);
                    String where = USER_ID + " = ?";
                    _db.update(TABLE_USER, cv, where, new String[]{String.valueOf(choosen_user_id)});
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // Writes first_name only. Callers must pass a non-null value, otherwise the values are empty
    // and the update throws.
    private void setUserFirstname(String id, String firstname) {
        ContentValues cv = createContentValuesForUsers(null, null, null,
                null, null, null, null, firstname, null, null);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, cv, where, new String[]{String.valueOf(id)});
    }

    // Writes last_name only. Same non-null requirement as setUserFirstname.
    private void setUserLastname(String id, String lastname) {
        ContentValues cv = createContentValuesForUsers(null, null, null,
                null, null, null, null, null, lastname, null);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, cv, where, new String[]{String.valueOf(id)});
    }

    // Writes company only. Its callers here pass either a checked non-null value or one that
    // differs from the stored value.
    private void setUserCompany(String id, String tag2) {
        ContentValues cv = createContentValuesForUsers(null, null, null,
                null, null, null, null, null, null, tag2);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, cv, where, new String[]{String.valueOf(id)});
    }

    // Own user only. This overload also stores the given sent value through the three-argument
    // setter. A null first name returns early.
    public void changeUserFirstname(String id, String firstname, String sent) {
        if (firstname == null) {
            return;
        }
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql = "select * from " + TABLE_USER + " where " +
                        USER_ID + " = ? AND " +
                        USER_ME + " = 'true'";
                c = _db.rawQuery(sql, new String[]{String.valueOf(id)});
                if (c != null && c.getCount() == 1) {
                    setUserFirstname(id, firstname, sent);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // Writes first name and sent together. A null sent leaves the sent flag unchanged.
    private void setUserFirstname(String id, String firstname, String sent) {
        ContentValues cv = createContentValuesForUsers(null, null, null,
                null, null, null, sent, firstname, null, null);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, cv, where, new String[]{String.valueOf(id)});
    }

    // Own user only. It also writes sent, and a null last name returns early.
    public void changeUserLastname(String id, String lastname, String sent) {
        if (lastname == null) {
            return;
        }
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql = "select * from " + TABLE_USER + " where " +
                        USER_ID + " = ? AND " +
                        USER_ME + " = 'true'";
                c = _db.rawQuery(sql, new String[]{String.valueOf(id)});
                if (c != null && c.getCount() == 1) {
                    setUserLastname(id, lastname, sent);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // Writes last name and sent together. A null sent leaves sent as it was.
    private void setUserLastname(String id, String lastname, String sent) {
        ContentValues cv = createContentValuesForUsers(null, null, null,
                null, null, null, sent, null, lastname, null);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, cv, where, new String[]{String.valueOf(id)});
    }

    // Two-argument variant. It changes the own user's first name and never touches sent.
    public void changeUserFirstname(String id, String firstname) {
        if (firstname == null) {
            return;
        }
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql = "select * from " + TABLE_USER + " where " +
                        USER_ID + " = ? AND " +
                        USER_ME + " = 'true'";
                c = _db.rawQuery(sql, new String[]{String.valueOf(id)});
                if (c != null && c.getCount() == 1) {
                    setUserFirstname(id, firstname);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // Two-argument variant. It changes the own user's last name without touching sent.
    public void changeUserLastname(String id, String lastname) {
        if (lastname == null) {
            return;
        }
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql = "select * from " + TABLE_USER + " where " +
                        USER_ID + " = ? AND " +
                        USER_ME + " = 'true'";
                c = _db.rawQuery(sql, new String[]{String.valueOf(id)});
                if (c != null && c.getCount() == 1) {
                    setUserLastname(id, lastname);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // Own user only. It writes company together with the given sent value, and a null company
    // returns early.
    public void changeUserCompany(String id, String tag2, String sent) {
        if (tag2 == null) {
            return;
        }
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql = "select * from " + TABLE_USER + " where " +
                        USER_ID + " = ? AND " +
                        USER_ME + " = 'true'";
                c = _db.rawQuery(sql, new String[]{String.valueOf(id)});
                if (c != null && c.getCount() == 1) {
                    setUserCompany(id, tag2, sent);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // Two-argument variant. It changes the own user's company and keeps sent.
    public void changeUserCompany(String id, String companyName) {
        if (companyName == null) {
            return;
        }
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql = "select * from " + TABLE_USER + " where " +
                        USER_ID + " = ? AND " +
                        USER_ME + " = 'true'";
                c = _db.rawQuery(sql, new String[]{String.valueOf(id)});
                if (c != null && c.getCount() == 1) {
                    setUserCompany(id, companyName);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // Writes company and sent together. A null sent leaves the flag unchanged.
    private void setUserCompany(String id, String companyName, String sent) {
        ContentValues cv = createContentValuesForUsers(null, null, null, null,
                null, null, sent, null, null, companyName);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, cv, where, new String[]{String.valueOf(id)});
    }

    @SuppressWarnings("SameParameterValue")
    @SuppressLint("Recycle")
    private HashSet<String> getRoomIdsAndNamesByHotelId(String hotelId) {
        HashSet<String> result = new HashSet<>();
        Cursor c = null;
        try {
            String sql;
            SQLiteDatabase db = _db;
            if (db == null || !db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
            sql = "SELECT * FROM chatroom" +
                    " WHERE " +
                    "hotel_id = ?";
            c = _db.rawQuery(sql, new String[]{String.valueOf(hotelId)});
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String roomId = c.getString(0);
                    String chatRoomName;
                    String customName = c.getString(2);
                    // A value counts as missing when it is null, blank, or the text "null" after
                    // trimming. Example: customname "  " and name " Lobby " gives "Lobby". When
                    // both are missing, the name is built from the members.
                    if (customName == null || customName.trim().isEmpty() ||
                            customName.trim().equals("null")) {
                        customName = c.getString(1);
                        if (customName == null || customName.trim().isEmpty() ||
                                customName.trim().equals("null")) {
                            chatRoomName = roomNameFromMembersNames(roomId);
                        } else {
                            chatRoomName = customName.trim();
                        }
                    } else {
                        chatRoomName = customName.trim();
                    }
                    // roomNameFromMembersNames returns "" when no member name qualifies. This
                    // check turns that into the fixed fallback text.
                    if (chatRoomName.isEmpty()) {
                        chatRoomName = CHAT_NAME_NOT_DEFINED;
                    }
                    result.add(roomId + "@@" + chatRoomName);
                }
            }
        } catch (Exception e) {
            Logger2.logException(TAG, "Exception!!!", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    @SuppressWarnings("unused")
    @SuppressLint("Recycle")
    public ArrayList<IdentifiedItem> getAllAllowedHotels() {
        synchronized (MONITOR) {
            String my_hotel_id = AppPreferences.instance.getHotelId();

            Cursor c = null;
            IdentifiedItem myHotel = null;
            ArrayList<IdentifiedItem> result = new ArrayList<>();
            try {
                String sql;
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                sql = "SELECT * FROM " + TABLE_CHAT_HOTELS +
                        " ORDER BY " + CHAT_HOTEL_LAST_MESSAGE + " DESC";
                c = _db.rawQuery(sql, null);
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String allowed = c.getString(2);
                        // A NULL allowed value throws here. The exception is logged, and the list
                        // built so far is returned without the current hotel moved to the front.
                        if (allowed.equals("true")) {
                            String hotel_id = c.getString(0);
                            String hotel_name = c.getString(1);
                            long last_message = c.getLong(3);
                            IdentifiedItem db_hotel = new IdentifiedItem();
                            db_hotel.id = hotel_id;
                            db_hotel.name = hotel_name;
                            db_hotel.title = allowed;
                            db_hotel.timestamp = last_message;
                            // The current hotel goes first in the list
                            if (my_hotel_id != null &&
                                    my_hotel_id.equals(hotel_id)) {
                                myHotel = db_hotel;
                            } else {
                                result.add(db_hotel);
                            }
                        }
                    }
                    // The current hotel is held back during the loop and inserted at index 0
                    // afterwards. The rest keep the last_message order.
                    if (myHotel != null) {
                        result.add(0, myHotel);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    // Returns the hotel row even when allowed is 'false'; the caller reads allowed from title. It
    // returns null for a null id, a missing row or an exception.
    public IdentifiedItem getChatHotelById(String hotelId) {
        if (hotelId == null) {
            return null;
        }
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                String sql = "SELECT * FROM " + TABLE_CHAT_HOTELS +
                        " WHERE " + CHAT_HOTEL_ID + " = ?";
                c = _db.rawQuery(sql, new String[]{hotelId});
                if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                    String hotel_id = c.getString(0);
                    String hotel_name = c.getString(1);
                    String allowed = c.getString(2);
                    long last_message = c.getLong(3);
                    IdentifiedItem hotel = new IdentifiedItem();
                    hotel.id = hotel_id;
                    hotel.name = hotel_name;
                    hotel.title = allowed;
                    hotel.timestamp = last_message;
                    return hotel;
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return null;
        }
    }

    // Counts hotels with allowed exactly 'true'. The result is 0 on an empty table and also when
    // the query fails.
    public int getHotelsNbrAllowed() {
        synchronized (MONITOR) {
            int result = 0;
            Cursor c = null;
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                c = _db.rawQuery("SELECT COUNT(*) " +
                        "AS rowcount FROM " + TABLE_CHAT_HOTELS +
                        " WHERE " +
                        CHAT_HOTEL_ALLOWED + " = 'true'", null);
                if (c != null && c.getCount() > 0) {
                    if (c.moveToNext()) {
                        result = c.getInt(0);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    // Counts membership rows for the room, so a duplicated (room, user) pair is counted twice.
    // getChatRoomIdWithMeAndOneMember relies on this count being exactly 2.
    public int getMembersNbr(String chatRoomId) {
        synchronized (MONITOR) {
            int result = 0;
            Cursor c = null;
            try {
                String sql;
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                sql = "SELECT COUNT(*) AS rowcount FROM " + TABLE_CHAT_ROOM_USER +
                        " WHERE " + CHAT_ROOM_USER_CHAT_ROOM_ID + " = ?";
                c = _db.rawQuery(sql, new String[]{String.valueOf(chatRoomId)});
                if (c != null && c.getCount() > 0) {
                    if (c.moveToNext()) {
                        result = c.getInt(0);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    // Returns the datetime column (index 2) only when exactly one membership row matches. No row,
    // duplicate rows or an error all give 0.
    public long getDateAddedUserToRoom(String roomId, String userId) {
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                String sql = "SELECT * FROM " + TABLE_CHAT_ROOM_USER +
                        " WHERE " + CHAT_ROOM_USER_USER_ID + " = ?" +
                        " AND " + CHAT_ROOM_USER_CHAT_ROOM_ID + " = ?";
                c = _db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(roomId)});
                if (c != null && c.getCount() == 1 && c.moveToFirst()) {
                    return c.getLong(2);
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return 0L;
        }
    }

    // Lists the members of the room, other than the own user, whose stored room key is missing:
    // NULL, empty, or the text "null". It returns null for a null or empty room id.
    public List<HotelChatRoomUser> getUsersForFillOutKeyForGeneralRoom(String chatRoomId) {
        synchronized (MONITOR) {
            if (chatRoomId == null || chatRoomId.isEmpty()) {
                return null;
            }
            Cursor c = null;
            List<HotelChatRoomUser> result = new ArrayList<>();
            // Fetched before the try. If there is no single own user, me is null, the me.id access
            // inside the try throws, and the result is an empty list.
            ChatEntry me = getChatUserById(null);
            try {
                String sql;
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                sql = "SELECT * FROM " + TABLE_CHAT_ROOM_USER +
                        " WHERE " + CHAT_ROOM_USER_CHAT_ROOM_ID + " = ?" +
                        " AND " + CHAT_ROOM_USER_USER_ID + " != ?";
                c = _db.rawQuery(sql, new String[]{chatRoomId, String.valueOf(me.id)});
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String privateKey = c.getString(5);
                        if (privateKey == null ||
                                privateKey.isEmpty() ||
                                privateKey.equals("null")) {
                            String chatId = c.getString(0);
                            String userId = c.getString(1);
                            long date_added = c.getLong(2);
                            String hotelId = c.getString(3);
                            String sent = c.getString(4);
                            HotelChatRoomUser item = new HotelChatRoomUser();
                            item.setRoomId(chatId);
                            item.setUserId(userId);
                            item.setDateAdded(new Date(date_added));
                            item.hotelId = hotelId;
                            result.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);

            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    // Returns a map with the keys "owners", "alreadyMembers" and "notMembers". Members are walked
    // by join date. The first whose id equals the room's owner id, which DataItem carries in
    // imageUrl, becomes the owner; the rest are members. The three lists are put into the map only
    // at the end, so an exception leaves the map empty.
    public Map<String, ArrayList<ChatEntry>> getUsersByRoomId(String chatRoomId) {
        synchronized (MONITOR) {
            Map<String, ArrayList<ChatEntry>> result = new HashMap<>();
            Cursor c = null;
            try {
                ArrayList<ChatEntry> owners = new ArrayList<>();
                ArrayList<ChatEntry> alreadyMembers = new ArrayList<>();
                ArrayList<ChatEntry> notMembers = new ArrayList<>();
                ChatEntry owner = null;
                String sql;
                DataItem room = getChatRoomById(chatRoomId);
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                sql = "SELECT * FROM " + TABLE_CHAT_ROOM_USER +
                        " WHERE " + CHAT_ROOM_USER_CHAT_ROOM_ID + " = ?" +
                        " ORDER BY " + CHAT_ROOM_USER_DATETIME;
                c = _db.rawQuery(sql, new String[]{String.valueOf(chatRoomId)});
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String userId = c.getString(1);
                        ChatEntry user = getChatUserById(userId);
                        if (userId.equals(room.imageUrl) && owner == null) {
                            owner = user;
                        } else {
                            alreadyMembers.add(user);
                        }
                    }
                }
                // The owner is added even when it is null, so "owners" then holds one null
                // element.
                owners.add(owner);
                List<ChatEntry> users = getAllUsers();
                for (ChatEntry user : users) {
                    if (owner != null && owner.id.equals(user.id)) {
                        continue;
                    }
                    // The members are compared with ChatEntry.equals. Each user comes from a
                    // separate getChatUserById or getAllUsers read.
                    if (alreadyMembers.contains(user)) {
                        continue;
                    }
                    notMembers.add(user);
                }
                result.put("owners", owners);
                result.put("alreadyMembers", alreadyMembers);
                result.put("notMembers", notMembers);
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);

            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    @SuppressWarnings("unused")
    private Map<String, ArrayList<ChatEntry>> getMembersByRoomId(String chatRoomId) {
        HashMap<String, ArrayList<ChatEntry>> result = new HashMap<>();
        Cursor c = null;
        try {
            ArrayList<ChatEntry> owners = new ArrayList<>();
            ArrayList<ChatEntry> alreadyMembers = new ArrayList<>();
            String sql;
            DataItem room = getChatRoomById(chatRoomId);
            SQLiteDatabase db = _db;
            if (db == null || !db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
            sql = "SELECT * FROM " + TABLE_CHAT_ROOM_USER +
                    " WHERE " + CHAT_ROOM_USER_CHAT_ROOM_ID + " = ?" +
                    " ORDER BY " + CHAT_ROOM_USER_DATETIME;
            c = _db.rawQuery(sql, new String[]{String.valueOf(chatRoomId)});
            ChatEntry owner = null;
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String userId = c.getString(1);
                    ChatEntry user = getChatUserById(userId);
                    if (userId.equals(room.imageUrl) && owner == null) {
                        owner = user;
                    } else {
                        alreadyMembers.add(user);
                    }
                }
            }
            if (owner != null) {
                owners.add(owner);
                result.put("owners", owners);
            } else {
                // A null owner id makes getChatUserById select the own user. A room without an
                // owner id therefore reports the own user as its owner.
                ChatEntry o = getChatUserById(room.imageUrl);
                if (o == null) {
                    result.put("owners", null);
                } else {
                    owners.add(o);
                    result.put("owners", owners);
                }
            }
            result.put("alreadyMembers", alreadyMembers);
        } catch (Exception e) {
            Logger2.logException(TAG, "Exception!!!", e);

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    @SuppressWarnings("unused")
    private String roomNameFromMembersNames(String chatRoomId) {
        StringBuilder result = new StringBuilder();
        // In addition to ALREADY members we add Owner and display it first in the name
        Map<String, ArrayList<ChatEntry>> users_and_owners = getMembersByRoomId(chatRoomId);
        ChatEntry me = getChatUserById(null);
        ChatEntry owner = null;
        if (users_and_owners.get("owners") != null) {
            for (ChatEntry o : users_and_owners.get("owners")) {
                owner = o;
            }
        }
        int limit_nbr = 1;
        // The owner is named only when it is not the own user. A me of null makes me.id throw here
        // or in the loop.
        if (owner != null && !owner.id.equals(me.id)) {
            String ownChatRoomCustomName = owner.slug;
            String owner_or_member_name;
            if (ownChatRoomCustomName != null &&
                    !ownChatRoomCustomName.trim().isEmpty() &&
                    !ownChatRoomCustomName.trim().equals("null")) {
                owner_or_member_name = ownChatRoomCustomName.trim();
                result.append(owner_or_member_name);
                limit_nbr++;
            } else {
                ownChatRoomCustomName = owner.tag;
                if (ownChatRoomCustomName != null &&
                        !ownChatRoomCustomName.trim().isEmpty() &&
                        !ownChatRoomCustomName.trim().equals("null")) {
                    owner_or_member_name = ownChatRoomCustomName.trim();
                    result.append(owner_or_member_name);
                    limit_nbr++;
                }
            }
        }
        for (ChatEntry u : users_and_owners.get("alreadyMembers")) {
            if (u.id.equals(me.id)) {
                continue;
            }
            // Example: owner Ann, members [me, Bob, Cy, Dee, Eve]. Ann gives 2, Bob 3, Cy 4. At
            // Dee the limit is past 3, and the members list has 5 entries, so the result is "Ann,
            // Bob, Cy ...". The size test counts every member, the own user included.
            if (limit_nbr > 3) {
                if (users_and_owners.get("alreadyMembers").size() > 3) {
                    result.append(" ...");
                }
                break;
            }
            String memberName;
            String memberCustomChatRoomCustomName = u.slug;
            if (memberCustomChatRoomCustomName != null &&
                    !memberCustomChatRoomCustomName.trim().isEmpty() &&
                    !memberCustomChatRoomCustomName.trim().equals("null")) {
                // The ", " separator is added only when something came before, meaning limit_nbr
                // is above 1. A member without a usable name is skipped without adding a
                // separator.
                if (limit_nbr > 1) {
                    result.append(", ");
                }
                memberName = memberCustomChatRoomCustomName.trim();
            } else {
                memberCustomChatRoomCustomName = u.tag;
                if (memberCustomChatRoomCustomName != null &&
                        !memberCustomChatRoomCustomName.trim().isEmpty() &&
                        !memberCustomChatRoomCustomName.trim().equals("null")) {
                    if (limit_nbr > 1) {
                        result.append(", ");
                    }
                    memberName = memberCustomChatRoomCustomName.trim();
                } else {
                    continue;
                }
            }
            result.append(memberName);
            limit_nbr++;
        }
        return result.toString();
    }

    // Clears the caller's map, then refills it with id mapped to "customnickname@@nickname", where
    // a null part becomes "". Example: custom null and name "Ann" gives "@@Ann". A null map
    // returns at once. A failure partway leaves the map partly filled.
    public void fillOutUsersCustomNames(HashMap<String, String> usersCustomNames) {
        if (usersCustomNames == null) {
            return;
        }
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                usersCustomNames.clear();
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                c = _db.rawQuery("SELECT * FROM " + TABLE_USER, null);
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String id = c.getString(0);
                        String name = c.getString(1);
                        String customName = c.getString(2);
                        if (customName == null) {
                            customName = "";
                        }
                        if (name == null) {
                            name = "";
                        }
                        usersCustomNames.put(id, customName + "@@" + name);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // Deletes only the user row. Memberships and messages that refer to the id stay in their
    // tables.
    public void deleteUser(String id) {
        synchronized (MONITOR) {
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                _db.delete(TABLE_USER, "id = ?",
                        new String[]{String.valueOf(id)});
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            }
        }
    }

    // Deletes the room's membership rows that have a key and sent 'true'. Rows still waiting with
    // sent 'false', and rows without a key, are kept.
    public void cleanCommonRoomUsers(String common_room_id) {
        synchronized (MONITOR) {
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                String sql = "delete from " + TABLE_CHAT_ROOM_USER + " where " +
                        CHAT_ROOM_USER_CHAT_ROOM_ID + " = ? " +
                        "and " + CHAT_ROOM_USER_PRIVATE_CHAT_ROOM_KEY + " is not null " +
                        "and " + CHAT_ROOM_USER_SENT + " = 'true'";
                _db.execSQL(sql, new Object[]{String.valueOf(common_room_id)});

            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            }
        }
    }

    public void checkMeSingle() {
        synchronized (MONITOR) {
            ArrayList<String> to_delete = new ArrayList<>();
            Cursor c = null;
            try {
                String sql;
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                sql = "SELECT id FROM user" +
                        " WHERE " +
                        "me = 'true' ORDER BY datecreated ASC";
                c = _db.rawQuery(sql, null);
                // Only the oldest own user is kept
                if (c != null && c.getCount() > 1) {
                    int cnt = 0;
                    while (c.moveToNext()) {
                        String id = c.getString(0);
                        // cnt skips the first row of the ascending date order. Every later
                        // own-user id is collected and deleted after the scan. Rows with equal
                        // datecreated have no defined order among themselves.
                        if (cnt > 0) {
                            to_delete.add(id);
                        }
                        cnt++;
                    }
                    for (String id : to_delete) {
                        _db.delete(TABLE_USER,
                                "id = ?",
                                new String[]{String.valueOf(id)});
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // Removes one (room, user) membership. Duplicated pairs are all removed, because the WHERE
    // clause matches every copy.
    public void deleteRoomUserEntry(String roomId, String roomUserId) {
        synchronized (MONITOR) {
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                _db.delete(TABLE_CHAT_ROOM_USER,
                        CHAT_ROOM_USER_CHAT_ROOM_ID + " = ? AND " +
                                CHAT_ROOM_USER_USER_ID + " = ?",
                        new String[]{String.valueOf(roomId), String.valueOf(roomUserId)});
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            }
        }
    }

    // Deletes only the room row. Its messages and memberships remain; cleanWrongRooms removes all
    // three.
    public void deleteRoom(String chatRoomId) {
        synchronized (MONITOR) {
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                _db.delete(TABLE_CHAT_ROOM,
                        CHAT_ROOM_ID + " = ?",
                        new String[]{String.valueOf(chatRoomId)});
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            }
        }
    }

    // Finds a room in the hotel that both users belong to and that has exactly two members. Any
    // null argument returns null. When several rooms qualify, the HashSet iteration decides which
    // one is returned.
    public String getChatRoomIdWithMeAndOneMember(String my_id, String choosen_user_id, String hotelId) {
        synchronized (MONITOR) {
            if (my_id == null || choosen_user_id == null || hotelId == null) {
                return null;
            }
            HashSet<String> roomsForMe = new HashSet<>();
            HashSet<String> roomsForChoosen = new HashSet<>();
            Cursor c = null;
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                c = _db.rawQuery("SELECT * FROM chatroom_user WHERE " +
                        "hotel_id = ?" +
                        " AND user_id = ?", new String[]{hotelId, my_id});
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String cid = c.getString(0);
                        roomsForMe.add(cid);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // The second lookup reuses the variable c. The finally block of the first try already
            // closed the previous cursor.
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                c = _db.rawQuery("SELECT * FROM chatroom_user WHERE " +
                        "hotel_id = ?" +
                        " AND user_id = ?", new String[]{hotelId, choosen_user_id});
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String cid = c.getString(0);
                        roomsForChoosen.add(cid);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // A shared room with exactly two members is the private chat of both users
            roomsForMe.retainAll(roomsForChoosen);
            for (String cid : roomsForMe) {
                if (getMembersNbr(cid) == 2) {
                    return cid;
                }
            }
        }
        return null;
    }

    // Same naming rule as getRoomIdsAndNamesByHotelId, read from a DataItem where address holds
    // customname and subtitle holds name. Returns null when the room does not exist. There is no
    // catch, so an exception from roomNameFromMembersNames reaches the caller.
    public String calculateChatName(String roomId) {
        synchronized (MONITOR) {
            DataItem room = getChatRoomById(roomId);
            if (room != null) {
                String chatRoomName;
                String customName = room.address;
                if (customName == null || customName.trim().isEmpty() ||
                        customName.trim().equals("null")) {
                    customName = room.subtitle;
                    if (customName == null || customName.trim().isEmpty() ||
                            customName.trim().equals("null")) {
                        chatRoomName = roomNameFromMembersNames(room.id);
                    } else {
                        chatRoomName = customName.trim();
                    }
                } else {
                    chatRoomName = customName.trim();
                }
                if (chatRoomName.isEmpty()) {
                    chatRoomName = CHAT_NAME_NOT_DEFINED;
                }
                return chatRoomName;
            }
        }
        return null;
    }

    @SuppressLint("Recycle")
    public ChatEntry getChatUserById(String userId) {
        synchronized (MONITOR) {
            ChatEntry result = null;
            Cursor c = null;
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                if (userId != null) {
                    String sql = "SELECT * FROM " + TABLE_USER +
                            " WHERE " + USER_ID + " = ?";
                    c = _db.rawQuery(sql, new String[]{userId});
                } else {
                    String sql = "SELECT * FROM " + TABLE_USER +
                            " WHERE " + USER_ME + " = 'true'";
                    c = _db.rawQuery(sql, null);
                }
                if (c != null) {
                    if (c.getCount() == 1) {
                        if (c.moveToFirst()) {
                            String id = c.getString(0);
                            String name = c.getString(1);
                            String customName = c.getString(2);
                            long createdAt = c.getLong(3);
                            String me = c.getString(4);
                            String publicKey = c.getString(5);
                            String sent = c.getString(6);
                            String firstName = c.getString(7);
                            String lastName = c.getString(8);
                            String company = c.getString(9);
                            // Columns are copied by position into ChatEntry: tag name, slug custom
                            // name, title me flag, description public key, url sent, icon first
                            // name, slug2 last name, tag2 company.
                            // insertChatUserIfNotExistOrChangeName reads the same fields back.
                            ChatEntry user = new ChatEntry();
                            user.id = id;
                            user.tag = name;
                            user.slug = customName;
                            user.createdAt = createdAt;
                            user.title = me;
                            user.description = publicKey;
                            user.url = sent;
                            user.icon = firstName;
                            user.slug2 = lastName;
                            user.tag2 = company;
                            // A row without the "me" flag throws here and is not returned
                            boolean amIme = me.equals("true");
                            result = user;
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    @SuppressLint("Recycle")
    public ArrayList<DataItem> getGeneralRooms() {
        synchronized (MONITOR) {
            ArrayList<DataItem> result = new ArrayList<>();
            Cursor c = null;
            try {
                String sql;
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                sql = "SELECT * FROM " + TABLE_CHAT_ROOM +
                        " WHERE " + CHAT_ROOM_GENERAL + " = 'true'";
                c = _db.rawQuery(sql, null);
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String id = c.getString(0);
                        String name = c.getString(1);
                        String customName = c.getString(2);
                        String general = c.getString(3);
                        long createdAt = c.getLong(4);
                        String ownerId = c.getString(5);
                        String hotelId = c.getString(6);
                        String sent = c.getString(7);
                        String publicKey = c.getString(8);
                        // Room columns are copied into DataItem by position: subtitle name,
                        // address custom name, name general flag, timestamp creation date,
                        // imageUrl owner id, address2 hotel id, description sent flag, extra
                        // public key. The other room readers use the same mapping.
                        DataItem item = new DataItem();
                        item.id = id;
                        item.subtitle = name;
                        item.address = customName;
                        item.name = general;
                        item.timestamp = createdAt;
                        item.imageUrl = ownerId;
                        item.address2 = hotelId;
                        item.description = sent;
                        item.extra = publicKey;
                        result.add(item);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    @SuppressLint("Recycle")
    public ArrayList<ChatEntry> getAllUsers() {
        synchronized (MONITOR) {
            ArrayList<ChatEntry> result = new ArrayList<>();
            Cursor c = null;
            try {
                String sql;
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                sql = "SELECT * FROM " + TABLE_USER +
                        " ORDER BY " + USER_CUSTOM_NICKNAME;
                c = _db.rawQuery(sql, null);
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String id = c.getString(0);
                        String name = c.getString(1);
                        String customName = c.getString(2);
                        long createdAt = c.getLong(3);
                        String me = c.getString(4);
                        String publicKey = c.getString(5);
                        String sent = c.getString(6);
                        ChatEntry item = new ChatEntry();
                        item.id = id;
                        item.tag = name;
                        item.slug = customName;
                        item.createdAt = createdAt;
                        item.title = me;
                        item.description = publicKey;
                        item.url = sent;
                        // A user row with a NULL me column throws here. The exception is logged
                        // and the list built up to that row is returned.
                        boolean amIme = me.equals("true");
                        result.add(item);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    @SuppressLint("Recycle")
    public ArrayList<DataItem> getAllRooms() {
        synchronized (MONITOR) {
            ArrayList<DataItem> result = new ArrayList<>();
            Cursor c = null;
            try {
                String sql;
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                sql = "SELECT * FROM " + TABLE_CHAT_ROOM;
                c = _db.rawQuery(sql, null);
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String id = c.getString(0);
                        String name = c.getString(1);
                        String customName = c.getString(2);
                        String general = c.getString(3);
                        long createdAt = c.getLong(4);
                        String ownerId = c.getString(5);
                        String hotelId = c.getString(6);
                        String sent = c.getString(7);
                        String publicKey = c.getString(8);
                        DataItem item = new DataItem();
                        item.id = id;
                        item.subtitle = name;
                        item.address = customName;
                        item.name = general;
                        item.timestamp = createdAt;
                        item.imageUrl = ownerId;
                        item.address2 = hotelId;
                        item.description = sent;
                        item.extra = publicKey;
                        result.add(item);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    // Rebuilds a ChatMessageData from one message row by reversing the mapping of
    // insertMessageOrThrow. createdAt, updatedAt, roomId and localPath are not restored. A row not
    // found, or any exception, gives null.
    public ChatMessageData getChatEntryById(String id) {
        synchronized (MONITOR) {
            ChatMessageData result = null;
            Cursor c = null;
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                String sql = "SELECT * FROM " + TABLE_MESSAGE +
                        " WHERE " + MESSAGE_ID + " = ?";
                c = _db.rawQuery(sql, new String[]{String.valueOf(id)});
                if (c != null && c.getCount() == 1) {
                    if (c.moveToFirst()) {
                        String messageId = c.getString(0);
                        Long createdAt = c.getLong(1);
                        String fileName = c.getString(4);
                        String mimeType = c.getString(5);
                        String duration = c.getString(6);
                        String remoteId = c.getString(7);
                        String userId = c.getString(8);
                        String senderName = c.getString(10);
                        String avatarUrl = c.getString(11);
                        String chatRoomId = c.getString(13);

                        ChatMessageData entry = new ChatMessageData();
                        entry.text = messageId;
                        entry.remoteId = remoteId;
                        entry.userId = userId;
                        entry.fileName = fileName;
                        entry.mimeType = mimeType;
                        entry.id = createdAt;
                        entry.senderName = senderName;
                        entry.avatarUrl = avatarUrl;
                        entry.chatRoomId = chatRoomId;
                        // A non-numeric duration throws NumberFormatException. With no duration,
                        // AUDIO and VIDEO get 0. A NULL type together with a NULL duration throws
                        // at mimeType.equals. Both failures are logged and the method returns
                        // null.
                        if (duration != null) {
                            entry.durationSec = Integer.valueOf(duration);
                        } else {
                            if (mimeType.equals("AUDIO") || mimeType.equals("VIDEO")) {
                                entry.durationSec = 0;
                            }
                        }
                        result = entry;
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    @SuppressLint("Recycle")
    public ArrayList<Message> getNotMyMessagesByRoomId(String chatRoomId, long after_date,
                                                       String my_user_id) {
        synchronized (MONITOR) {
            ArrayList<Message> result = new ArrayList<>();
            Cursor c = null;
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                String sql;
                sql = "SELECT * FROM " + TABLE_MESSAGE +
                        " WHERE " + MESSAGE_CHAT_ROOM_ID + " = ?" +
                        " AND " + MESSAGE_DATE_RECEIVED_LOCAL + " > " + after_date +
                        " AND " + MESSAGE_SENDER_ID + " <> ?" +
                        " ORDER BY " + MESSAGE_DATE_RECEIVED_LOCAL + " ASC LIMIT 2000";
                c = _db.rawQuery(sql, new String[]{String.valueOf(chatRoomId), String.valueOf(my_user_id)});
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String id = c.getString(0);
                        long createdAt = c.getLong(3);
                        String content = c.getString(4);
                        String type = c.getString(5);
                        String duration = c.getString(6);
                        String userId = c.getString(8);

                        // The sender's nickname becomes the display name. An unknown sender gives
                        // a null ce, and ce.tag throws. The exception is logged and ends the loop,
                        // and the messages built so far are returned.
                        ChatEntry ce = getChatUserById(userId);

                        User chatUser = new User(userId, ce.tag, "",
                                true);
                        Message chatMessage = new Message(id, chatUser, null);
                        // Rows without a type are dropped, after the sender lookup has already run
                        // for them.
                        if (type == null) {
                            continue;
                        }
                        switch (type) {
                            case "IMAGE":
                                // Media content holds a file name that is resolved under
                                // Constants.CHAT_DIR. A NULL duration gives a length of 0 for
                                // video and voice. Unknown types keep the Message without text or
                                // media.
                                chatMessage
                                        .setImage(new Message.Image(Constants.CHAT_DIR +
                                                File.separator + content));
                                break;
                            case "VIDEO":
                                if (duration != null) {
                                    chatMessage
                                            .setVideo(new Message.Video(Constants.CHAT_DIR +
                                                    File.separator + content,
                                                    Integer.parseInt(duration)));
                                } else {
                                    chatMessage
                                            .setVideo(new Message.Video(Constants.CHAT_DIR +
                                                    File.separator + content, 0));
                                }
                                break;
                            case "AUDIO":
                                if (duration != null) {
                                    chatMessage
                                            .setVoice(new Message.Voice(Constants.CHAT_DIR +
                                                    File.separator + content,
                                                    Integer.parseInt(duration)));
                                } else {
                                    chatMessage
                                            .setVoice(new Message.Voice(Constants.CHAT_DIR +
                                                    File.separator + content, 0));
                                }
                                break;
                            case "TEXT":
                                chatMessage
                                        .setText(content);
                                break;
                            default:
                                break;
                        }

                        // The date comes from column 3, datereceivedlocal, not from datecreated.
                        chatMessage.setCreatedAt(new Date(createdAt));
                        result.add(chatMessage);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    @SuppressLint("Recycle")
    public ArrayList<Message> getMessagesByRoomId(String chatRoomId, int nbr,
                                                  long before_date,
                                                  long after_date) {
        synchronized (MONITOR) {
            ArrayList<Message> result = new ArrayList<>();
            Cursor c = null;
            // nbr is raised by one here. The first query subtracts it again, so with nbr 20 it
            // fetches 20 rows, while the paging queries fetch 21.
            nbr++;
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                String sql;
                if (before_date == 0 && after_date == 0) {
                    sql = "SELECT * FROM " + TABLE_MESSAGE +
                            " WHERE (" + MESSAGE_DECRYPTED + " = 'yes' OR " + MESSAGE_DECRYPTED +
                            " IS NULL) " +
                            "AND " + MESSAGE_CHAT_ROOM_ID + " = ?" +
                            " ORDER BY " + MESSAGE_DATE_RECEIVED_LOCAL + " DESC " +
                            "LIMIT " + (nbr - 1);
                    c = _db.rawQuery(sql, new String[]{String.valueOf(chatRoomId)});
                } else if (before_date > 0) {
                    sql = "SELECT * FROM " + TABLE_MESSAGE +
                            " WHERE (" + MESSAGE_DECRYPTED + " = 'yes' OR " + MESSAGE_DECRYPTED +
                            " IS NULL) " +
                            "AND " + MESSAGE_CHAT_ROOM_ID + " = ?" +
                            " AND " + MESSAGE_DATE_RECEIVED_LOCAL + " < " + before_date +
                            " ORDER BY " + MESSAGE_DATE_RECEIVED_LOCAL + " DESC " +
                            "LIMIT " + nbr;
                    c = _db.rawQuery(sql, new String[]{String.valueOf(chatRoomId)});
                } else if (after_date > 0) {
                    sql = "SELECT * FROM " + TABLE_MESSAGE +
                            " WHERE (" + MESSAGE_DECRYPTED + " = 'yes' OR " + MESSAGE_DECRYPTED +
                            " IS NULL) " +
                            "AND " + MESSAGE_CHAT_ROOM_ID + " = ?" +
                            " AND " + MESSAGE_DATE_RECEIVED_LOCAL + " > " + after_date +
                            " ORDER BY " + MESSAGE_DATE_RECEIVED_LOCAL + " ASC " +
                            "LIMIT " + nbr;
                    c = _db.rawQuery(sql, new String[]{String.valueOf(chatRoomId)});
                }
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String id = c.getString(0);
                        long createdAt = c.getLong(3);
                        String content = c.getString(4);
                        String type = c.getString(5);
                        String duration = c.getString(6);
                        String userId = c.getString(8);
                        // The sender id is kept, but the name is left as "".
                        // getNotMyMessagesByRoomId looks the name up instead.
                        User chatUser = new User(userId, "", "",
                                true);
                        Message chatMessage = new Message(id, chatUser, null);
                        if (type == null) {
                            continue;
                        }
                        switch (type) {
                            case "IMAGE":
                                chatMessage
                                        .setImage(new Message.Image(Constants.CHAT_DIR +
                                                File.separator + content));
                                break;
                            case "VIDEO":
                                if (duration != null) {
                                    chatMessage
                                            .setVideo(new Message.Video(Constants.CHAT_DIR +
                                                    File.separator + content,
                                                    Integer.parseInt(duration)));
                                } else {
                                    chatMessage
                                            .setVideo(new Message.Video(Constants.CHAT_DIR +
                                                    File.separator + content, 0));
                                }
                                break;
                            case "AUDIO":
                                if (duration != null) {
                                    chatMessage
                                            .setVoice(new Message.Voice(Constants.CHAT_DIR +
                                                    File.separator + content,
                                                    Integer.parseInt(duration)));
                                } else {
                                    chatMessage
                                            .setVoice(
                                                    new Message.Voice(Constants.CHAT_DIR +
                                                            File.separator + content, 0));
                                }
                                break;
                            case "TEXT":
                                chatMessage
                                        .setText(content);
                                break;
                            default:
                                break;
                        }
                        chatMessage.setCreatedAt(new Date(createdAt));
                        result.add(chatMessage);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Loaded messages of other users count as read
            ChatEntry self = getChatUserById(null);
            // Runs after the cursor is closed. Each returned message from someone other than the
            // own user gets read = 'true', which lowers getUnreadMessagesInRoom and
            // getUnreadMessagesInHotel. Without a single own user, nothing is marked.
            for (Message msg : result) {
                if (self != null && !msg.getUser().getId().equals(self.id)) {
                    setMessageIsRead(msg.getId(), "true");
                }
            }
            return result;
        }
    }

    @SuppressLint("Recycle")
    public ArrayList<DataItem> getChatRoomsByHotelIdAndOwnerId(String hotelId, String ownerId) {
        synchronized (MONITOR) {
            ArrayList<DataItem> result = new ArrayList<>();
            if (hotelId != null) {
                Map<String, String> cipherKeys = AppPreferences.instance.getJsonMap(
                        "cipherKeys");
                Cursor c = null;
                try {
                    String sql;
                    SQLiteDatabase db = _db;
                    if (db == null || !db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    if (ownerId == null) {
                        sql = "SELECT * FROM " + TABLE_CHAT_ROOM +
                                " WHERE " + CHAT_ROOM_HOTEL_ID + " = ?" +
                                " ORDER BY " +  CHAT_ROOM_DATE_CREATED;
                        c = _db.rawQuery(sql, new String[]{hotelId});
                    } else {
                        sql = "SELECT * FROM " + TABLE_CHAT_ROOM +
                                " WHERE " + CHAT_ROOM_HOTEL_ID + " = ?" +
                                " AND " + CHAT_ROOM_OWNER_ID + " = ? " +
                                " ORDER BY " +  CHAT_ROOM_DATE_CREATED;
                        c = _db.rawQuery(sql, new String[]{hotelId, ownerId});
                    }
                    if (c != null && c.getCount() > 0) {
                        while (c.moveToNext()) {
                            String id = c.getString(0);
                            String chatRoomPublicKey = c.getString(8);
                            // Only rooms with a public key and a locally known cipher key are listed
                            if (chatRoomPublicKey == null || cipherKeys.get(id) == null) {
                                continue;
                            }
                            String name = c.getString(1);
                            String customName = c.getString(2);
                            String general = c.getString(3);
                            long createdAt = c.getLong(4);
                            String ownerIdDb = c.getString(5);
                            String hotelIdDb = c.getString(6);
                            String sent = c.getString(7);
                            DataItem item = new DataItem();
                            item.id = id;
                            item.subtitle = name;
                            item.address = customName;
                            item.name = general;
                            item.timestamp = createdAt;
                            item.imageUrl = ownerIdDb;
                            item.address2 = hotelIdDb;
                            item.description = sent;
                            item.extra = chatRoomPublicKey;
                            result.add(item);
                        }
                    }
                } catch (Exception e) {
                    Logger2.logException(TAG, "Exception!!!", e);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
            return result;
        }
    }

    // Resolves each membership row of the user in the given hotel to its room through
    // getChatRoomById, which takes MONITOR again. Memberships whose room row is gone are skipped.
    // A null hotelId is sent as the text "null".
    public ArrayList<DataItem> getChatRoomsByMemberId(String userId, String hotelId) {
        synchronized (MONITOR) {
            ArrayList<DataItem> result = new ArrayList<>();
            if (userId != null) {
                Cursor c = null;
                try {
                    SQLiteDatabase db = _db;
                    if (db == null || !db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    String sql = "SELECT * FROM " + TABLE_CHAT_ROOM_USER +
                            " WHERE " + CHAT_ROOM_USER_HOTEL_ID + " = ?" +
                            " AND " + CHAT_ROOM_USER_USER_ID + " = ?";
                    c = _db.rawQuery(sql, new String[]{String.valueOf(hotelId), userId});
                    if (c != null && c.getCount() > 0) {
                        while (c.moveToNext()) {
                            DataItem room = getChatRoomById(c.getString(0));
                            if (room != null) {
                                result.add(room);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.logException(TAG, "Exception!!!", e);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
            return result;
        }
    }

    // Returns sender_id (column 8) when exactly one message has this id, and null otherwise.
    public String getSenderIdByMessageId(String mid) {
        synchronized (MONITOR) {
            String result = null;
            Cursor c = null;
            try {
                String sql;
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                sql = "SELECT * FROM " + TABLE_MESSAGE +
                        " WHERE " + MESSAGE_ID + " = ?";
                c = _db.rawQuery(sql, new String[]{String.valueOf(mid)});
                if (c != null && c.getCount() == 1) {
                    if (c.moveToFirst()) {
                        result = c.getString(8);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    @SuppressLint("Recycle")
    public ArrayList<ChatMessageData> getChatEntriesWithMedia() {
        synchronized (MONITOR) {
            ArrayList<ChatMessageData> result = new ArrayList<>();
            Cursor c = null;
            try {
                SQLiteDatabase db = _db;
                if (db == null|| !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                String sql;
                ChatEntry self = getChatUserById(null);
                if (self == null) {
                    return result;
                }
                sql = "SELECT * FROM " + TABLE_MESSAGE +
                        " WHERE " + MESSAGE_TYPE + " = 'IMAGE'" +
                        " OR " + MESSAGE_TYPE + " = 'AUDIO'" +
                        " OR " + MESSAGE_TYPE + "='VIDEO'";
                c = _db.rawQuery(sql, null);
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String messageId = c.getString(0);
                        Long createdAt = c.getLong(1);
                        String fileName = c.getString(4);
                        String mimeType = c.getString(5);
                        String duration = c.getString(6);
                        String remoteId = c.getString(7);
                        String userId = c.getString(8);
                        String senderName = c.getString(10);
                        String avatarUrl = c.getString(11);
                        String chatRoomId = c.getString(13);

                        ChatMessageData chatEntry = new ChatMessageData();
                        chatEntry.text = messageId;
                        chatEntry.remoteId = remoteId;
                        chatEntry.userId = userId;
                        chatEntry.fileName = fileName;
                        chatEntry.mimeType = mimeType;
                        chatEntry.id = createdAt;
                        chatEntry.senderName = senderName;
                        chatEntry.avatarUrl = avatarUrl;
                        chatEntry.chatRoomId = chatRoomId;
                        if (duration != null) {
                            chatEntry.durationSec = Integer.valueOf(duration);
                        } else {
                            // A NULL duration for audio or video becomes 0. A non-numeric duration
                            // throws, and the exception ends the listing with the rows already
                            // added.
                            if (mimeType.equals("AUDIO") || mimeType.equals("VIDEO")) {
                                chatEntry.durationSec = 0;
                            }
                        }
                        result.add(chatEntry);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    @SuppressLint("Recycle")
    public ArrayList<ChatMessageData> getChatEntriesNotSent(boolean find_only_media) {
        synchronized (MONITOR) {
            ArrayList<ChatMessageData> result = new ArrayList<>();
            Cursor c = null;
            try {
                ChatEntry self = getChatUserById(null);
                if (self != null) {
                    SQLiteDatabase db = _db;
                    if (db == null || !db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    String sql;
                    if (find_only_media) {
                        sql = "SELECT * FROM " + TABLE_MESSAGE +
                                " WHERE " + MESSAGE_SENT_MEDIA + " = 'false'" +
                                " AND " + MESSAGE_SENDER_ID + " = ?" +
                                " ORDER BY " + MESSAGE_DATE_RECEIVED_LOCAL + " ASC";
                    } else {
                        sql = "SELECT * FROM " + TABLE_MESSAGE +
                                " WHERE " + MESSAGE_SENT + " = 'false'" +
                                " AND " + MESSAGE_SENDER_ID + " = ?" +
                                " ORDER BY " + MESSAGE_DATE_RECEIVED_LOCAL + " ASC";
                    }
                    c = _db.rawQuery(sql, new String[]{String.valueOf(self.id)});
                    if (c != null && c.getCount() > 0) {
                        while (c.moveToNext()) {
                            String messageId = c.getString(0);
                            Long createdAt = c.getLong(1);
                            String fileName = c.getString(4);
                            String mimeType = c.getString(5);
                            String duration = c.getString(6);
                            String remoteId = c.getString(7);
                            String userId = c.getString(8);
                            String senderName = c.getString(10);
                            String avatarUrl = c.getString(11);
                            String chatRoomId = c.getString(13);

                            ChatMessageData chatEntry = new ChatMessageData();
                            chatEntry.text = messageId;
                            chatEntry.remoteId = remoteId;
                            chatEntry.userId = userId;
                            chatEntry.fileName = fileName;
                            chatEntry.mimeType = mimeType;
                            chatEntry.id = createdAt;
                            chatEntry.senderName = senderName;
                            chatEntry.avatarUrl = avatarUrl;
                            chatEntry.chatRoomId = chatRoomId;
                            if (duration != null) {
                                chatEntry.durationSec = Integer.valueOf(duration);
                            } else {
                                if (mimeType.equals("AUDIO") || mimeType.equals("VIDEO")) {
                                    chatEntry.durationSec = 0;
                                }
                            }
                            result.add(chatEntry);
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    @SuppressLint("Recycle")
    public ArrayList<ChatMessageData> getChatEntriesNotDeciphered(String roomId) {
        synchronized (MONITOR) {
            ArrayList<ChatMessageData> result = new ArrayList<>();
            Cursor c = null;
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                String sql;
                sql = "SELECT * FROM " + TABLE_MESSAGE +
                        " WHERE " + MESSAGE_TYPE + " = 'TEXT'" +
                        " AND " + MESSAGE_DECRYPTED + " = 'no'" +
                        " AND " + MESSAGE_CHAT_ROOM_ID + " = ?" +
                        " ORDER BY " + MESSAGE_DATE_RECEIVED_LOCAL + " ASC";
                c = _db.rawQuery(sql, new String[]{String.valueOf(roomId)});
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String messageId = c.getString(0);
                        Long createdAt = c.getLong(1);
                        String fileName = c.getString(4);
                        String mimeType = c.getString(5);
                        String duration = c.getString(6);
                        String remoteId = c.getString(7);
                        String userId = c.getString(8);
                        String senderName = c.getString(10);
                        String avatarUrl = c.getString(11);
                        String chatRoomId = c.getString(13);

                        ChatMessageData chatEntry = new ChatMessageData();
                        chatEntry.text = messageId;
                        chatEntry.remoteId = remoteId;
                        chatEntry.userId = userId;
                        chatEntry.fileName = fileName;
                        chatEntry.mimeType = mimeType;
                        chatEntry.id = createdAt;
                        chatEntry.senderName = senderName;
                        chatEntry.avatarUrl = avatarUrl;
                        chatEntry.chatRoomId = chatRoomId;
                        if (duration != null) {
                            chatEntry.durationSec = Integer.valueOf(duration);
                        } else {
                            if (mimeType.equals("AUDIO") || mimeType.equals("VIDEO")) {
                                chatEntry.durationSec = 0;
                            }
                        }
                        result.add(chatEntry);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    @SuppressLint("Recycle")
    public ArrayList<DataItem> getChatRoomsNotSent(String userId) {
        synchronized (MONITOR) {
            ArrayList<DataItem> result = new ArrayList<>();
            if (userId != null) {
                Cursor c = null;
                try {
                    String sql;
                    SQLiteDatabase db = _db;
                    if (db == null|| !db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    sql = "SELECT * FROM " + TABLE_CHAT_ROOM +
                            " WHERE (" + CHAT_ROOM_OWNER_ID + " = ?" +
                            " AND " + CHAT_ROOM_SENT + " = 'false')" +
                            " OR (" + CHAT_ROOM_GENERAL + " = 'true'" +
                            " AND " + CHAT_ROOM_SENT + " = 'false')";
                    c = _db.rawQuery(sql, new String[]{userId});
                    if (c != null && c.getCount() > 0) {
                        while (c.moveToNext()) {
                            String id = c.getString(0);
                            String name = c.getString(1);
                            String customName = c.getString(2);
                            String general = c.getString(3);
                            long createdAt = c.getLong(4);
                            String ownerId = c.getString(5);
                            String hotelId = c.getString(6);
                            String sent = c.getString(7);
                            String publicKey = c.getString(8);
                            DataItem item = new DataItem();
                            item.id = id;
                            item.subtitle = name;
                            item.address = customName;
                            item.name = general;
                            item.timestamp = createdAt;
                            item.imageUrl = ownerId;
                            item.address2 = hotelId;
                            item.description = sent;
                            item.extra = publicKey;
                            result.add(item);
                        }
                    }
                } catch (Exception e) {
                    Logger2.logException(TAG, "Exception!!!", e);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
            return result;
        }
    }

    @SuppressLint("Recycle")
    public ArrayList<HotelChatRoomUser> getRoomUsersNotSent() {
        synchronized (MONITOR) {
            ArrayList<HotelChatRoomUser> result = new ArrayList<>();
            Cursor c = null;
            try {
                String sql;
                SQLiteDatabase db = _db;
                if (db == null|| !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                sql = "SELECT * FROM " + TABLE_CHAT_ROOM_USER +
                        " WHERE " + CHAT_ROOM_USER_SENT + " = 'false'";
                c = _db.rawQuery(sql, null);
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String chatId = c.getString(0);
                        String userId = c.getString(1);
                        long date_added = c.getLong(2);
                        String hotelId = c.getString(3);
                        String sent = c.getString(4);
                        String privateKey = c.getString(5);
                        HotelChatRoomUser item = new HotelChatRoomUser();
                        item.setRoomId(chatId);
                        item.setUserId(userId);
                        item.setDateAdded(new Date(date_added));
                        item.hotelId = hotelId;
                        // Same test for a missing key as in getUsersForFillOutKeyForGeneralRoom,
                        // so both methods treat the text "null" as no key.
                        if (privateKey != null && !privateKey.isEmpty() && !privateKey.equals("null")) {
                            item.setRoomPrivateKey(privateKey);
                        }
                        result.add(item);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    // Counts the hotel's messages with read 'false' that are decrypted or have no decrypted flag.
    // The inner join leaves out messages whose hotel has no row in chat_hotels.
    public int getUnreadMessagesInHotel(String hotelId) {
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql;
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                sql = "SELECT COUNT(*) FROM message" +
                        " INNER JOIN " + TABLE_CHAT_HOTELS +
                        " ON " + TABLE_CHAT_HOTELS + "." + CHAT_HOTEL_ID + " = " +
                        TABLE_MESSAGE + "." + MESSAGE_HOTEL_ID +
                        " WHERE " +
                        TABLE_MESSAGE + "." + MESSAGE_READ + " = 'false'" +
                        " AND " + TABLE_MESSAGE + "." + MESSAGE_HOTEL_ID + " = ?" +
                        " AND (" + TABLE_MESSAGE + "." + MESSAGE_DECRYPTED + " = 'yes'" +
                        " OR " + TABLE_MESSAGE + "." + MESSAGE_DECRYPTED + " IS NULL)";
                c = _db.rawQuery(sql, new String[]{String.valueOf(hotelId)});
                if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                    return c.getInt(0);
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return 0;
        }
    }

    // Counts all readable messages of the hotel, read or not. The same join and decrypted filter
    // apply as in getUnreadMessagesInHotel.
    public int getNbrOfMessagesInHotel(String hotelId) {
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql;
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                sql = "SELECT COUNT(*) FROM message" +
                        " INNER JOIN " + TABLE_CHAT_HOTELS +
                        " ON " + TABLE_CHAT_HOTELS + "." + CHAT_HOTEL_ID + " = " +
                        TABLE_MESSAGE + "." + MESSAGE_HOTEL_ID +
                        " WHERE " +
                        TABLE_MESSAGE + "." + MESSAGE_HOTEL_ID + " = ?" +
                        " AND (" + TABLE_MESSAGE + "." + MESSAGE_DECRYPTED + " = 'yes'" +
                        " OR " + TABLE_MESSAGE + "." + MESSAGE_DECRYPTED + " IS NULL)";
                c = _db.rawQuery(sql, new String[]{String.valueOf(hotelId)});
                if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                    return c.getInt(0);
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return 0;
        }
    }

    // Counts the room's readable messages. The join to chatroom leaves out messages of rooms that
    // have been deleted.
    public int getNbrOfMessagesInRoom(String roomId) {
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql;
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                sql = "SELECT COUNT(*) FROM message" +
                        " INNER JOIN " + TABLE_CHAT_ROOM +
                        " ON " + TABLE_CHAT_ROOM + "." + CHAT_ROOM_ID + " = " +
                        TABLE_MESSAGE + "." + MESSAGE_CHAT_ROOM_ID +
                        " WHERE " +
                        TABLE_MESSAGE + "." + MESSAGE_CHAT_ROOM_ID + " = ?" +
                        " AND (" + TABLE_MESSAGE + "." + MESSAGE_DECRYPTED + " = 'yes'" +
                        " OR " + TABLE_MESSAGE + "." + MESSAGE_DECRYPTED + " IS NULL)";
                c = _db.rawQuery(sql, new String[]{String.valueOf(roomId)});
                if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                    return c.getInt(0);
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return 0;
        }
    }

    // Counts the room's unread, readable messages, meaning read 'false' and decrypted 'yes' or
    // NULL. isAtLeastOneMessageUnread calls it for each room that has keys.
    public int getUnreadMessagesInRoom(String roomId) {
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                String sql;
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                sql = "SELECT COUNT(*) FROM message" +
                        " INNER JOIN " + TABLE_CHAT_ROOM +
                        " ON " + TABLE_CHAT_ROOM + "." + CHAT_ROOM_ID + " = " +
                        TABLE_MESSAGE + "." + MESSAGE_CHAT_ROOM_ID +
                        " WHERE " + TABLE_MESSAGE + "." + MESSAGE_READ + " = 'false'" +
                        " AND " + TABLE_MESSAGE + "." + MESSAGE_CHAT_ROOM_ID + " = ?" +
                        " AND (" + TABLE_MESSAGE + "." + MESSAGE_DECRYPTED + " = 'yes'" +
                        " OR " + TABLE_MESSAGE + "." + MESSAGE_DECRYPTED + " IS NULL)";
                c = _db.rawQuery(sql, new String[]{String.valueOf(roomId)});
                if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                    return c.getInt(0);
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return 0;
        }
    }

    // Returns "roomId@@name@@lastDate" strings. Rooms with messages come first, in the order the
    // grouped query returns them. Rooms without messages follow with a date of 0.
    public ArrayList<String> getRoomsInfoByHotelId(String hotelId) {
        synchronized (MONITOR) {
            ArrayList<String> result = new ArrayList<>();
            Cursor c = null;
            try {
                StringBuilder builderExisted = new StringBuilder();
                HashSet<String> roomIdsAndNamesFromAllRooms = getRoomIdsAndNamesByHotelId(hotelId);
                String sql;
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                sql = "SELECT " +
                        MESSAGE_CHAT_ROOM_ID +
                        ", MAX(" + MESSAGE_DATE_RECEIVED_LOCAL + ")" +
                        " FROM " + TABLE_MESSAGE +
                        " WHERE " +
                        MESSAGE_HOTEL_ID + " = ? " +
                        " GROUP BY " + MESSAGE_CHAT_ROOM_ID +
                        " ORDER BY " + MESSAGE_DATE_RECEIVED_LOCAL + " DESC";
                c = _db.rawQuery(sql, new String[]{String.valueOf(hotelId)});
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        try {
                            String room_id = c.getString(0);
                            long last_message_date = c.getLong(1);
                            // Rooms named by messages but missing from chatroom get a null name
                            // and are skipped. The inner try logs a failure for one room and
                            // carries on with the next.
                            String customName = calculateChatName(room_id);
                            if (customName == null || customName.isEmpty()) {
                                continue;
                            }
                            result.add(room_id + "@@" + customName + "@@" +
                                    last_message_date);
                            // Entries are joined with no separator between them. The test below
                            // therefore asks whether a room's "id@@name" text appears anywhere in
                            // this concatenation.
                            builderExisted.append(room_id)
                                    .append("@@").append(customName);
                        } catch (Exception e) {
                            Logger2.logException(TAG, "Exception!!!", e);
                        }
                    }
                }
                // Rooms without messages are appended with a zero date
                String stringRIDExisted = builderExisted.toString();
                for (String roomIdAndName : roomIdsAndNamesFromAllRooms) {
                    // Example: "r1@@Lobby" was added from messages, so its entry from all rooms is
                    // skipped. Room "r2@@Bar" had no messages, so "r2@@Bar@@0" is appended.
                    if (stringRIDExisted.contains(roomIdAndName)) {
                        continue;
                    }
                    result.add(roomIdAndName + "@@" + 0);
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    @SuppressLint("Recycle")
    public Long getLatestDateFromServer() {
        synchronized (MONITOR) {
            Long result = 0L;
            Cursor c = null;
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                String sql = "SELECT MAX(" + MESSAGE_DATE_RECEIVED_LOCAL + ") FROM " +
                        TABLE_MESSAGE + " WHERE " + MESSAGE_SENT + " is NULL";
                c = _db.rawQuery(sql, null);
                if (c != null && c.getCount() == 1) {
                    if (c.moveToFirst()) {
                        result = c.getLong(0);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    // Returns the membership only when exactly one row matches. Duplicates or no match give null.
    // A missing key stays unset, as in getRoomUsersNotSent.
    public HotelChatRoomUser getRoomUser(String chatRoomId, String userId) {
        synchronized (MONITOR) {
            HotelChatRoomUser chru = null;
            Cursor c = null;
            try {
                String sql;
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                sql = "SELECT * FROM " + TABLE_CHAT_ROOM_USER +
                        " WHERE " + CHAT_ROOM_USER_CHAT_ROOM_ID + " = ?" +
                        " AND " + CHAT_ROOM_USER_USER_ID + " = ?";
                c = _db.rawQuery(sql, new String[]{String.valueOf(chatRoomId), String.valueOf(userId)});
                if (c != null && c.getCount() == 1) {
                    if (c.moveToFirst()) {
                        String chatRId = c.getString(0);
                        String user_id = c.getString(1);
                        long date_added = c.getLong(2);
                        String hotelId = c.getString(3);
                        String sent = c.getString(4);
                        String privateKey = c.getString(5);
                        chru = new HotelChatRoomUser();
                        chru.setRoomId(chatRId);
                        chru.setUserId(user_id);
                        chru.setDateAdded(new Date(date_added));
                        chru.hotelId = hotelId;
                        if (privateKey != null && !privateKey.isEmpty() && !privateKey.equals("null")) {
                            chru.setRoomPrivateKey(privateKey);
                        }
                        return chru;
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            return chru;
        }
    }

    // Reads the first matching row; the primary key allows at most one. It returns null for an
    // unknown id or on error.
    public DataItem getChatRoomById(String chatRoomId) {
        synchronized (MONITOR) {
            DataItem item = null;
            Cursor c = null;
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                String sql = "SELECT * FROM " + TABLE_CHAT_ROOM +
                        " WHERE " + CHAT_ROOM_ID + " = ?";
                c = _db.rawQuery(sql, new String[]{String.valueOf(chatRoomId)});
                if (c != null && c.getCount() > 0) {
                    if (c.moveToNext()) {
                        String id = c.getString(0);
                        String name = c.getString(1);
                        String customName = c.getString(2);
                        String general = c.getString(3);
                        long createdAt = c.getLong(4);
                        String ownerId = c.getString(5);
                        String hotelId = c.getString(6);
                        String sent = c.getString(7);
                        String roomPublicKey = c.getString(8);
                        item = new DataItem();
                        item.id = id;
                        item.subtitle = name;
                        item.address = customName;
                        item.name = general;
                        item.timestamp = createdAt;
                        item.imageUrl = ownerId;
                        item.address2 = hotelId;
                        item.description = sent;
                        item.extra = roomPublicKey;
                        return item;
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            return item;
        }
    }

    // Inserts the room if it is new. Otherwise only the name and public key are refreshed, and
    // only when the incoming value is non-null and differs. Other columns of an existing room are
    // not touched. There is no catch, so SQLException reaches the caller.
    public void insertChatRoomIfNotExistOrChangeNameAndPublicKey(final DataItem room) {
        synchronized (MONITOR) {
            Cursor c = null;
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                String sql = "SELECT " + CHAT_ROOM_NAME + ", " + CHAT_ROOM_PUBLIC_KEY + " FROM " +
                        TABLE_CHAT_ROOM +
                        " WHERE " + CHAT_ROOM_ID + " = ?";
                c = _db.rawQuery(sql, new String[]{String.valueOf(room.id)});
                if (c == null || c.getCount() == 0) {
                    insertChatRoom(room.id,
                            room.subtitle,
                            room.address,
                            room.name,
                            room.timestamp,
                            room.imageUrl,
                            room.address2,
                            room.description,
                            room.extra);
                } else {
                    if (c.getCount() == 1) {
                        if (c.moveToFirst()) {
                            String oldChatRoomName = c.getString(0);
                            // Example: stored name null and incoming "Bar" means update. Stored
                            // "Bar" and incoming null means no change. The sent argument is null,
                            // so the room's sent flag is kept.
                            if (oldChatRoomName == null && room.subtitle != null ||
                                    room.subtitle != null && !oldChatRoomName.equals(room.subtitle)) {
                                changeChatRoomName(room.id, room.subtitle, null);
                            }
                            String oldChatRoomPublicKey = c.getString(1);
                            if (oldChatRoomPublicKey == null && room.extra != null ||
                                    room.extra != null && !oldChatRoomPublicKey.equals(room.extra)) {
                                changeChatRoomPublicKey(room.id, room.extra, null);
                            }
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // Returns 1 when it inserted the room, 0 when the room already existed or an error occurred.
    // For each user id, the chatRoomPublicKey bytes are sealed with that user's stored public key
    // and kept, Base64 encoded, as the member's key with sent 'false'.
    public int insertChatRoomByMyOwn(final DataItem room,
                                     HashSet<String> idsOfUsersToAddToChatRoom,
                                     String chatRoomPublicKey) {
        synchronized (MONITOR) {
            Cursor c = null;
            boolean thereWasInsertion = false;
            LazySodiumAndroid lazySodium = AGApplication.lazySodium;
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                String sql = "SELECT * FROM " +
                        TABLE_CHAT_ROOM +
                        " WHERE " + CHAT_ROOM_ID + " = ?";
                c = _db.rawQuery(sql, new String[]{String.valueOf(room.id)});
                if (c == null || c.getCount() == 0) {
                    insertChatRoom(room.id,
                            room.subtitle,
                            room.address,
                            room.name,
                            room.timestamp,
                            room.imageUrl,
                            room.address2,
                            room.description,
                            room.extra);
                    if (idsOfUsersToAddToChatRoom != null) {
                        // The room key is sealed with each member's public key
                        for (String user_id : idsOfUsersToAddToChatRoom) {
                            ChatEntry user = getChatUserById(user_id);
                            // The member's public key is the Base64 text stored in
                            // ChatEntry.description. An unknown user makes user null, and the call
                            // throws.
                            byte[] user_public_key = Base64.decode(user.description, Base64.NO_WRAP);
                            byte[] chat_room_public_key = Base64.decode(chatRoomPublicKey, Base64.NO_WRAP);

                            // a sealed box is 48 bytes longer than its message
                            byte[] encrypted_chat_room_public_key = new byte[
                                    chat_room_public_key.length + 48];

                            // For example, a 32-byte input gives an 80-byte sealed box. If sealing
                            // returns false, assertTrue throws AssertionError, which the Error
                            // branch below logs.
                            Assert.assertTrue(lazySodium.cryptoBoxSeal(encrypted_chat_room_public_key,
                                    chat_room_public_key, chat_room_public_key.length,
                                    user_public_key));

                            String encrypted_chat_room_public_key_base64 =
                                    Base64.encodeToString(encrypted_chat_room_public_key, Base64.NO_WRAP);

                            insertChatRoomUserIfNotExist(room.id,
                                    user_id, room.address2, room.timestamp,
                                    "false", encrypted_chat_room_public_key_base64);
                        }
                    }
                    // No transaction wraps these writes. A failure partway keeps the room row and
                    // the members already added, yet the method returns 0.
                    thereWasInsertion = true;
                }
            } catch (Exception ex) {
                Logger2.logException(TAG, "Exception!!!", ex);
            } catch (Error er) {
                Logger2.logException(TAG, "Exception!!!", er);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return thereWasInsertion ? 1 : 0;
        }
    }

    // Finds rooms with exactly one membership row and deletes those whose general flag is 'false',
    // together with their messages and memberships. Rooms without any membership row are absent
    // from the grouped query and are never touched.
    public void cleanWrongRooms() {
        synchronized (MONITOR) {
            HashSet<String> wrong_rooms = new HashSet<>();
            Cursor cursor = null;
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                cursor = _db.rawQuery("SELECT chatroom_id, COUNT(user_id) FROM chatroom_user GROUP BY chatroom_id",
                        null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String rid = cursor.getString(0);
                        int nbr = cursor.getInt(1);
                        if (nbr == 1) {
                            wrong_rooms.add(rid);
                        }
                    }
                }
            } catch (Exception ex) {
                Logger2.logException(TAG, "Exception!!!", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Non-general rooms with a single member are removed with their messages
            for (String rid : wrong_rooms) {
                try {
                    // A room id found in memberships but missing from chatroom makes
                    // getChatRoomById return null. The NPE is logged and only that room is
                    // skipped.
                    if (getChatRoomById(rid).name.equals("false")) {
                        // Deletion order runs from children to parent: messages, then memberships,
                        // then the room. That order keeps the rows valid if SQLite is enforcing
                        // the foreign keys.
                        _db.delete(TABLE_MESSAGE, MESSAGE_CHAT_ROOM_ID + " = ?",
                                new String[]{String.valueOf(rid)});
                        _db.delete(TABLE_CHAT_ROOM_USER, CHAT_ROOM_USER_CHAT_ROOM_ID + " = ?",
                                new String[]{String.valueOf(rid)});
                        _db.delete(TABLE_CHAT_ROOM, CHAT_ROOM_ID + " = ?",
                                new String[]{String.valueOf(rid)});
                    }
                } catch (Exception ex) {
                    Logger2.logException(TAG, "Exception!!!", ex);
                }
            }
        }
    }

    @SuppressLint("Recycle")
    public HashMap<String, Long> getLatestMessageDateCreatedGroupByHotels() {
        synchronized (MONITOR) {
            HashMap<String, Long> result = new HashMap<>();
            Cursor cursor = null;
            try {
                Map<String, Long> tmp = new HashMap<>();
                HashSet<String> known_hotels = getHotelIds();
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                cursor = _db.rawQuery("SELECT hotel_id, MAX(datereceivedlocal)" + " FROM message " +
                        "GROUP BY hotel_id", null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        tmp.put(cursor.getString(0), cursor.getLong(1));
                    }
                }
                for (String h : known_hotels) {
                    // tmp.get is called twice. The ternary turns a missing entry into 0L rather
                    // than storing null.
                    result.put(h, tmp.get(h) == null ? 0L : tmp.get(h));
                }
            } catch (Exception ex) {
                Logger2.logException(TAG, "Exception!!!", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }
    }

    @SuppressLint("Recycle")
    private HashSet<String> getHotelIds() {
        HashSet<String> result = new HashSet<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = _db;
            if (db == null || !db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
            cursor = _db.rawQuery("SELECT hotel_id" + " FROM chatroom " +
                    "GROUP BY hotel_id", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(0));
                }
            }
        } catch (Exception ex) {
            Logger2.logException(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @SuppressLint("Recycle")
    public Long getLatestDateInMessagesByRoomId(String chatRoomId) {
        synchronized (MONITOR) {
            Long result = 0L;
            Cursor c = null;
            try {
                SQLiteDatabase db = _db;
                if (db == null || !db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                String sql = "SELECT MAX(" + MESSAGE_DATE_RECEIVED_LOCAL + ") FROM " +
                        TABLE_MESSAGE + " WHERE " + MESSAGE_SENT + " is NULL AND " +
                        MESSAGE_CHAT_ROOM_ID + " = ?";
                c = _db.rawQuery(sql, new String[]{String.valueOf(chatRoomId)});
                if (c != null && c.getCount() == 1) {
                    if (c.moveToFirst()) {
                        result = c.getLong(0);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, "Exception!!!", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }
}
