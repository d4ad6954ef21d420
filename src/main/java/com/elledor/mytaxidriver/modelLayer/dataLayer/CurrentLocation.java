package com.elledor.mytaxidriver.modelLayer.dataLayer;

public class CurrentLocation {
	public double longitude;					// aktuelle Longitude
	public double latitude;						// aktuelle Latitude
	public float accuracy;						// aktuelle genauigkeit
	public float speed;							// aktuelle geschwindigkeit
	public long time;							// aktuelle zeit

	/**
	 * Start values before any fix arrives. The large accuracy marks the position as very rough,
	 * and time 0 means it was never updated.
	 */
	public CurrentLocation()
	{
		longitude = -100.963009;
		latitude = 35.535579;
		accuracy = 10000f;
		speed = 0f;
		time = 0;
	}
}
