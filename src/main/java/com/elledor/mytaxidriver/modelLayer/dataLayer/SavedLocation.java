/*
 * Records a location, kept as a LocationReplacer, together with a timestamp; both constructors set
 * speed to 0 until it is assigned.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer;

import android.location.Location;

import com.elledor.mytaxidriver.helper.location.LocationReplacer;

import java.util.Date;

public	class SavedLocation
{
	
	public LocationReplacer location;
	public Date time;
	public float speed;

	public SavedLocation(Location location, Date time)
	{
		// An Android Location is wrapped in a new LocationReplacer, whereas the other constructor
		// stores the given reference directly.
		this.location = new LocationReplacer(location);
		this.time = time;
		speed = 0.0f;
	}

	public SavedLocation(LocationReplacer location, Date time)
	{
		this.location = location;
		this.time = time;
		speed = 0.0f;
	}

}
