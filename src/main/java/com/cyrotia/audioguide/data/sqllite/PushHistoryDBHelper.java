/*
 * Opens a database named pushhistorydb.sqlite in the app storage directory at schema version 1.
 * Its create and upgrade hooks do nothing, so any tables in it must come from elsewhere.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


import java.io.File;

import app.settings.AppState;

public class PushHistoryDBHelper extends SQLiteOpenHelper
{
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "pushhistorydb";
    /**
     * Evaluated once, when the class is loaded, so a storage path that changes later is not picked
     * up.
     */
    private static final String PATH = AppState.getStoragePath() + File.separator;
    private static final String DATABASE_FULL_NAME = PATH + DATABASE_NAME + ".sqlite";

    public PushHistoryDBHelper(Context context) {
        super(context, DATABASE_FULL_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
