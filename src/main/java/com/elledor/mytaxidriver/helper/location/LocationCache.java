package com.elledor.mytaxidriver.helper.location;

import android.location.Location;

import com.elledor.mytaxidriver.modelLayer.dataLayer.SavedLocation;

import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * Das im LocationProvider verwaltete Array von den aktuellsten ermittelten "guten" Positionen mit Zeit,Lat,Lon
 * runterhandeln, um daraus die aktuellste gute Geschwindigkeit zu ermitteln
 */
public class LocationCache {

	// von uns ermittelte
	private ArrayList<SavedLocation> savedLocations = new ArrayList<SavedLocation>();

	/**
	 * Entries whose stored speed is above this value make latestLocation return null, but only
	 * while filterflag is true.
	 */
	private float speedLimit = 60; // Unsinnige Geschwindigkeit, unter dieser
									// zurückgeliefert wird
	// Gibt an, ob nur gute Geschwindigkeiten zurückgegeben werden sollen
	private boolean filterflag = false;

	public final static String TAG = "Taxi-eng";
	public int locationCounter = 0;
	
	private int calculatingCounter = 0;
	private boolean calculating = false;

	/**
	 * Start values lie outside the valid latitude and longitude range, so the first returned
	 * position never counts as a repeat.
	 */
	private double lastReturnedLatitude = -100f;
	private double lastReturnedLongitude = -100f;

	private int samePositionCounter = 0;
	private int maxNumberOfSamePositions = 5;
	


	public synchronized int getLocationCounter() {
		return locationCounter;
	}
	
		
	/* Berechnen Geschwindigkeit zwischen zwei Locations anhand einer Location und eines LocationReplacer*/
	
	public synchronized float calculateSpeedBetweenLocation(SavedLocation loc1,LocationReplacer loc2) {

	
			// Returns 0 when an argument, loc1's location or loc1's time is null, when both points
			// coincide, or when less than a whole second passed.
			if (loc1 != null && loc2 != null) {
				System.out.println("LOCATION 1 " + loc1.location + "Location 2" + loc2);

				if (loc1.location != null && loc1.time != null) {

					int time1 = (int) loc1.location.getTime();
					int time2 = (int) loc2.getTime();

					// Integer division to whole seconds: 150 m over 30,500 ms gives 30 s, so 5.0
					// m/s is returned. loc1's fix time is used here, not its stored Date.
					long timediff = (time2 - time1) / 1000; // Sekunden

					float[] results = new float[1];
					double x1 = loc1.location.getLatitude();
					double y1 = loc1.location.getLongitude();
					double x2 = loc2.getLatitude();
					double y2 = loc2.getLongitude();
					Location.distanceBetween(x1, y1, x2, y2, results);
					
					float meter = (float) results[0];

					
					if (meter == 0f) {
						meter = 0f;
					}
					
					if (timediff != 0 && meter != 0) {
						System.out.println("CALCULATE meters" + meter + " timediff " + timediff);
						
						return meter / ((float) timediff);
						
					} else {
						return 0;
					}
				} else {
					return 0;
				}
			} else {
				return 0;
			}	
	}
	

	
	private synchronized float getSpeedBetweenLocations(SavedLocation sloc1,
			SavedLocation sloc2) {
		if (sloc1 != null && sloc2 != null) {
			if (sloc1.location != null && sloc2.location != null
					&& sloc1.time != null && sloc2.time != null) {
				// Unlike calculateSpeedBetweenLocation, this uses the Date stored when each entry
				// was cached, not the fix time.
				int time1 = (int) sloc1.time.getTime();
				int time2 = (int) sloc2.time.getTime();
				long timediff = (time2 - time1) * 1000L;

				float[] results = new float[1];
				double x1 = sloc1.location.getLatitude();
				double y1 = sloc1.location.getLongitude();
				double x2 = sloc2.location.getLatitude();
				double y2 = sloc2.location.getLongitude();
				Location.distanceBetween(x1, y1, x2, y2, results);
				float meter = (float) results[0];

				if (meter == 0f) {
					meter = 0f;
				}
				// The 9999 for zero distance or zero time lies above speedLimit, so such an entry
				// counts as too fast once filtering is on.
				if (timediff != 0 && meter != 0) {
					float mpms = ((float) meter) / ((float) timediff);
					return mpms;
				} else
					return 9999;
			} else
				return 0;
		} else
			return 0;
	}

