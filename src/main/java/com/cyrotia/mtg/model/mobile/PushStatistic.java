/*
 * A mutable acknowledgment for one push message, keyed by pushId. It holds delivered and read
 * flags, each with its own long time value. The flags start false and the times start at 0. Each
 * setter sets only its own field, so setting a flag does not record a time.
 */
package com.cyrotia.mtg.model.mobile;

/**
 * Push message acknowledgment
 */
public class PushStatistic {

	private String pushId;
	private boolean delivered;
	private long dateDelivered;
	private boolean read;
	private long dateRead;
	
	public String getPushId() {
		return pushId;
	}
	public boolean isDelivered() {
		return delivered;
	}
	public long getDateDelivered() {
		return dateDelivered;
	}
	public boolean isRead() {
		return read;
	}
	public long getDateRead() {
		return dateRead;
	}
	public void setPushId(String pushId) {
		this.pushId = pushId;
	}
	public void setDelivered(boolean delivered) {
		this.delivered = delivered;
	}
	public void setDateDelivered(long dateDelivered) {
		this.dateDelivered = dateDelivered;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
	public void setDateRead(long dateRead) {
		this.dateRead = dateRead;
	}
	
}
