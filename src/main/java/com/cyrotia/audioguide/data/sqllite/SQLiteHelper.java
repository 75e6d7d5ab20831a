/*
 * Stores records as id/JSON string pairs in SQLite tables, with one row per id. Each public static
 * method gets a connection, runs one statement, and logs any exception instead of rethrowing it.
 * Connections are kept per database name in a shared map and reopened when found closed. Every
 * table-scoped call goes through the two-argument lookup, which first creates the table if it is
 * absent, so reading a table that was never written returns an empty result instead of failing.
 * Writes replace any existing row with the same id, and Gson converts between objects and stored
 * JSON wherever a class or object is passed.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger2;

/*
 * SQLiteHelper
 */

public class SQLiteHelper
{

    private static final String TAG = "SQLiteHelper";
    /**
     * Shared by all callers and threads: one open SQLiteDatabase per database name, so repeated
     * calls reuse a connection instead of building a new helper each time.
     */
    private static final Map<String, SQLiteDatabase> databaseMap = new ConcurrentHashMap<String, SQLiteDatabase>();

    /**
     * Returns the cached connection, or opens and caches a new one when it is missing or closed;
     * it creates no table, which is why the table listing uses it. Returns null if opening throws,
     * because the exception is only logged.
     */
    private static SQLiteDatabase getValidDB(final String databaseName)
    {
        SQLiteDatabase db = null;
        try
        {
            if (databaseMap.containsKey(databaseName))
            {
                db = databaseMap.get(databaseName);
            }
            // A connection can stay in the map after being closed, so isOpen is checked as well as
            // presence.
            if (db == null || !db.isOpen())
            {
                db = new SQLiteDBHelper(AGApplication.instance, databaseName).getWritableDatabase();
                databaseMap.put(databaseName, db);
            }
        } catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        }
        return db;
    }

    /**
     * Same lookup as the one-argument form, then runs CREATE TABLE IF NOT EXISTS, so every caller
     * can rely on the table existing with an id primary key and a json column.
     */
    private static SQLiteDatabase getValidDB(final String databaseName, final String tableName)
    {
        SQLiteDatabase db = null;
        try
        {
            if (databaseMap.containsKey(databaseName))
            {
                db = databaseMap.get(databaseName);
            }
            if (db == null || !db.isOpen())
            {
                db = new SQLiteDBHelper(AGApplication.instance, databaseName).getWritableDatabase();
                databaseMap.put(databaseName, db);
            }
            // The create runs inside a transaction; the finally block ends it only while one is
            // open, so a failure before beginTransaction never reaches endTransaction.
            db.beginTransaction();
            // The table name is spliced into the statement text rather than bound, so it must be a
            // valid SQLite identifier; the same holds for every query below.
            final String nSql = "CREATE TABLE IF NOT EXISTS " + tableName + "(id VARCHAR primary key, json TEXT)";
            db.execSQL(nSql);
            db.setTransactionSuccessful();
        } catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if (db != null && db.inTransaction())
            {
                db.endTransaction();
            }
        }
        return db;
    }


    /**
     * Removes the whole table with DROP TABLE rather than deleting its rows. Because the lookup
     * creates the table first, the drop does not fail on a missing table, and the next
     * table-scoped call recreates it empty.
     */
    @SuppressLint("Recycle")
    public static void clearTable(final String databaseName, final String tableName)
    {
        final SQLiteDatabase db = getValidDB(databaseName, tableName);
        try
        {
            db.beginTransaction();
            db.execSQL("DROP TABLE "+tableName);
            db.setTransactionSuccessful();
        } catch (Exception e)

        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if (db != null && db.inTransaction())
            {
                db.endTransaction();
            }
        }
    }
    /**
     * Применить для получения списков контентных объектов из БД
     */
    public static Map<String, String> getAllItemsFromAnswerTable(final String databaseName, final String answerTable)
    {
        // Reads every row into a map from id to raw JSON text; an empty or newly created table, or
        // a failed query, yields an empty map.
        final Map<String, String> fullResultMap = new HashMap<>();
        final String selector = "SELECT id, json FROM " + answerTable;
        final SQLiteDatabase db = getValidDB(databaseName, answerTable);
        // The try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = db.rawQuery(selector, null))
        {
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    fullResultMap.put(cursor.getString(0), cursor.getString(1));
                }
            }
        } catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        }
        return fullResultMap;
    }public static Map<String, String> getAllItemsFromSkipTable(final String databaseName, final String skipTable)
    {
        // Same scan as the answer-table reader, applied to the given skip table.
        final Map<String, String> fullResultMap = new HashMap<>();
        final String selector = "SELECT id, json FROM " + skipTable;
        final SQLiteDatabase db = getValidDB(databaseName, skipTable);
        try (Cursor cursor = db.rawQuery(selector, null))
        {
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    fullResultMap.put(cursor.getString(0), cursor.getString(1));
                }
            }
        } catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        }
        return fullResultMap;
    }


    /**
     * Применить для получения списков контентных объектов из БД
     */
    public static Map<String, String> getAllItemsFromTable(final String databaseName, final String tableName)
    {
        // Because id is the primary key, each key arrives once, so the HashMap never overwrites an
        // entry during the loop.
        final Map<String, String> fullResultMap = new HashMap<>();
        final String selector = "SELECT id, json FROM " + tableName;
        final SQLiteDatabase db = getValidDB(databaseName, tableName);
        try (Cursor cursor = db.rawQuery(selector, null))
        {
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    fullResultMap.put(cursor.getString(0), cursor.getString(1));
                }
            }
        } catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        }
        return fullResultMap;
    }


    /**
     * Применить для получения списков контентных объектов из БД, сразу же преобразуя данные при помощи гуглджсона
     */
    public static <T> Map<String, T> getAllItemsFromTable(final String databaseName, final String tableName, final Class<T> jsonClass)
    {
        // Each row's JSON is parsed into jsonClass as it is read; if one row fails to parse, the
        // loop stops and the returned map holds only the rows read before it.
        final Gson gson = new Gson();
        final Map<String, T> fullResultMap = new HashMap<>();
        final String selector = "SELECT id,json FROM " + tableName;
        final SQLiteDatabase db = getValidDB(databaseName, tableName);
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery(selector, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    T t = gson.fromJson(cursor.getString(1), jsonClass);
                    fullResultMap.put(cursor.getString(0), t);
                }
            }
        } catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            // Closed by hand because the cursor is declared outside the try.
            if (cursor != null)
            {
                cursor.close();
            }

        }
        return fullResultMap;
    }

    /**
     * Применить, если требуется получить один конкретный объект из БД
     */
    public static <T> T getItemFromTable(final String databaseName, final String tableName, final Class<T> jsonClass, final String id)
    {
        // The id is bound as a query argument, so it needs no quoting.
        final String selector = "SELECT id,json FROM " + tableName + " WHERE id=?";
        final SQLiteDatabase db = getValidDB(databaseName, tableName);
        final Gson gson = new Gson();
        T t = null;
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery(selector, new String[]{id});
            String json = null;
            if (cursor != null && cursor.getCount() > 0)
            {
                // The loop keeps the last row's JSON; since id is the primary key, at most one row
                // matches. When nothing matches, json stays null and the method returns null.
                while (cursor.moveToNext())
                {
                    json = cursor.getString(1);
                }
            }
            if (json != null)
            {
                t = gson.fromJson(json, jsonClass);
            }
        } catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return t;
    }


    /**
     * Получить количество строк таблицы
     */
    public static int getRowCount(final String databaseName, final String tableName)
    {
        // Counts rows by fetching every id and taking cursor.getCount; a failed query leaves the
        // count at 0, the same result as an empty table.
        final String selector = "SELECT id FROM " + tableName;
        final SQLiteDatabase db = getValidDB(databaseName, tableName);
        int rowCount = 0;
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery(selector, null);
            if (cursor != null)
            {
                rowCount = cursor.getCount();
            }
        } catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return rowCount;
    }


    /**
     * Checks whether the skip table contains the given id
     */
    public static boolean isNodeInSkipTableExist(final String databaseName, final String tableName, final String viewId)
    {
        // Scans every row and compares ids in Java, returning true at the first equal id. For
        // example, rows "a" and "b" with viewId "b" return true on the second row, while an absent
        // id scans the whole table and returns false.
        final String selector = "SELECT id, json FROM " + tableName;
        final SQLiteDatabase db = getValidDB(databaseName, tableName);
        try (Cursor cursor = db.rawQuery(selector, null))
        {
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    String id = cursor.getString(0);
                    if(id.equals(viewId))return true;
                }
            }
        } catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        }
        return false;
    }

    /**
     * Lists table names in alphabetical order and skips android_metadata; it uses the one-argument
     * lookup, so the call creates no table.
     */
    public static List<String> listOfTableNames(final String databaseName)
    {
        final List<String> fullResultMap = new ArrayList<>();
        String selector = "SELECT name FROM sqlite_master WHERE type='table' AND name!='android_metadata' order by name";
        final SQLiteDatabase db = getValidDB(databaseName);
        try (Cursor cursor = db.rawQuery(selector, null))
        {
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    String name = cursor.getString(0);
                    fullResultMap.add(name);
                }
            }
        } catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        }
        return fullResultMap;
    }


    /**
     * Удалить объект из БД
     */
    public static void removeObjectFromTable(final String databaseName, final String tableName, final String id)
    {
        // Deletes the row whose id matches; an unknown id deletes nothing and raises no error.
        final SQLiteDatabase db = getValidDB(databaseName, tableName);
        try
        {
            db.beginTransaction();
            final String where = "id=?";
            db.delete(tableName, where, new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if (db != null && db.inTransaction())
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Upserts raw JSON under the given id: CONFLICT_REPLACE swaps out any row with the same
     * primary key, so saving id "x" twice leaves one row holding the second JSON.
     */
    public static void saveItemToAnswerTable(final String databaseName, final String answerTable, final String json, final String id)
    {
        final SQLiteDatabase db = getValidDB(databaseName, answerTable);
        try
        {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("json", json);
            db.insertWithOnConflict(answerTable, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            // Android's endTransaction commits only when setTransactionSuccessful was reached; if
            // the insert throws, the transaction ends without a commit and the table is unchanged.
            db.endTransaction();
        }
    }public static void saveItemToSkipTable(final String databaseName, final String skipTable, final String json, final String id)
    {
        // Same upsert as the answer-table writer, applied to the given skip table.
        final SQLiteDatabase db = getValidDB(databaseName, skipTable);
        try
        {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("json", json);
            db.insertWithOnConflict(skipTable, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            db.endTransaction();
        }
    }


    /**
     * Сохранить данные в БД
     */
    public static void saveItemToTable(final String databaseName, final String tableName, final Object object, final String id)
    {
        final SQLiteDatabase db = getValidDB(databaseName, tableName);
        final Gson gson = new Gson();
        // Serialization runs before the try, so a Gson exception reaches the caller instead of
        // being logged, and no transaction has started yet.
        final String json = gson.toJson(object);
        try
        {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("json", json);
            // Replacing on conflict makes this an insert-or-update keyed by id, matching the
            // single-row lookup in getItemFromTable.
            db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if (db != null && db.inTransaction())
            {
                db.endTransaction();
            }
        }
    }


    /**
     * Stores the given string as is, with no Gson step; to read it back through the class-typed
     * getters, it must match that class's JSON shape.
     */
    public static void saveItemToTable(final String databaseName, final String tableName, final String json, final String id)
    {
        final SQLiteDatabase db = getValidDB(databaseName, tableName);
        try
        {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("json", json);
            // Uses the same replace-on-conflict upsert as the object overload, so the two
            // overloads can write to the same table and overwrite each other's rows for an id.
            db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } catch (Exception e)
        {
            Logger2.error(TAG, "Exception!!!", e);
        } finally
        {
            if (db != null && db.inTransaction())
            {
                db.endTransaction();
            }
        }
    }
}
