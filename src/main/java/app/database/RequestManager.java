package app.database;

import android.os.Handler;
import android.util.Log;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.data.Rcond;
import com.cyrotia.model.data.Rlist;
import com.cyrotia.mtg.model.misc.Language;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Builds HttpJobs and runs them one after another on the service thread; every job reports to its
 * handler (message what = the caller's id, obj = the RequestItem).
 */
public class RequestManager {

    public static final String DS_URL = "https://tours.example/rest/ds/upd";
    public static final String TIME_URL = "https://tours.example/rest/site/time";

    /** Where a requested object is taken from. */
    public enum DataSource {LOCAL, REMOTE, LOC_REM}

    public static final ServiceState service = new ServiceState();

    public static void logDebug(String msg) {
        Log.d("RequestManager", msg);
    }

    public static HttpJob createJob(Handler handler, String url, HttpWorker.HttpMethod method, boolean tokenProtected, Object postData, int what) {
        HttpJob job = new SyncResponseReader(handler, what);
        job.method = method;
        if (tokenProtected) {
            job.token = HotelInfoPreferences.getToken();
        }
        RequestItem item = new RequestItem();
        item.url = url;
        item.postData = postData;
        job.getRequests().add(item);
        return job;
    }

    /**
     * A /rest/ds request: one ObjRq with a group for each id given (USR user, DST destination,
     * HTL hotel, PRV the destination's providers). With withStamps the groups carry the stamps of
     * the sync table, so only newer objects come back.
     */
    public static SyncResponseReader createObjJob(Handler handler, ObjRq.CMD cmd, int what, String userId, String destinationId,
                                                  String hotelId, String providersDestinationId, boolean withStamps) {
        ObjRq objRequest = new ObjRq();
        objRequest.setCmd(cmd);
        objRequest.setLang(Language.valueOf(Locale.getDefault().getLanguage()));
        objRequest.setGroups(new ArrayList<ObjGr>());
        addGroup(objRequest, ObjGr.GROUP.USR, userId, withStamps);
        addGroup(objRequest, ObjGr.GROUP.DST, destinationId, withStamps);
        addGroup(objRequest, ObjGr.GROUP.HTL, hotelId, withStamps);
        addGroup(objRequest, ObjGr.GROUP.PRV, providersDestinationId, withStamps);

        SyncResponseReader job = (SyncResponseReader) createJob(handler, DS_URL, HttpWorker.HttpMethod.POST, true, objRequest, what);
        job.getRequests().get(0).objRequest = objRequest;
        return job;
    }

    private static void addGroup(ObjRq objRequest, ObjGr.GROUP group, String id, boolean withStamps) {
        if (id == null) return;
        ObjGr gr = new ObjGr();
        gr.setGroup(group);
        gr.setId(id);
        if (withStamps) {
            Cursor rs = ObjectDbHelper.instance.getReadableDatabase().rawQuery(
                    "SELECT * FROM sync WHERE ogroup=? AND oid=?", new String[]{group.name(), id});
            RequestInfo info = new RequestInfo();
            if (rs.moveToNext()) {
                ObjectDbHelper.readGroupRow(rs, info);
                gr.setStamp(info.timestamp);
            } else {
                ObjectDbHelper.instance.insertSyncRecord(group.name(), id, 1);
            }
            rs.close();
        }
        objRequest.getGroups().add(gr);
    }

    /**
     * Pulls the user's journals; the reply's box holds them. The journals kept here (the
     * planning screen stores them with stamp 0) go with it as pushes, and those deleted here as
     * deletions, so the server holds what the screen shows.
     */
    public static void request(Handler handler, int what, String destinationId) {
        SyncResponseReader job = createObjJob(handler, ObjRq.CMD.pull, what, HotelInfoPreferences.getUserId(), null, null, null, false);
        ObjGr gr = ((ObjRq) job.getRequests().get(0).objRequest).getGroups().get(0);
        Rcond type = new Rcond();
        type.setName("type");
        type.setType(Rcond.OPERATIONS.eq);
        type.setValues(new ArrayList<>(Arrays.asList("Journal")));
        Rcond destination = new Rcond();
        destination.setName("destinationId");
        destination.setType(Rcond.OPERATIONS.eq);
        destination.setValues(new ArrayList<>(Arrays.asList(destinationId)));
        Rcond filter = new Rcond();
        filter.setType(Rcond.OPERATIONS.and);
        filter.setConds(new ArrayList<>(Arrays.asList(type, destination)));
        Rlist rl = new Rlist();
        rl.setFilter(filter);
        gr.setRlist(rl);
        DataBox box = new DataBox();
        box.setObjRequest((ObjRq) job.getRequests().get(0).objRequest);
        ObjectDbHelper.instance.loadDataBoxObjects(box);
        List<ObjBox> changes = box.getObjects() == null ? new ArrayList<ObjBox>() : box.getObjects();
        for (ObjBox o : changes) o.setCmd(ObjRq.CMD.push);
        // journals deleted here (DeleteJournalListener marks them status 3) go as deletions
        Cursor rs = ObjectDbHelper.instance.getReadableDatabase().rawQuery(
                "SELECT * FROM objwatch WHERE type=? AND status=3", new String[]{"Journal"});
        while (rs.moveToNext()) {
            ObjBox o = new ObjBox();
            ObjectDbHelper.readObjBoxRow(rs, o);
            o.setCmd(ObjRq.CMD.del);
            changes.add(o);
        }
        rs.close();
        box.setObjects(changes);
        job.getRequests().get(0).postData = box;
        submit(job);
    }

    /** A plain GET of the server time; a reply that parses as a positive long means the WAN works. */
    public static RequestItem createRequest(Handler handler, int what) {
        RawBodyReader job = new RawBodyReader(handler, what);
        job.method = HttpWorker.HttpMethod.GET;
        RequestItem item = new RequestItem();
        item.url = TIME_URL;
        item.job = job;
        job.getRequests().add(item);
        return item;
    }

    public static void send(RequestItem item) {
        submit(item.job);
    }

    /** A request that holds an ObjRq and no body of its own sends the ObjRq. */
    public static void submit(HttpJob job) {
        for (RequestItem item : job.getRequests()) {
            if (item.postData == null && item.objRequest != null) {
                item.postData = item.objRequest;
            }
        }
        service.executor.execute(new HttpWorker(job));
    }

    /** The payload of the first box of the given type, or null. */
    public static <T> T getObjectFromBox(DataBox box, Class<T> cls) {
        if (box == null || box.getObjects() == null) return null;
        for (ObjBox o : box.getObjects()) {
            if (cls.getSimpleName().equals(o.getType())) {
                return ObjBox.getPayload(o);
            }
        }
        return null;
    }
}
