/*
 * Ad node for a campaign: banner images keyed by Language, destination ids, a StructureNode and a
 * SyncStatus. The banner map, the id list and the node are created on first read. A setter may
 * store null, and the next read replaces it with a fresh value. getAllImageFiles() builds its
 * result from getBanners(), so it also triggers that lazy creation.
 */
package com.cyrotia.model.ads;

import com.cyrotia.model.ImageFile;
import com.cyrotia.model.StructureNode;
import com.cyrotia.model.SyncStatus;
import com.cyrotia.mtg.model.misc.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdsNode {

	private Map<Language, ImageFile> banners;
	private int campaignId;
	private List<String> destinationIds;
	private String id;
	private StructureNode node;
	private SyncStatus status;

	public AdsNode() {
		super();
		// A new node starts as SyncStatus.New, with no StructureNode until one is read or set.
		status = SyncStatus.New;
		node = null;
	}

	public List<ImageFile> getAllImageFiles() {
		// A new list holding the banner images, in the map's iteration order. Adding to or
		// removing from it does not change the banners map.
		return new ArrayList<ImageFile>(getBanners().values());
	}

	public Map<Language, ImageFile> getBanners() {
		// Lazily created, so callers can put banners without a null check and the entries stay in
		// this object.
		if (this.banners == null) {
			this.banners = new HashMap<Language, ImageFile>();
		}
		return this.banners;
	}

	public int getCampaignId() {
		return this.campaignId;
	}

	public List<String> getDestinationIds() {
		// Same lazy creation as the banners: never null on read, and additions are kept.
		if (this.destinationIds == null) {
			this.destinationIds = new ArrayList<String>();
		}
		return this.destinationIds;
	}

	public String getId() {
		return this.id;
	}

	public StructureNode getNode() {
		if (this.node == null) {
			// The default node is typed INFO, the same as the default node that AdsAction creates.
			this.node = new StructureNode();
			this.node.setType(StructureNode.NODE_TYPE.INFO);
		}
		return this.node;
	}

	public SyncStatus getStatus() {
		return this.status;
	}

	public void setBanners(final Map<Language, ImageFile> banners) {
		this.banners = banners;
	}

	public void setCampaignId(final int campaignId) {
		this.campaignId = campaignId;
	}

	public void setDestinationIds(final List<String> destinationIds) {
		this.destinationIds = destinationIds;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setNode(final StructureNode node) {
		this.node = node;
	}

	public void setStatus(final SyncStatus status) {
		this.status = status;
	}

}
