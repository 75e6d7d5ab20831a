/*
 * Builds a data-management screen whose buttons queue network jobs through RequestManager and
 * whose replies come back on syncHandler. The pull, push and clone buttons share one listener,
 * which builds an object-sync job tagged UPDATEALL and picks the command from the clicked button's
 * id. Another button posts a local database file as an octet-stream attachment under the DBTOSRV
 * tag. Each reply is a Message whose what carries the SyncRequest id and whose obj is a
 * RequestItem, and the handler only logs it. The two tab buttons only log their ids.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.ObjRq;

import app.ui.handlers.NotebookAdapter;
import app.database.Attachment;
import app.database.HttpJob;
import app.database.HttpWorker;
import app.database.RequestItem;
import app.database.RequestManager;
import app.database.SyncResponseReader;
import app.prefs.AppPreferences;

import java.io.File;
import java.util.ArrayList;

/**
 * Manage data activity.
 */
public class ManageData extends AGActionBarActivity {



    public static final int DEFAULT_CODE = 0;
    /**
     * Created on the main looper at the end of onCreate and handed to every job as its reply
     * target.
     */
    public android.os.Handler syncHandler;


    /** type of an action */
    public enum SyncRequest {
        /**
         * These ids go in with each job and come back as message.what in syncHandler. They must stay
         * distinct.
         */
        UPDATEALL (1),
        DBTOSRV (2),;

        SyncRequest(int inId){
            id = inId;
        }
        public final int id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_data);

        View.OnClickListener oclBtnOk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ManageData", "SWT : " + v.getId());
                Log.d("ManageData", "refresh()");
            }
        };

        View.OnClickListener oclActions = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ManageData", "dmj_bt_updateall");

                // The value passed as the server URL argument is read from
                // HotelInfoPreferences.getUserId(), and the destination id (or empty) is passed in
                // two argument positions.
                final String serverUrl = HotelInfoPreferences.getUserId();
                final String currentHotelUrl = AppPreferences.instance.getDestinationIdOrEmpty();
                final String currentHotelId = AppPreferences.instance.getHotelId();
                // The clone and push buttons map to their own commands; any other view using this
                // listener, the pull button here, gets pull.
                final ObjRq.CMD cmd = v.getId() == R.id.dmj_bt_clone ? ObjRq.CMD.clone
                        : v.getId() == R.id.dmj_bt_push ? ObjRq.CMD.push
                        : ObjRq.CMD.pull;

                // syncHandler is read when the button is clicked, not when the listener is built. It
                // is assigned later in onCreate, before any click can happen.
                final SyncResponseReader jobUpdateAll = RequestManager.createObjJob(syncHandler, cmd, SyncRequest.UPDATEALL.id, serverUrl, currentHotelUrl, currentHotelId, currentHotelUrl, true);
                // Set before submit so the queued job already carries the flag.
                jobUpdateAll.syncEnabled = true;
                RequestManager.submit(jobUpdateAll);
            }
        };

        Button btnTabPacks = (Button) findViewById(R.id.dmj_tab_packs);
        Button btnTabTools = (Button) findViewById(R.id.dmj_tab_tools);
        btnTabPacks .setOnClickListener(oclBtnOk);
        btnTabTools.setOnClickListener(oclBtnOk);

        Button btnBttPull = (Button) findViewById(R.id.dmj_bt_pull);
        btnBttPull.setOnClickListener(oclActions);

        Button btnBttPush = (Button) findViewById(R.id.dmj_bt_push);
        btnBttPush.setOnClickListener(oclActions);

        Button btnBttClone = (Button) findViewById(R.id.dmj_bt_clone);
        btnBttClone.setOnClickListener(oclActions);

        Button oclDbTest = (Button) findViewById(R.id.dmj_bt_sqldbsend);
        oclDbTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ManageData", "testBtt : " +v.getId());
                // A new DataBox serves as the job's data; the database file travels as an
                // attachment below.
                final DataBox dbData = new DataBox();

                // The DBTOSRV id is what lets syncHandler tell this reply apart from an UPDATEALL
                // one.
                final HttpJob jobUpdateAll=RequestManager.createJob(syncHandler, "https://tours-server.example/rest/ds/putbindata/skip/keep", HttpWorker.HttpMethod.POST, true, dbData, SyncRequest.DBTOSRV.id);

                jobUpdateAll.contentType = "application/octet-stream";
                // The path follows the app's data directory, for example
                // <dataDir>/databases/TGDB_test.db.
                final String DB_PATH = AGApplication.instance.getApplicationInfo().dataDir + "/databases/";
                Log.d("ManageData", "DB_PATH : " +DB_PATH);
                final File db = new File(DB_PATH + "TGDB_test.db");
                Log.d("ManageData", "DB : " + (db.exists() ? " yes : " + db.length() : "no"));
                // When the file is missing the job is still submitted, just without an attachment.
                if(db.exists()){
                    ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                    final Attachment attachment = new Attachment();
                    attachment.name = db.getName();
                    attachment.attachment=db;
                    attachments.add(attachment);
                    // The attachment goes on the job's first request, so createJob must produce at
                    // least one.
                    jobUpdateAll.getRequests().get(0).attachments=attachments;
                }
                RequestManager.submit(jobUpdateAll);
            }
        });


         NotebookAdapter na=new NotebookAdapter(this);

        // Built on the main looper so handleMessage runs on the UI thread whatever thread the
        // worker posts from.
        syncHandler=new android.os.Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message message) {
                Log.d("ManageData", "handleMessage " + message.what + " , " + message.arg1);
                // Replies with no RequestItem are dropped before the what id is checked.
                final RequestItem ri = (RequestItem) message.obj;
                if (ri == null) return;
                // Only the two SyncRequest ids are recognised; any other what value is ignored
                // after the null check.
                if (message.what == SyncRequest.DBTOSRV.id) {
                    if(ri == null || ri.dataBox == null) return;
                    Log.d("ManageData", " DBTOSRV ");
                } else if (message.what == SyncRequest.UPDATEALL.id) {
                    if(ri == null || ri.dataBox == null) return;
                    Log.d("ManageData", " UPDATEALL  ");
                }
            }
        };

    }


}
