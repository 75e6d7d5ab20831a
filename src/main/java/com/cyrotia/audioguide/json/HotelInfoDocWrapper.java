/*
 * Presents a parsed JsonDoc as a HotelInfo, reading and writing hotel fields straight from the
 * document's maps and HotelInfoDoc objects instead of holding copies. A class-wide flag chooses,
 * on each call, between the primary values (hotelInfoDoc, pois, hotelImage) and the alternate set
 * (hotelInfoDoc2, pois2, hotelImage2). Most getters fall back to the primary value when the
 * alternate is null. Setters and a few getters use only the primary values, so in alternate mode a
 * value just set may not be what the matching getter returns.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.hotel.HotelInfo;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.List;
import java.util.Map;

import app.prefs.AppPreferences;

public class HotelInfoDocWrapper extends HotelInfo {

    /**
     * The id is read from the stored preference on every call, so a value passed to setRootNodeId
     * is not what this returns.
     */
    @Override
    public String getRootNodeId() {
        return AppPreferences.instance.getHotelId();
    }

    public JsonDoc hotelDoc;
    /**
     * Static, so one value is shared by every wrapper; the constructor can only turn it on, and
     * only setAlterModeForPartner turns it off again.
     */
    private static boolean isAlterModeForPartner = false;

    public HotelInfoDocWrapper(JsonDoc hotelDoc) {
        this.hotelDoc = hotelDoc;
        if (AppData.getInstance().getContainer() != null && AppData.getInstance().getContainer().isAlterModeForPartner)
            isAlterModeForPartner = true;
    }

    public static void setAlterModeForPartner(boolean isAlterModeForPartner) {
        HotelInfoDocWrapper.isAlterModeForPartner = isAlterModeForPartner;
    }

    @Override
    public void addNode(Node localNode) {
        // Keyed by the node's id, so a node whose id is already present replaces the earlier one
        // in the shared document map.
        this.hotelDoc.nodes.put(localNode.getId(), localNode);
    }

    @Override
    public String[] getBackground() {
        return super.getBackground();
    }

    @Override
    public String getDescription() {
        HotelInfoDoc hotelInfoDocument;
        // In alternate mode hotelInfoDoc2 is used when present, else the primary doc; whichever is
        // chosen, it and its hotelInfo must be non-null.
        if (!this.isAlterModeForPartner) hotelInfoDocument = this.hotelDoc.hotelInfoDoc;
        else {
            if (this.hotelDoc.hotelInfoDoc2 != null) hotelInfoDocument = this.hotelDoc.hotelInfoDoc2;
            else hotelInfoDocument = this.hotelDoc.hotelInfoDoc;
        }
        return hotelInfoDocument.hotelInfo.getDescription();
    }

    public String getHotelImage() {
        String hotelImageURL;
        if (this.isAlterModeForPartner && this.hotelDoc.hotelImage2 != null) hotelImageURL = this.hotelDoc.hotelImage2;
        else hotelImageURL = this.hotelDoc.hotelImage;
        return hotelImageURL;
    }

    @Override
    public LatLng getHotelLocation() {
        LatLng hotelLatLng;
        // A non-null pois2 is used even when it has no "poi" entry, and then a default LatLng is
        // returned rather than the primary location.
        if (this.isAlterModeForPartner && this.hotelDoc.pois2 != null) {
            if (this.hotelDoc.pois2.get("poi") != null && this.hotelDoc.pois2.get("poi").getLocation() != null)
                hotelLatLng = this.hotelDoc.pois2.get("poi").getLocation();
            else hotelLatLng = new LatLng();
        } else {
            if (this.hotelDoc.pois.get("poi") != null && this.hotelDoc.pois.get("poi").getLocation() != null)
                hotelLatLng = this.hotelDoc.pois.get("poi").getLocation();
            else hotelLatLng = new LatLng();
        }

        return hotelLatLng;
    }

    @Override
    public String[] getImages() {
        return getLogo();
    }

    @Override
    public String[] getLogo() {
        HotelInfoDoc hotelInfoDoc;
        if (!this.isAlterModeForPartner) hotelInfoDoc = this.hotelDoc.hotelInfoDoc;
        else {
            if (this.hotelDoc.hotelInfoDoc2 != null) hotelInfoDoc = this.hotelDoc.hotelInfoDoc2;
            else hotelInfoDoc = this.hotelDoc.hotelInfoDoc;
        }
        String[] logo;
        if (hotelInfoDoc.logo == null) {
            logo = null;
        } else {
            int logoLength = hotelInfoDoc.logo.length;
            // Three slots: 0 for mobile or unmarked, 1 for thumb, 2 for tablet; later matches
            // overwrite earlier ones and unmatched slots stay null. For example {"a-thumb.png",
            // "a.png", "a-tablet.png"} gives {"a.png", "a-thumb.png", "a-tablet.png"}.
            logo = new String[3];

            for (int i = 0; i < logoLength; i++) {
                if (hotelInfoDoc.logo[i].toString().contains("-mobile")) {
                    logo[0] = hotelInfoDoc.logo[i].toString();
                } else if (hotelInfoDoc.logo[i].toString().contains("-tablet")) {
                    logo[2] = hotelInfoDoc.logo[i].toString();
                } else if (hotelInfoDoc.logo[i].toString().contains("-thumb")) {
                    logo[1] = hotelInfoDoc.logo[i].toString();
                } else logo[0] = hotelInfoDoc.logo[i].toString();
            }
            return logo;
        }

        return logo;
    }

    @Override
    public Map<String, int[]> getLogoDimensions() {
        // Unlike the other getters, this one tolerates a missing primary doc and then returns
        // null.
        Map<String, int[]> logoDimensions = null;
        if (this.isAlterModeForPartner && this.hotelDoc.hotelInfoDoc2 != null)
            logoDimensions = this.hotelDoc.hotelInfoDoc2.logoDimensions;
        else {
            if (this.hotelDoc.hotelInfoDoc != null)
                logoDimensions = this.hotelDoc.hotelInfoDoc.logoDimensions;
        }
        return logoDimensions;
    }

    @Override
    public String getName() {
        String hotelName;
        if (this.isAlterModeForPartner && this.hotelDoc.hotelInfoDoc2 != null)
            hotelName = this.hotelDoc.hotelInfoDoc2.name;
        else hotelName = this.hotelDoc.hotelInfoDoc.name;
        return hotelName;
    }

    @Override
    public Map<String, Node> getNodes() {
        return this.hotelDoc.nodes;
    }

    @Override
    public List<Question> getUserProfileQuestions() {
        // This and isPushEnabled read only the primary doc, whatever the mode.
        return this.hotelDoc.hotelInfoDoc.hotelInfo.userProfileQuestions;
    }

    @Override
    public boolean isPushEnabled() {
        return this.hotelDoc.hotelInfoDoc.pushEnabled;
    }

    @Override
    public void setBackground(String[] background) {
        super.setBackground(background);
    }

    @Override
    public void setDescription(String description) {
        // This and the setters below write only the primary values, never the alternates.
        this.hotelDoc.hotelInfoDoc.hotelInfo.setDescription(description);
    }

    @Override
    public void setHotelLocation(LatLng location) {
        // Requires an existing "poi" entry in pois; that entry is updated in place rather than
        // replaced.
        this.hotelDoc.pois.get("poi").setLocation(location);
    }

    @Override
    public void setImages(String[] images) {
        this.setLogo(images);
    }

    @Override
    public void setLogo(String[] logo) {
        this.hotelDoc.hotelInfoDoc.logo = logo;
    }

    @Override
    public void setName(String name) {
        this.hotelDoc.hotelInfoDoc.name = name;
    }

    @Override
    public void setNodes(Map<String, Node> nodes) {
        // Replaces the document's node map, so nodes added earlier through addNode go with the old
        // map.
        this.hotelDoc.nodes = nodes;
    }

    @Override
    public void setRootNodeId(String rootNodeId) {
        super.setRootNodeId(rootNodeId);
    }
}
