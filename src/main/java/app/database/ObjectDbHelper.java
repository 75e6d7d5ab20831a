/*
 * Stores synced domain objects in a local SQLite database. Each object is saved as a JSON row in
 * objwatch under a ukey made by joining its type and id, and some types also get prm_/lst_ side
 * tables so SQL can reach fields inside the JSON. putObjects sorts incoming boxes into upserts,
 * stamp-only updates and deletions, writes objwatch in portions, then refreshes or removes
 * side-table rows per type; Journal handling can re-save affected journals through putObjectList,
 * which re-enters putObjects. Reads decode the stored JSON with Gson instances from a static
 * idle/busy pool, and each acquireGson is paired with releaseGson in a finally block. Callers must
 * set the static instance and application fields before use.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.media.Utils2;
import util.StampUtils;
import app.wifi.ApiSession;
import app.wifi.WiTicket;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.model.Business;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.Destination;
import com.cyrotia.model.Journal;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.SPoi;
import com.cyrotia.model.data.Rcond;
import com.cyrotia.model.data.Rparam;
import com.cyrotia.model.data.Rtable;
import com.cyrotia.model.data.Rtfield;
import com.cyrotia.model.user.User;
import com.cyrotia.model.user.UserAct;
import com.cyrotia.mtg.model.misc.WebMessage;
import com.cyrotia.mtg.model.misc.WebResp;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Wifi;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ObjectDbHelper extends SQLiteOpenHelper {

	/**
	 * Shared helper handed out by getInstance; no code in this class assigns it.
	 */
	public static ObjectDbHelper instance;
	/**
	 * Supplies the current user id that loadDataBoxObjects uses for USR group conditions.
	 */
	public static AGApplication.UserIdProvider application;

	public static ObjectDbHelper getInstance() {
		return instance;
	}
	/**
	 * Zero-length array passed to toArray only to give the result its String[] type.
	 */
	public static final String[] EMPTY_STRINGS = new String[0];
	public static final SecureRandom random = new SecureRandom();

	/**
	 * Builds the key one character at a time, each picked uniformly from keyChars by the shared
	 * SecureRandom; a keyLength of zero or less skips the loop and returns an empty string.
	 */
	public static String randomKey(int keyLength){
		StringBuffer sb=new StringBuffer();
		String keyChars="0123456789abcdefghiklmnopqrstuvwxyz";
		// nextInt(charsCount) returns 0 to charsCount-1, so charAt always gets a valid index.
		int charsCount=keyChars.length();

		for (int i=0;i<keyLength;i++){
			int rv=random.nextInt(charsCount);
			char kc=keyChars.charAt(rv);
			sb.append(kc);
		}
		return sb.toString();

	}

	/**
	 * TypeTokens keep the generic type arguments that Gson needs to rebuild WebResp and the
	 * String-to-WebMessage map.
	 */
	public static Type webRespType =new TypeToken<WebResp>() {}.getType();
	public static Type webMessageMapType =new TypeToken<HashMap<String,WebMessage>>() {}.getType();

	/**
	 * Every pooled Gson is built here, so adapters registered on this builder apply to all reads
	 * and writes of objwatch, cache and sync JSON.
	 */
	public static GsonBuilder createGsonBuilder(){
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Timestamp.class, new JsonDeserializer<Timestamp  >() {
			@Override
			public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				// Timestamps travel as epoch milliseconds; a value that cannot be read as a long
				// is logged and becomes null instead of failing the whole parse.
				Timestamp t=null;
				try{
					t=new Timestamp(json.getAsLong());

				}catch(Exception e){
					Log.d("SQLI", "WRONG java.sql.Timestamp : json "+json.getAsString());
				}
				return t;
			}
		});
		gsonBuilder.registerTypeAdapter(Timestamp.class, new JsonSerializer<Timestamp>() {
			@Override
			public JsonElement serialize(Timestamp src, Type typeOfSrc, JsonSerializationContext context) {
				// A null Timestamp yields a null element rather than a number.
				return src == null ? null : new JsonPrimitive(src.getTime());
			}
		});
		// The response is parsed generically first; if its "ferr" entry came back as an untyped
		// LinkedTreeMap, that subtree is parsed again from the raw JSON as a map of WebMessage so
		// callers get typed error messages.
		gsonBuilder.registerTypeAdapter(WebResp.class, new JsonDeserializer<WebResp>() {
			@Override
			public WebResp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				JsonObject jo=json.getAsJsonObject();
				// A plain new Gson carries none of these adapters, so this call cannot re-enter
				// this WebResp deserializer.
				WebResp ret=new Gson().fromJson(json, webRespType);
				if (ret.get("ferr")!=null&&ret.get("ferr") instanceof LinkedTreeMap){
					ret.put("ferr", context.deserialize(jo.get("ferr"), webMessageMapType));
				}
				return ret;
			}
		});
		return gsonBuilder;

	}

	/**
	 * Table definitions that getTable looks up by id before building one.
	 */
	public static HashMap <String,Rtable> rtables=new HashMap<String,Rtable>();
	/**
	 * A cached definition wins. Otherwise only "objwatch" is built, with three filterable fields,
	 * and any other unknown id returns null. Callers such as loadDataBoxObjects hand the result to
	 * Rtable filter and order builders.
	 */
	public static Rtable getTable(String tableId){

		Rtable rt=rtables.get(tableId);
		if (rt!=null) return rt;

		if (tableId.equals("objwatch")){
			rt=new Rtable();
			rt.setName(tableId);

			// Each field maps the property name used in filters to its objwatch column, for
			// example destinationId to destination_id.
			Rtfield f=new Rtfield();
			f.setName("type");
			f.setTitle("type");
			f.setFtype(Rtfield.FTYPES.stri);
			f.setDbtype(Rtfield.DBTYPES.stri);
			f.setDbfield("type");
			rt.getFields().add(f);

			f=new Rtfield();
			f.setName("destinationId");
			f.setTitle("destinationId");
			f.setFtype(Rtfield.FTYPES.stri);
			f.setDbtype(Rtfield.DBTYPES.stri);
			f.setDbfield("destination_id");
			rt.getFields().add(f);

			f=new Rtfield();
			f.setName("title");
			f.setTitle("title");
			f.setFtype(Rtfield.FTYPES.stri);
			f.setDbtype(Rtfield.DBTYPES.stri);
			f.setDbfield("title");
			rt.getFields().add(f);

		}

		return rt;
	}

	/**
	 * Params are keyed by their 1-based placeholder position, so keys 1 through size must all be
	 * present and match the ? order in the SQL. An empty map returns null, which rawQuery takes as
	 * no arguments.
	 */
	public static String []buildSqlArgs(HashMap<Integer,Rparam> params){
		if (params.size()==0) return null;
		List <String> list=new ArrayList<String>();
		for (int i=1;i <=params.size();i++){
			Rparam rp=params.get(i);
			if (rp.getType()==Rtfield.DBTYPES.stri){
				// LIKE values get wildcards on both sides for a substring match; a value "sea" is
				// sent as "%sea%".
				if (rp.getOperation()==Rcond.OPERATIONS.like){
					list.add("%"+(String)params.get(i).getValue()+"%");
				}else{
					list.add((String)params.get(i).getValue());
				}
			}else if(rp.getType()==Rtfield.DBTYPES.intg){
				// Integer and other values are bound as text too, so getValue must already hold a
				// String or the cast throws.
				list.add((String)params.get(i).getValue());
			}else {
				list.add((String)params.get(i).getValue());
			}
		}
		return list.toArray(EMPTY_STRINGS);
	}

	// quotes a value as an SQL string literal, doubling embedded quotes
	private static String quoteSql(Object value){
		// Each single quote is doubled so the value stays one literal; O'Brien becomes 'O''Brien'.
		return "'"+String.valueOf(value).replace("'","''")+"'";
	}

	public static void logDebug(String msg){
		Log.d("SQLI",msg);
	}

	/**
	 * Takes two queries: the first finds the id of the objwatch row whose type is User and whose
	 * oid is the stored user id, the second loads and decodes that row through getObject2. Returns
	 * null when no row matches.
	 */
	public User getUser(){
		logDebug("getUser");
		SQLiteDatabase db=getReadableDatabase();
		Cursor rs=db.rawQuery("SELECT id FROM objwatch where type=? and oid=?"
				, new String[] {"User", HotelInfoPreferences.getUserId()});
		User ret=null;
		if (rs==null) {
			return null;
		}
		while(rs.moveToNext()){
			String id=rs.getString(rs.getColumnIndexOrThrow("id"));
			logDebug("getUser has ID : "+id);
			ret=getObject2(id, User.class);
			// Only the first matching row is used.
			break;
		}
		rs.close();
		return ret;
	}

	/**
	 * Copies only the metadata columns, not the JSON data. A null ogroup leaves the group unset,
	 * and a name that is not an ObjGr.GROUP constant makes valueOf throw.
	 */
	public static void readObjBoxRow(Cursor rs,ObjBox box ){
		box.setType(rs.getString(rs.getColumnIndexOrThrow("type")));
		box.setId(rs.getString(rs.getColumnIndexOrThrow("id")));
		String grs=rs.getString(rs.getColumnIndexOrThrow("ogroup"));
		if (grs!=null)
			box.setGroup(ObjGr.GROUP.valueOf(grs));
		box.setGroupId(rs.getString(rs.getColumnIndexOrThrow("oid")));
		box.setPrnType(rs.getString(rs.getColumnIndexOrThrow("prntype")));
		box.setPrnId(rs.getString(rs.getColumnIndexOrThrow("prnid")));
		box.setExtId(rs.getString(rs.getColumnIndexOrThrow("extid")));
		box.setStatus(rs.getInt(rs.getColumnIndexOrThrow("status")));
		box.setStamp(rs.getLong(rs.getColumnIndexOrThrow("stamp")));
	}

	/**
	 * Reads a row of the sync table into ri. The group key picks the class used to decode the data
	 * column: DST to Destination, HTL to Business, USR to User. Any other group, or empty data,
	 * leaves ri.obj unset.
	 */
	public static void readGroupRow(Cursor rs, RequestInfo ri){
		ri.key=rs.getString(rs.getColumnIndexOrThrow("ogroup"));
		ri.value=rs.getString(rs.getColumnIndexOrThrow("oid"));
		rs.getInt(rs.getColumnIndexOrThrow("status"));
		ri.timestamp=rs.getLong(rs.getColumnIndexOrThrow("stamp"));
		long lup=rs.getLong(rs.getColumnIndexOrThrow("stupdate"));
		rs.getString(rs.getColumnIndexOrThrow("title"));
		String dstr=rs.getString(rs.getColumnIndexOrThrow("data"));
		if (dstr!=null&&dstr.length()>0){
			Gson gson = acquireGson();
			Class cls=null;
			try{
				if (ri.key.equals(ObjGr.GROUP.DST.name())) cls=Destination.class;
				else if (ri.key.equals(ObjGr.GROUP.HTL.name())) cls=Business.class;
				else if (ri.key.equals(ObjGr.GROUP.USR.name())) cls=User.class;
				if (cls!=null) ri.obj=gson.fromJson(dstr, cls);
			}finally{
				releaseGson(gson);
			}
		}
	}

	/**
	 * Returns the inner map for key, creating and storing an empty one on first use so callers can
	 * add to it directly.
	 */
	public final Map<String, Object> getOrCreateSubmap(Map <String,Map<String, Object>> map, String key){
		Map <String, Object> retMap=map.get(key);
		if (retMap==null) {
			retMap= new HashMap<String, Object>();
			map.put(key, retMap);
		}
		return retMap;
	}

	/**
	 * Fills dbox with objwatch rows that match any of the request's groups, in three steps: count
	 * distinct ukeys, fetch one ordered and paged page of ukeys tagged with the matching group,
	 * then load those full rows and decode their JSON. Rows are cross-joined with obj_x, and group
	 * number i only accepts x.id=i, so every hit records which group selected it. Example for
	 * groups [DST d1, CMN]: ( ( oid='d1' and ogroup='DST' and x.id=0 ) or ( ogroup='CMN' and
	 * x.id=1 ) ).
	 */
	public void loadDataBoxObjects(DataBox dbox){
		if (dbox==null) return;
		// Objects are cleared first, so every early return leaves the box with null objects rather
		// than stale ones.
		dbox.setObjects(null);
		ObjRq rq=dbox.getObjRequest();
		if (rq==null||rq.getGroups()==null||rq.getGroups().size()==0) return;
		Rtable rtObjWatch=getTable("objwatch");
		HashMap<String,String> joins=new HashMap<String, String>();

		final String uid=application.getUserId();
		Gson gson = acquireGson();
		List <ObjBox> listObjects = new ArrayList<ObjBox>();

		try{
			String stmSql="";
			{
				// Only statuses 1 and 2 are listed; putObjects deletes rows with status 3 or 4 and
				// sets status 2 on stamp updates.
				stmSql=" where o.ukey is not null and status in (1,2) and  ( ";
				int counter=0;
				HashMap<Integer,Rparam> params=new HashMap<Integer,Rparam>();
				HashMap<Integer,ObjGr> mapNum2Gr=new HashMap<Integer,ObjGr>();
				//collect object with groups of objects
				ObjGr gr1=null;
				for (ObjGr og:rq.getGroups()){
					if (counter>0) stmSql+=" or ";
					// The first group alone supplies ordering, limit, offset and the total for the
					// whole combined result.
					if (gr1==null) gr1=og;

					stmSql+=" (";
					boolean valid=false;
					if (og.getGroup()==ObjGr.GROUP.USR){
						// USR matches on the application's user id, while DST and HTL match on the
						// group's own id; CMN and PRV match on the group name only.
						stmSql+=" oid="+quoteSql(uid)+" and ogroup='"+ObjGr.GROUP.USR.name()+"' and x.id="+counter+" " ;
						valid=true;
					}else if (og.getGroup()==ObjGr.GROUP.DST) {
						stmSql+=" oid="+quoteSql(og.getId())+" and ogroup='"+ObjGr.GROUP.DST.name()+"' and x.id="+counter+" " ;
						valid=true;
					}else if (og.getGroup()==ObjGr.GROUP.HTL) {
						stmSql+=" oid="+quoteSql(og.getId())+" and ogroup='"+ObjGr.GROUP.HTL.name()+"' and x.id="+counter+" " ;
						valid=true;
					}else if (og.getGroup()==ObjGr.GROUP.CMN) {
						stmSql+=" ogroup='"+ObjGr.GROUP.CMN.name()+"' and x.id="+counter+" " ;
						valid=true;
					}else if (og.getGroup()==ObjGr.GROUP.PRV) {
						stmSql+=" ogroup='"+ObjGr.GROUP.PRV.name()+"' and x.id="+counter+" " ;
						valid=true;
					}
					if (og.getRlist()!=null&&og.getRlist().getFilter()!=null){
						// Filter placeholders are numbered on from params.size(), so all groups
						// share one argument list, and any join clauses the filter needs are
						// collected as keys of joins.
						StringBuffer sb=Rtable.makeRelConds(og.getRlist().getFilter(), rtObjWatch, params, params.size(), joins);
						if (sb!=null&&sb.length()>0){
							// Without a base group condition the filter stands alone; with one it
							// is added with "and". Either way it is tied to this group's x.id.
							stmSql+=(valid?" and ":"")+"((" +sb+") and x.id=" + counter +") " ;
						}
					}
					stmSql+=") ";
					mapNum2Gr.put(counter, og);
					counter++;
				}
				stmSql+=" ) ";
				String stmJoins=" from objwatch o ";
				if (joins.size()>0){
					// Both branches add the obj_x join; extra filter joins follow it, since they
					// are appended after it.
					stmJoins+="left join obj_x x on x.id>=0 ";
					Iterator <String> listJoins=joins.keySet().iterator();
					while (listJoins.hasNext()) {
						stmJoins+=" "+listJoins.next()+" ";
					}
				}else {
					stmJoins+="left join obj_x x on x.id>=0 ";
				}

				stmSql=stmJoins+ stmSql;
				StringBuffer sqlOrder=null;
				if (gr1.getRlist()!=null) sqlOrder=Rtable.makeRelOrder(gr1.getRlist().getOrder(), rtObjWatch);
				if (sqlOrder!=null&&sqlOrder.length()>0){
					stmSql+=" order by "+sqlOrder;
				}else{
					// Without an explicit order the result is sorted by ukey, which keeps paging
					// stable between calls.
					stmSql+=" order by o.ukey";
				}
				// Counting distinct ukeys counts a row once even when several groups match it.
				String sqlCount="select count(distinct o.ukey) cnt "+stmSql;
				// A row matched by two groups yields two (ukey, xid) rows here; the limit counts
				// both, and mapUkey2ObjGr keeps whichever comes last.
				String sqlUkeys="select distinct o.ukey, x.id xid "+stmSql;
				if (gr1.getRlist()!=null){
					if (gr1.getRlist().getLimit()>0){
						// Paging applies only for a positive limit; for example limit 20 with
						// offset 40 returns ukeys 41 to 60 of the ordered result.
						sqlUkeys+=" limit "+ gr1.getRlist().getLimit()  +" offset "+gr1.getRlist().getOffset();
					}
					// Total is reset before querying, so a failed count leaves 0 rather than a
					// previous value.
					gr1.getRlist().setTotal(0);
				}
				String []args=buildSqlArgs(params);
				logDebug("sqlCount "+sqlCount);
				logDebug("sqlUkeys "+sqlUkeys);
				SQLiteDatabase db = this.getReadableDatabase();
				// The count and ukey queries share one WHERE clause, so the same args array binds
				// both.
				Cursor rs=db.rawQuery(sqlCount, args);
				int countTotal=0;
				if (rs.moveToNext()){
					countTotal=rs.getInt(0);
				}
				rs.close();
				if (gr1.getRlist()!=null){
					gr1.getRlist().setTotal(countTotal);
				}

				logDebug( "countTotal "+ countTotal);
				// Returning here still runs the finally block, so the pooled Gson goes back to the
				// pool.
				if (countTotal==0) return;
				rs=db.rawQuery(sqlUkeys, args);
				ArrayList <String> listUkeys=new ArrayList<String>();
				Map<String,ObjGr> mapUkey2ObjGr=new HashMap<String,ObjGr> ();
				while (rs.moveToNext()){
					String ukey=rs.getString(0);
					int xid=rs.getInt(1);
					listUkeys.add(ukey);
					// xid is the group counter from the WHERE clause, mapped back to the ObjGr
					// that selected the row.
					mapUkey2ObjGr.put(ukey, mapNum2Gr.get(xid));
				}
				rs.close();
				logDebug("rs.selected "+ listUkeys.size());
				if (listUkeys.size()>0){
					Map <String, ObjBox>mapBoxes=new HashMap <String, ObjBox>();
					StringBuffer sbUkeys=new StringBuffer("(");
					int countAttached=0;
					for(String s:listUkeys){
						if (countAttached>0) sbUkeys.append(",");
						sbUkeys.append(quoteSql(s));
						countAttached++;
					}
					sbUkeys.append(")");
					// The page's ukeys are quoted into an IN list for one query that loads the
					// full rows.
					String select2="select * from objwatch where ukey in "+ sbUkeys.toString();
					logDebug("select2 "+ select2);
					rs = db.rawQuery(select2, null);
					while(rs.moveToNext()){
						String ukey=rs.getString(rs.getColumnIndexOrThrow("ukey"));
						ObjBox box=new ObjBox();
						readObjBoxRow(rs,box);
						listObjects.add(box);
						// The type column picks the class used to decode the stored JSON before it
						// is attached to the box.
						Object objectTag=gson.fromJson(rs.getString(rs.getColumnIndexOrThrow("data")), ObjBox.classByType(box.getType()));
						ObjBox.setObject(box, objectTag);
						ObjGr og=mapUkey2ObjGr.get(ukey);
					}
					rs.close();
					logDebug("select2.objects "+ listObjects.size()+" , countRelations=0");
				}
				logDebug("objects get data "+ listObjects.size());
				if (listObjects.size()>0){
					// An empty result leaves objects null, matching the cleared state above.
					dbox.setObjects(listObjects);
				}
			}
		}catch (Exception e){
			// Any failure is printed and swallowed, so callers see a box without objects rather
			// than an exception.
			e.printStackTrace();
		}finally{
			releaseGson(gson);
		}
	}

	////////////////// GSON
	public static List<Gson> idleGsons=new ArrayList<Gson>();
	/**
	 * Gsons handed out by acquireGson stay here until releaseGson moves them back to idleGsons.
	 */
	public static List<Gson> busyGsons=new ArrayList<Gson>();


	/**
	 * When no idle Gson exists, a new one is built and added to idle, so the removal below always
	 * succeeds. The pool grows with demand and logs once more than 50 are in use at the same time.
	 */
	public static Gson acquireGson(){
		if (idleGsons.size()==0){
			Gson gson = createGsonBuilder().create();
			idleGsons.add(gson);
			if (busyGsons.size()>50){
				Log.d("SQLI","Too namy GSONs"+busyGsons.size());
			}
		}
		Gson gson=idleGsons.remove(0);
		busyGsons.add(gson);
		return gson;
	}

	/**
	 * Only a Gson found in the busy list returns to idle, so releasing the same one twice adds no
	 * duplicate.
	 */
	public static void releaseGson(Gson gson){
		if (busyGsons.remove(gson)){
			idleGsons.add(gson);
		}
	}


	/**
	 * The factory argument is ignored and null is passed, so cursors come from the default
	 * factory.
	 */
	public ObjectDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, null, version);

	}

	/**
	 * A higher version number leaves the existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Runs once, when the database file is first created, and builds every table and index the
	 * other methods query.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Unique (ogroup, oid) allows one sync row per group and id; insertSyncRecord writes these
		// rows.
		db.execSQL("CREATE TABLE `sync` "+
				"( `ogroup` varchar(32) NOT NULL, `oid` varchar(32) NOT NULL, `status` tynyint NOT NULL, `stamp` integer NOT NULL, `stupdate` integer NOT NULL, " +
				"`title` varchar(128), `data` text, "+
				" unique (ogroup,oid));"
		);

		// ukey is the primary key built from type and id, so insert or replace in
		// putObjectsPortion overwrites an object's previous row.
		db.execSQL("CREATE TABLE `objwatch` "+
				"( `type` varchar(32) NOT NULL, `id` varchar(64) NOT NULL, `ogroup` varchar(32), `oid` varchar(32), " +
				"`prntype` varchar(32), `prnid` varchar(32), `extid` varchar(64), `status` tynyint NOT NULL, " +
				"`stamp` integer, `data` text, " +
				"`ukey` varchar(128) NOT NULL, `destination_id` varchar(32), " +
				"`title` text, `description` text, " +
				"`lat` double, `lng` double, " +
				"`lat_ix` integer, `lng_ix` integer, " +
				" PRIMARY KEY (ukey));"
		);

		db.execSQL("CREATE INDEX objwatch_type ON objwatch(type);");
		db.execSQL("CREATE INDEX objwatch_ogroup ON objwatch(ogroup);");
		db.execSQL("CREATE INDEX objwatch_oid ON objwatch(oid);");
		db.execSQL("CREATE INDEX objwatch_stamp ON objwatch(stamp);");
		db.execSQL("CREATE INDEX objwatch_destination_id ON objwatch(destination_id);");
		db.execSQL("CREATE INDEX objwatch_title ON objwatch(title);");

		// The numbers 0 to 15 tag group positions in loadDataBoxObjects; a group at position 16 or
		// higher has no matching x row and so selects nothing.
		db.execSQL("create table obj_x ( id int(11) not null);");
		db.execSQL("insert into obj_x values (0),(1),(2),(3),(4),(5),(6),(7),(8),(9),(10),(11),(12),(13),(14),(15);");

		// Key-value store of JSON blobs used by putCacheObject2 and getCacheObject, one row per
		// key.
		db.execSQL("CREATE TABLE `cache` ("+
				"  `object_key` varchar(255) NOT NULL, "+
				"`json` text NOT NULL, "+
				"`time` TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "+
				"PRIMARY KEY (object_key) "+
				");");

		// The prm_ tables hold one row per object, keyed by the same ukey as objwatch, and copy
		// fields out of its JSON.
		db.execSQL("create table prm_Contact(" +
				"ukey varchar(64) NOT NULL," +
				"destinationId varchar(32)," +
				"street varchar(255)," +
				"postCode varchar(16)," +
				"email varchar(64)," +
				"web varchar(128)," +
				"parentId varchar(32)," +
				"parentType varchar(16)," +
				"PRIMARY KEY (ukey))");

		// One row per wifi of a contact, so ukey repeats and is indexed but not unique.
		db.execSQL("CREATE TABLE lst_Contact_wifis (" +
				"ukey varchar(64) NOT NULL," +
				"destinationId varchar(32)," +
				"parentId varchar(32)," +
				"parentType varchar(16)," +
				"conftype varchar(16)," +
				"wifiConn varchar(16)," +
				"name varchar(64)," +
				"wkey varchar(64)," +
				"providerId varchar(32)" +
				" );" );
		db.execSQL("CREATE INDEX lst_Contact_wifis_ukey ON lst_Contact_wifis(ukey);");

		// Indexed on both columns so lookups work by object and by tag key.
		db.execSQL("CREATE TABLE lst_SPoi_tagKeys (" +
				"ukey varchar(64) NOT NULL," +
				"tkey varchar(255) NOT NULL" +
				" );" );
		db.execSQL("CREATE INDEX lst_SPoi_tagKeys_ukey ON lst_SPoi_tagKeys(ukey);");
		db.execSQL("CREATE INDEX lst_SPoi_tagKeys_tkey ON lst_SPoi_tagKeys(tkey);");


		// One row per tracker of a journal; time and objectId identify the tracker when trackers
		// are removed across journals.
		db.execSQL("CREATE TABLE lst_Journal_trackersList ("+
				"  `ukey` varchar(64) NOT NULL,"+
				"  `time` integer NOT NULL,"+
				"  `objectId` varchar(128),"+
				"  `title` varchar(255) "+
				");");
		db.execSQL("CREATE INDEX lst_Journal_trackersList_ukey ON lst_Journal_trackersList(ukey);");

		db.execSQL("CREATE TABLE prm_UserAct (" +
				"ukey varchar(64) NOT NULL," +
				" uatype varchar(16) NOT NULL," +
				" name varchar(128) NOT NULL," +
				" value varchar(128)" +
				")");
		db.execSQL("CREATE INDEX prm_UserAct_ukey ON prm_UserAct(ukey);");

		db.execSQL("create table prm_WiTicket(" +
				"ukey varchar(64) NOT NULL," +
				"destinationId varchar(32)," +
				"partnerId varchar(32)," +
				"businessId varchar(32)," +
				"wifiId varchar(64)," +
				"wifiConnId varchar(64)," +
				"providerId varchar(64)," +
				"PRIMARY KEY (ukey))");
	}

	/**
	 * Binds positions 1 to 15 in the column order of the insert in putObjectsPortion. Optional
	 * values that are null are left unbound, so they stay NULL only because the caller clears
	 * bindings first. stamp is unboxed, so it must not be null.
	 */
	public static void bindObjWatchStatement(final SQLiteStatement stm, Gson gson,
											  final String type, final String id, final String group,
											  final String oid, final String prntype, final String prnid,
											  final String extid, final int status, final Long stamp,
											  final String destinationId, final String title, Object tag){
		// This is the same type-id key that putObjects and the side tables use to find the object.
		final String ukey= Utils2.joinHyphen(type, id);

		stm.bindString(1,type);
		stm.bindString(2,id);
		if (group!=null) stm.bindString(3,group);
		if (oid!=null) stm.bindString(4,oid);
		if (prntype!=null) stm.bindString(5,prntype);
		if (prnid!=null) stm.bindString(6,prnid);
		if (extid!=null) stm.bindString(7,extid);
		stm.bindLong(8,status);
		stm.bindLong(9,stamp);
		// The data column holds the full JSON of the object, which every read decodes.
		stm.bindString(10, gson.toJson(tag));
		stm.bindString(11,ukey);
		if (destinationId!=null) stm.bindString(12,destinationId);
		if (title!=null) stm.bindString(13,title);

		// The class check is exact, so only SPoi objects get coordinates, and only when both
		// latitude and longitude are non-zero.
		if (tag.getClass()== SPoi.class){
			SPoi spoi=(SPoi)tag;
			if (spoi.getLng()!=0&&spoi.getLat()!=0){
				stm.bindDouble(14,spoi.getLat());
				stm.bindDouble(15,spoi.getLng());
			}

		}

	}


	/**
	 * A null oid is stored as an empty string because the column is NOT NULL; both stamps start at
	 * 0. db.insert returns -1 instead of throwing when the unique (ogroup, oid) pair already
	 * exists.
	 */
	public void insertSyncRecord(String ogroup, String oid, int status){

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv=new ContentValues();
		cv.put("ogroup",ogroup);
		cv.put("oid",oid==null?"":oid);
		cv.put("status",status);
		cv.put("status",status);
		cv.put("stamp",0);
		cv.put("stupdate",0);
		db.insert("sync", null, cv);

	}

	/**
	 * Sorts each box into one of four paths: push without details only refreshes stamp and status,
	 * pull without details is ignored, del or status 3 or 4 deletes, and anything else is
	 * upserted. Work then runs in a fixed order: objwatch upserts, side tables for upserts, stamp
	 * updates, deletions.
	 */
	public void putObjects(List<ObjBox> list, boolean full){
		logDebug("putObjects "+(list==null?"NULL":list.size()));
		if (list==null||list.size()==0) return;
		SQLiteDatabase db = this.getWritableDatabase();
		Map <String, Map<String, Object>> mapUpdate=new HashMap<String, Map<String, Object>>();
		List <ObjBox> listUpdateStamps=new ArrayList<ObjBox>();
		Map <String, Map<String,Object>>mapDelete=new HashMap<String, Map<String, Object>>();
		Map<String,ObjBox> map=null;
		int counter=0;
		Map<String, Object> mp=null;
		long stampUpd=0L;
		for (ObjBox ox:list){
			logDebug(counter+"> "+ox.getType()+" / "+ox.getId());
			String mapKey=Utils2.joinHyphen(ox.getType() ,ox.getId());
			if ((ox.getCmd()==ObjRq.CMD.push&&!Utils2.hasDetails(ox))){
				logDebug(" : add for update "+ox.getType()+" , "+ox.getId());
				listUpdateStamps.add(ox);
				// Keeps the latest stamp seen; every stamp-only row later gets this single value.
				stampUpd=StampUtils.latest(stampUpd, ox.getStamp());
			}else if (ox.getCmd()==ObjRq.CMD.pull&&!Utils2.hasDetails(ox)){
				//this object was force pulled by group, has no update or deleted
				logDebug("pull has no DATA "+ox.getType()+" , "+ox.getId());
			}else if ((ox.getCmd()==ObjRq.CMD.del)||ox.getStatus()==3||ox.getStatus()==4){
				// Deletions are grouped by type so the side-table cleanup below can run per type.
				mp=getOrCreateSubmap(mapDelete, ox.getType());
				mp.put(mapKey, ox);
			}else {
				mp=getOrCreateSubmap(mapUpdate, ox.getType());
				mp.put(mapKey, ox);
				if (map==null) map=new HashMap<String,ObjBox>();
				map.put(mapKey, ox);
				// The first upsert is flushed alone, then every 100th; with 250 upserts the
				// portions are 1, 100 and 100, and the last 49 are flushed after the loop.
				if (counter%100==0){
					putObjectsPortion(map, db);
					map=null;
				}
				counter++;
			}
		}
		if (map!=null&&map.size()>0) {
			putObjectsPortion(map, db);
		}
		//update conditions
		if (mapUpdate.size()!=0){
			// Side tables are refreshed per type, after the objwatch rows are written, in portions
			// of at most 100 objects.
			Iterator<String> kit=mapUpdate.keySet().iterator();
			while (kit.hasNext()) {
				String typeKey=kit.next();
				Map<String,Object> mp1=mapUpdate.get(typeKey);
				List<Object> objs1=new ArrayList<Object>(mp1.values());
				if (objs1.size()==0) continue;
				Map<String,Object> mapParams=null;
				for (Object oo:objs1){
					if (mapParams==null) mapParams=new HashMap<String,Object>();
					String mapKey1;
					// Entries collected above are ObjBox, so the wrapped object is unwrapped and
					// the key rebuilt; plain objects get their key from class name and id.
					if (oo.getClass()==ObjBox.class){
						ObjBox ox= (ObjBox)oo;
						mapKey1=Utils2.joinHyphen(ox.getType() ,ox.getId());
						oo=ObjBox.getObject(ox);
					}else {
						mapKey1=Utils2.joinHyphen(oo.getClass().getSimpleName(), ObjBox.getIdAsStr(oo));
					}
					mapParams.put(mapKey1, oo);
					if (mapParams.size()==100){
						putObjParamsPortion(typeKey, mapParams, full);
						mapParams=null;
					}
				}
				// Writes the last partial portion; a null or empty map is ignored by
				// putObjParamsPortion.
				putObjParamsPortion(typeKey, mapParams, full);

			}
		}

		//update stamps and status
		if (listUpdateStamps.size()>0&&stampUpd>0){
			// Runs only when the latest stamp is positive. All listed rows get that stamp and
			// status 2, which keeps them visible to the status filter in loadDataBoxObjects.
			String sqlUpdate="update objwatch set stamp="+stampUpd+", status=2 where ukey in (";
			int counter2=0;
			for (ObjBox b:listUpdateStamps){
				if (counter2>0) sqlUpdate+=",";
				sqlUpdate+=quoteSql(Utils2.joinHyphen(b.getType(), b.getId()));
				counter2++;
			}
			sqlUpdate+=")";
			getWritableDatabase().execSQL(sqlUpdate);
		}
		//remove records
		if (mapDelete.size()>0){
			// A single delete covers every type's ukeys.
			String sqlUpdate="delete from objwatch where ukey in (";
			Iterator<String> kit=mapDelete.keySet().iterator();
			int counter2=0;
			while (kit.hasNext()) {
				Map<String,Object> mp1=mapDelete.get(kit.next());
				if (mp1.size()==0) continue;
				for (Object oo:mp1.values()){
					ObjBox ox= (ObjBox)oo;
					if (counter2>0) sqlUpdate+=",";
					sqlUpdate+=quoteSql(Utils2.joinHyphen(ox.getType(), ox.getId()));
					counter2++;
				}
			}
			sqlUpdate+=")";
			String dbgSqlUpd="sqlUpdate=";
			dbgSqlUpd+=sqlUpdate;
			List<String> lst=new ArrayList<String>();
			final int partLen=200;
			// Splits the SQL into 200-character pieces for logging; a 450-character text logs as
			// 200, 200 and 50.
			for (int i=0;i<dbgSqlUpd.length();i+=partLen){
				lst.add(dbgSqlUpd.substring(i, Math.min(dbgSqlUpd.length(), i+partLen)));
			}
			String [] arr=lst.toArray(new String [0]);
			for (int ai=0;ai<arr.length;ai++){
				logDebug("####  ["+arr[ai]+"]");
			}
			// With no keys collected the statement would end in "in ()", so it runs only when at
			// least one key was added.
			if (counter2>0){
				getWritableDatabase().execSQL(sqlUpdate);
			}

			// Side-table rows are removed after the objwatch rows, type by type.
			kit=mapDelete.keySet().iterator();
			while (kit.hasNext()) {
				String typeKey=kit.next();
				Map<String,Object> mp1=mapDelete.get(typeKey);
				List<Object> objs1=new ArrayList<Object>(mp1.values());
				if (objs1.size()==0) continue;
				delObjParams(typeKey, objs1);

			}

		}
	}
	/**
	 * Writes one portion in a single transaction. endTransaction commits only if
	 * setTransactionSuccessful was reached, so an exception rolls back the whole portion. Each
	 * box's group must be set, because its name is read.
	 */
	public final void putObjectsPortion(Map<String, ObjBox>map, SQLiteDatabase db){
		logDebug("putObjectsPortion "+map.size());
		if (map.size()==0) return;
		Gson gson = acquireGson();
		db.beginTransaction();
		try{
			String stmSql="insert or replace into objwatch (type,id,ogroup,oid,prntype,prnid,extid,status,stamp,data,ukey,destination_id,title,lat,lng) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			SQLiteStatement stm = db.compileStatement(stmSql);
			Iterator<ObjBox> it=map.values().iterator();
			while(it.hasNext()){
				ObjBox box=it.next();
				Object object=ObjBox.getObject(box);
				// Boxes without a wrapped object are skipped and leave any existing row untouched.
				if (object==null){
					logDebug("object =null "+box.getType() +" : "+box.getId());
					continue;
				}
				// Optional columns are bound only when non-null, so clearing prevents a previous
				// box's values from landing in this row.
				stm.clearBindings();
				bindObjWatchStatement(stm, gson,
						box.getType(), box.getId(), box.getGroup().name(),
						box.getGroupId(), box.getPrnType(), box.getPrnId(),
						box.getExtId(), box.getStatus(), box.getStamp(),
						ObjBox.getDestinationId(object), ObjBox.getTitle(object),
						object);
				stm.execute();
			}
			db.setTransactionSuccessful();
		}finally{
			releaseGson(gson);
			db.endTransaction();
		}
	}

	/**
	 * Dispatches on the type name. Business only logs, and types not listed do nothing. Each
	 * handler replaces the side-table rows of the objects in this portion.
	 */
	public final void putObjParamsPortion(String type, Map<String,Object> mapParams, boolean full){
		if (mapParams==null||mapParams.size()==0) return;
		logDebug("putObjParamsPortion "+type+", "+mapParams.size());
		if (type.equals("Business")){
			logDebug("putObjParamsBusiness()");
		}else if (type.equals("SPoi")){
			logDebug("putObjParamsSPoi()");
			if (mapParams.size()==0) return;
			logDebug("putObjParamsSPoi : "+mapParams.size());
			StringBuffer sbUkeys=new StringBuffer();
			Map<String,SPoi> mapTags=new HashMap<String,SPoi>();
			SQLiteDatabase dbw=getWritableDatabase();
			// Every SPoi in the portion has its old tags deleted, but only those with tags are
			// re-inserted, so an SPoi whose tag list became empty ends with no tag rows.
			for (String ukey:mapParams.keySet()){
				SPoi spoi=(SPoi)mapParams.get(ukey);
				if (spoi==null){
					logDebug("spoi is NULL2 : "+ukey);
					continue;
				}
				if (sbUkeys.length()>0) sbUkeys.append(",");
				sbUkeys.append(quoteSql(ukey));
				if (spoi.getTagKeys()!=null&&spoi.getTagKeys().size()>0){
					mapTags.put(ukey, spoi);
				}
			}
			if (sbUkeys.length()>0){
				// The delete runs outside the transaction, before the inserts.
				dbw.execSQL("delete from lst_SPoi_tagKeys where ukey in ("+sbUkeys+")");
			}
			if (mapTags.size()>0){
				dbw.beginTransaction();
				try{
					SQLiteStatement stm=dbw.compileStatement("insert into lst_SPoi_tagKeys (ukey,tkey) values(?,?)");
					for (String ukey:mapTags.keySet()){
						for (String tkey:mapTags.get(ukey).getTagKeys()){
							stm.clearBindings();
							stm.bindString(1,ukey);
							stm.bindString(2,tkey);
							stm.execute();
						}
					}
					dbw.setTransactionSuccessful();
				}finally{
					dbw.endTransaction();
				}
			}
		}else if (type.equals("Contact")){
			logDebug("putObjParamsContact()");
			if (mapParams.size()==0) return;
			logDebug("putObjParamsContact : "+mapParams.size());
			StringBuffer sbUkeys=new StringBuffer();
			Map<String,Contact> mapWifis=new HashMap<String,Contact>();
			SQLiteDatabase dbw=getWritableDatabase();
			dbw.beginTransaction();
			try{
				// Contact rows are replaced by ukey. destinationId is bound unconditionally, and
				// bindString rejects null, so a contact must carry one.
				SQLiteStatement stm=dbw.compileStatement("insert or replace into prm_Contact (ukey,destinationId,street,postCode,email,web,parentId,parentType) values(?,?,?,?,?,?,?,?)");
				for (String ukey:mapParams.keySet()){
					Contact contact=(Contact)mapParams.get(ukey);
					if (contact==null){
						logDebug("Contact is NULL2 : "+ukey);
						continue;
					}
					if (sbUkeys.length()>0) sbUkeys.append(",");
					sbUkeys.append(quoteSql(ukey));
					if (contact.getWifis()!=null&&contact.getWifis().size()>0){
						mapWifis.put(ukey, contact);
					}
					stm.clearBindings();
					stm.bindString(1,ukey);
					stm.bindString(2,contact.getDestinationId());
					if (contact.getStreet()!=null) stm.bindString(3,contact.getStreet());
					if (contact.getPostCode()!=null) stm.bindString(4,contact.getPostCode());
					if (contact.getEmail()!=null) stm.bindString(5,contact.getEmail());
					if (contact.getWeb()!=null) stm.bindString(6,contact.getWeb());
					if (contact.getParentId()!=null) stm.bindString(7,contact.getParentId());
					if (contact.getParentType()!=null) stm.bindString(8,contact.getParentType().name());
					stm.execute();
				}
				dbw.setTransactionSuccessful();
			}finally{
				dbw.endTransaction();
			}
			// Wifi rows are swapped in bulk after the contact rows have committed: all old rows
			// for these ukeys go, then every current wifi is inserted.
			if (sbUkeys.length()>0){
				dbw.execSQL("delete from lst_Contact_wifis where ukey in ("+sbUkeys+")");
			}
			if (mapWifis.size()>0){
				dbw.beginTransaction();
				try{
					SQLiteStatement stm=dbw.compileStatement("insert into lst_Contact_wifis (ukey,destinationId,parentId,parentType,conftype,wifiConn,name,wkey,providerId) values(?,?,?,?,?,?,?,?,?)");
					for (String ukey:mapWifis.keySet()){
						Contact contact=mapWifis.get(ukey);
						for (Wifi wifi:contact.getWifis()){
							stm.clearBindings();
							stm.bindString(1,ukey);
							stm.bindString(2,contact.getDestinationId());
							if (contact.getParentId()!=null) stm.bindString(3,contact.getParentId());
							if (contact.getParentType()!=null) stm.bindString(4,contact.getParentType().name());
							if (wifi.getConftype()!=null) stm.bindString(5,wifi.getConftype().name());
							if (wifi.getConfwifi()!=null) stm.bindString(6,wifi.getConfwifi().name());
							if (wifi.getName()!=null) stm.bindString(7,wifi.getName());
							if (wifi.getWkey()!=null) stm.bindString(8,wifi.getWkey());
							if (wifi.getProviderId()!=null) stm.bindString(9,wifi.getProviderId());
							stm.execute();
						}
					}
					dbw.setTransactionSuccessful();
				}finally{
					dbw.endTransaction();
				}
			}
		}else if (type.equals("Journal")){
			// Journal handling does two things. It rewrites each journal's tracker rows, and for
			// faw journals it first reads the stored trackers so it can find the ones the new list
			// dropped. With full set, those dropped trackers are also removed from other journals
			// of the same user that reference the same objectId.
			logDebug("putObjParamsJournal()");
			if (mapParams.size()==0) return;
			logDebug("putObjParamsJournal : "+mapParams.size());
			Map<String,Journal> mapTrackers=new HashMap<String,Journal>();
			StringBuffer sbUkeys=new StringBuffer();
			StringBuffer sbUkeysFaw=new StringBuffer();
			SQLiteDatabase db=getReadableDatabase();
			for (String ukey:mapParams.keySet()){
				Journal j=(Journal)mapParams.get(ukey);
				if (j==null){
					logDebug("journal is NULL : "+ukey);
					continue;
				}
				if (sbUkeys.length()>0) sbUkeys.append(",");
				sbUkeys.append(quoteSql(ukey));
				if (j.getJtype()!=Journal.JTYPE.faw) continue;
				if (sbUkeysFaw.length()>0) sbUkeysFaw.append(",");
				sbUkeysFaw.append(quoteSql(ukey));
			}
			Map<String,Long> trackerListFaw=new HashMap<String,Long>();
			Map<String,String> trackerObjIdsFaw=new HashMap<String,String>();
			if (sbUkeysFaw.length()>0){
				logDebug("sbUkeysFaw : "+sbUkeysFaw);
				Cursor rs=db.rawQuery("select ukey,time,objectId from lst_Journal_trackersList where ukey in ("+sbUkeysFaw+")", null);
				while (rs.moveToNext()){
					String jkey=rs.getString(0);
					long t=rs.getLong(1);
					// Keys have the form ukey_time. If faw journal J had stored trackers at times
					// 100 and 200, both keys are recorded here.
					trackerListFaw.put(jkey+"_"+t, t);
					trackerObjIdsFaw.put(jkey+"_"+t, rs.getString(2));
				}
				rs.close();
				logDebug("selected trackerListFaw : "+trackerListFaw);
			}
			Map<String,Journal> mapFaw=new HashMap<String,Journal>();
			SQLiteDatabase dbw=getWritableDatabase();
			for (String ukey:mapParams.keySet()){
				Journal j=(Journal)mapParams.get(ukey);
				if (j==null){
					logDebug("journal is NULL2 : "+ukey);
				}else {
					if (j.getTrackersList()!=null&&j.getTrackersList().size()>0){
						mapTrackers.put(ukey, j);
						if (j.getJtype()==Journal.JTYPE.faw){
							for (Tracker tracker:j.getTrackersList()){
								// Trackers still present are removed from the list; in the example
								// the new list keeps time 100, so only J_200 remains as dropped.
								trackerListFaw.remove(ukey+"_"+tracker.getTime());
							}
						}
					}
					if (j.getJtype()==Journal.JTYPE.faw){
						mapFaw.put(ukey, j);
					}
				}
			}
			logDebug("sbUkeys:"+sbUkeys);
			logDebug("trackerListFaw:"+trackerListFaw);
			if (sbUkeys.length()>0){
				// Old tracker rows are deleted only after the faw rows were read above, otherwise
				// the dropped trackers could not be found.
				dbw.execSQL("delete from lst_Journal_trackersList where ukey in ("+sbUkeys+")");
			}
			if (mapTrackers.size()>0){
				dbw.beginTransaction();
				try{
					SQLiteStatement stm=dbw.compileStatement("insert into lst_Journal_trackersList (ukey,time,objectId,title) values(?,?,?,?)");
					for (String ukey:mapTrackers.keySet()){
						for (Tracker tracker:mapTrackers.get(ukey).getTrackersList()){
							stm.clearBindings();
							stm.bindString(1,ukey);
							stm.bindLong(2,tracker.getTime());
							if (tracker.getObjectId()!=null) stm.bindString(3,tracker.getObjectId());
							if (tracker.getTitle()!=null) stm.bindString(4,tracker.getTitle());
							stm.execute();
						}
					}
					dbw.setTransactionSuccessful();
				}finally{
					dbw.endTransaction();
				}
			}
			//trackers dropped from FAW journals are also removed from other journals of the same user
			if (full&&trackerListFaw.size()>0){
				logDebug("some trackers where removed from FAW list "+trackerListFaw.size());
				String sqlCond="";
				for (String fawKey:trackerListFaw.keySet()){
					// parts[0] is the journal ukey as long as the ukey itself holds no underscore.
					String[] parts=fawKey.split("_");
					if (sqlCond.length()>0) sqlCond+=" or ";
					// Matches other journals holding a tracker with the dropped tracker's
					// objectId, excluding the faw journal itself.
					sqlCond+="(objectId="+quoteSql(trackerObjIdsFaw.get(fawKey))+" and ukey!="+quoteSql(parts[0])+")";
				}
				ArrayList<String> listUkeys=new ArrayList<String>();
				Cursor rs=db.rawQuery("select distinct ukey from lst_Journal_trackersList where ("+sqlCond+")", null);
				while (rs.moveToNext()){
					listUkeys.add(rs.getString(0));
				}
				rs.close();
				if (listUkeys.size()>0){
					List<Journal> journals=getObjectsByUkeys2(listUkeys);
					for (Journal journal:journals){
						for (String fawKey:trackerListFaw.keySet()){
							String[] parts=fawKey.split("_");
							Journal jFaw=mapFaw.get(parts[0]);
							// Only journals of the same user as the faw journal are changed, and
							// every tracker of theirs with that objectId is removed.
							if (jFaw!=null&&trackerObjIdsFaw.get(fawKey)!=null&&journal.getUserId().equals(jFaw.getUserId())){
								List<Tracker> trackers=Journal.getTrackersByObjectId(journal, trackerObjIdsFaw.get(fawKey));
								if (trackers!=null&&trackers.size()>0){
									for (Tracker tracker:trackers){
										Journal.removeTracker(journal, tracker.getTime());
									}
								}
							}
						}
					}
					// The changed journals are saved again through putObjects with full set, which
					// rewrites their tracker rows and can repeat this cleanup.
					putObjectList(journals);
				}
			}
		}else if (type.equals("UserAct")){
			// Each action row is replaced by ukey; act must not be null, since its name is logged
			// before any check.
			logDebug("putObjParamsUserAct()");
			if (mapParams.size()==0) return;
			logDebug("putObjParamsUserAct : "+mapParams.size());
			SQLiteDatabase dbw=getWritableDatabase();
			dbw.beginTransaction();
			try{
				SQLiteStatement stm=dbw.compileStatement("insert or replace into prm_UserAct (ukey,uatype,name,value) values(?,?,?,?)");
				for (String ukey:mapParams.keySet()){
					UserAct act=(UserAct)mapParams.get(ukey);
					logDebug(">>> : "+ukey+" , "+act.getName());
					stm.clearBindings();
					stm.bindString(1,ukey);
					if (act.getUatype()!=null) stm.bindString(2,act.getUatype().name());
					if (act.getName()!=null) stm.bindString(3,act.getName());
					if (act.getValue()!=null) stm.bindString(4,act.getValue());
					stm.execute();
				}
				dbw.setTransactionSuccessful();
			}finally{
				dbw.endTransaction();
			}
		}else if (type.equals(WiTicket.class.getSimpleName())){
			logDebug("putObjParamsWiTicket()");
			if (mapParams.size()==0) return;
			logDebug("putObjParamsWiTicket : "+mapParams.size());
			SQLiteDatabase dbw=getWritableDatabase();
			dbw.beginTransaction();
			try{
				// destinationId, partnerId, wifiId, wifiConnId and providerId are bound
				// unconditionally and must be non-null; only businessId may be absent.
				SQLiteStatement stm=dbw.compileStatement("insert or replace into prm_WiTicket (ukey,destinationId,partnerId,businessId,wifiId,wifiConnId,providerId) values(?,?,?,?,?,?,?)");
				for (String ukey:mapParams.keySet()){
					WiTicket witicket=(WiTicket)mapParams.get(ukey);
					if (witicket==null){
						logDebug("wiTicket is NULL2 : "+ukey);
						continue;
					}
					stm.clearBindings();
					stm.bindString(1,ukey);
					stm.bindString(2,witicket.destinationId);
					stm.bindString(3,witicket.partnerId);
					String businessId=witicket.businessId;
					if (businessId!=null) stm.bindString(4,businessId);
					stm.bindString(5,witicket.wifiId);
					stm.bindString(6,witicket.wifiConnId);
					stm.bindString(7,witicket.providerId);
					stm.execute();
				}
				dbw.setTransactionSuccessful();
			}finally{
				dbw.endTransaction();
			}
		}
	}

	/**
	 * Unwraps boxes and builds type-id keys as the upsert path does, then removes side-table rows
	 * in portions of at most 100.
	 */
	public final void delObjParams(String type, List<Object> listParams) {
		Map<String,Object> mapParams = null;
		for (Object obj:listParams){
			if (mapParams==null) mapParams=new HashMap<String, Object>();
			String mapKey;
			if (obj.getClass()== ObjBox.class){
				ObjBox ox= (ObjBox)obj;
				mapKey=Utils2.joinHyphen(ox.getType() ,ox.getId());
				obj=ObjBox.getObject(ox);
			}else {
				mapKey=Utils2.joinHyphen(obj.getClass().getSimpleName(), ObjBox.getIdAsStr(obj));
			}
			mapParams.put(mapKey, obj);
			if (mapParams.size()==100){
				delObjParamsPortion(type, mapParams);
				mapParams=null;
			}
		}

		delObjParamsPortion(type, mapParams);
	}
	/**
	 * Contact and WiTicket lose their prm_ row. Journal and Contact also lose their list rows.
	 * Other types, such as SPoi and UserAct, have nothing removed here.
	 */
	public final void delObjParamsPortion(String type, Map<String,Object> mapParams){
		if (mapParams==null||mapParams.size()==0) return;
		String tableName=null;
		if (type.equals(Journal.class.getSimpleName())){
			// no parameter table
		}else if (type.equals(Business.class.getSimpleName())){
			// no parameter table
		}else if (type.equals(Contact.class.getSimpleName())){
			tableName="prm_Contact";
		}else if (type.equals(WiTicket.class.getSimpleName())){
			tableName="prm_WiTicket";
		}
		if (tableName!=null){
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();
			try{
				SQLiteStatement stm = db.compileStatement("delete from "+tableName+" where ukey=?");
				Iterator<String> it=mapParams.keySet().iterator();
				while(it.hasNext()){
					String ukey = it.next();
					stm.clearBindings();
					stm.bindString(1,ukey);
					stm.execute();
				}
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}
		if (type.equals(Journal.class.getSimpleName())){
			logDebug("delObjParamsJournal");
			if (mapParams.size()==0) return;
			StringBuffer sbUkeys=new StringBuffer();
			StringBuffer sbRouteIds=new StringBuffer();
			int counter=0;
			for(String mapKey:mapParams.keySet()){
				Journal j=(Journal)mapParams.get(mapKey);
				// Ids of route journals are collected because other journals can hold trackers
				// whose objectId is such an id.
				if (j!=null&&j.getJtype()==Journal.JTYPE.route){
					if (sbRouteIds.length()>0) sbRouteIds.append(",");
					sbRouteIds.append(quoteSql(j.getId()));
				}
				if (counter>0) sbUkeys.append(",");
				sbUkeys.append(quoteSql(mapKey));
				counter++;
			}

			SQLiteDatabase dbw=getWritableDatabase();
			// The deleted journals' own tracker rows go first, so the query below only finds
			// trackers held by other journals.
			String SQL= "delete from lst_Journal_trackersList where ukey in ("+sbUkeys+")";
			dbw.execSQL(SQL);

			//remove trackers of deleted route journals from other journals
			if (sbRouteIds.length()>0){
				SQLiteDatabase db=getReadableDatabase();
				SQL="SELECT ukey,time FROM lst_Journal_trackersList where objectId in ("+sbRouteIds+")";
				Cursor rs=db.rawQuery(SQL, null);
				// Groups the matching tracker times by the ukey of the journal that holds them.
				Map <String, List<Long>> toRemove=new HashMap<String, List<Long>>();
				while (rs.moveToNext()){
					String jkey=rs.getString(0);
					long t=rs.getLong(1);
					List<Long>lst=toRemove.get(jkey);
					if (lst==null){
						lst=new ArrayList<Long>();
						toRemove.put(jkey, lst);
					}
					lst.add(t);
				}
				rs.close();
				if (toRemove.size()>0){
					logDebug(" toRemove : "+toRemove.size());
					// Loads each affected journal, removes the trackers at the collected times,
					// and saves the set back through putObjectList.
					List <Object> objs=getObjectsByUkeys2(new ArrayList<String>(toRemove.keySet()));
					if (objs!=null){
						logDebug(" listToUpdate : "+objs.size());
						for (Object o:objs){
							// The ukey is rebuilt from the loaded object to find its list of times
							// in toRemove.
							String ukey=Utils2.joinHyphen(o.getClass().getSimpleName(), ObjBox.getIdAsStr(o));
							Journal jo=(Journal)o;
							List<Long>lst=toRemove.get(ukey);
							for (Long t:lst){
								Journal.removeTracker(jo, t);
							}
						}
						putObjectList(objs);
					}
				}
			}
		}else if(type.equals(Contact.class.getSimpleName())){
			logDebug("delObjParamsContact");
			if (mapParams.size()==0) return;
			int oldUkeys=0;
			StringBuffer sbUkeys=new StringBuffer();
			for(String mapKey:mapParams.keySet()){
				if (oldUkeys>0) sbUkeys.append(",");
				sbUkeys.append(quoteSql(mapKey));
				oldUkeys++;
			}
			SQLiteDatabase dbw=getWritableDatabase();
			String SQL= "delete from lst_Contact_wifis where ukey in ("+sbUkeys+")";
			dbw.execSQL(SQL);
		}
	}

	/**
	 * Wraps each object as a USR-group box for the stored user id, with status 2 and stamp 0, then
	 * saves them all through putObjects with full set. The type is the simple class name, which is
	 * also what ObjBox.classByType and the side-table dispatch expect.
	 */
	public <K> void putObjectList(List<K> list){

		if (list==null||list.size()==0) return;
		List <ObjBox> listBox=new ArrayList<ObjBox>();
		Iterator<K> it=list.iterator();
		while(it.hasNext()){
			Object o=it.next();
			ObjBox box=new ObjBox();
			box.setType(o.getClass().getSimpleName());
			box.setId(ObjBox.getIdAsStr(o));
			box.setGroup(ObjGr.GROUP.USR);
			box.setGroupId(HotelInfoPreferences.getUserId());
			box.setStatus(2);
			box.setStamp(0L);
			ObjBox.setObject(box, o);
			listBox.add(box);

		}
		putObjects(listBox, true);
	}

	/**
	 * Saves a single object like putObjectList does, but with the given stamp.
	 */
	public void putUserObject(Object obj, long stamp){
		ObjBox box=new ObjBox();
		box.setType(obj.getClass().getSimpleName());
		box.setId(ObjBox.getIdAsStr(obj));
		box.setGroup(ObjGr.GROUP.USR);

		box.setGroupId(HotelInfoPreferences.getUserId());

		box.setStatus(2);
		box.setStamp(stamp);
		ObjBox.setObject(box, obj);
		List <ObjBox> list=new ArrayList<ObjBox>(Arrays.asList(box));
		putObjects(list, true);

	}




	/**
	 * The old entry is deleted first, so a null obj just removes the key; the delete and insert
	 * are not in one transaction.
	 */
	public void putCacheObject2(String key, Object obj){
		logDebug("putCacheObject() "+key);
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from cache where object_key=?", new String[]{key});
		if (obj==null) return;
		Gson gson = acquireGson();
		String json=null;
		try{
			json = gson.toJson(obj);
		}finally{
			releaseGson(gson);
		}
		ContentValues cv = new ContentValues();
		cv.put("object_key",key);
		cv.put("json",json);
		db.insert("cache", null, cv);

	}

	/**
	 * object_key is the primary key, so at most one row matches; a missing key or row returns
	 * null.
	 */
	public <K> K getCacheObject(String key, Class<K> cls) {
		if (key==null) return null;
		SQLiteDatabase db=getReadableDatabase();
		Cursor rs=db.rawQuery("SELECT * FROM cache where object_key=?"
				, new String []{key});
		K ret=null;
		if (rs==null) return null;
		while(rs.moveToNext()){
			String glt =rs.getString(rs.getColumnIndexOrThrow("json"));
			Gson gson = acquireGson();
			try{
				ret=gson.fromJson(glt, cls);
			}finally{
				releaseGson(gson);
			}
			break;

		}
		rs.close();
		return ret;
	}

	/*
	get object by id
	 */
	public <K> K getObject2(String id, Class<K> cls) {
		// Matches the row by simple class name and id, decodes its JSON into cls, and returns null
		// when the id is null or no row matches.
		logDebug("getObject("+id+" , "+cls.getSimpleName());
		if (id==null) return null;
		SQLiteDatabase db=getReadableDatabase();
		Cursor rs=db.rawQuery("SELECT * FROM objwatch where type=? and id=?"
				, new String[] {cls.getSimpleName(), id});
		K ret=null;
		if (rs==null) return null;
		while(rs.moveToNext()){
			String glt =rs.getString(rs.getColumnIndexOrThrow("data"));
			Gson gson = acquireGson();
			try{
				ret=gson.fromJson(glt, cls);
			}finally{
				releaseGson(gson);
			}
			break;

		}
		rs.close();
		return ret;
	}

	/**
	 * An empty list returns null, which callers check. Each row is decoded with the class named in
	 * its type column, so the list can mix types, and K is an unchecked cast. Ukeys without a row
	 * are simply absent, and row order is whatever SQLite returns.
	 */
	public <K> List<K> getObjectsByUkeys2(List <String> ukeys){
		logDebug("getObjectsByUkeys(");
		if (ukeys.size()==0) return null;
		StringBuffer sbUkeys=new StringBuffer();
		for (String u:ukeys) {
			if (sbUkeys.length()>0) sbUkeys.append(",");
			sbUkeys.append(quoteSql(u));
		}
		SQLiteDatabase db=getReadableDatabase();
		Cursor rs=db.rawQuery("SELECT * FROM objwatch where ukey in ("+sbUkeys+")"
				, null);
		if (rs==null) return null;
		List<K>list=new ArrayList<K>();
		Gson gson = acquireGson();
		try{
			while(rs.moveToNext()){
				String cname =rs.getString(rs.getColumnIndexOrThrow("type"));
				String glt =rs.getString(rs.getColumnIndexOrThrow("data"));
				@SuppressWarnings("unchecked")
				K obj=(K) gson.fromJson(glt, ObjBox.classByType(cname));
				list.add(obj);
			}
		}finally{
			releaseGson(gson);
			rs.close();
		}
		return list;
	}



	/**
	 * Collects what a destination needs for its wifi setup: contacts with wifi rows there, the
	 * SPois whose prnid equals a wifi's parentId, the ApiSessions of the wifi providers, and the
	 * wifi tickets of the destination. Only mapWitickets is required to be non-null.
	 */
	public void loadDestinationRelations(String destinationId, List <Contact> listContacts
			,Map <String, SPoi>mapSPois
			,Map <String, WiTicket>mapWitickets, Map <String, ApiSession>mapProviderIds
	){
		if (destinationId==null) return;
		List <String> listUkeys= new ArrayList<String>();
		Gson gson = null;
		Map <String, String>mapProvIds=new HashMap <String, String>();
		SQLiteDatabase db=getReadableDatabase();
		// The joins yield one row per matching contact, wifi and POI combination, so a contact
		// with two such wifis is added to listContacts twice.
		Cursor rs=db.rawQuery("select o.data data, poi.ukey poiukey, cwf.providerId providerId from objwatch o left join lst_Contact_wifis cwf on o.ukey=cwf.ukey left join objwatch poi on poi.prnid=cwf.parentId where cwf.destinationId=? and poi.prnid is not null and poi.type='SPoi' and o.type='Contact' and o.id is not null"
				, new String []{destinationId});
		gson = acquireGson();
		try{
			while(rs.moveToNext()){
				String datars =rs.getString(rs.getColumnIndexOrThrow("data"));
				String poiUkey =rs.getString(rs.getColumnIndexOrThrow("poiukey"));
				String providerId =rs.getString(rs.getColumnIndexOrThrow("providerId"));
				listUkeys.add(poiUkey);
				if (providerId!=null){
					// Provider ids are collected under their ApiSession ukeys, so each is loaded
					// once.
					mapProvIds.put(Utils2.joinHyphen(ApiSession.class.getSimpleName(), providerId), providerId);
				}
				if (listContacts!=null)
					listContacts.add(gson.fromJson(datars, Contact.class));
			}
		}finally{
			releaseGson(gson);
			rs.close();
		}
		List <Object> objs;
		//load SPois
		if (mapSPois!=null){
			objs=getObjectsByUkeys2(listUkeys);
			if (objs!=null&&objs.size()>0){
				for (Object o:objs) {
					SPoi spoi=(SPoi)o;
					// SPois are keyed by their parent id, so a later SPoi with the same parent
					// replaces an earlier one.
					mapSPois.put(spoi.getParentId(), spoi);
				}
			}
		}
		//load ApiSesssion
		if (mapProviderIds!=null&&mapProvIds.size()>0){
			for (String providerId:mapProvIds.values()) {
				// Each distinct provider id is loaded once as an ApiSession; ids without a stored
				// session are left out of the map.
				ApiSession ax=getObject2(providerId, ApiSession.class);
				if (ax!=null) mapProviderIds.put(providerId, ax);
			}
		}
		//loading wifitickets
		gson = acquireGson();
		try{
			// Tickets are found through prm_WiTicket by destination and keyed by wifiConnId, so a
			// later ticket for the same connection replaces an earlier one.
			rs=db.rawQuery("select o.data data from objwatch o left join prm_WiTicket pwt on o.ukey=pwt.ukey where pwt.destinationId=?"
					, new String []{destinationId});
			while(rs.moveToNext()) {
				WiTicket witicket = gson.fromJson(rs.getString(rs.getColumnIndexOrThrow("data")), WiTicket.class);
				mapWitickets.put(witicket.wifiConnId, witicket);
			}
		}finally{
			releaseGson(gson);
			rs.close();
		}
	}

}
