/*
 * Holds a mutable copy of one location fix, filled from an android Location in the constructor or
 * field by field through setters, and read through getters named like those of Location.
 */
package com.elledor.mytaxidriver.helper.location;

import android.location.Location;

public class LocationReplacer  {

	
	
	/**
	 * Milliseconds as given by Location.getTime(); stays zero until set.
	 */
	private long time = 0;
	private double lat = 0;
	private double lon = 0;
	private float acc = 0;
	private float speed = 0;
	private String provider = "";
	
	public LocationReplacer() {
		super();
	}
	
	/**
	 * Reads each value once, so later changes to the given Location do not show here; a null
	 * argument throws NullPointerException.
	 */
	public LocationReplacer(Location location) {
		super();
		lat = location.getLatitude();
		lon = location.getLongitude();
		acc = location.getAccuracy();
		speed = location.getSpeed();
		provider = location.getProvider();
		time = location.getTime();
				
	}
	
	
	
	public  float getAccuracy() {
		return acc;
	}
	
	
	public  double getLatitude() {
		return lat;
	}
	
	
	public  double getLongitude() {
		return lon;
	}
	
	
	public  String getProvider() {
		return provider;
	}
	
	
	public  float getSpeed() {
		return speed;
	}
	
	
	public  long getTime() {
		return time;
	}
	
	
	public  void setAccuracy(float acc) {
		this.acc = acc;
	}
	
	
	public  void setLatitude(double lat) {
		this.lat = lat;
	}
	
	
	public  void setLongitude(double lon) {
		this.lon = lon;
	}
	
	
	public  void setProvider(String provider) {
		this.provider = provider;
	}
	
	
	public  void setSpeed(float speed) {
		this.speed = speed;
	}
	
	
	public  void setTime(long time) {
		this.time = time;
	}
	
	
	
	
}
