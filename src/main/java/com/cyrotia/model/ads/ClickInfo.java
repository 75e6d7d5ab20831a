/*
 * Mutable record of click charges with no logic. It links a campaign, partner, POI, stay, invoice
 * and task by id, and carries a click count, two sums, a currency, a status and a change
 * timestamp. Int fields start at 0 and object fields start at null, so a 0 id or count looks the
 * same as one that was never set.
 */
package com.cyrotia.model.ads;

import com.cyrotia.model.Currency;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class ClickInfo {
	private int campaignId;
	/**
	 * java.sql.Timestamp, which keeps the time down to nanoseconds. It is null until set.
	 */
	private Timestamp changed;
	/**
	 * clickSum and clickFinalSum are stored separately; nothing here derives one from the other or
	 * from clickNum.
	 */
	private BigDecimal clickFinalSum;
	private int id;
	/**
	 * A count of clicks kept as an int, with no bound or sign check.
	 */
	private int clickNum;
	private BigDecimal clickSum;
	private Currency currency;
	/**
	 * 0 until set, the same value as for a record with no invoice.
	 */
	private int invoiceId;
	private String partnerId;
	private String poiId;
	/**
	 * A plain int with no constants defined here; it is not checked against AdsCampaign's STATUS_*
	 * codes.
	 */
	private int status;
	private String stayId;
	private String stayPartnerId;
	/**
	 * A numeric code whose values are not defined in this class.
	 */
	private int stayType;
	/**
	 * The accessors are named getTask_id and setTask_id, so bean introspection reports the
	 * property as "task_id".
	 */
	private int task_id;

	public int getCampaignId() {
		return this.campaignId;
	}

	public Timestamp getChanged() {
		return this.changed;
	}

	public BigDecimal getClickFinalSum() {
		return this.clickFinalSum;
	}

	public int getClickNum() {
		return this.clickNum;
	}

	public BigDecimal getClickSum() {
		return this.clickSum;
	}

	public Currency getCurrency() {
		return this.currency;
	}

	public int getId() {
		return this.id;
	}

	public int getInvoiceId() {
		return this.invoiceId;
	}

	public String getPartnerId() {
		return this.partnerId;
	}

	public String getPoiId() {
		return this.poiId;
	}

	public int getStatus() {
		return this.status;
	}

	public String getStayId() {
		return this.stayId;
	}

	public String getStayPartnerId() {
		return this.stayPartnerId;
	}

	public int getStayType() {
		return this.stayType;
	}

	public int getTask_id() {
		return this.task_id;
	}

	public void setCampaignId(final int campaignId) {
		this.campaignId = campaignId;
	}

	public void setChanged(final Timestamp changed) {
		this.changed = changed;
	}

	public void setClickFinalSum(final BigDecimal clickFinalSum) {
		this.clickFinalSum = clickFinalSum;
	}

	public void setClickNum(final int clickNum) {
		this.clickNum = clickNum;
	}

	public void setClickSum(final BigDecimal clickSum) {
		this.clickSum = clickSum;
	}

	public void setCurrency(final Currency currency) {
		this.currency = currency;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public void setInvoiceId(final int invoiceId) {
		this.invoiceId = invoiceId;
	}

	public void setPartnerId(final String partnerId) {
		this.partnerId = partnerId;
	}

	public void setPoiId(final String poiId) {
		this.poiId = poiId;
	}

	public void setStatus(final int status) {
		this.status = status;
	}

	public void setStayId(final String stayId) {
		this.stayId = stayId;
	}

	public void setStayPartnerId(final String stayPartnerId) {
		this.stayPartnerId = stayPartnerId;
	}

	public void setStayType(final int stayType) {
		this.stayType = stayType;
	}

	public void setTask_id(final int task_id) {
		this.task_id = task_id;
	}

}