	/**
	 * The first entry gets speed 0 and each later one gets its speed relative to the current last
	 * entry, so entries must arrive in order.
	 */
	private synchronized void checkAndAddToCache(SavedLocation newsl) {
		// es soll gehen um Speed checks
		if (savedLocations.size() > 0) {
			
			try {
				// wenn schon Daten im Cache stehen, neue dazuhandeln
				newsl.speed = getSpeedBetweenLocations(
						savedLocations.get(savedLocations.size() - 1), newsl);
				savedLocations.add(newsl);
			} catch (IndexOutOfBoundsException ioobe) {

			}
	
		} else {
			newsl.speed = 0f;
			savedLocations.add(newsl);
		}
	}

	public synchronized void addLocation(Location loc) {

		if (loc == null) { // keine Eintragung, wenn keine Location vorliegt
			return;
		}

		// While latestLocation holds the flag, up to four calls are dropped; the fifth clears the
		// flag and is stored.
		if (calculating == true) {
			calculatingCounter++;
			if (calculatingCounter < 5) {
				return;
			} else {
				calculatingCounter = 0;
				unlockArray();
			}
		}

		locationCounter++;
		// in locationCache
		Date d = new Date();
		SavedLocation newsl = new SavedLocation(loc, d);
		checkAndAddToCache(newsl);

		// Keeps at most the 10 newest entries by dropping from the front.
		while (savedLocations.size() > 10) {
			// verhindern, daß zuviele eingetragen werden in das Array (damit
			// nicht der
			// Speicher und die Geschwindigkeit ins Desaster hineinrutschen (;-)
			savedLocations.remove(0);
		}

	}

	/**
	 * Same rules as the Location overload.
	 */
	public synchronized void addLocation(LocationReplacer loc) {

		if (loc == null) { // keine Eintragung, wenn keine Location vorliegt
			return;
		}

		if (calculating == true) {
			calculatingCounter++;
			if (calculatingCounter < 5) {
				return;
			} else {
				calculatingCounter = 0;
				unlockArray();
			}
		}


		locationCounter++;
		// in locationCache
		Date d = new Date();
		SavedLocation newsl = new SavedLocation(loc, d);
		checkAndAddToCache(newsl);

		while (savedLocations.size() > 10) {
			// verhindern, daß zuviele eingetragen werden in das Array (damit
			// nicht der
			// Speicher und die Geschwindigkeit ins Desaster hineinrutschen (;-)
			savedLocations.remove(0);
		}

	}

	private synchronized void lockArray() {
		calculating = true;
	}

	private synchronized void unlockArray() {
		calculating = false;
	}

	/**
	 * Returniert die letzte in der savedLocations gespeicherte "gute"
	 * SavedLocation Wenn keine SavedLocation da, dann wird null returniert
	 */

	public synchronized SavedLocation latestLocation() {

		// Sets the flag checked by addLocation; each return path below clears it again.
		lockArray();

		if (this.savedLocations != null && this.savedLocations.size() != 0) {

			SavedLocation retValue = null;

			int arrayLen = this.savedLocations.size();

			int helpIndex = 0;
			int endIndex = arrayLen - 1;

			// Only the newest six entries are checked: with 10 entries, indices 4 to 9.
			helpIndex = arrayLen - 6;

			if (helpIndex < 0) {
				helpIndex = 0;
			}
			// um nur die letzten 6 Einträge im Cache ansehen zu müssen;
			// helpIndex ist und bleibt erstmal der Laufzeiger auf Position

			while (helpIndex <= endIndex) {

				try {
					retValue = (SavedLocation) this.savedLocations.get(helpIndex);
				} catch (IndexOutOfBoundsException ioobe) {

				}

				// With the filter on, one too-fast entry among these six withholds the result even
				// when the newest entry is fine.
				if (retValue != null) {

					if (retValue.speed > this.speedLimit && this.filterflag) {

						unlockArray();
						return null;

					}
				}

				helpIndex++;

			}

			// retValue now holds the newest entry.
			unlockArray();

			double newLocationLat = retValue.location.getLatitude();
			double newLocationLon = retValue.location.getLongitude();

			if (newLocationLat == lastReturnedLatitude
					&& newLocationLon == lastReturnedLongitude) {
				samePositionCounter++;
			} else {
				samePositionCounter = 0;
			}

			// The counter keeps growing while the position is unchanged, so once withheld it stays
			// withheld until the coordinates change. The first return and five repeats pass; the
			// seventh identical call returns null.
			if (samePositionCounter > maxNumberOfSamePositions) {
				return null;
			} else {
				lastReturnedLatitude = newLocationLat;
				lastReturnedLongitude = newLocationLon;
			}

			return retValue;

		} else { // no best location
			unlockArray();
			return null;
		}

	}

}
