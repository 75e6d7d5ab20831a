/*
 * Opens a version 1 SQLite file named myguidecommentsdb.sqlite under the app storage path and
 * creates no tables in it. The first creation of the file instead starts a background task that
 * asks the UserDb instance to push and pull user data once over REST.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import app.settings.AppState;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.UserDb;

import java.io.File;

import logging.Logger2;

public class CommentDBHelper extends SQLiteOpenHelper {

  private static final int DATABASE_VERSION = 1;
  private static final String PATH = AppState.instance.getStoragePath() + File.separator;
  private static final String DATABASE_NAME = "myguidecommentsdb";
  private static final String DATABASE_FULL_NAME = PATH + DATABASE_NAME + ".sqlite";

  private static final String TAG = "HotelInfoLoginActivity";

  /**
   * The constructor arguments are ignored; only doInBackground does work.
   */
  public class PullUserDataTask extends AsyncTask<Void, Void, Void> {

    public PullUserDataTask(Void params, Void progress, Void result) {
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Void doInBackground(Void... params) {
      try {
        Context context = AGApplication.appContext.getApplicationContext();
        // Does nothing when UserDb has no instance; exceptions are logged and the task still
        // returns null.
        if (UserDb.getInstance(context) != null) {
          UserDb.getInstance(context).tryOneShotPushPullViaRest();
        }
      } catch (Exception e) {
        Logger2.error(TAG, "Exception!!!", e);
      }

      return null;
    }

    @Override
    public void onProgressUpdate(Void... values) {
    }

    @Override
    public void onPostExecute(Void result) {
    }
  }


  /**
   * SQLiteOpenHelper calls this only when the database file does not yet exist, so the push and
   * pull runs once per new file.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {

    // Sending local user data to the server
    Context context = AGApplication.appContext.getApplicationContext();
    UserDb.getInstance(context);
    CommentDBHelper.PullUserDataTask task = new CommentDBHelper.PullUserDataTask(null, null, null);
    task.execute();
  }

  public CommentDBHelper(Context context) {
    super(context, DATABASE_FULL_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }
}
