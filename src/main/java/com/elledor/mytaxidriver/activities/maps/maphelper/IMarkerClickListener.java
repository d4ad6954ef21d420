package com.elledor.mytaxidriver.activities.maps.maphelper;

import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

/**
 * Each method receives the job behind a clicked marker. The method that runs depends on the kind
 * of marker clicked.
 */
public interface IMarkerClickListener {
	
	/**
	 * 
	 * @param job Job for that a navigation pointer has been clicked
	 */
	public void showGreenJob(TaxiDriverResponse.Job job);

	/**
	 * 
	 * @param job Job for that a redcircle has been clicked
	 */
	public void showJobDetails(TaxiDriverResponse.Job job);
}
