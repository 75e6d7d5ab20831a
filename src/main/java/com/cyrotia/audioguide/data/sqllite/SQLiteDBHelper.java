/*
 * Opens an existing SQLite file at a caller-given path with version 1. Its create and upgrade
 * hooks do nothing, so it only gives access to tables already in the file.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDBHelper extends SQLiteOpenHelper
{
    private static final int DATABASE_VERSION = 1;
    public SQLiteDBHelper(Context context, String filePass)
    {
        super(context, filePass, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    /**
     * Sends downgrades to the empty onUpgrade. This lets a file with a higher stored version open
     * instead of hitting SQLiteOpenHelper's default downgrade exception.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        onUpgrade(db, oldVersion, newVersion);
    }
}
