/*
 * Defines and opens the chat SQLite database, which holds hotels, users, chat rooms, room
 * membership and messages, in chatdb.sqlite under the app storage path. onCreate builds the
 * version 2 schema. onUpgrade gives a version 1 file the same user columns, and onConfigure turns
 * on foreign key checks for every connection.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.settings.AppState;

import java.io.File;

public class ChatDBHelper extends SQLiteOpenHelper {

  private static final int DATABASE_VERSION = 2;
  /**
   * Computed once when the class loads, so a later change of the storage path does not move the
   * database.
   */
  private static final String PATH = AppState.getStoragePath() + File.separator;
  private static final String DATABASE_NAME = "chatdb";
  /**
   * first_name, last_name and company are the columns onUpgrade adds to version 1 files, so both
   * paths end with the same user table.
   */
  private static final String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS user (id VARCHAR primary key, nickname VARCHAR, customnickname VARCHAR, datecreated Long, me VARCHAR, public_key VARCHAR,  sent VARCHAR, first_name VARCHAR, last_name VARCHAR, company VARCHAR);";
  private static final String CREATE_TABLE_MESSAGE = "CREATE TABLE IF NOT EXISTS message (id VARCHAR primary key, datecreated Long, datereceived Long, datereceivedlocal Long, content VARCHAR, type VARCHAR, duration VARCHAR,  chatroom_id VARCHAR, sender_id VARCHAR, hotel_id VARCHAR, sent VARCHAR, sent_media VARCHAR, read VARCHAR, decrypted VARCHAR,  FOREIGN KEY (sender_id) REFERENCES user (id),  FOREIGN KEY (chatroom_id) REFERENCES chatroom (id), FOREIGN KEY (hotel_id) REFERENCES chat_hotels (id));";
  private static final String CREATE_TABLE_CHAT_ROOM = "CREATE TABLE IF NOT EXISTS chatroom (id VARCHAR primary key, name VARCHAR, customname VARCHAR, general VARCHAR, datecreated Long,  owner_id VARCHAR, hotel_id VARCHAR, sent VARCHAR, public_key VARCHAR,  FOREIGN KEY (hotel_id) REFERENCES chat_hotels (id));";
  private static final String CREATE_TABLE_CHAT_ROOM_USER = "CREATE TABLE IF NOT EXISTS chatroom_user (chatroom_id VARCHAR, user_id VARCHAR, datetime Long, hotel_id VARCHAR, sent VARCHAR, private_chatroom_key VARCHAR,  FOREIGN KEY (chatroom_id) REFERENCES chatroom (id), FOREIGN KEY (user_id) REFERENCES user (id),  FOREIGN KEY (hotel_id) REFERENCES chat_hotels (id));";
  private static final String CREATE_TABLE_CHAT_HOTELS = "CREATE TABLE IF NOT EXISTS chat_hotels (id VARCHAR primary key, name VARCHAR, allowed VARCHAR, last_message Long);";
  private static final String TABLE_USER = "user";
  private static final String TABLE_MESSAGE = "message";
  private static final String TABLE_CHAT_ROOM = "chatroom";
  private static final String TABLE_CHAT_ROOM_USER = "chatroom_user";
  private static final String TABLE_CHAT_HOTELS = "chat_hotels";
  public static final String DATABASE_FULL_NAME = PATH + DATABASE_NAME + ".sqlite";

  public ChatDBHelper(Context context) {
    // The full path is passed as the name, so the file is opened at that location.
    super(context, DATABASE_FULL_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Tables are created parents first: chat_hotels and user before chatroom, and chatroom before
    // chatroom_user and message, matching their foreign keys.
    db.execSQL(CREATE_TABLE_CHAT_HOTELS);
    db.execSQL(CREATE_TABLE_USER);
    db.execSQL(CREATE_TABLE_CHAT_ROOM);
    db.execSQL(CREATE_TABLE_CHAT_ROOM_USER);
    db.execSQL(CREATE_TABLE_MESSAGE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Only the step from 1 to 2 is handled; any other pair of versions leaves the schema
    // unchanged.
    if (oldVersion == 1 && newVersion == 2) {
      db.execSQL("ALTER TABLE user ADD COLUMN first_name VARCHAR");
      db.execSQL("ALTER TABLE user ADD COLUMN last_name VARCHAR");
      db.execSQL("ALTER TABLE user ADD COLUMN company VARCHAR");
    }
  }

  @Override
  public void onConfigure(SQLiteDatabase db) {
    super.onConfigure(db);
    // SQLite leaves foreign key enforcement off by default; without this, a row whose sender_id,
    // chatroom_id, user_id or hotel_id has no parent row would not be rejected.
    db.setForeignKeyConstraintsEnabled(true);
  }
}
