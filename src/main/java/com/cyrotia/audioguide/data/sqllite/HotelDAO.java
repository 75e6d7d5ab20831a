/*
 * Reads hotel guide content from a SQLite table named document, where column 1 holds a row's id
 * and column 3 holds its JSON body, which Gson parses into node, POI, route or metadata docs and
 * wraps for the app. Every query method first reopens the shared database handle from dbFilePass
 * if it is null or closed, then queries, and closes its cursor in finally. Any failure is logged
 * and the method returns its starting value: null, an empty collection, 0 or false. Overrides of
 * the hotel info getters only pass through to HotelInfoDocWrapper.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.cyrotia.audioguide.json.HotelInfoDocWrapper;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.json.PoiDocWrapper;
import com.cyrotia.audioguide.json.RouteDocWrapper;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.DbMetaDoc;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.mtg.model.json.PoiDoc;
import com.cyrotia.mtg.model.json.RouteDoc2;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Route;

import app.guide.PoiItem;
import app.guide.RouteEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger2;

public class HotelDAO extends HotelInfoDocWrapper
{
	private static final String TAG = "HotelDAO";
	/**
	 * Starts as the handle taken from the JsonDoc. Any query method replaces it with a freshly
	 * opened one when it is null or closed, so all methods share whichever handle was opened last.
	 */
	private SQLiteDatabase database;
	/**
	 * Path of the database file, used each time the handle has to be reopened.
	 */
	private final String dbFilePass;

	public HotelDAO(JsonDoc jsonDoc)
	{
		super(jsonDoc);
		this.database = jsonDoc.mDatabase;
		this.dbFilePass = jsonDoc.dbFilePass;
	}

	@Override
	public String[] getBackground()
	{
		return super.getBackground();
	}

	public SQLiteDatabase getDatabase()
	{
		return database;
	}

	@Override
	public String getDescription()
	{
		return super.getDescription();
	}

	@Override
	public LatLng getHotelLocation()
	{
		return super.getHotelLocation();
	}

	@Override
	public String[] getImages()
	{
		return super.getImages();
	}

	@Override
	public String[] getLogo()
	{
		return super.getLogo();
	}

	@Override
	public Map<String, int[]> getLogoDimensions()
	{
		return super.getLogoDimensions();
	}

	/**
	 * Scans every dbMetaDoc row and keeps the mediaSize of the last one. It returns 0 when the
	 * database cannot be opened, no row matches or parsing throws.
	 */
	public long getMediaSize()
	{
		long size = 0;
		if (database == null || !database.isOpen())
		{
			try
			{
				// Flag 1 is SQLiteDatabase.OPEN_READONLY. A failed open is silently ignored, and
				// the isOpen check below then skips the query.
				database = SQLiteDatabase.openDatabase(dbFilePass, null, 1);
			}
			catch (Exception e)
			{
			}
		}
		if (database != null && database.isOpen())
		{
			Cursor cursor = null;
			try
			{
				Gson gson = new Gson();
				String sql = "select * from document where objid = 'dbMetaDoc'";
				cursor = database.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0)
				{
					if (cursor.moveToFirst())
					{
						long mediaSize;
						do
						{
							String jsonString = cursor.getString(3);
							DbMetaDoc dbMetaDoc = gson.fromJson(jsonString, DbMetaDoc.class);
							mediaSize = dbMetaDoc.mediaSize;
						}
						while (cursor.moveToNext());
						// Only set once at least one row was read, so an empty cursor leaves size
						// at 0.
						size = mediaSize;
					}
				}
			}
			catch (Exception e)
			{
				Logger2.error(TAG, "Exception!!!", e);
			}
			finally
			{
				if (cursor != null && !cursor.isClosed())
				{
					cursor.close();
				}
			}
		}
		return size;
	}

	@Override
	public String getName()
	{
		return super.getName();
	}

	/**
	 * Looks up any document row with this id and parses it as a node, whatever its doctype. If
	 * several rows match, the last one wins. The wrapper's id is set to the requested id rather
	 * than read from the row.
	 */
	public Node getNodeById(String requestedId)
	{
		Node node = null;
		if (database == null || !database.isOpen())
		{
			try
			{
				database = SQLiteDatabase.openDatabase(dbFilePass, null, 1);
			}
			catch (Exception e)
			{
			}
		}
		if (database != null && database.isOpen())
		{
			Cursor cursor = null;
			try
			{
				Gson gson = new Gson();
				String sql = "select * from document where id = ?";
				cursor = database.rawQuery(sql, new String[] { requestedId });
				if (cursor != null && cursor.getCount() > 0)
				{
					if (cursor.moveToFirst())
					{
						do
						{
							cursor.getString(0);
							String jsonString = cursor.getString(3);
							NodeDoc nodeDoc = gson.fromJson(jsonString, NodeDoc.class);
							NodeDocWrapper nodeDocWrapper = new NodeDocWrapper(nodeDoc);
							node = nodeDocWrapper;
							nodeDocWrapper.setId(requestedId);
						}
						while (cursor.moveToNext());
					}
				}
			}
			catch (Exception e)
			{
				Logger2.error(TAG, "Exception!!!", e);
			}
			finally
			{
				if (cursor != null && !cursor.isClosed())
				{
					cursor.close();
				}
			}
		}
		return node;
	}

	/**
	 * Returns every row whose doctype contains "node", keyed by id. A duplicate id overwrites the
	 * earlier entry in the map.
	 */
	@Override
	public Map<String, Node> getNodes()
	{
		Map<String, Node> map = new HashMap<>();
		if (database == null || !database.isOpen())
		{
			try
			{
				database = SQLiteDatabase.openDatabase(dbFilePass, null, 1);
			}
			catch (Exception e)
			{
			}
		}
		if (database != null && database.isOpen())
		{
			Cursor cursor = null;
			try
			{
				Gson gson = new Gson();
				String sql = "select * from document where doctype like '%node%'";
				cursor = database.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0)
				{
					if (cursor.moveToFirst())
					{
						do
						{
							String id = cursor.getString(1);
							String jsonString = cursor.getString(3);
							NodeDoc nodeDoc = gson.fromJson(jsonString, NodeDoc.class);
							NodeDocWrapper node = new NodeDocWrapper(nodeDoc);
							node.setId(id);
							map.put(id, node);
						}
						while (cursor.moveToNext());
					}
				}
			}
			catch (Exception e)
			{
				Logger2.error(TAG, "Exception!!!", e);
			}
			finally
			{
				if (cursor != null && !cursor.isClosed())
				{
					cursor.close();
				}
			}
		}
		return map;
	}
	
	/**
	 * Same as getNodes() but limited to the given ids. Ids with no matching node row are simply
	 * absent from the map.
	 */
	public Map<String, Node> getNodes(List<String> requestedIds)
	{
		Map<String, Node> map = new HashMap<>();
		if (database == null || !database.isOpen())
		{
			try
			{
				database = SQLiteDatabase.openDatabase(dbFilePass, null, 1);
			}
			catch (Exception e)
			{
			}
		}
		if (database != null && database.isOpen())
		{
			Cursor cursor = null;
			try
			{
				// One bind placeholder per requested id
				StringBuilder idBuilder = new StringBuilder();
				int i = 0;
				// For three ids this yields "?, ?, ?": a separator follows every placeholder
				// except the last, so the count matches the bind array passed to rawQuery.
				for (String id : requestedIds)
				{
					idBuilder.append("?");
					if (i < requestedIds.size() - 1)
					{
						idBuilder.append(", ");
					}
					i++;
				}
				Gson gson = new Gson();
				String sql = "select * from document where doctype like '%node%' and id in (" + idBuilder.toString() + ")";
				cursor = database.rawQuery(sql, requestedIds.toArray(new String[0]));
				if (cursor != null && cursor.getCount() > 0)
				{
					if (cursor.moveToFirst())
					{
						do
						{
							String id = cursor.getString(1);
							String jsonString = cursor.getString(3);
							NodeDoc nodeDoc = gson.fromJson(jsonString, NodeDoc.class);
							NodeDocWrapper node = new NodeDocWrapper(nodeDoc);
							node.setId(id);
							map.put(id, node);
						}
						while (cursor.moveToNext());
					}
				}
			}
			catch (Exception e)
			{
				Logger2.error(TAG, "Exception!!!", e);
			}
			finally
			{
				if (cursor != null && !cursor.isClosed())
				{
					cursor.close();
				}
			}
		}
		return map;
	}

	/**
	 * Parses the row with this id as a PoiDoc and wraps it in a PoiItem. Returns null if nothing
	 * matches, and the last row wins if several do.
	 */
	public PoiItem getPoiById(String requestedId)
	{
		PoiItem poi = null;
		if (database == null || !database.isOpen())
		{
			try
			{
				database = SQLiteDatabase.openDatabase(dbFilePass, null, 1);
			}
			catch (Exception e)
			{
			}
		}
		if (database != null && database.isOpen())
		{
			Cursor cursor = null;
			try
			{
				Gson gson = new Gson();
				String sql = "select * from document where id = ?";
				cursor = database.rawQuery(sql, new String[] { requestedId });
				if (cursor != null && cursor.getCount() > 0)
				{
					if (cursor.moveToFirst())
					{
						do
						{
							String jsonString = cursor.getString(3);
							PoiDoc poiDoc = gson.fromJson(jsonString, PoiDoc.class);
							PoiDocWrapper poiDocWrapper = new PoiDocWrapper(poiDoc, requestedId);
							poi = new PoiItem(poiDocWrapper);
						}
						while (cursor.moveToNext());
					}
				}
			}
			catch (Exception e)
			{
				Logger2.error(TAG, "Exception!!!", e);
			}
			finally
			{
				if (cursor != null && !cursor.isClosed())
				{
					cursor.close();
				}
			}
		}
		return poi;
	}

	/**
	 * Reopens the handle if needed and returns it. The result can still be null or closed if
	 * opening failed, so callers must check it.
	 */
	public SQLiteDatabase getPreparedDatabase()
	{
		if (database == null || !database.isOpen())
		{
			try
			{
				database = SQLiteDatabase.openDatabase(dbFilePass, null, 1);
			}
			catch (Exception e)
			{
			}
		}
		return database;
	}

	@Override
	public String getRootNodeId()
	{
		return super.getRootNodeId();
	}

	/**
	 * Walks all simpleroute rows ordered by id and returns the matching route together with its
	 * position. If requestedId is null, the equals call on the row id never matches, so the result
	 * is null.
	 */
	public RouteEntry getRoute(String requestedId)
	{
		RouteEntry routeEntry = null;
		if (database == null || !database.isOpen())
		{
			try
			{
				database = SQLiteDatabase.openDatabase(dbFilePass, null, 1);
			}
			catch (Exception e)
			{
			}
		}
		if (database != null && database.isOpen())
		{
			Cursor cursor = null;
			try
			{
				Gson gson = new Gson();
				String sql = "select * from document where objid like 'simpleroute-%' order by id";
				cursor = database.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0)
				{
					// 1-based position of the route among all routes ordered by id
					int i = 1;
					if (cursor.moveToFirst())
					{
						do
						{
							String id = cursor.getString(1);
							if (id.equals(requestedId)) {
								String jsonString = cursor.getString(3);
								RouteDoc2 routeDoc = gson.fromJson(jsonString, RouteDoc2.class);
								RouteDocWrapper route = new RouteDocWrapper(routeDoc);
								route.setId(requestedId);
								RouteEntry entry = new RouteEntry();
								entry.index = i;
								entry.route = route;
								routeEntry = entry;
							}
							i++;
						}
						while (cursor.moveToNext());
					}
				}
			}
			catch (Exception e)
			{
				Logger2.error(TAG, "Exception!!!", e);
			}
			finally
			{
				if (cursor != null && !cursor.isClosed())
				{
					cursor.close();
				}
			}
		}
		return routeEntry;
	}

	/**
	 * Returns routes in id order, but only those whose raw JSON contains the substring "photo".
	 * List positions therefore need not match the index that getRoute reports.
	 */
	public List<Route> getRoutes()
	{
		List<Route> list = new ArrayList<>();
		if (database == null || !database.isOpen())
		{
			try
			{
				database = SQLiteDatabase.openDatabase(dbFilePass, null, 1);
			}
			catch (Exception e)
			{
			}
		}
		if (database != null && database.isOpen())
		{
			Cursor cursor = null;
			try
			{
				Gson gson = new Gson();
				String sql = "select * from document where objid like 'simpleroute-%' order by id";
				cursor = database.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0)
				{
					if (cursor.moveToFirst())
					{
						do
						{
							String id = cursor.getString(1);
							String jsonString = cursor.getString(3);
							// Plain substring test on the JSON text: "photo" appearing in any
							// field or value is enough to include the route.
							if (jsonString.contains("photo")) {
								RouteDoc2 routeDoc = gson.fromJson(jsonString, RouteDoc2.class);
								RouteDocWrapper route = new RouteDocWrapper(routeDoc);
								route.setId(id);
								list.add(route);
							}
						}
						while (cursor.moveToNext());
					}
				}
			}
			catch (Exception e)
			{
				Logger2.error(TAG, "Exception!!!", e);
			}
			finally
			{
				if (cursor != null && !cursor.isClosed())
				{
					cursor.close();
				}
			}
		}
		return list;
	}

	/**
	 * Lists the ids of all simpleroute rows in id order, with no "photo" filter. The id at list
	 * position k corresponds to getRoute index k+1.
	 */
	public List<String> getRoutesIds()
	{
		List<String> list = new ArrayList<>();
		if (database == null || !database.isOpen())
		{
			try
			{
				database = SQLiteDatabase.openDatabase(dbFilePass, null, 1);
			}
			catch (Exception e)
			{
			}
		}
		if (database != null && database.isOpen())
		{
			Cursor cursor = null;
			try
			{
				String sql = "select * from document where objid like 'simpleroute-%' order by id";
				cursor = database.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0)
				{
					if (cursor.moveToFirst())
					{
						do
						{
							String id = cursor.getString(1);
							list.add(id);
						}
						while (cursor.moveToNext());
					}
				}
			}
			catch (Exception e)
			{
				Logger2.error(TAG, "Exception!!!", e);
			}
			finally
			{
				if (cursor != null && !cursor.isClosed())
				{
					cursor.close();
				}
			}
		}
		return list;
	}
	
	/**
	 * True as soon as any node document's JSON contains the substring "userProfile". The break
	 * stops the scan at the first hit.
	 */
	public boolean hasQuestionnaire()
	{
		boolean result = false;
		if (database == null || !database.isOpen())
		{
			try
			{
				database = SQLiteDatabase.openDatabase(dbFilePass, null, 1);
			}
			catch (Exception e)
			{
			}
		}
		if (database != null && database.isOpen())
		{
			Cursor cursor = null;
			try
			{
				String sql = "select * from document where doctype like '%node%'";
				cursor = database.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0)
				{
					if (cursor.moveToFirst())
					{
						do
						{
							String jsonString = cursor.getString(3);
							if (jsonString.contains("userProfile"))
							{
								result = true;
								break;
							}
						}
						while (cursor.moveToNext());
					}
				}
			}
			catch (Exception e)
			{
				Logger2.error(TAG, "Exception!!!", e);
			}
			finally
			{
				if (cursor != null && !cursor.isClosed())
				{
					cursor.close();
				}
			}
		}
		return result;
	}
	
	/**
	 * True if any document row has this id, whatever its doctype. Only the id column is selected,
	 * so no JSON is read.
	 */
	public boolean isNodeExists(String requestedId)
	{
		boolean result = false;
		if (database == null || !database.isOpen())
		{
			try
			{
				database = SQLiteDatabase.openDatabase(dbFilePass, null, 1);
			}
			catch (Exception e)
			{
			}
		}
		if (database != null && database.isOpen())
		{
			Cursor cursor = null;
			try
			{
				String sql = "select id from document where id = ?";
				cursor = database.rawQuery(sql, new String[] { requestedId });
				if (cursor != null && cursor.getCount() > 0)
				{
					if (cursor.moveToFirst())
					{
						do
						{
							result = true;
						}
						while (cursor.moveToNext());
					}
				}
			}
			catch (Exception e)
			{
				Logger2.error(TAG, "Exception!!!", e);
			}
			finally
			{
				if (cursor != null && !cursor.isClosed())
				{
					cursor.close();
				}
			}
		}
		return result;
	}
}
