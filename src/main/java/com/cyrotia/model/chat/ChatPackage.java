/*
 * Bundles lists of users, messages, rooms, room memberships and hotels, plus a long from value,
 * into one container. Each list getter creates an empty ArrayList the first time it finds its
 * field null. Every add method goes through its getter, so adding works on a fresh package without
 * any setup.
 */
package com.cyrotia.model.chat;


import java.util.ArrayList;
import java.util.List;

public class ChatPackage {
	private long            from;
	private List<ChatHotel> hotels;
	private List<ChatMessage> messages;
	private List<ChatRoom> rooms;
	private List<ChatRoomUser> roomUsers;
	private List<ChatUser> users;
	
	public void addHotel(ChatHotel value) {
		getHotels().add(value);
	}

	public void addMessage(ChatMessage value) {
		getMessages().add(value);
	}
	
	public void addRoom(ChatRoom value) {
		getRooms().add(value);
	}
	
	public void addRoomUser(ChatRoomUser value) {
		getRoomUsers().add(value);
	}

	public void addUser(ChatUser value) {
		getUsers().add(value);
	}

	public long getFrom() {
		return from;
	}
	
	public List<ChatHotel> getHotels() {
		if (hotels == null) {
			hotels = new ArrayList<ChatHotel>();
		}
		return hotels;
	}

	public List<ChatMessage> getMessages() {
		if (messages == null) {
			messages = new ArrayList<ChatMessage>();
		}
		return messages;
	}
	
	public List<ChatRoomUser> getRoomUsers() {
		if (roomUsers == null) {
			roomUsers = new ArrayList<ChatRoomUser>();
		}
		return roomUsers;
	}
	
	public List<ChatRoom> getRooms() {
		if (rooms == null) {
			rooms = new ArrayList<ChatRoom>();
		}
		return rooms;
	}

	public List<ChatUser> getUsers() {
		if (users == null) {
			users = new ArrayList<ChatUser>();
		}
		return users;
	}

	public void setFrom(long value) {
		from = value;
	}

	/**
	 * Stores the caller's list reference as is, so later changes made through either reference are
	 * seen by both. Passing null is allowed, and the next getHotels call replaces it with an empty
	 * list.
	 */
	public void setHotels(List<ChatHotel> value) {
		hotels = value;
	}

	public void setMessages(List<ChatMessage> value) {
		messages = value;
	}
	
	public void setRoomUsers(List<ChatRoomUser> value) {
		roomUsers = value;
	}
	
	public void setRooms(List<ChatRoom> value) {
		rooms = value;
	}

	public void setUsers(List<ChatUser> value) {
		users = value;
	}

	@Override
	public String toString() {
		// Reads the fields directly rather than through the getters, so a list that was never
		// touched prints as null instead of [].
		return new StringBuilder("ChatPackage [from=").append(from).append(", users=").append(users).append(", messages=").append(messages).append(", rooms=").append(rooms)
				.append(", roomUsers=").append(roomUsers).append(", hotels=").append(hotels).append("]").toString();
	}
}
