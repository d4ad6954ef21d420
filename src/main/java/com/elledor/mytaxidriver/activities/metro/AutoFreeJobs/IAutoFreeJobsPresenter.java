package com.elledor.mytaxidriver.activities.metro.AutoFreeJobs;

import com.elledor.mytaxidriver.modelLayer.interactors.IJobs;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.Job;

/**
 * Contract between the free job screen and its presenter. getDisplayedJob and getHeadline depend
 * on loadJob having found a job.
 */
public interface IAutoFreeJobsPresenter
{
	/**
	 * Returns the jobs model, or null if it is not available
	 *
	 * @return      Jobs model for this presenter
	 */
	public IJobs getJobs();

	/**
	 * loads to job to display focused on
	 *
	 */
	void loadJob();

	/**
	 * returns the headline of the single job display
	 *
	 */
	String getHeadline();

	/**
	 * Handles click on No button
	 *
	 */
	void noButtonClicked();

	/**
	 * Handles click on Yes button
	 *
	 */
	void yesButtonClicked();

	/**
	 * returns the single job display
	 *
	 */
	Job getDisplayedJob();
}
