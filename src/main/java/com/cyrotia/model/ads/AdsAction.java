/*
 * Describes one ad action linked to a campaign by its int id, with a kind, a StructureNode and a
 * SyncStatus. equals compares campaignId, actype and node, and ignores id and status. getNode()
 * creates an INFO node on first read. Because of that, an action whose node was never read
 * compares unequal to one whose node was created.
 */
package com.cyrotia.model.ads;

import com.cyrotia.model.StructureNode;
import com.cyrotia.model.SyncStatus;

public class AdsAction {

	private ACTTYPE actype;
	private int campaignId;
	private String id;
	private StructureNode node;
	private SyncStatus status;

	public AdsAction() {
		super();
		// A new action starts as SyncStatus.New and DISCOUNT, with no node until getNode() or
		// setNode() supplies one.
		status = SyncStatus.New;
		actype = ACTTYPE.DISCOUNT;
		node = null;
	}

	/**
	 * Null-safe comparison: true when both are null, false when only one is null, and otherwise
	 * the result of o1.equals(o2).
	 */
	private static boolean equalsObject(final Object o1, final Object o2) {
		return (o1 == null && o2 == null) || (o1 != null && o2 != null && o1.equals(o2));
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof AdsAction)) {
			return false;
		}
		final AdsAction other = (AdsAction) obj;
		if (this.campaignId != other.campaignId) {
			return false;
		}
		if (this.actype != other.actype) {
			return false;
		}
		if (!equalsObject(this.node, other.node)) {
			return false;
		}
		return true;
	}

	/**
	 * Uses only campaignId and actype, which equals also compares, so equal actions share a hash.
	 */
	@Override
	public int hashCode() {
		int result = this.campaignId;
		result = 31 * result + (this.actype == null ? 0 : this.actype.hashCode());
		return result;
	}

	public ACTTYPE getActype() {
		return this.actype;
	}

	public int getCampaignId() {
		return this.campaignId;
	}

	public String getId() {
		return this.id;
	}

	public StructureNode getNode() {
		// A stored null is replaced on read by a new node typed INFO, so this getter never returns
		// null.
		if (this.node == null) {
			this.node = new StructureNode();
			this.node.setType(StructureNode.NODE_TYPE.INFO);
		}
		return this.node;
	}

	public SyncStatus getStatus() {
		return this.status;
	}

	public void setActype(final ACTTYPE actype) {
		this.actype = actype;
	}

	public void setCampaignId(final int campaignId) {
		this.campaignId = campaignId;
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
