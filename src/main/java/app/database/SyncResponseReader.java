/*
 * Parses a JSON response into a WebResp using Gson with two custom deserializers, stores the
 * returned objects locally and, when sync is enabled, advances stored group stamps. parseResponse
 * builds the Gson instance. The WebResp deserializer picks a target type for each top-level key,
 * and the ObjBox deserializer reads each box field by field, choosing the payload class from the
 * box type through entityTypes. After putObjects stores the boxes, the sync step reads the sync
 * rows matching the requested groups, compares each box stamp with the stored one and writes back
 * newer stamps.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.Log;

import app.wifi.ApiSession;
import app.wifi.WiTicket;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.Business;
import com.cyrotia.model.Comment;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.Destination;
import com.cyrotia.model.Journal;
import com.cyrotia.model.NodeTree;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.SPoi;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.model.ads.AdsCampaign;
import com.cyrotia.model.ads.AdsNode;
import com.cyrotia.model.user.User;
import com.cyrotia.model.user.UserIdentification;
import com.cyrotia.mtg.model.misc.UserCoupon;
import com.cyrotia.mtg.model.misc.UserVotes;
import com.cyrotia.mtg.model.misc.WebMessage;
import com.cyrotia.mtg.model.misc.WebResp;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncResponseReader extends HttpJob{

    /**
     * Maps each payload class to the Gson type used to read an ObjBox payload; a box whose type
     * resolves to a class missing here gets no payload. It is filled once in the static block
     * below.
     */
    public static Map<Class, Type> entityTypes = new HashMap<>();
    static{
        entityTypes.put(User.class, new TypeToken<User>(){}.getType());
        entityTypes.put(SPoi.class, new TypeToken<SPoi>(){}.getType());
        entityTypes.put(Destination.class, new TypeToken<Destination>(){}.getType());
        entityTypes.put(Business.class, new TypeToken<Business>(){}.getType());
        entityTypes.put(Journal.class, new TypeToken<Journal>(){}.getType());
        entityTypes.put(Comment.class, new TypeToken<Comment>(){}.getType());
        entityTypes.put(Contact.class, new TypeToken<Contact>(){}.getType());
        entityTypes.put(NodeTree.class, new TypeToken<NodeTree>(){}.getType());
        entityTypes.put(UserVotes.class, new TypeToken<UserVotes>(){}.getType());
        entityTypes.put(WiTicket.class, new TypeToken<WiTicket>(){}.getType());
        entityTypes.put(ApiSession.class, new TypeToken<ApiSession>(){}.getType());
        entityTypes.put(UserCoupon.class, new TypeToken<UserCoupon>(){}.getType());
        entityTypes.put(AdsCampaign.class, new TypeToken<AdsCampaign>(){}.getType());
        entityTypes.put(AdsNode.class, new TypeToken<AdsNode>(){}.getType());
        entityTypes.put(AdsAction.class, new TypeToken<AdsAction>(){}.getType());
    }

    /**
     * Fixed target types for the top-level WebResp keys dataBox, userIdentification, wiTicket,
     * user, ferr and messages; ferr is read as a map of name to WebMessage and messages as a list.
     */
    public static Type dataBoxType = new TypeToken<DataBox>(){}.getType();
    public static Type userIdentificationType = new TypeToken<UserIdentification>(){}.getType();
    public static Type wiTicketType = new TypeToken<WiTicket>(){}.getType();
    public static Type userType = new TypeToken<User>(){}.getType();
    public static Type errorMapType = new TypeToken<HashMap<String, WebMessage>>(){}.getType();
    public static Type messagesType = new TypeToken<ArrayList<WebMessage>>(){}.getType();

    /**
     * Off by default; parseResponse updates the sync table only when this is set to true.
     */
    public boolean syncEnabled = false;

    @Override
    public boolean parseResponse(RequestItem requestItem, InputStream is) {
        // A new Gson is built on each call from the shared builder, with the two deserializers
        // below registered so that WebResp and every nested ObjBox go through them; dates use a
        // day-only pattern.
        GsonBuilder gsonBuilder = ObjectDbHelper.createGsonBuilder();
        gsonBuilder.registerTypeAdapter(WebResp.class, new WebRespDeserializer());
        gsonBuilder.registerTypeAdapter(ObjBox.class, new ObjBoxDeserializer());
        gsonBuilder.setDateFormat("yyyy-MM-dd");
        Gson gson = gsonBuilder.create();

        WebResp webResp = gson.fromJson(new InputStreamReader(is), WebResp.class);
        requestItem.webResp = webResp;

        // The deserializer already stores dataBox as a DataBox, so the cast holds; when the key is
        // absent the field is null and nothing is stored or synced.
        requestItem.dataBox = (DataBox) webResp.get("dataBox");

        if (requestItem.dataBox != null) {
            // Objects are stored before any sync bookkeeping, so they are saved even when
            // syncEnabled is false.
            ObjectDbHelper.instance.putObjects(requestItem.dataBox.getObjects(), false);


            if (syncEnabled) {

                SQLiteOpenHelper dbHelper = ObjectDbHelper.instance;
                DataBox objResponse = requestItem.dataBox;

                // The stamp update needs both the echoed request and at least one returned object;
                // otherwise only the store above happens.
                if (objResponse != null && objResponse.getObjRequest() != null
                        && objResponse.getObjects() != null && objResponse.getObjects().size() != 0) {
                    ObjRq objRequestIn = objResponse.getObjRequest();

                    if (objRequestIn.getGroups() != null && objRequestIn.getGroups().size() != 0
                            && objRequestIn.getCmd() != null) {
                        // -- Read the stored stamps of the requested groups
                        String querySync = "SELECT * FROM sync WHERE (";
                        // Builds one OR clause per requested group and adds oid only when the
                        // group has a non-empty id. Example: group A with id "7" and group B
                        // without an id give (( ogroup=? and oid=?) or ( ogroup=? )) with args A,
                        // 7, B, all bound as parameters.
                        List<String> queryArgs = new ArrayList<>();
                        int objsQuantity = 0;

                        for (ObjGr gr : objRequestIn.getGroups()) {
                            // objsQuantity counts the groups handled so far; it puts " or "
                            // between clauses but not before the first.
                            if (objsQuantity > 0) querySync += " or ";
                            querySync += "( ogroup=? ";
                            queryArgs.add(String.valueOf(gr.getGroup()));
                            if (gr.getId() != null && gr.getId().length() != 0) {
                                querySync += "and oid=?";
                                queryArgs.add(gr.getId());
                            }
                            querySync += ")";
                            objsQuantity++;
                        }

                        querySync += ")";

                        SQLiteDatabase sqldb = dbHelper.getReadableDatabase();
                        Cursor syncTab = sqldb.rawQuery(querySync, queryArgs.toArray(new String[0]));

                        HashMap<String, RequestInfo> mapSync = new HashMap<>();

                        while (syncTab.moveToNext()) {
                            RequestInfo info = new RequestInfo();
                            ObjectDbHelper.readGroupRow(syncTab, info);
                            // Rows are indexed as key:value, with a null value written as empty,
                            // the same form the box loop builds below; a later row with an equal
                            // key replaces an earlier one.
                            mapSync.put(info.key + ":" + (info.value == null ? "" : info.value), info);
                        }
                        syncTab.close();


                        // -- Update sync table

                        HashMap<RequestInfo, String> groupsStampToUpdate = new HashMap<>();

                        for (ObjBox box : objResponse.getObjects()) {
                            // Boxes with a stamp of 0 or less are skipped.
                            if (box.getStamp() > 0) {
                                // PRV and CMN boxes always use the group name alone, giving
                                // "PRV:", while other groups append their groupId, so group G with
                                // groupId 42 gives "G:42"; a box with no groupId also gets the
                                // bare form.
                                String key = box.getGroup().name() + ":";
                                if (box.getGroupId() != null && (box.getGroup() != ObjGr.GROUP.PRV && box.getGroup() != ObjGr.GROUP.CMN)) {
                                    key += box.getGroupId();
                                }

                                RequestInfo info = mapSync.get(key);

                                // A box whose key has no matching sync row is ignored, so only
                                // groups already present in the sync table are advanced.
                                if (info != null) {
                                    // The stored stamp only moves forward: with a stored 100,
                                    // boxes stamped 150 and then 120 leave 150, since 120 is not
                                    // newer.
                                    if (info.timestamp == 0 || info.timestamp < box.getStamp()) {
                                        info.timestamp = box.getStamp();
                                        // The map serves as a set of rows to write; its value is
                                        // unused, and the stamp to write is the one held in info
                                        // itself.
                                        groupsStampToUpdate.put(info, "");
                                    }
                                }
                            }
                        }

                        if (groupsStampToUpdate.size() > 0) {
                            dbHelper.getWritableDatabase();

                            for (RequestInfo info : groupsStampToUpdate.keySet()) {
                                // Each changed row is written back with its new stamp and status
                                // 2, matched by group and id, with a null id written as empty as
                                // in the lookup key.
                                querySync = "update sync set stamp=" + info.timestamp + ", status=" + 2 + " where ogroup=? and oid=?";
                                sqldb.execSQL(querySync, new String[]{info.key, info.value == null ? "" : info.value});
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Reads the top-level response object key by key into a WebResp. Known keys get the fixed
     * types above, and any other key uses the value type that Gson's map helper resolves from the
     * requested type.
     */
    private  class WebRespDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            // actualTypeArguments holds the key and value types; only the value type, at index 1,
            // is used, and only for unknown keys.
            Type[] actualTypeArguments = $Gson$Types.getMapKeyAndValueTypes(type, $Gson$Types.getRawType(type));
            JsonObject jsonObject = json.getAsJsonObject() ;

            WebResp webResp = new WebResp();
            for (  java.util.Map.Entry<String,JsonElement> entry :jsonObject.entrySet()) {
                logDebug("WRP :" + entry.getKey() );
                Object value = null;

                if (entry.getKey().equals("dataBox")){
                    value = context.deserialize(entry.getValue(), dataBoxType);
                }else
                if (entry.getKey().equals("userIdentification")){
                    value = context.deserialize(entry.getValue(), userIdentificationType);
                }else
                if (entry.getKey().equals("wiTicket")){
                    value = context.deserialize(entry.getValue(), wiTicketType);
                }else
                if (entry.getKey().equals("user")){
                    value = context.deserialize(entry.getValue(), userType);
                }else
                if (entry.getKey().equals("ferr")){
                    value = context.deserialize(entry.getValue(), errorMapType);
                }else
                if (entry.getKey().equals("messages")){
                    value = context.deserialize(entry.getValue(), messagesType);
                }else{
                    value = context.deserialize(entry.getValue(), actualTypeArguments[1]);
                }

                // Every key is kept, including unknown ones, with a null value when the JSON value
                // is null.
                webResp.put(entry.getKey(), value);
            }

            return webResp;
        }
    }

    /**
     * Reads one ObjBox field by field rather than through Gson's reflection, so the payload can be
     * typed from the box type; unknown keys are ignored.
     */
    private class ObjBoxDeserializer implements JsonDeserializer {

        private Map<String, Type> objBoxDeclaredType = new HashMap<>();

        /**
         * Gson types for the box fields, built once per deserializer instance and reused for every
         * box in the response.
         */
        private Type stringType = new TypeToken<String>(){}.getType();
        private Type cmdType = new TypeToken<ObjRq.CMD>(){}.getType();
        private Type journalType = new TypeToken<Journal>(){}.getType();
        private Type commentType = new TypeToken<Comment>(){}.getType();
        private Type userVotesType = new TypeToken<UserVotes>(){}.getType();
        private Type groupType = new TypeToken<ObjGr.GROUP>(){}.getType();


        @Override
        public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {

            ObjBox objBox = new ObjBox();

            Map.Entry<String,JsonElement> pldo = null;

            JsonObject jsonObject = json.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                String key = entry.getKey();
                // Each field is parsed in its own try, so a malformed field is logged and left
                // unset while the remaining fields are still read.
                try {
                    if (key.equals("stamp")) {
                        objBox.setStamp((Long) context.deserialize(entry.getValue(), long.class));
                    } else if (key.equals("id")) {
                        objBox.setId((String) context.deserialize(entry.getValue(), stringType));
                        logDebug("OBX : id : " + (String) context.deserialize(entry.getValue(), stringType));
                    } else if (key.equals("extId")) {
                        objBox.setExtId((String) context.deserialize(entry.getValue(), stringType));
                    } else if (key.equals("type")) {
                        objBox.setType((String) context.deserialize(entry.getValue(), stringType));
                        logDebug("OBX : type : " + (String) context.deserialize(entry.getValue(), stringType));
                    } else if (key.equals("status")) {
                        objBox.setStatus((Integer) context.deserialize(entry.getValue(), int.class));
                    } else if (key.equals("error")) {
                        objBox.setError((String) context.deserialize(entry.getValue(), stringType));
                    } else if (key.equals("cmd")) {
                        objBox.setCmd((ObjRq.CMD) context.deserialize(entry.getValue(), cmdType));
                    } else if (key.equals("prnType")) {
                        objBox.setPrnType((String) context.deserialize(entry.getValue(), stringType));
                    } else if (key.equals("prnId")) {
                        objBox.setPrnId((String) context.deserialize(entry.getValue(), stringType));
                    } else if (key.equals("journal")) {
                        objBox.setJournal((Journal) context.deserialize(entry.getValue(), journalType));
                    } else if (key.equals("comment")) {
                        objBox.setComment((Comment) context.deserialize(entry.getValue(), commentType));
                    } else if (key.equals("userVotes")) {
                        objBox.setUserVotes((UserVotes) context.deserialize(entry.getValue(), userVotesType));
                    } else if (key.equals("group")) {
                        objBox.setGroup((ObjGr.GROUP) context.deserialize(entry.getValue(), groupType));
                    } else if (key.equals("groupId")) {
                        objBox.setGroupId((String) context.deserialize(entry.getValue(), stringType));
                    } else if (key.equals("payload")) {
                        // The payload is only remembered here because the type key may come after
                        // it in the object; it is parsed after the loop.
                        pldo = entry;
                    }
                } catch (Exception e) {
                    logDebug(e.getMessage());
                    e.printStackTrace();
                }
            }

            // The payload type depends on the box type, so it is read last
            if (pldo != null) {
                if (objBox.getType() != null) {
                    // No payload is set when the box has no type, when classByType yields no
                    // class, or when the class is not registered in entityTypes; for example, a
                    // type that maps to User is read with the User type token.
                    Class cls = ObjBox.classByType(objBox.getType());
                    Type pldType = entityTypes.get(cls);
                    if ( cls != null && pldType != null) {
                        // Unlike the fields above, a failure here is not caught and propagates out
                        // of the deserializer.
                        Object pld = context.deserialize(pldo.getValue(), pldType);
                        objBox.setPayload(pld);
                    }
                }
            }

            return objBox;
        }
    }

    /**
     * All debug output goes to the TskObjects log tag.
     */
    private void logDebug(String msg){
        Log.d("TskObjects", msg);
    }

    public SyncResponseReader(Handler handler, int jobType) {
        super(handler, jobType);
    }
}
