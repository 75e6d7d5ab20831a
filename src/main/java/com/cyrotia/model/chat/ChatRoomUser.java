/*
 * Links a user to a room within a hotel, recording when the user was added and a room private key
 * string. All five fields have both a setter and a fluent method that returns this, so a
 * membership can be built as new ChatRoomUser().roomId(r).userId(u).dateAdded(new Date()).
 */
package com.cyrotia.model.chat;



import java.util.Date;

public class ChatRoomUser {
	private Date     dateAdded;
	private String   hotelId;
	private String   roomId;
	private String   roomPrivateKey;
	private String   userId;
	
	public ChatRoomUser dateAdded(Date value) {
		setDateAdded(value);
		return this;
	}

	public Date getDateAdded() {
		return dateAdded;
	}

	public String getHotelId() {
		return hotelId;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getRoomPrivateKey() {
		return roomPrivateKey;
	}

	public String getUserId() {
		return userId;
	}

	public ChatRoomUser hotelId(String value) {
		setHotelId(value);
		return this;
	}

	public ChatRoomUser roomId(String value) {
		setRoomId(value);
		return this;
	}

	public ChatRoomUser roomPrivateKey(String value) {
		setRoomPrivateKey(value);
		return this;
	}

	public void setDateAdded(Date dateAdded) {
		this.dateAdded = dateAdded;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setRoomPrivateKey(String roomPrivateKey) {
		this.roomPrivateKey = roomPrivateKey;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// Prints roomId first and the key last, in a different order from the field declarations;
		// any unset field appears as null.
		return new StringBuilder("ChatRoomUser [roomId=").append(roomId).append(", userId=").append(userId).append(", hotelId=").append(hotelId).append(", dateAdded=")
				.append(dateAdded).append(", roomPrivateKey=").append(roomPrivateKey).append("]").toString();
	}

	public ChatRoomUser userId(String value) {
		setUserId(value);
		return this;
	}
}
