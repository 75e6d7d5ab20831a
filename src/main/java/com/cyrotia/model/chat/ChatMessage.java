/*
 * Describes a single chat message: its content, the hotel, room and sender ids it refers to,
 * creation and receipt dates, a media type, a duration and a sent flag. Each fluent method
 * forwards to the matching setter and returns this, so a message can be built in one chained
 * expression such as new ChatMessage().id("m1").type(TYPE.TEXT).content("hi").
 */
package com.cyrotia.model.chat;


import java.util.Date;

public class ChatMessage {
	/**
	 * Kind of content the message carries; the type field stays null until setType or type is
	 * called.
	 */
	public enum TYPE {
		TEXT, IMAGE, AUDIO, VIDEO;
	}

	private String   content;
	private Date     dateCreated;
	private Date     dateReceived;
	/**
	 * Zero until set, since an int field defaults to 0; nothing in this class checks the value
	 * against the message type.
	 */
	private int      duration;
	private String   hotelId;
	private String   id;
	private String   roomId;
	private String   senderId;
	/**
	 * Starts false and has no fluent form, so it can only be changed through setSent.
	 */
	private boolean  sent;
	private TYPE     type;

	public ChatMessage content(String value) {
		setContent(value);
		return this;
	}

	public ChatMessage dateCreated(Date value) {
		setDateCreated(value);
		return this;
	}

	public ChatMessage dateReceived(Date value) {
		setDateReceived(value);
		return this;
	}

	public ChatMessage duration(int value) {
		setDuration(value);
		return this;
	}

	public String getContent() {
		return content;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public Date getDateReceived() {
		return dateReceived;
	}

	public int getDuration() {
		return duration;
	}

	public String getHotelId() {
		return hotelId;
	}

	public String getId() {
		return id;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getSenderId() {
		return senderId;
	}

	public TYPE getType() {
		return type;
	}

	public ChatMessage hotelId(String value) {
		setHotelId(value);
		return this;
	}

	public ChatMessage id(String value) {
		setId(value);
		return this;
	}

	public boolean isSent() {
		return sent;
	}

	public ChatMessage roomId(String value) {
		setRoomId(value);
		return this;
	}

	public ChatMessage senderId(String value) {
		setSenderId(value);
		return this;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDateReceived(Date dateReceived) {
		this.dateReceived = dateReceived;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Builds the text in the order id, both dates, content, type, duration, roomId, senderId
		// and sent; Date values print through their own toString and unset fields print as null.
		return new StringBuilder("ChatMessage [id=").append(id).append(", dateCreated=").append(dateCreated).append(", dateReceived=").append(dateReceived).append(", content=").append(content)
				.append(", type=").append(type).append(", duration=").append(duration).append(", roomId=").append(roomId).append(", senderId=").append(senderId).append(", sent=")
				.append(sent).append("]").toString();
	}

	public ChatMessage type(TYPE value) {
		setType(value);
		return this;
	}
}
