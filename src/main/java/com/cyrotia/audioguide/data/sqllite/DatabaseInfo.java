/*
 * Holds a database's name, destination id, file path and city and hotel flags, with plain getters
 * and setters that check nothing.
 */
package com.cyrotia.audioguide.data.sqllite;

public class DatabaseInfo {
	private String name;
	private String destinationId;
	/**
	 * The two flags are set separately, so nothing stops both, or neither, being true.
	 */
	private boolean isCityDb;
	private boolean isHotelDb;
	private String dbPath;

	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDbPath() {
		return dbPath;
	}
	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}
	public String getDestinationId() {
		return destinationId;
	}
	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}
	public boolean isCityDb() {
		return isCityDb;
	}
	public void setCityDb(boolean isCityDb) {
		this.isCityDb = isCityDb;
	}
	public boolean isHotelDb() {
		return isHotelDb;
	}
	public void setHotelDb(boolean isHotelDb) {
		this.isHotelDb = isHotelDb;
	}	
	
}
