package com.elledor.mytaxidriver.activities.main;

/**
 * Kilometre readings arrive as strings, so the implementer does any parsing and checking.
 */
public interface IGasStationCallback {
	
	/**
	 * This method gets called, when a gas coupon has been marked as chosen
	 * @param id the id of the chosen coupon
	 * @param oldKm the old km, set from the main activity
	 * @param newKm the new km, set from the chooser dialog
	 */
	void doneButtonPressed(String id, String oldKm, String newKm);
}
