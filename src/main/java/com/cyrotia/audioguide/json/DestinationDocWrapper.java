/*
 * Presents a JsonDoc as a Destination. Name, colour, push flag, logos, map, nodes and points are
 * read from and written to the wrapped document. Language comes from app preferences, while root
 * node id, centre and city root stay with the Destination base class. Points live in the document
 * as a map keyed by POI id, so a point with an existing id replaces the old one, and getPoints
 * returns a new list in the map's iteration order. Most accessors dereference destinationInfoDoc
 * directly, so the document must carry one.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.StructureNode;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.mobile.Destination;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.prefs.AppPreferences;

public class DestinationDocWrapper extends Destination {
	public JsonDoc destDoc;

	@Override
	public String getLanguage() {
		// Reads preferences, not the value passed to setLanguage, which goes to the base class.
		return AppPreferences.instance.getDestinationLanguage();
	}

	public DestinationDocWrapper(JsonDoc doc) {
		destDoc = doc;
	}

	@Override
	public void addPoint(Poi point) {
		destDoc.pois.put(point.getId(), point);
	}

	@Override
	public void addPoints(List<Poi> points) {
		// Within the list the last POI with a given id wins, and existing document entries with
		// the same ids are overwritten.
		HashMap<String, Poi> poisToAdd = new HashMap<String, Poi>();
		for (Poi poi : points) {
			poisToAdd.put(poi.getId(), poi);
		}
		destDoc.pois.putAll(poisToAdd);
	}

	@Override
	public String getAppPrimaryColor() {
		return destDoc.destinationInfoDoc.appPrimarycolor;
	}

	@Override
	public StructureNode getCityRootNode() {
		return super.getCityRootNode();
	}

	@Override
	public LatLng getDestCenter() {
		return super.getDestCenter();
	}

	@Override
	public String[] getLogo() {
		if (destDoc.destinationInfoDoc.logo == null) {
			return null;
		}

		// Slots are 0 for mobile (also the fallback for names without a known suffix), 1 for thumb
		// and 2 for tablet. Later logos overwrite earlier ones in the same slot, and slots nothing
		// matches stay null.
		String[] logosToShow = new String[3];
		for (int i = 0; i < destDoc.destinationInfoDoc.logo.length; i++) {

			if (destDoc.destinationInfoDoc.logo[i].toString().contains("-mobile"))
				logosToShow[0] = destDoc.destinationInfoDoc.logo[i].toString();
			else if (destDoc.destinationInfoDoc.logo[i].toString().contains("-tablet"))
				logosToShow[2] = destDoc.destinationInfoDoc.logo[i].toString();
			else if (destDoc.destinationInfoDoc.logo[i].toString().contains("-thumb"))
				logosToShow[1] = destDoc.destinationInfoDoc.logo[i].toString();
			else
				logosToShow[0] = destDoc.destinationInfoDoc.logo[i].toString();

			// A name containing "tablet", with or without the dash, then fills all three slots.
			// Example: ["a-mobile.png", "b-tablet.png"] gives "b-tablet.png" three times. In
			// reverse order, slot 0 becomes "a-mobile.png" and slots 1 and 2 stay "b-tablet.png".
			if (destDoc.destinationInfoDoc.logo[i].toString().contains("tablet")) {

				logosToShow[0] = destDoc.destinationInfoDoc.logo[i].toString();
				logosToShow[1] = destDoc.destinationInfoDoc.logo[i].toString();
				logosToShow[2] = destDoc.destinationInfoDoc.logo[i].toString();
			}
		}
		// The presence check and lookup use the full name, but the suffix uses the part from the
		// last "/". So "x/logo.png" becomes mediaUrls.get("x/logo.png") + "/logo.png". A slash at
		// index 0 keeps the whole name.
		for (int i = 0; i < logosToShow.length; i++) {
			// A slot whose name has no media URL keeps its raw name.
			if (destDoc.mediaUrls.get(logosToShow[i]) != null) {
				int index = logosToShow[i].lastIndexOf("/");
				String name = logosToShow[i];
				if (index > 0) {
					name = logosToShow[i].substring(index);
				}
				logosToShow[i] = destDoc.mediaUrls.get(logosToShow[i]) + name;
			}
		}

		return logosToShow;
	}

	@Override
	public Map<String, int[]> getLogoDimensions() {
		// Returns null rather than an empty map when there is no info doc.
		Map<String, int[]> logosToShow = null;
		if (destDoc.destinationInfoDoc != null) {
			logosToShow = destDoc.destinationInfoDoc.logoDimensions;
		}
		return logosToShow;
	}

	@Override
	public List<MapArea> getMaps() {
		List<MapArea> mapAreas = new ArrayList<MapArea>();

		// Always a one-element list, even when mapArea is null.
		mapAreas.add(destDoc.mapArea);

		return mapAreas;

	}

	@Override
	public String getName() {
		return destDoc.destinationInfoDoc.name;
	}

	@Override
	public Map<String, Node> getNodes() {
		return destDoc.nodes;
	}

	@Override
	public List<Poi> getPoints() {
		List<Poi> poisToReturn = new ArrayList<Poi>();
		// The list is new, so adding to or removing from it leaves the document unchanged; the POI
		// objects themselves are shared.
		poisToReturn.addAll(destDoc.pois.values());
		return poisToReturn;
	}

	@Override
	public String getRootNodeId() {
		return super.getRootNodeId();
	}

	@Override
	public boolean isPushEnabled() {
		return Boolean.valueOf(destDoc.destinationInfoDoc.pushEnabled);
	}

	@Override
	public void setAppPrimaryColor(String color) {
		destDoc.destinationInfoDoc.appPrimarycolor = color;
	}

	@Override
	public void setCityRootNode(StructureNode cityRootNode) {
		super.setCityRootNode(cityRootNode);
	}

	@Override
	public void setDestCenter(LatLng destCenter) {
		super.setDestCenter(destCenter);
	}

	@Override
	public void setLanguage(String language) {
		super.setLanguage(language);
	}

	@Override
	public void setLogo(String[] logos) {
		destDoc.destinationInfoDoc.logo = logos;
	}

	@Override
	public void setMaps(List<MapArea> maps) {
		// Only the first map is kept, so the list needs at least one element.
		destDoc.mapArea = maps.get(0);
	}

	@Override
	public void setName(String name) {
		destDoc.destinationInfoDoc.name = name;
	}

	@Override
	public void setNodes(Map<String, Node> nodes) {
		destDoc.nodes = nodes;
	}

	@Override
	public void setPoints(List<Poi> points) {
		// Unlike addPoints, this discards the document's existing points and installs a new
		// HashMap built from the list.
		HashMap<String, Poi> poisToAdd = new HashMap<String, Poi>();
		for (Poi poi : points) {
			poisToAdd.put(poi.getId(), poi);
		}
		destDoc.pois = poisToAdd;
	}

	@Override
	public void setRootNodeId(String rootNode) {
		super.setRootNodeId(rootNode);
	}

}
