/*
 * Holds an ad campaign's settings: click prices and day limit as BigDecimal with a Currency, start
 * and end dates, partner, destination and target ids, tags, and a numeric status. The status is a
 * plain int, meant to hold one of the STATUS_* codes. listStatus() maps each of those codes to a
 * lowercase label from a table built once when the class loads. The action id and target id lists
 * are created empty on first read, while the tag lists stay null until they are set. Nothing here
 * validates prices, limits or the order of the dates.
 */
package com.cyrotia.model.ads;

import com.cyrotia.model.Currency;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdsCampaign {

	/**
	 * Campaign kinds. The type field starts null, not NONE, until setType is called.
	 */
	public static enum CMPTYPE {
		BNR, MRK, ADV, SPE, TFX, LST, NONE
	}

	/**
	 * Codes 1 to 4. The constructor's status 0 is not one of them, so listStatus().get(0) returns
	 * null.
	 */
	public static final int STATUS_DRAFT = 1;
	public static final int STATUS_ACTIVE = 2;
	public static final int STATUS_INACTIVE = 3;
	public static final int STATUS_PAUSED = 4;
	public static final String LANDING_NODE = "node";

	/**
	 * Shared by every instance and filled only by the static block below.
	 */
	private static Map<Integer, String> _listStatus;

	public static Map<Integer, String> listStatus() {
		// Returns the shared map itself rather than a copy, so a caller's put or remove changes
		// the labels that every other caller sees.
		return AdsCampaign._listStatus;
	}

	static {
		// Runs once at class initialization and adds four entries keyed by the STATUS_* codes. For
		// example, get(STATUS_PAUSED) yields "paused" and get(5) yields null.
		AdsCampaign._listStatus = new HashMap<Integer, String>();
		AdsCampaign._listStatus.put(STATUS_DRAFT, "draft");
		AdsCampaign._listStatus.put(STATUS_ACTIVE, "active");
		AdsCampaign._listStatus.put(STATUS_INACTIVE, "inactive");
		AdsCampaign._listStatus.put(STATUS_PAUSED, "paused");
	}

	/**
	 * Created empty on the first getAdsActionIds() call if it has not been set.
	 */
	private List<String> adsActionIds;
	private String adsNodeId;
	private BigDecimal clickBase;
	private BigDecimal clickPrice;
	private int clickWeight;
	private Currency currency;
	private BigDecimal dayLimit;
	private String destinationId;
	/**
	 * start and end are java.sql.Date values and may be null. No code here checks that start comes
	 * before end.
	 */
	private Date end;
	/**
	 * The campaign's own numeric id, 0 until set.
	 */
	private int id;
	private String landing;
	private boolean multylang;
	private String name;
	private int partnerContractId;
	private String partnerId;
	private ACTTYPE speType;
	private boolean special;
	private Date start;
	private int status;

	/**
	 * tagKeys and tags have no lazy creation, so their getters return null until a setter supplies
	 * a list.
	 */
	private List<String> tagKeys;

	private List<String> tags;

	/**
	 * Created empty on the first getTargetIds() call if it has not been set.
	 */
	private List<String> targetIds;

	private CMPTYPE type;

	public AdsCampaign() {
		super();
		// These values equal Java's defaults for int and boolean. The BigDecimal fields stay null,
		// and clickWeight, id and partnerContractId stay 0.
		status = 0;
		multylang = false;
		special = false;
	}

	public List<String> getAdsActionIds() {
		// Creating the list on first read returns the same list on later calls, so items added by
		// a caller are kept.
		if (this.adsActionIds == null) {
			this.adsActionIds = new ArrayList<String>();
		}
		return this.adsActionIds;
	}

	public String getAdsNodeId() {
		return this.adsNodeId;
	}

	public BigDecimal getClickBase() {
		return this.clickBase;
	}

	public BigDecimal getClickPrice() {
		return this.clickPrice;
	}

	public int getClickWeight() {
		return this.clickWeight;
	}

	public Currency getCurrency() {
		return this.currency;
	}

	public BigDecimal getDayLimit() {
		return this.dayLimit;
	}

	public String getDestinationId() {
		return this.destinationId;
	}

	public Date getEnd() {
		return this.end;
	}

	public int getId() {
		return this.id;
	}

	public String getLanding() {
		return this.landing;
	}

	public String getName() {
		return this.name;
	}

	public int getPartnerContractId() {
		return this.partnerContractId;
	}

	public String getPartnerId() {
		return this.partnerId;
	}

	public ACTTYPE getSpeType() {
		return this.speType;
	}

	public Date getStart() {
		return this.start;
	}

	public int getStatus() {
		return this.status;
	}

	public List<String> getTagKeys() {
		return this.tagKeys;
	}

	public List<String> getTags() {
		return this.tags;
	}

	public List<String> getTargetIds() {
		// Same lazy creation as the action id list: never null on read, and additions persist.
		if (this.targetIds == null) {
			this.targetIds = new ArrayList<String>();
		}
		return this.targetIds;
	}

	public CMPTYPE getType() {
		return this.type;
	}

	public boolean isMultylang() {
		return this.multylang;
	}

	public boolean isSpecial() {
		return this.special;
	}

	public void setAdsActionIds(final List<String> adsActionIds) {
		this.adsActionIds = adsActionIds;
	}

	public void setAdsNodeId(final String adsNodeId) {
		this.adsNodeId = adsNodeId;
	}

	public void setClickBase(final BigDecimal clickBase) {
		this.clickBase = clickBase;
	}

	public void setClickPrice(final BigDecimal clickPrice) {
		this.clickPrice = clickPrice;
	}

	public void setClickWeight(final int clickWeight) {
		this.clickWeight = clickWeight;
	}

	public void setCurrency(final Currency currency) {
		this.currency = currency;
	}

	public void setDayLimit(final BigDecimal dayLimit) {
		this.dayLimit = dayLimit;
	}

	public void setDestinationId(final String destinationId) {
		this.destinationId = destinationId;
	}

	public void setEnd(final Date end) {
		this.end = end;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public void setLanding(final String landing) {
		this.landing = landing;
	}

	public void setMultylang(final boolean multylang) {
		this.multylang = multylang;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setPartnerContractId(final int partnerContractId) {
		this.partnerContractId = partnerContractId;
	}

	public void setPartnerId(final String partnerId) {
		this.partnerId = partnerId;
	}

	public void setSpeType(final ACTTYPE speType) {
		this.speType = speType;
	}

	public void setSpecial(final boolean special) {
		this.special = special;
	}

	public void setStart(final Date start) {
		this.start = start;
	}

	public void setStatus(final int status) {
		this.status = status;
	}

	public void setTagKeys(final List<String> tagKeys) {
		this.tagKeys = tagKeys;
	}

	public void setTags(final List<String> tags) {
		this.tags = tags;
	}

	public void setTargetIds(final List<String> targetIds) {
		this.targetIds = targetIds;
	}

	public void setType(final CMPTYPE type) {
		this.type = type;
	}

}
