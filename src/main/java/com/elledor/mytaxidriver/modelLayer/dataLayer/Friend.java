package com.elledor.mytaxidriver.modelLayer.dataLayer;

import java.util.Date;

/**
 * <p>Ein Kollegen</p>
 */
public class Friend {

	public String driverid;									// ID des Kollegen
	public String name;										// Name des Kollegen
	public String cab;										// Taxi des Kollegen
	public String plate;									// Kennzeichen des Kollegen
	public String busy;										// Status des Kollegen
	public String fotourl;									// URL zum Bild des Kollegen
	public String phone;
	public Date lastupdate;
	public String owngroup;
	public String online;

	/**
	 * Only the ID is required. The text fields start empty, while busy, online, owngroup and
	 * lastupdate start null, so readers must handle null.
	 */
	public Friend(String id) {
		driverid = id;
		name = "";
		cab = "";
		plate = "";
		busy = null;
		fotourl = "";
		phone = "";
		lastupdate = null;
		online = null;

	}
	
	/**
	 * lastupdate stays null until this is called. It records the device's current time.
	 */
	public void makeTimeStamp() {
	
		lastupdate = new Date();
	}

	@Override
	public String toString() {
		return "ID: " + driverid + " Name: " + name;
	}
}
