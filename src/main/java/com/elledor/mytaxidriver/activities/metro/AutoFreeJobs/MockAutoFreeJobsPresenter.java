/*
 * Implements the presenter interface with no model access. The action methods do nothing, getJobs
 * and getHeadline return null, and getDisplayedJob builds a fixed job with a customer.
 */
package com.elledor.mytaxidriver.activities.metro.AutoFreeJobs;

import com.elledor.mytaxidriver.modelLayer.interactors.Jobs;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.Customer;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.Job;

public class MockAutoFreeJobsPresenter implements IAutoFreeJobsPresenter
{
	@Override
	public Jobs getJobs()
	{
		return null;
	}

	@Override
	public void loadJob() {

	}

	@Override
	public void noButtonClicked() {

	}

	@Override
	public void yesButtonClicked() {

	}

	@Override
	public Job getDisplayedJob()
	{
		// Builds a new Job on every call, so callers that call it repeatedly, as the activity
		// does, get a different instance each time.
		Job j = new Job();
		j.token = "11";
		j.street = "Musterweg 5";
		j.plz = "22111";
		j.city = "Hamburg";
		j.longitude = "10.084505";
		j.latitude = "53.554395";
		j.time = "2013-05-29T17:31:11+02:00";
		j.taxisize = "3";

		Customer c = new Customer();
		c.name = "Mustermann";
		c.phone = "01700000000";

		j.customer = c;
		j.jobdone = "0";
		j.userinfo = "Eilig!";
		j.distance = "1";

		return j;
	}

	@Override
	public String getHeadline()
	{
		return null;
	}

}
